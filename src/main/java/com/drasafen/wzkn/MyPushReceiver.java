/*
 * Turns push broadcasts into a status-bar notification. Only action 10001 is handled: its payload
 * bytes are parsed as JSON, a broadcast is sent to announce it, and the JSON's category picks
 * which screen the notification opens.
 */
package com.drasafen.wzkn;

import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.drasafen.wzkn.notification.Notification;
import com.drasafen.wzkn.record.RecordDetail;
import com.drasafen.wzkn.reports.ReportExam;
import com.drasafen.wzkn.reports.ReportSurvey;
import com.drasafen.wzkn.utils.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class MyPushReceiver extends BroadcastReceiver {

	@SuppressLint("NewApi")
	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();
		if (bundle != null) {
			// Any other action value, or a broadcast without extras, is ignored.
			switch (bundle.getInt("action")) {
			case 10001:// 收到推送消息
				LogUtil.i("on push receiver: " + context.toString());
				byte[] payload = bundle.getByteArray("payload");
				JSONObject json = null;
				if (payload != null) {
					// Decoded with the platform default charset.
					String data = new String(payload);
					try {
						json = new JSONObject(data);
						// Sent only after the payload parses, so a malformed payload produces
						// neither this broadcast nor a notification.
						Intent broadcast = new Intent("com.drasafen.aquarius.notification");
						context.sendBroadcast(broadcast);

					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				// 无有效消息内容时不显示通知
				if (json == null) {
					break;
				}
				LogUtil.i("data: " + json.toString());
				String title = context.getString(R.string.app_name);
				String content = json.optString("msg");
				NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
				Bitmap mLargeIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher);
				NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context);
				mBuilder.setSmallIcon(R.drawable.ic_launcher).setLargeIcon(mLargeIcon).setContentTitle(title).setContentText(content).setTicker(title)// 第一次提示消息的时候显示在通知栏上
				.setAutoCancel(true).setDefaults(android.app.Notification.DEFAULT_ALL);

				Intent resultIntent = new Intent();
				// Example: category "REP", id "7", report "lis" opens ReportSurvey with rp_id "7";
				// any other report value opens ReportExam, and an unknown category opens
				// Notification.
				String type = json.optString("category");
				resultIntent.putExtra("rource", MyPushReceiver.class.getSimpleName());
				resultIntent.putExtra("intent", "pushmessage");
				if ("REG".equals(type)) {
					resultIntent.putExtra("reg_id", json.optString("id"));
					resultIntent.setClass(context, RecordDetail.class);
				} else if ("REP".equals(type)) {
					resultIntent.putExtra("rp_id", json.optString("id"));
					String rpType = json.optString("report");
					resultIntent.setClass(context, "lis".equals(rpType) ? ReportSurvey.class : ReportExam.class);
				} else
					resultIntent.setClass(context, Notification.class);
				// With request code 0 and FLAG_UPDATE_CURRENT, a pending intent matching an
				// earlier one for the same screen gets its extras replaced by this push's.
				PendingIntent resultPendingIntent = PendingIntent.getActivity(context, 0, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
				mBuilder.setContentIntent(resultPendingIntent);
				// The fixed id 111 makes each new push replace the previous notification instead
				// of stacking.
				mNotificationManager.notify(111, mBuilder.getNotification());
				break;

			default:
				break;
			}
		}

	}

}
