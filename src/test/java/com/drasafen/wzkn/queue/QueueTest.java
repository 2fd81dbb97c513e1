/*
 * Tests the queue screen and the queue search. The screen has two pager pages, an all-queues page
 * (FgQueueQueryAll) listing departments with their doctors as expandable groups, and a my-queue
 * page of bookings. openQueue holds the requests made while the screen is built and then runs them
 * one at a time, idling the main looper between them. openSearch builds on it to start
 * SearchQueue. addDepartmentsOnDutyToday reaches into the fake server's state by reflection and
 * copies doctor D01 and his slots into new departments. pull stands in for a release of the pull
 * gesture. Tests also set one-off answers through server.answer, or swap the AsyncTask executor to
 * control timing.
 */
package com.drasafen.wzkn.queue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.getField;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.drasafen.wzkn.AppTest;
import com.drasafen.wzkn.R;
import com.drasafen.wzkn.dialogs.CustomAlterDialog;
import com.drasafen.wzkn.httpprotocol.DoctorInfo;
import com.drasafen.wzkn.httpprotocol.UserCenterInfo;
import com.drasafen.wzkn.user.SignIn;
import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The queue from the home grid: all queues paged, my queue, the lapsed session, and the queue
 * search. The pull is driven as the library does on release: the view is set refreshing and the
 * OnRefreshListener2 the page set (the fragment) is called.
 */
public class QueueTest extends AppTest {

	@Test
	public void allQueuesPageUpAndDownAndMineShowsTodaysBooking() throws Exception {
		signIn();
		// The seed's four departments plus seven more make eleven, one more than a page of ten
		// holds.
		addDepartmentsOnDutyToday(7);
		Queue queue = openQueue();
		TextView left = queue.findViewById(R.id.tv_tab_left), right = queue.findViewById(R.id.tv_tab_right);
		assertEquals("全部排队 我的排队", left.getText() + " " + right.getText());
		assertTrue(left.isSelected());
		PullToRefreshExpandableListView pull = queue.findViewById(R.id.lv_queue_all);
		ExpandableListView all = pull.getRefreshableView();
		ListView mine = ((PullToRefreshListView) queue.findViewById(R.id.pull_refresh_list)).getRefreshableView();
		ListAdapter rows = ((HeaderViewListAdapter) mine.getAdapter()).getWrappedAdapter();
		// Both pages must have their answers: ten groups on page one of all queues, and one
		// booking in mine.
		waitFor(() -> all.getExpandableListAdapter().getGroupCount() == 10 && rows.getCount() == 1);
		ExpandableListAdapter groups = all.getExpandableListAdapter();
		// tv_group_count shows the department's address, not a count.
		assertEquals("心内科 门诊二楼东区", text(groups.getGroupView(0, true, null, all), R.id.tv_group_dept_name) + " "
				+ text(groups.getGroupView(0, true, null, all), R.id.tv_group_count));
		View doctor = groups.getChildView(0, 0, true, null, all);
		assertEquals("张明(主任医师) 门诊二楼东区1诊室", text(doctor, R.id.tv_dr_name) + " " + text(doctor, R.id.tv_room));
		assertTrue(text(doctor, R.id.tv_queue_number).matches("\\d+号"));
		// Group 1's second child is the general clinic, shown as 普通 with no title.
		assertEquals("普通", text(groups.getChildView(1, 1, true, null, all), R.id.tv_dr_name));

		// up to page 2, up again on the last page closes the footer only, down back to page 1
		FgQueueQueryAll page = allPage(queue);
		// Eleven departments: pulling up replaces page one's ten groups with page two's one,
		// pulling up again on the last page still leaves one, and pulling down returns to ten.
		assertEquals(1, pull(page, pull, true));
		assertEquals(1, pull(page, pull, true));
		assertEquals(10, pull(page, pull, false));

		right.performClick();
		assertTrue(right.isSelected());
		View row = rows.getView(0, null, mine);
		assertEquals("王小明 普通预约 消化内科 门诊二楼西区5诊室", text(row, R.id.tv_pt_name) + " " + text(row, R.id.tv_dr_type) + " "
				+ text(row, R.id.tv_reg_dep) + " " + text(row, R.id.tv_dp_addr));
		// A booking row hides the doctor name but keeps its space (INVISIBLE rather than GONE).
		assertEquals(View.INVISIBLE, row.findViewById(R.id.tv_dr_name).getVisibility());
		// The message opens with the booking's number, 11 for today's seeded booking.
		assertTrue(text(row, R.id.tv_queue_msg).startsWith("您是11号"));
		assertTrue(text(row, R.id.tv_queue_on).matches("\\d+号"));
	}

