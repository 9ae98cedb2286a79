/*
 * Main screen that starts the background music service when it isn't already running, and offers
 * buttons that start or stop it or open the about screen. onCreate wires the about button and
 * registers a receiver for ACTION_MAIN broadcasts, which the service sends on each start command.
 * It also builds the service intent that startService(View) and stopService(View) reuse, and finds
 * the status and play views. The receiver is unregistered in onDestroy, so the two calls pair over
 * the activity's lifetime.
 */
package org.syberel.internetradio;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.logging.Logger;

public class InternetRadio extends AppCompatActivity {

    private MediaPlayer mediaPlayer;
    private ProgressBar progressBar;
    Button playButton;
    private boolean playPause;
    private boolean initialStage = true;
    Logger logger;

    private TextView status;
    private ProgressBroadCast receiver;
    private Intent intent;
    private boolean started;
    public Button aboutButton;
    /**
     * Must run after setContentView, because findViewById only finds views in the inflated layout.
     */
    public void callAbout(){
        aboutButton = findViewById(R.id.about_button);
        aboutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent about_intent = new Intent(InternetRadio.this, AboutPage.class);
                startActivity(about_intent);
            }
        });
    }
        @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_internet_radio);

            callAbout();
        final IntentFilter intentFilter = new IntentFilter(Intent.ACTION_MAIN);
        receiver = new ProgressBroadCast();
        this.registerReceiver(receiver, intentFilter);
        
        // Kept in a field so that the start and stop handlers reuse the same explicit intent, so
        // both depend on onCreate having run.
        this.intent = new Intent(this, MusicService.class);
        if(!isMyServiceRunning(MusicService.class)) startService(intent);

        status = findViewById(R.id.textView);
            playButton = findViewById(R.id.button2);
    }
        @SuppressLint("LongLogTag")
        public void startService(View view){
            System.out.println("On start method");
        if(!isMyServiceRunning(MusicService.class)) {
            startService(intent);
        }

    }
        public void stopService(View view){
        if(isMyServiceRunning(MusicService.class)){
            stopService(intent);

        }
    }

    /**
     * Matches by fully qualified class name against every running service that ActivityManager
     * reports. From Android 8 on, getRunningServices lists only the caller's own services, which
     * is enough for this check.
     */
    public boolean isMyServiceRunning(Class<?> serviceClass) {
        final ActivityManager manager = (ActivityManager)getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {

            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected void onDestroy() {
        // Without this call, the receiver registered in onCreate would leak once the activity is
        // destroyed.
        this.unregisterReceiver(this.receiver);
        super.onDestroy();
    }

}
