/*
 * Robolectric tests of the CollectedInfo screen after signing in. Each tab's fragment is read by
 * reflection from the activity's fgDoctor and fgHospital fields, and its first row and the page a
 * tap starts are checked. The un-follow is sent straight through the favorite-cancel tasks, whose
 * callback stores the reply in a shared one-slot array. comeBack waits for that reply, hands
 * RESULT_OK back, and waits for a new fragment, so the reloaded list is read and not the one it
 * replaced. The second test recreates the activity and reads the lists through the pager's
 * fragment tags.
 */
package com.drasafen.wzkn.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;

import com.drasafen.wzkn.AppTest;
import com.drasafen.wzkn.DataCallBack;
import com.drasafen.wzkn.R;
import com.drasafen.wzkn.asynctask.AsyncFavoriteDoctorCancel;
import com.drasafen.wzkn.asynctask.AsyncFavoriteHospitalCancel;
import com.drasafen.wzkn.hospital.Hospital;
import com.drasafen.wzkn.httpprotocol.HospitalInfo;
import com.drasafen.wzkn.httpprotocol.UserCenterInfo;
import com.drasafen.wzkn.register.ScheduleTime;
import com.drasafen.wzkn.utils.HttpHelper;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.util.ReflectionHelpers;

/**
 * My collections (UserCenter's 我的收藏 row): the followed doctor and hospital open their pages; a
 * page that un-follows and goes back leaves the list without it.
 */
public class CollectedInfoTest extends AppTest {
	/**
	 * A one-slot holder, because the anonymous callback can only write to a final field. comeBack
	 * polls it and resets it to null, so a later un-follow is waited for afresh and not satisfied
	 * by an earlier reply.
	 */
	private final JSONObject[] reply = new JSONObject[1];
	/**
	 * Only the reply matters here, so onPreExecute does nothing.
	 */
	private final DataCallBack callBack = new DataCallBack() {
		@Override
		public void onPreExecute() {
		}

		@Override
		public void onSuccess(JSONObject json) {
			reply[0] = json;
		}
	};

	@Test
	public void followsOpenTheirPagesAndUnfollowedOnesLeave() {
		signIn();
		CollectedInfo activity = Robolectric.buildActivity(CollectedInfo.class).setup().get();
		ListView doctors = list(activity, "fgDoctor", null);
		assertEquals(1, doctors.getCount());
		assertEquals("王芳", text(doctors, 0, R.id.tv_dr_name));
		assertEquals("主任医师", text(doctors, 0, R.id.tv_dr_title));
		assertEquals("消化内科", text(doctors, 0, R.id.tv_dr_dept));
		assertEquals("城东示范医院", text(doctors, 0, R.id.tv_dr_hsp));
		ListView hospitals = list(activity, "fgHospital", null);
		assertEquals("城东医院", text(hospitals, 0, R.id.tv_name));
		assertEquals("三级甲等", text(hospitals, 0, R.id.tv_grade_content));

		// The null view and id work because only the position is used to pick row 0.
		doctors.performItemClick(null, 0, 0);
		// The page is started for a result, and that same intent is what comeBack later uses to
		// deliver RESULT_OK.
		IntentForResult schedule = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(ScheduleTime.class.getName(), schedule.intent.getComponent().getClassName());
		assertEquals("消化内科", schedule.intent.getStringExtra("dp_name"));
		assertTrue(schedule.intent.getBooleanExtra("collect", false));
		// the doctor page un-follows through the backend and goes back with RESULT_OK
		new AsyncFavoriteDoctorCancel(activity, callBack).execute(HospitalInfo.getDefaultHospitalId(), "D03",
				UserCenterInfo.getSession());
		// The only followed doctor is gone, so the reloaded tab hides its list instead of showing
		// zero rows.
		doctors = comeBack(activity, schedule, "fgDoctor");
		assertEquals(View.GONE, doctors.getVisibility());

		// Passing null as old accepts the hospital fragment as it stands, because the doctor
		// reload above did not have to replace it.
		list(activity, "fgHospital", null).performItemClick(null, 0, 0);
		IntentForResult hospital = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(Hospital.class.getName(), hospital.intent.getComponent().getClassName());
		assertEquals("1001", hospital.intent.getStringExtra("hsp_id"));
		new AsyncFavoriteHospitalCancel(activity, callBack).execute("1001", UserCenterInfo.getSession());
		// The returned list is ignored, because the loop below reads both tabs' views directly.
		comeBack(activity, hospital, "fgHospital");
		// nothing followed now: both tabs show noinfo
		for (String page : new String[] { "fgDoctor", "fgHospital" }) {
			View view = ((Fragment) ReflectionHelpers.getField(activity, page)).getView();
			assertEquals(View.VISIBLE, view.findViewById(R.id.noinfo).getVisibility());
			assertEquals(View.GONE, view.findViewById(R.id.lv_collect).getVisibility());
		}
	}