	/** A department without an address, drawn into another's group view, shows none. */
	@Test
	public void groupWithoutAddressKeepsNoOtherAddress() throws Exception {
		signIn();
		addDepartmentsOnDutyToday(7);
		ExpandableListView all = ((PullToRefreshExpandableListView) openQueue().findViewById(R.id.lv_queue_all))
				.getRefreshableView();
		ExpandableListAdapter groups = all.getExpandableListAdapter();
		waitFor(() -> groups.getGroupCount() == 10);
		// Finds the first added department, named 科室 followed by a digit, which was created
		// without an address.
		int bare = 0;
		while (!text(groups.getGroupView(bare, true, null, all), R.id.tv_group_dept_name).startsWith("科室")) {
			bare++;
		}
		// Draws that department into group 0's view as the convertView, so an address left over
		// from group 0 would show; the expected text is empty.
		View group = groups.getGroupView(bare, true, groups.getGroupView(0, true, null, all), all);
		assertEquals("", text(group, R.id.tv_group_count));
	}

	/** A booking without an address, drawn into another booking's row, shows none. */
	@Test
	public void bookingWithoutAddressKeepsNoOtherAddress() throws Exception {
		signIn();
		// My queue is answered with two bookings; only the first has a dp_addr.
		server.answer("schedule.queue.my", "0", new JSONObject().put("all_page_count", 1).put("li", new JSONArray()
				.put(new JSONObject().put("pt_name", "王小明").put("dr_order", "2").put("dp_addr", "门诊二楼西区5诊室"))
				.put(new JSONObject().put("pt_name", "王丽").put("dr_order", "1"))));
		ListView mine = ((PullToRefreshListView) openQueue().findViewById(R.id.pull_refresh_list)).getRefreshableView();
		ListAdapter rows = ((HeaderViewListAdapter) mine.getAdapter()).getWrappedAdapter();
		waitFor(() -> rows.getCount() == 2);
		// Row 1 is drawn into row 0's recycled view; the second booking has no address, so the
		// joined text ends in a bare space.
		View row = rows.getView(1, rows.getView(0, null, mine), mine);
		assertEquals("王丽 ", text(row, R.id.tv_pt_name) + " " + text(row, R.id.tv_dp_addr));
	}

