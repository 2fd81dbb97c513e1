/*
 * Tests choosing a hospital and the hospital page. The home screen starts HospitalChoice for a
 * result with request code 3. The test builds that activity from the same intent, picks a row and
 * feeds the result back through receiveResult, after which home reloads its grid and adverts. The
 * page tests cover the details, tab selection following the ViewPager both ways, and the favourite
 * star toggling against the backend. They also cover the logout prompt and, through the Closing
 * subclass, the result the title button leaves.
 */
package com.drasafen.wzkn.hospital;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.drasafen.wzkn.AppTest;
import com.drasafen.wzkn.MainActivity;
import com.drasafen.wzkn.R;
import com.drasafen.wzkn.dialogs.CancelDialog;
import com.drasafen.wzkn.dialogs.CustomAlterDialog;
import com.drasafen.wzkn.dialogs.ToastDialog;
import com.drasafen.wzkn.httpprotocol.UserCenterInfo;
import com.drasafen.wzkn.user.SignIn;
import com.drasafen.wzkn.utils.AppUtil;
import com.drasafen.wzkn.utils.BaseFragmentPagerAdapter;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

/** Choosing the hospital from the home title, and the hospital page with its tabs and star. */
public class HospitalTest extends AppTest {

	@Test
	public void theTitleSelectorChoosesAHospitalAndHomeReloadsForIt() {
		MainActivity home = openHome();
		GridView grid = home.findViewById(R.id.gv_main);
		ViewPager adverts = home.findViewById(R.id.vp_image);
		// The old adapters are kept so identity can be compared later: home must install new ones
		// after the change, not refill these.
		ListAdapter cells = grid.getAdapter();
		PagerAdapter slides = adverts.getAdapter();
		bar(home).findViewById(R.id.ll_hospital_choice).performClick();
		IntentForResult request = shadowOf(home).getNextStartedActivityForResult();
		assertEquals(3, request.requestCode);
		// The selector passes the current title label as hsp_name; before any choice it is the
		// prompt text.
		assertEquals("选择医院", request.intent.getStringExtra("hsp_name"));

		HospitalChoice choice = Robolectric.buildActivity(HospitalChoice.class, request.intent).setup().get();
		ListView list = choice.findViewById(R.id.lv_hospital);
		waitFor(() -> list.getCount() == 2);
		// populateItems lays out the ListView's children, so getChildAt can reach the row views.
		shadowOf(list).populateItems();
		assertEquals("城西医院", ((TextView) list.getChildAt(1).findViewById(R.id.tv_name)).getText());
		assertEquals("二级乙等", ((TextView) list.getChildAt(1).findViewById(R.id.tv_grade_content)).getText());
		shadowOf(list).performItemClick(1);
		assertTrue(choice.isFinishing());
		// The result code is the request code 3 rather than RESULT_OK, and home must accept it.
		assertEquals(3, shadowOf(choice).getResultCode());
		Intent result = shadowOf(choice).getResultIntent();
		assertEquals("1002", result.getStringExtra("hsp_id"));

		// The title changes at once but the reload finishes later, so the new adapters and the
		// closed progress dialog are waited on together.
		shadowOf(home).receiveResult(request.intent, 3, result);
		assertEquals("城西医院", title(home));
		waitFor(() -> grid.getAdapter() != cells && adverts.getAdapter() != slides && home.progressDialog == null);
		assertEquals(15, grid.getCount());
	}

	@Test
	public void theHospitalPageShowsTheIntroductionAndItsTabsFollowTheViewPager() {
		Hospital hospital = openFromHome();
		assertEquals("医院介绍", title(hospital));
		assertEquals("城东示范医院", text(hospital, R.id.tv_hospital_name));
		assertEquals("三级甲等", text(hospital, R.id.tv_grade_content));
		assertEquals("0577-88000000", text(hospital, R.id.tv_phone_content));
		assertEquals("城东区健康路1号", text(hospital, R.id.tv_address_content));
		ViewPager pager = hospital.findViewById(R.id.viewpager);
		assertTrue(hospital.findViewById(R.id.tv_intro).isSelected());
		assertTrue(page(pager, 0).startsWith("城东示范医院是一所"));

		// Tab clicks move the pager here, and setCurrentItem below moves the tab selection, so
		// both directions are covered.
		hospital.findViewById(R.id.tv_traffic).performClick();
		assertEquals(1, pager.getCurrentItem());
		assertFalse(hospital.findViewById(R.id.tv_intro).isSelected());
		assertTrue(hospital.findViewById(R.id.tv_traffic).isSelected());
		assertEquals("乘1路、5路公交车至健康路站下车，步行100米即到。", page(pager, 1));
		pager.setCurrentItem(2);
		assertTrue(hospital.findViewById(R.id.tv_navigation).isSelected());
	}

