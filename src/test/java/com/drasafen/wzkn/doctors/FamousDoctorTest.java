/*
 * Covers the famous-doctor screen and its doctor search. Departments arrive in pages of ten
 * expandable groups. addRecommendedDepartments writes extra departments and doctors straight into
 * the backend's private state so that a second page exists. The search screen is reached through
 * the search button and stores its words in DoctorInfo's search history. lastWord reads that
 * history to tell that a search has completed.
 */
package com.drasafen.wzkn.doctors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.getField;

import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.drasafen.wzkn.AppTest;
import com.drasafen.wzkn.R;
import com.drasafen.wzkn.httpprotocol.DoctorInfo;
import com.drasafen.wzkn.register.ScheduleTime;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

/**
 * The famous doctors from the home grid and the doctor search opened from them. The pull is driven
 * as the library does on release: the view is set refreshing and the screen's OnRefreshListener2
 * (the activity itself) is called.
 */
public class FamousDoctorTest extends AppTest {

	@Test
	public void pagesOfDepartmentsOpenTheDoctorPage() throws Exception {
		// With these seven, the department count reaches eleven, as the assertions below show: ten
		// on page 1 and one on page 2.
		addRecommendedDepartments(7);
		FamousDoctor screen = Robolectric.buildActivity(FamousDoctor.class, fromHome("FUNC_DOCTOR")).setup().get();
		PullToRefreshExpandableListView pull = screen.findViewById(R.id.pull_refresh_list);
		ExpandableListView list = pull.getRefreshableView();
		waitFor(() -> list.getExpandableListAdapter().getGroupCount() == 10);
		// PULL_FROM_END means only pulling up for the next page is offered.
		assertEquals(Mode.PULL_FROM_END, pull.getMode());
		View group = list.getExpandableListAdapter().getGroupView(0, true, null, list);
		assertEquals("心内科", text(group, R.id.tv_group_dept_name));
		assertEquals("共1位医生", text(group, R.id.tv_group_count));
		View child = list.getExpandableListAdapter().getChildView(0, 0, true, null, list);
		assertEquals("张明 主任医师 冠心病、高血压、心律失常",
				text(child, R.id.tv_dr_name) + " " + text(child, R.id.tv_dr_level) + " " + text(child, R.id.tv_dr_good));

		// pulling up loads page 2 below page 1; on the last page it only says so
		pull.setRefreshing(false);
		screen.onPullUpToRefresh(pull);
		waitFor(() -> !pull.isRefreshing());
		assertEquals(11, list.getExpandableListAdapter().getGroupCount());
		pull.setRefreshing(false);
		screen.onPullUpToRefresh(pull);
		// On the last page the toast and the end of the refresh come at once, since both are
		// asserted without waiting.
		assertEquals("无新数据", ShadowToast.getTextOfLatestToast());
		assertFalse(pull.isRefreshing());

		// Group 0 is expanded, so flat position 1 is its first child, the first doctor.
		assertTrue(list.isGroupExpanded(0));
		list.performItemClick(null, 1, 0);
		Intent doctor = shadowOf(screen).getNextStartedActivity();
		assertEquals(ScheduleTime.class.getName(), doctor.getComponent().getClassName());
		// The extras are joined into one string. tab is read with a default of 1, so a missing
		// extra fails the comparison.
		assertEquals("D01 11 心内科 search 0", doctor.getStringExtra("dr_id") + " " + doctor.getStringExtra("dp_id") + " "
				+ doctor.getStringExtra("dp_name") + " " + doctor.getStringExtra("type") + " " + doctor.getIntExtra("tab", 1));
	}