	@Test
	public void lapsedSessionLogsOutToSignInAndBack() {
		signIn();
		// After the reset, the queue's requests come back as an expired login, which the dialog
		// below reports.
		server.reset();
		Queue queue = openQueue();
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof CustomAlterDialog);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("登录已过期，请重新登录", ((TextView) dialog.findViewById(R.id.tv_alter_content)).getText());
		dialog.findViewById(R.id.btn_yes).performClick();
		Intent signIn = shadowOf(queue).getNextStartedActivity();
		assertEquals(SignIn.class.getName(), signIn.getComponent().getClassName());
		// SignIn gets the Queue class under "class" as the screen to return to, while the queue
		// finishes and the user is logged out.
		assertEquals(Queue.class, signIn.getSerializableExtra("class"));
		assertTrue(queue.isFinishing());
		assertFalse(UserCenterInfo.isLogin());
	}

	@Test
	public void searchShowsMatchingQueuesAndKeepsThreeWords() {
		SearchQueue search = openSearch();
		ExpandableListView results = search.findViewById(R.id.lv_expandable_list);
		// A search that finds nothing still shows the results view, but stores no history entry.
		searchView(search).setQuery("无此科室", true);
		waitFor(() -> results.getVisibility() == View.VISIBLE);
		assertNull(DoctorInfo.getQueueSearchHistory());

		// Five searches with 张明 repeated; the history keeps three words, oldest first: 普通 心内科 张明.
		// The repeat moves to the end and 骨科 drops out.
		for (String word : new String[] { "骨科", "张明", "普通", "心内科", "张明" }) {
			searchView(search).setQuery(word, true);
			// lastWord is the newest stored word, so each search must finish storing before the
			// next one starts.
			waitFor(() -> word.equals(lastWord()));
		}
		ExpandableListAdapter groups = results.getExpandableListAdapter();
		View doctor = groups.getChildView(0, 0, true, null, results);
		assertEquals("心内科 张明(主任医师) 门诊二楼东区1诊室", text(groups.getGroupView(0, true, null, results),
				R.id.tv_group_dept_name) + " " + text(doctor, R.id.tv_dr_name) + " " + text(doctor, R.id.tv_room));

		search = openSearch();
		ListView history = search.findViewById(R.id.popup_window_lv);
		assertEquals("普通 心内科 张明", texts(history, R.id.tv_history));
		// Tapping the oldest entry searches 普通 again, which then becomes the newest word.
		history.performItemClick(null, 0, 0);
		waitFor(() -> "普通".equals(lastWord()));
		// Clearing empties both the popup list and the stored history.
		search.findViewById(R.id.tv_clear).performClick();
		assertEquals("", texts(history, R.id.tv_history));
		assertNull(DoctorInfo.getQueueSearchHistory());
	}

	/** A search that finds no queue empties the results of the one before. */
	@Test
	public void searchWithoutQueuesEmptiesTheResults() {
		SearchQueue search = openSearch();
		ExpandableListView results = search.findViewById(R.id.lv_expandable_list);
		searchView(search).setQuery("张明", true);
		waitFor(() -> results.getExpandableListAdapter().getGroupCount() == 1);
		// the search shows no progress to wait for, so it is answered here
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		searchView(search).setQuery("无此科室", true);
		// Passing null restores the normal executor before anything else runs.
		ShadowPausedAsyncTask.overrideExecutor(null);
		// Idling the main looper delivers the search's result to the screen before the count is
		// read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, results.getExpandableListAdapter().getGroupCount());
	}

	private SearchQueue openSearch() {
		Queue queue = openQueue();
		ExpandableListView all = ((PullToRefreshExpandableListView) queue.findViewById(R.id.lv_queue_all)).getRefreshableView();
		// Without added departments, the all-queues page holds the seed's four, and the search
		// intent carries that count as all_count.
		waitFor(() -> all.getExpandableListAdapter().getGroupCount() == 4);
		allPage(queue).getView().findViewById(R.id.ll_search).performClick();
		Intent intent = shadowOf(queue).getNextStartedActivity();
		assertEquals(4, intent.getIntExtra("all_count", 0));
		return Robolectric.buildActivity(SearchQueue.class, intent).setup().get();
	}

	/**
	 * Opens the queue from the home grid. Its two pages ask at once, and each answer's code waits
	 * in HttpHelper's one static place, which reading empties; a device takes each answer before the
	 * next lands, while here the screen takes longer to build than both answers take to come. So
	 * the requests are held until the screen is up, then answered one at a time.
	 */
	private static Queue openQueue() {
		Intent intent = fromHome("FUNC_QUEUE");
		List<Runnable> requests = new ArrayList<>();
		// While the screen is built, each task's background work is collected in requests instead
		// of being run.
		ShadowPausedAsyncTask.overrideExecutor(requests::add);
		Queue queue = Robolectric.buildActivity(Queue.class, intent).setup().get();
		ShadowPausedAsyncTask.overrideExecutor(null);
		for (Runnable request : requests) {
			request.run();
			// Idling after each request lets the screen take that answer before the next one is
			// produced.
			shadowOf(Looper.getMainLooper()).idle();
		}
		return queue;
	}

	/** A pull as the library makes it on release, answered by the page's OnRefreshListener2. */
	private static int pull(FgQueueQueryAll page, PullToRefreshExpandableListView pull, boolean up) {
		// Puts the view into the refreshing state that a release leaves it in; the listener is
		// then called by hand.
		pull.setRefreshing(false);
		if (up) {
			page.onPullUpToRefresh(pull);
		} else {
			page.onPullDownToRefresh(pull);
		}
		// The page ends the refresh once its answer is in, so the group count read next belongs to
		// the new page.
		waitFor(() -> !pull.isRefreshing());
		return pull.getRefreshableView().getExpandableListAdapter().getGroupCount();
	}

	private static FgQueueQueryAll allPage(Queue queue) {
		// Item 0 of the pager's adapter is the all-queues page.
		return (FgQueueQueryAll) ((FragmentPagerAdapter) ((ViewPager) queue.findViewById(R.id.viewpager)).getAdapter())
				.getItem(0);
	}

	private static String lastWord() {
		JSONArray words = DoctorInfo.getQueueSearchHistory();
		// Null until a search has been stored; otherwise the name of the array's last entry.
		return words == null ? null : words.optJSONObject(words.length() - 1).optString("name");
	}

	/** More departments, each with a doctor on duty today, than one page of ten holds. */
	private static void addDepartmentsOnDutyToday(int count) throws Exception {
		// server.state is read by reflection; the maps it returns are the live maps, so entries
		// put into them change what the server answers.
		Object state = getField(server, "state");
		Map<String, JSONObject> departments = getField(state, "departments"), doctors = getField(state, "doctors"),
				slots = getField(state, "slots");
		for (int i = 0; i < count; i++) {
			// New departments get ids 90 to 96 and no address, which
			// groupWithoutAddressKeepsNoOtherAddress relies on.
			departments.put("9" + i, new JSONObject().put("dp_id", "9" + i).put("dp_name", "科室" + i));
			// D01 is copied through its JSON text, so changing the copy's dr_id and dp_id leaves
			// D01 as it was.
			doctors.put("X" + i, new JSONObject(doctors.get("D01").toString()).put("dr_id", "X" + i).put("dp_id", "9" + i));
			// Iterates over a copy of the slots, because the loop adds new slots to the same map.
			for (JSONObject slot : new ArrayList<>(slots.values())) {
				if ("D01".equals(slot.optString("dr_id"))) {
					// Each of D01's slots is cloned for the new doctor under the key sche_id plus
					// "X" plus the index.
					slots.put(slot.optString("sche_id") + "X" + i, new JSONObject(slot.toString()).put("dr_id", "X" + i));
				}
			}
		}
	}
}