	/** A screen the system recreates still lists the followed doctor and hospital. */
	@Test
	public void recreatedScreenKeepsItsLists() {
		signIn();
		// The list call first lets the initial load finish, so recreate does not interrupt a
		// request still in flight.
		ActivityController<CollectedInfo> controller = Robolectric.buildActivity(CollectedInfo.class).setup();
		list(controller.get(), "fgDoctor", null);
		controller.recreate();
		// A null progressDialog on the new instance marks its reload as done.
		waitFor(() -> controller.get().progressDialog == null);
		// The list is read through paged and not through the activity fields, because after
		// recreation the pager shows the fragments it restored by tag.
		assertEquals("王芳", text(paged(controller.get(), 0), 0, R.id.tv_dr_name));
		assertEquals("城东医院", text(paged(controller.get(), 1), 0, R.id.tv_name));
	}

	/** Waits for the un-follow, then hands the page's result back as the system does; the reloaded list. */
	private ListView comeBack(Activity activity, IntentForResult started, String page) {
		// The reply must arrive before the result is delivered, or the reload could run before the
		// server dropped the follow.
		waitFor(() -> reply[0] != null);
		// A return code of "0" is required, so a refused un-follow fails here and not at the later
		// visibility checks.
		assertEquals("0", HttpHelper.getReturnCode());
		reply[0] = null;
		// The fragment is captured before the result so that list can wait until it has been
		// replaced.
		Fragment old = ReflectionHelpers.getField(activity, page);
		shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, null);
		return list(activity, page, old);
	}

	/** The list of the pager's page as the pager shows it. */
	static ListView paged(FragmentActivity activity, int page) {
		// FragmentPagerAdapter tags its fragments "android:switcher:<pager id>:<position>". Page 1
		// is therefore the fragment tagged with the viewpager id followed by ":1".
		View view = activity.getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.viewpager + ":" + page).getView();
		// A page without lv_collect falls back to lv_elv, which lets the evaluation tests share
		// this helper.
		return (ListView) view.findViewById(view.findViewById(R.id.lv_collect) != null ? R.id.lv_collect : R.id.lv_elv);
	}

	/** The list of a tab once a fragment other than old shows it. */
	static ListView list(Activity activity, String page, Fragment old) {
		// The wait ends only when the field holds a fragment that differs from old and has created
		// its view. A null old accepts the first fragment that appears.
		waitFor(() -> {
			Fragment fragment = ReflectionHelpers.getField(activity, page);
			return fragment != null && fragment != old && fragment.getView() != null;
		});
		// The field is read again after the wait, because the fragment can change while the wait
		// is running.
		View view = ((Fragment) ReflectionHelpers.getField(activity, page)).getView();
		return (ListView) view.findViewById(view.findViewById(R.id.lv_collect) != null ? R.id.lv_collect : R.id.lv_elv);
	}
}
