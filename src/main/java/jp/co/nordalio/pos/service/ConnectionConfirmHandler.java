/*
 * Forwards connection-lost messages to the customer display activity, which it holds through a
 * weak reference so that a queued message does not keep the activity alive.
 */
package jp.co.nordalio.pos.service;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

import jp.co.nordalio.pos.common.activity.CustomerDisplayActivity;

public class ConnectionConfirmHandler extends Handler {
    private WeakReference<CustomerDisplayActivity> activity;

    public ConnectionConfirmHandler(CustomerDisplayActivity activity) {
        this.activity = new WeakReference<>(activity);
    }

    @Override
    public void handleMessage(Message msg) {
        // Only arg1 0 is acted on, and nothing happens if the activity was already collected.
        if (msg.arg1 == 0) {
            if (activity.get() != null) activity.get().disconnectDisplay();
        }
    }

    public void changeActivity(CustomerDisplayActivity activity) {
        this.activity = new WeakReference<>(activity);
    }
}