	@Test
	public void searchKeepsThreeWordsThatFoundDoctors() {
		SearchDocotr search = openSearch();
		assertEquals(View.VISIBLE, search.findViewById(R.id.tv_nohistory).getVisibility());
		ExpandableListView results = search.findViewById(R.id.lv_expandable_list);
		// setQuery with submit true fires the query listener, which starts the search.
		searchView(search).setQuery("无此医生", true);
		waitFor(() -> results.getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, search.findViewById(R.id.ll_listview).getVisibility());
		// A search that found nothing is not recorded, so the history is still null.
		assertNull(DoctorInfo.getDrSearchHistory());

		// Five searches with one repeat. The history ends as the three most recent distinct words,
		// newest last, with the repeated word moved to the end rather than listed twice.
		for (String word : new String[] { "内科", "骨科", "张明", "王芳", "骨科" }) {
			searchView(search).setQuery(word, true);
			// Each search must finish before the next starts, and the history's last word changes
			// only when a search's results come back.
			waitFor(() -> word.equals(lastWord()));
		}
		// The results on screen are those of the final search.
		ExpandableListAdapter groups = results.getExpandableListAdapter();
		assertEquals("骨科 陈静", text(groups.getGroupView(0, true, null, results), R.id.tv_group_dept_name) + " "
				+ text(groups.getChildView(0, 0, true, null, results), R.id.tv_dr_name));

		// the words come back on the next visit; one of them searches again, then clear empties them
		search = openSearch();
		ListView history = search.findViewById(R.id.popup_window_lv);
		assertEquals("张明 王芳 骨科", texts(history, R.id.tv_history));
		// Tapping the first history word searches with it, and that word becomes the newest entry.
		history.performItemClick(null, 0, 0);
		waitFor(() -> "张明".equals(lastWord()));
		search.findViewById(R.id.tv_clear).performClick();
		assertEquals("", texts(history, R.id.tv_history));
		assertNull(DoctorInfo.getDrSearchHistory());
	}

	/** A search that finds no doctor empties the results of the one before. */
	@Test
	public void searchWithoutDoctorsEmptiesTheResults() {
		SearchDocotr search = openSearch();
		ExpandableListView results = search.findViewById(R.id.lv_expandable_list);
		searchView(search).setQuery("张明", true);
		waitFor(() -> results.getExpandableListAdapter().getGroupCount() == 1);
		searchView(search).setQuery("无此医生", true);
		// Here the history does not change, so lastWord cannot be waited on. The progress dialog
		// going back to null marks the reply as handled instead.
		waitFor(() -> search.progressDialog == null);
		assertEquals(0, results.getExpandableListAdapter().getGroupCount());
	}

	private SearchDocotr openSearch() {
		// Built without extras, unlike the home-grid route used in the first test.
		FamousDoctor screen = Robolectric.buildActivity(FamousDoctor.class).setup().get();
		ExpandableListView list = ((PullToRefreshExpandableListView) screen.findViewById(R.id.pull_refresh_list))
				.getRefreshableView();
		waitFor(() -> list.getExpandableListAdapter().getGroupCount() > 0);
		screen.findViewById(R.id.btn_search).performClick();
		return Robolectric.buildActivity(SearchDocotr.class, shadowOf(screen).getNextStartedActivity()).setup().get();
	}

	private static String lastWord() {
		JSONArray words = DoctorInfo.getDrSearchHistory();
		// Each entry is an object with a name, and the newest entry is the last one.
		return words == null ? null : words.optJSONObject(words.length() - 1).optString("name");
	}

	/** More departments, each with a recommended doctor, than one page of ten holds. */
	private static void addRecommendedDepartments(int count) throws Exception {
		Object state = getField(server, "state");
		Map<String, JSONObject> departments = getField(state, "departments"), doctors = getField(state, "doctors");
		for (int i = 0; i < count; i++) {
			departments.put("9" + i, new JSONObject().put("dp_id", "9" + i).put("dp_name", "科室" + i));
			// Each new doctor copies D01 through a string round trip, so D01 itself is not
			// changed; the copy then gets its own id and department (i = 3 gives doctor X3 in
			// department 93).
			doctors.put("X" + i, new JSONObject(doctors.get("D01").toString()).put("dr_id", "X" + i).put("dp_id", "9" + i));
		}
	}
}
