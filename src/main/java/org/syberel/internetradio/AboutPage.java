/*
 * Shows the about screen and opens outside web pages from its buttons. Each handler that takes a
 * View passes a fixed address to goToUrl, which parses it into a Uri and starts an ACTION_VIEW
 * intent so that the system picks an app to show it.
 */
package org.syberel.internetradio;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

public class AboutPage extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_page);
    }
    public void socialMediaClicks()
    {

    }
    public void goToFacebook(View view) {
        goToUrl("https://www.facebook.com/exampleradio/");
    }
    public void goToYouTube(View view) {
        goToUrl("https://www.youtube.com/channel/EXAMPLE_CHANNEL_ID?view_as=subscriber");
    }

    public void goToYouYentbitkal(View view) {
        goToUrl("http://radio.example");
    }

    /**
     * startActivity throws ActivityNotFoundException if no installed app can handle the view
     * intent.
     */
    private void goToUrl (String url) {
        Uri uriUrl = Uri.parse(url);
        Intent launchBrowser = new Intent(Intent.ACTION_VIEW, uriUrl);
        startActivity(launchBrowser);
    }
}
