/*
 * Robolectric tests drive MusicService through start commands, audio focus changes and destroy,
 * then check its notification, broadcasts and MediaPlayer state. `start` registers or withholds
 * fake media for the stream and builds a fresh service. It sets the audio focus answer, delivers a
 * start command and idles the main looper so the Player task finishes. `start` overwrites the
 * `controller` and `audioManager` fields, which later steps of a test use, so it must run first.
 * Assertions read the service's `prepared` and `mediaPlayer` fields directly.
 */
package org.syberel.internetradio;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MusicServiceTest {

    /**
     * The service's data source must equal this string for the registered media info to apply.
     */
    private static final String STREAM = "http://stream.zenolive.com/example-stream";
    private final Application app = RuntimeEnvironment.getApplication();
    private ServiceController<MusicService> controller;
    private AudioManager audioManager;

    @Before
    public void prepareInline() {
        // The Player task's background work runs when it is executed; onPostExecute waits for the main looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /** Creates and starts the service, with its stream served or not, and lets its Player task finish. */
    private MusicService start(boolean streamServed, int focusResponse) {
        if (streamServed) {
            // MediaInfo(60000, 0) means a 60000 ms duration and a 0 ms preparation delay; without
            // an entry the shadow cannot prepare the stream, which drives the failure path.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(STREAM), new ShadowMediaPlayer.MediaInfo(60000, 0));
        }
        controller = Robolectric.buildService(MusicService.class).create();
        audioManager = (AudioManager) controller.get().getSystemService(Context.AUDIO_SERVICE);
        // Set before startCommand, so the focus request made while starting gets this answer.
        shadowOf(audioManager).setNextFocusRequestResponse(focusResponse);
        // Flags 0 and start id 1; later commands use higher ids.
        controller.startCommand(0, 1);
        // Runs the onPostExecute posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    @Test
    public void startCommandRunsInForegroundWithNotificationOnItsChannel() {
        MusicService service = start(true, AudioManager.AUDIOFOCUS_REQUEST_GRANTED);
        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertEquals("የምሳሌ የኢንትርኔት ሬዲዮ", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("አሁን በመደመጥ ላይ", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(R.drawable.ic_stat_yk, notification.getSmallIcon().getResId());
        assertEquals(MusicService.CHANNEL_ID, notification.getChannelId());
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotNull(manager.getNotificationChannel(MusicService.CHANNEL_ID));
        assertEquals(InternetRadio.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
        // The first broadcast sent must carry ACTION_MAIN, the action the activity's receiver is
        // registered for.
        assertEquals(android.content.Intent.ACTION_MAIN, shadowOf(app).getBroadcastIntents().get(0).getAction());
    }

    @Test
    public void preparedStreamPlaysOnlyWithAudioFocus() {
        MusicService service = start(true, AudioManager.AUDIOFOCUS_REQUEST_GRANTED);
        assertTrue(service.prepared);
        assertTrue(service.mediaPlayer.isPlaying());
        // A second start builds a new service and controller, overwriting both fields.
        service = start(true, AudioManager.AUDIOFOCUS_REQUEST_FAILED);
        assertTrue(service.prepared);
        assertFalse(service.mediaPlayer.isPlaying());
    }

    @Test
    public void failedStreamRetriesWithNewPlayersThenStops() {
        MusicService service = start(false, AudioManager.AUDIOFOCUS_REQUEST_GRANTED);
        assertFalse(service.prepared);
        // A retry shows up as a queued service start; the loop feeds it back as a new command with
        // ids 2, 3 and so on. It runs at most 10 rounds, ending once no restart is queued.
        for (int i = 0; i < 10 && shadowOf(app).getNextStartedService() != null; i++) {
            MediaPlayer failed = service.mediaPlayer;
            controller.startCommand(0, i + 2);
            shadowOf(Looper.getMainLooper()).idle();
            // Each retry must release the previous failed player before using a new one.
            assertEquals(ShadowMediaPlayer.State.END, shadowOf(failed).getState());
        }
        // After the retries run out, the service has called stopSelf.
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void audioFocusChangesPauseResumeAndRelease() {
        MusicService service = start(true, AudioManager.AUDIOFOCUS_REQUEST_GRANTED);
        AudioManager.OnAudioFocusChangeListener listener = shadowOf(audioManager).getLastAudioFocusRequest().listener;
        // A loss that allows ducking keeps the player running.
        listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK);
        assertTrue(service.mediaPlayer.isPlaying());
        listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        assertFalse(service.mediaPlayer.isPlaying());
        // A transient loss pauses but keeps the focus request alive.
        assertNull(shadowOf(audioManager).getLastAbandonedAudioFocusListener());
        listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertTrue(service.mediaPlayer.isPlaying());
        listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        // A permanent loss releases the player, leaving it in the END state.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(service.mediaPlayer).getState());
    }

    @Test
    public void stoppingReleasesPlayer() {
        // Stopped while its Player task still waits to prepare the stream: the service does not restart.
        List<Runnable> tasks = new ArrayList<>();
        // Queues tasks instead of running them, so destroy happens before the stream is prepared.
        ShadowPausedAsyncTask.overrideExecutor(tasks::add);
        Robolectric.buildService(MusicService.class).create().startCommand(0, 1).destroy();
        // Runs the queued background work after the service is already destroyed.
        tasks.get(0).run();
        shadowOf(Looper.getMainLooper()).idle();
        // No restart may be queued once the late task completes.
        assertNull(shadowOf(app).getNextStartedService());
        // Restores inline execution for the second part of the test.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        MusicService service = start(true, AudioManager.AUDIOFOCUS_REQUEST_GRANTED);
        controller.destroy();
        // destroy() must release the prepared player.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(service.mediaPlayer).getState());
    }
}
