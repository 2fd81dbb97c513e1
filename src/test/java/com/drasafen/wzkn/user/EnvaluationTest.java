/*
 * Robolectric tests of the Envaluation screen and its two detail pages. The pending and done tabs
 * are read with CollectedInfoTest's list and paged helpers. A pending row is opened by building
 * NotEnvaluationDetail from the intent the screen started. Its result is handed back by hand,
 * which makes the screen reload and switch to the done tab. Dates are compared with day, which
 * formats a date relative to today the way the screens show it.
 */
package com.drasafen.wzkn.user;

import static com.drasafen.wzkn.user.CollectedInfoTest.list;
import static com.drasafen.wzkn.user.CollectedInfoTest.paged;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.drasafen.wzkn.AppTest;
import com.drasafen.wzkn.R;
import com.drasafen.wzkn.httpprotocol.BeanInfo;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * My evaluations (UserCenter's 我的评价 row): the visits awaiting an evaluation and the evaluated
 * ones, submitting an evaluation and viewing a done one.
 */
public class EnvaluationTest extends AppTest {

	@Test
	public void listsVisitsAwaitingAndDone() {
		signIn();
		// setup runs create, start and resume, so the screen starts its own list query.
		Envaluation activity = Robolectric.buildActivity(Envaluation.class).setup().get();
		ListView waiting = list(activity, "fgNoEnvaluation", null);
		assertEquals(1, waiting.getCount());
		assertEquals("张明", text(waiting, 0, R.id.tv_dr_name));
		assertEquals("心内科", text(waiting, 0, R.id.tv_dr_dept));
		// The pending visit is dated three days before today.
		assertEquals(day(-3), text(waiting, 0, R.id.tv_dr_time));
		ListView done = list(activity, "fgEnvaluation", null);
		assertEquals(1, done.getCount());
		// Labels on done rows are joined to their values by two spaces, and the assertions depend
		// on that exact spacing.
		assertEquals("医生  王芳", text(done, 0, R.id.tv_dr_name));
		assertEquals("科室  消化内科", text(done, 0, R.id.tv_dept));
		assertEquals("满意", text(done, 0, R.id.tv_elv));
		assertEquals("医生很耐心，讲解清楚。", text(done, 0, R.id.tv_reason));
		assertEquals("评价时间  " + day(-10), text(done, 0, R.id.tv_elv_time));
		assertEquals("已回复", text(done, 0, R.id.tv_back));
	}

	@Test
	public void submittedEvaluationMovesToDone() {
		signIn();
		Envaluation activity = Robolectric.buildActivity(Envaluation.class).setup().get();
		list(activity, "fgNoEnvaluation", null).performItemClick(null, 0, 0);
		IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		// The detail page is built from the intent the list started, so it receives the same
		// extras a real launch would.
		Activity detail = Robolectric.buildActivity(NotEnvaluationDetail.class, started.intent).setup().get();
		assertEquals(day(-3), text(detail, R.id.tv_dr_time));
		detail.findViewById(R.id.cb_choice2).performClick();
		// The choice is shown by its selected state, not as a checked box.
		assertTrue(detail.findViewById(R.id.cb_choice2).isSelected());
		((RatingBar) detail.findViewById(R.id.rb_service1)).setRating(4);
		((RatingBar) detail.findViewById(R.id.rb_service2)).setRating(3);
		((RatingBar) detail.findViewById(R.id.rb_service3)).setRating(5);
		((TextView) detail.findViewById(R.id.tv_comment)).setText("好");
		detail.findViewById(R.id.btn_submit).performClick();
		// The detail finishes only after the server accepts the submission, so isFinishing marks
		// success.
		waitFor(detail::isFinishing);
		assertEquals("提交成功", ShadowToast.getTextOfLatestToast());

		// This is the done fragment from before the result, so list waits for its replacement.
		Fragment old = ReflectionHelpers.getField(activity, "fgEnvaluation");
		// The detail's own result code is passed on, not a fixed RESULT_OK, so a failed submit
		// would show here.
		shadowOf(activity).receiveResult(started.intent, shadowOf(detail).getResultCode(), null);
		ListView done = list(activity, "fgEnvaluation", old);
		// After a submission the pager shows the done tab, at index 1.
		assertEquals(1, ((ViewPager) activity.findViewById(R.id.viewpager)).getCurrentItem());
		// The new evaluation is added after the existing one, so it sits at row 1.
		assertEquals(2, done.getCount());
		assertEquals("医生  张明", text(done, 1, R.id.tv_dr_name));
		assertEquals("一般", text(done, 1, R.id.tv_elv));
		assertEquals("好", text(done, 1, R.id.tv_reason));
		// Each adapter item is the row's JSON object. Its item_ls holds the three ratings in the
		// order of rb_service1 to rb_service3.
		JSONArray items = ((JSONObject) done.getItemAtPosition(1)).optJSONArray("item_ls");
		for (int i = 0; i < 3; i++) {
			// For example, at i = 0 the first rating item must carry 4, the value set on
			// rb_service1.
			assertEquals(new int[] { 4, 3, 5 }[i], items.optJSONObject(i).optInt("eval_item_value"));
		}
		View waiting = ((Fragment) ReflectionHelpers.getField(activity, "fgNoEnvaluation")).getView();
		// The only pending visit has been evaluated, so the pending tab shows noinfo.
		assertEquals(View.VISIBLE, waiting.findViewById(R.id.noinfo).getVisibility());
	}

	@Test
	public void doneEvaluationShowsRatingsCommentAndReply() {
		signIn();
		Activity detail = openDone(0);
		// ll_dr becomes visible once the detail has loaded, so the checks below do not read empty
		// views.
		waitFor(() -> detail.findViewById(R.id.ll_dr).getVisibility() == View.VISIBLE);
		assertEquals("满意", text(detail, R.id.tv_evaluate));
		// The delta is 0 because whole-star ratings are exact floats.
		assertEquals(5, ((RatingBar) detail.findViewById(R.id.rb_service1)).getRating(), 0);
		assertEquals(5, ((RatingBar) detail.findViewById(R.id.rb_service2)).getRating(), 0);
		assertEquals(4, ((RatingBar) detail.findViewById(R.id.rb_service3)).getRating(), 0);
		assertEquals("医生很耐心，讲解清楚。", text(detail, R.id.tv_patient_evaluate));
		assertEquals("谢谢您的肯定，祝您早日康复！", text(detail, R.id.tv_dr_evl));
		assertEquals("回复时间  " + day(-9), text(detail, R.id.tv_response));
	}

	/** The visit date stands by the doctor, the evaluation date after its label. */
	@Test
	public void datesStandByTheirLabels() {
		signIn();
		// the visit of three days ago is evaluated today
		BeanInfo.getJsonObject("evaluation.patient.add", new String[] { "evaluationid", "E1", "eval_comment", "好" });
		Activity detail = openDone(1);
		assertEquals(day(-3), text(detail, R.id.tv_dr_time));
		assertEquals("评价时间  " + day(0), text(detail, R.id.tv_evaluate_time));
	}

	/** A reply without the list, as for a user with no evaluations, shows both tabs empty. */
	@Test
	public void replyWithoutListShowsNoInfo() {
		signIn();
		// This answers the list query with code "0" and no body, so the reply has no list in it.
		server.answer("evaluation.patient.list.query", "0", null);
		Envaluation activity = Robolectric.buildActivity(Envaluation.class).setup().get();
		// Both tabs hide their lists instead of failing on the missing array.
		assertEquals(View.GONE, list(activity, "fgNoEnvaluation", null).getVisibility());
		assertEquals(View.GONE, list(activity, "fgEnvaluation", null).getVisibility());
	}

	/** A screen the system recreates still lists the visits awaiting and done. */
	@Test
	public void recreatedScreenKeepsItsLists() {
		signIn();
		ActivityController<Envaluation> controller = Robolectric.buildActivity(Envaluation.class).setup();
		// The done tab must have loaded before recreating, so the restored screen is tested and
		// not a half-loaded one.
		list(controller.get(), "fgEnvaluation", null);
		controller.recreate();
		waitFor(() -> controller.get().progressDialog == null);
		assertEquals("张明", text(paged(controller.get(), 0), 0, R.id.tv_dr_name));
		assertEquals("医生  王芳", text(paged(controller.get(), 1), 0, R.id.tv_dr_name));
	}

	/** Opens the done tab's row as the user does and the page the row starts. */
	private static Activity openDone(int row) {
		Envaluation activity = Robolectric.buildActivity(Envaluation.class).setup().get();
		// The position is passed as both position and id, as the list itself would pass them.
		list(activity, "fgEnvaluation", null).performItemClick(null, row, row);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(EnvaluationDetail.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(EnvaluationDetail.class, intent).setup().get();
	}

	/** The date n days from today as the screens show it. */
	private static String day(int n) {
		// The L suffix keeps the arithmetic in long, so large n cannot overflow an int. With n =
		// -3, the date 3 × 86,400,000 ms before now is formatted in the default time zone.
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() + n * 86400000L));
	}
}
