package org.syberel.internetradio;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

/**
 * Foreground service playing one fixed stream and reacting to audio focus changes.
 */
public class MusicService extends Service implements AudioManager.OnAudioFocusChangeListener {

    MediaPlayer mediaPlayer;
    Boolean prepared = false;
    ProgressDialog progressDialog;
    Boolean paused = false;
    private static final int NOTIFY_ID = 1;
    private static final int MAX_RETRIES = 3;
    private int retries = 0;
    private Player player;
    private AudioManager mAudioManager;
    public static final String CHANNEL_ID = "servceChannel";



    public MusicService() {
    }

    @Override
    public void onCreate() {
            prepared = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(
                    new NotificationChannel(CHANNEL_ID, "Internet Radio", NotificationManager.IMPORTANCE_LOW));
        }
    }
    private boolean isMyServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }


    @SuppressLint("WrongConstant")
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Each start command releases the old player, builds a fresh one and reconnects, so
        // callers check isMyServiceRunning before starting.
        if (mediaPlayer != null) mediaPlayer.release();
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        // Preparing a network stream blocks, so it runs off the main thread; onPlay follows from
        // onPostExecute on the main thread.
        player = new Player();
        player.execute("http://stream.zenolive.com/example-stream");
        mAudioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);//initial a Audio manager

        Intent notificationIntent = new Intent(this, InternetRadio.class);
        final Intent broadCastIntent = new Intent();
        broadCastIntent.setAction(Intent.ACTION_MAIN);
        // Tells InternetRadio's receiver that a start command ran.
        sendBroadcast(broadCastIntent);
        PendingIntent pendingIntent =  PendingIntent.getActivity(this,
                0,
                notificationIntent,
                0);

        Notification mNotification = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setContentTitle("የምሳሌ የኢንትርኔት ሬዲዮ")
                .setContentText("አሁን በመደመጥ ላይ")
                .setSmallIcon(R.drawable.ic_stat_yk)
                .setBadgeIconType(NotificationCompat.BADGE_ICON_SMALL)
                .setContentIntent(pendingIntent)
                .build();


        // Keeps the service alive while the app is in the background. From Android 8 onward
        // CHANNEL_ID must name an existing notification channel, which onCreate creates.
        startForeground(NOTIFY_ID, mNotification);
        // If the system kills the process, the service stays stopped until started again.
        return START_NOT_STICKY;
    }

    public void onStop(){
        mediaPlayer.release();

    }
    /**
     * Focus is kept through the pause, so a later AUDIOFOCUS_GAIN can resume playback.
     */
    public void onPause(){
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }

    }
    /**
     * A prepared player starts only if focus is granted. Otherwise this sends a new start command,
     * which rebuilds the player and prepares it again, up to MAX_RETRIES times; then the service
     * stops.
     */
    public void onPlay(){
        isMyServiceRunning(MusicService.class);
        if(prepared) {
            int audioFocusRequest  = mAudioManager.requestAudioFocus(this,
                    // Use the music stream.
                    AudioManager.STREAM_MUSIC,
                    // Request permanent focus.
                    AudioManager.AUDIOFOCUS_GAIN);
            if(audioFocusRequest == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                mediaPlayer.start();
            }
        }else if (retries++ < MAX_RETRIES) {
            startService(new Intent(this, MusicService.class));

        }else {
            stopSelf();
        }
    }


    @Override
    public void onDestroy() {
        player.cancel(false);
        mediaPlayer.release();
        mAudioManager.abandonAudioFocus(this);
    }

    class Player extends AsyncTask<String, Void, Boolean> {
        @SuppressLint("LongLogTag")
        @Override
        protected Boolean doInBackground(String... strings) {
            try {
                mediaPlayer.setDataSource(strings[0]);

                mediaPlayer.prepare();
                prepared = true;

            } catch(Exception e) {
                // Any failure, such as a bad address or no network, leaves prepared false. onPlay
                // then re-sends the start command, up to MAX_RETRIES times.
                prepared = false;
            }
            return prepared;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            onPlay();
        }


    }

    public Boolean getPaused() {
        return paused;
    }


    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onLowMemory() {
    }

    public IBinder onUnBind(Intent arg0) {
        return null;
    }

    /**
     * A transient loss pauses and regaining focus resumes. A permanent loss releases the player,
     * and ducking does nothing here.
     */
    @Override
    public void onAudioFocusChange(int focusChange) {
        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                // Pause playback
                onPause();
                break;
            case AudioManager.AUDIOFOCUS_GAIN:
                // Resume playback
                onPlay();
                break;
            case AudioManager.AUDIOFOCUS_LOSS:
                onStop();

                // Stop playback and clean up resources
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                break;
        }
    }
}
