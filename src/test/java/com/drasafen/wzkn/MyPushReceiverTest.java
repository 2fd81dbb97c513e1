/*
 * Drives the app's push receiver under Robolectric. push builds the broadcast the push service
 * would send and idles the main looper so the receiver handles it. It then reads back whatever
 * notification is posted under id 111. opens pulls out the Intent saved in that notification's
 * PendingIntent. The one test checks how the payload's category and report fields choose the
 * target screen and extras, and that a payload that is not JSON posts nothing.
 */
package com.drasafen.wzkn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.drasafen.wzkn.notification.Notification;
import com.drasafen.wzkn.record.RecordDetail;
import com.drasafen.wzkn.reports.ReportExam;
import com.drasafen.wzkn.reports.ReportSurvey;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** A push message from the push service becomes a system notification that opens its screen. */
public class MyPushReceiverTest extends AppTest {

	@Test
	public void aPushPostsANotificationThatOpensTheReportTheRegistrationOrTheList() {
		android.app.Notification posted = push("{\"msg\":\"报告已出\",\"category\":\"REP\",\"id\":\"L1\",\"report\":\"lis\"}");
		assertEquals("掌上医院", shadowOf(posted).getContentTitle());
		assertEquals("报告已出", shadowOf(posted).getContentText());
		Intent open = opens(posted);
		assertEquals(ReportSurvey.class.getName(), open.getComponent().getClassName());
		assertEquals("L1", open.getStringExtra("rp_id"));
		assertEquals("pushmessage", open.getStringExtra("intent"));

		// A REP payload whose report is pacs opens the exam report, while lis above opens the
		// survey screen.
		assertEquals(ReportExam.class.getName(), opens(push("{\"category\":\"REP\",\"id\":\"X1\",\"report\":\"pacs\"}"))
				.getComponent().getClassName());
		open = opens(push("{\"category\":\"REG\",\"id\":\"R1\"}"));
		assertEquals(RecordDetail.class.getName(), open.getComponent().getClassName());
		assertEquals("R1", open.getStringExtra("reg_id"));
		// A payload with no category at all falls back to the notification list.
		assertEquals(Notification.class.getName(), opens(push("{\"msg\":\"hi\"}")).getComponent().getClassName());

		// Clears notification 111 left by the earlier pushes, so the null below can only mean the
		// malformed payload posted nothing.
		manager().cancelAll();
		assertNull(push("not json"));
	}

	/** Sends the push service's broadcast with the payload; returns the notification then shown. */
	static android.app.Notification push(String payload) {
		Context app = RuntimeEnvironment.getApplication();
		Intent intent = new Intent("com.igexin.sdk.action.wzkn");
		intent.putExtra("action", 10001);
		intent.putExtra("payload", payload.getBytes());
		app.sendBroadcast(intent);
		// The receiver runs on the main looper, so that looper is idled before the notification is
		// read; otherwise the lookup would still see the previous state.
		shadowOf(Looper.getMainLooper()).idle();
		// Every push is read back under the same id 111. A null here means nothing has been posted
		// there since the last cancel.
		return shadowOf(manager()).getNotification(111);
	}

	private static NotificationManager manager() {
		return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
	}

	private static Intent opens(android.app.Notification notification) {
		return shadowOf(notification.contentIntent).getSavedIntent();
	}
}
