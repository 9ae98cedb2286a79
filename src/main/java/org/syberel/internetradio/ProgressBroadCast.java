/*
 * Receiver the main screen registers for ACTION_MAIN broadcasts; onReceive ignores every intent.
 */
package org.syberel.internetradio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ProgressBroadCast extends BroadcastReceiver {
    public ProgressBroadCast() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
