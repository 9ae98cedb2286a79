/*
 * Robolectric tests launch the app's launcher activity and check the side effects its shadows
 * record: started and stopped services, registered receivers and started activities. The shadow
 * queues are popped one entry at a time, so each assertion sees only what happened since the last
 * pop. The helpers share the one test application, and `reportMusicServiceRunning` changes what
 * ActivityManager reports for the rest of a test.
 */
package org.syberel.internetradio;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class InternetRadioTest {

    /**
     * The Robolectric application for the current test, through which service starts, broadcasts
     * and receivers are recorded.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** Starts the manifest's launcher activity, as a phone's launcher does. */
    private ActivityController<? extends Activity> launch() throws Exception {
        // The component comes from the manifest's launcher entry; if none is declared the intent
        // is null and the next line throws.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<?> activity = Class.forName(intent.getComponent().getClassName());
        // setup() runs create, start, postCreate, resume and makes the window visible, so views
        // report isShown().
        return Robolectric.buildActivity(activity.asSubclass(Activity.class), intent).setup();
    }

    /**
     * Matches views whose text contains the word, ignoring case; the first match is used, and an
     * empty list throws, which fails the test.
     */
    private static View button(Activity activity, String word) {
        ArrayList<View> views = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(views, word, View.FIND_VIEWS_WITH_TEXT);
        return views.get(0);
    }

    /**
     * Replaces the shadow's running-service list with this single entry, so code asking
     * ActivityManager for running services sees MusicService.
     */
    private void reportMusicServiceRunning() {
        ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
        info.service = new ComponentName(app, MusicService.class);
        ActivityManager manager = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(manager).setServices(Collections.singletonList(info));
    }

    private Activity aboutPage() throws Exception {
        Activity main = launch().get();
        main.findViewById(R.id.about_button).performClick();
        // Pops the intent started by the click; launching itself must not have queued another
        // activity first.
        Intent about = shadowOf(main).getNextStartedActivity();
        assertEquals(AboutPage.class.getName(), about.getComponent().getClassName());
        // Building from the captured intent passes along any extras the main activity set.
        return Robolectric.buildActivity(AboutPage.class, about).setup().get();
    }

    @Test
    public void launchShowsLayoutRegistersReceiverAndStartsService() throws Exception {
        AppCompatActivity activity = (AppCompatActivity) launch().get();
        assertTrue(activity instanceof InternetRadio);
        assertTrue(activity.getSupportActionBar().isShowing());
        assertTrue(activity.findViewById(R.id.textView).isShown());
        // The first receiver matching ACTION_MAIN must be a ProgressBroadCast instance.
        assertTrue(shadowOf(app).getReceiversForIntent(new Intent(Intent.ACTION_MAIN)).get(0) instanceof ProgressBroadCast);
        // Pops the service start made during launch.
        assertEquals(MusicService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void playStartsServiceOnlyWhenNotRunning() throws Exception {
        Activity activity = launch().get();
        // Drops the start made by launch, so the next pop reflects only the click.
        shadowOf(app).clearStartedServices();
        activity.findViewById(R.id.button2).performClick();
        assertEquals(MusicService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        reportMusicServiceRunning();
        activity.findViewById(R.id.button2).performClick();
        // With MusicService reported running, the second click starts nothing.
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void stopStopsServiceOnlyWhenRunning() throws Exception {
        Activity activity = launch().get();
        // No running services are reported yet, so this click must stop nothing.
        button(activity, "Stop").performClick();
        assertNull(shadowOf(app).getNextStoppedService());
        reportMusicServiceRunning();
        button(activity, "Stop").performClick();
        assertEquals(MusicService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void aboutButtonOpensAboutPage() throws Exception {
        assertTrue(aboutPage() instanceof AboutPage);
    }

    @Test
    public void aboutPageLinksViewTheirAddresses() throws Exception {
        Activity about = aboutPage();
        // Each pair holds a button's text and the data string its view intent must carry.
        String[][] links = {
                {"Facebook", "https://www.facebook.com/exampleradio/"},
                {"YouTube", "https://www.youtube.com/channel/EXAMPLE_CHANNEL_ID?view_as=subscriber"},
                {"Website", "http://radio.example"}};
        for (String[] link : links) {
            // Each click pops its own started activity, so the pairs are checked in click order.
            button(about, link[0]).performClick();
            Intent view = shadowOf(about).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertEquals(link[1], view.getDataString());
        }
    }

    @Test
    public void closingUnregistersReceiver() throws Exception {
        ActivityController<? extends Activity> controller = launch();
        // destroy() runs pause, stop and destroy, after which no receiver may match ACTION_MAIN.
        controller.destroy();
        assertFalse(shadowOf(app).hasReceiverForIntent(new Intent(Intent.ACTION_MAIN)));
    }
}
