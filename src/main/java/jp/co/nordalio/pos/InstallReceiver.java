/*
 * Reacts to a package broadcast whose data URI names this app's own package. It posts a completion
 * notification showing the installed version name, then relaunches MainActivity in a new task with
 * the received intent and aborts the broadcast. onReceive stores the Context in a field before
 * calling showNotification, which reads only that field, so the two must run in that order.
 */
package jp.co.nordalio.pos;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.support.v4.app.NotificationCompat;

import jp.co.nordalio.pos.activity.MainActivity;

public class InstallReceiver extends BroadcastReceiver {

	private Context context;

	/**
	 * アプリの更新を検知してメインアプリケーションを起動する
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		// Must be assigned before showNotification runs, since that method has no other Context.
		this.context = context;
		// 自アプリのパッケージの時だけ処理を行う
		String name = intent.getData().getSchemeSpecificPart();
		if (name.equals(context.getPackageName())) {
			showNotification();

			// The received intent is reused, so its action and data URI are passed on to
			// MainActivity; the new-task flag is needed because a receiver's context is not an
			// activity.
			intent.setClass(context, MainActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
			// abortBroadcast only has effect on ordered broadcasts, where it keeps lower-priority
			// receivers from getting this one.
			abortBroadcast();
		}
	}

	/**
	 * アプリケーションインストール後、通知ウィンドウを表示します。
	 */
	private void showNotification() {
		// NotificationManagerのインスタンスを取得
		NotificationManager manager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);

		Intent intent = new Intent(context, MainActivity.class);

		// With request code 0 and no flags, a later call returns the matching PendingIntent that
		// already exists.
		PendingIntent pIntent = PendingIntent
				.getActivity(context, 0, intent, 0);

		// アプリバージョンの取得
		String appVersion = null;
		PackageInfo packageInfo;
		try {
			/* パッケージ設定情報を取得 */
			packageInfo = context.getPackageManager().getPackageInfo(
					context.getPackageName(), PackageManager.GET_ACTIVITIES);
			// If the lookup fails, appVersion stays null and string concatenation puts the text
			// "null" into the title.
			appVersion = packageInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		// create notification builder
		NotificationCompat.Builder builder = new NotificationCompat.Builder(
				context);

		// タップしたときの反応
		builder.setContentIntent(pIntent);
		builder.setTicker("DealerShipアップデート完了！");
		builder.setSmallIcon(R.drawable.ic_launcher);
		builder.setContentTitle("DealerShip" + appVersion + "インストール完了！");
		builder.setWhen(System.currentTimeMillis());
		// Tapping opens MainActivity through pIntent and removes the notification; the fixed id 0
		// below makes a later notice replace this one.
		builder.setAutoCancel(true);

		// notifyを決行
		manager.notify(0, builder.build());

	}
}