	@Test
	public void theStarRemovesTheFavouriteAfterItsSheetAndAddsItBack() {
		signIn();
		Hospital hospital = openFromHome();
		ImageButton star = bar(hospital).findViewById(R.id.ib_title_right);
		// The tag holds the star's state as an Integer, 1 for a favourite; the drawable is checked
		// by its resource id.
		assertEquals(1, star.getTag());
		assertEquals(R.drawable.star_on, shadowOf(star.getDrawable()).getCreatedFromResId());

		star.performClick();
		assertTrue(ShadowDialog.getLatestDialog() instanceof CancelDialog);
		// Removing needs the confirmation sheet's button; adding below needs none and shows a
		// ToastDialog.
		CancelDialog.tvCancel.performClick();
		waitFor(() -> (Integer) star.getTag() == 0);
		assertEquals(R.drawable.star, shadowOf(star.getDrawable()).getCreatedFromResId());
		// Signing in again refreshes the favourites that favourite() reads, which are stored at
		// sign-in.
		signIn();
		assertFalse(favourite());

		star.performClick();
		waitFor(() -> (Integer) star.getTag() == 1);
		assertEquals(R.drawable.star_on, shadowOf(star.getDrawable()).getCreatedFromResId());
		assertTrue(ShadowDialog.getLatestDialog() instanceof ToastDialog);
		signIn();
		assertTrue(favourite());
	}

	/** The button of the logout prompt clears the login and opens the sign-in page. */
	@Test
	public void theLogoutPromptsButtonOpensTheSignInPage() {
		signIn();
		Hospital hospital = Robolectric.buildActivity(Hospital.class).setup().get();
		// The prompt is opened directly; btnYes is a static field on the dialog class, reached
		// after the dialog is shown.
		hospital.startLogoutDialog();
		CustomAlterDialog.btnYes.performClick();
		Intent intent = shadowOf(hospital).getNextStartedActivity();
		assertEquals(SignIn.class.getName(), intent.getComponent().getClassName());
		// The sign-in page is told which class to return to afterwards.
		assertEquals(Hospital.class, intent.getSerializableExtra("class"));
		assertFalse(UserCenterInfo.isLogin());
		assertTrue(hospital.isFinishing());
	}

	/** The left title button closes the page with the OK result already set. */
	@Test
	public void theTitleButtonClosesThePageWithTheOkResult() {
		Closing hospital = Robolectric.buildActivity(Closing.class).setup().get();
		bar(hospital).findViewById(R.id.ib_title_left).performClick();
		assertTrue(hospital.isFinishing());
		assertEquals(Activity.RESULT_OK, hospital.sent);
	}

	/** The hospital page noting the result it holds when it finishes: the one its caller receives. */
	public static class Closing extends Hospital {
		/**
		 * Starts at RESULT_CANCELED, so the assertion only passes if finish saw RESULT_OK.
		 */
		int sent = Activity.RESULT_CANCELED;

		@Override
		public void finish() {
			// The result code is read before super.finish, as it stands when the page closes.
			sent = shadowOf(this).getResultCode();
			super.finish();
		}
	}

	/** Taps the home cell of the hospital page and opens what it starts. */
	private static Hospital openFromHome() {
		Hospital hospital = Robolectric.buildActivity(Hospital.class, fromHome("FUNC_HOSPITAL")).setup().get();
		// Waits for the pager to be visible with its three pages, which means the introduction has
		// loaded.
		waitFor(() -> hospital.findViewById(R.id.viewpager).getVisibility() == View.VISIBLE
				&& ((ViewPager) hospital.findViewById(R.id.viewpager)).getAdapter().getCount() == 3);
		return hospital;
	}

	/** The text of a page of the pager. */
	private static String page(ViewPager pager, int position) {
		BaseFragmentPagerAdapter adapter = (BaseFragmentPagerAdapter) pager.getAdapter();
		// A page's fragment has a view only after the pager has created that page.
		return ((TextView) adapter.getItem(position).getView().findViewById(R.id.tv_hsp_intr_info)).getText().toString();
	}

	/** Whether the backend lists the hospital among the demo account's favourites (read at sign-in). */
	private static boolean favourite() {
		// jsonArrayToMap keys the favourites by hsp_id; 1001 is the hospital the page opens from
		// home.
		return AppUtil.jsonArrayToMap(UserCenterInfo.getFavoriteHsp(), "hsp_id").containsKey("1001");
	}
}
