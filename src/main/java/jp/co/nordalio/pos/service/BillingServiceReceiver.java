/*
 * Receives broadcasts but ignores them, as onReceive has an empty body.
 */
package jp.co.nordalio.pos.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class BillingServiceReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
	}
}
