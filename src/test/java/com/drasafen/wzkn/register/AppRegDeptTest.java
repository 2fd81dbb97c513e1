/*
 * Robolectric tests of the department picker that the home grid's registration cell opens.
 * Checking a first-level row fills the second-level list and a title whose count is coloured apart
 * from the rest. The tests also cover the empty state when no departments load and the hand-off of
 * a sub-department to the doctor list. Every test starts through openFromHome, which waits until
 * second-level rows exist, so assertions only run after the asynchronous load has finished. The
 * names and colourAt helpers read what the rows and spans actually render, and names is also
 * reused by the schedule tests.
 */
package com.drasafen.wzkn.register;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.drasafen.wzkn.AppTest;
import com.drasafen.wzkn.R;
import com.drasafen.wzkn.httpprotocol.ScheduleInfo;
import com.drasafen.wzkn.utils.Constant;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

/** Departments (AppRegDept) from the home grid's registration cell, and the doctors of one. */
public class AppRegDeptTest extends AppTest {

	@Test
	public void departmentsListTheFirstOnesChildrenAndNoinfoWhenNoneComeBack() {
		AppRegDept dept = openFromHome();
		ListView level1 = dept.findViewById(R.id.lv_dept_level1);
		ListView level2 = dept.findViewById(R.id.lv_dept_level2);
		TextView title = dept.findViewById(R.id.tv_dept_title);
		assertEquals("内科 外科 儿科", names(level1, R.id.tv_dept__level1_name));
		// The first department is checked by default, and its two children are what fill level
		// two.
		assertEquals(0, level1.getCheckedItemPosition());
		assertEquals("心内科 消化内科", names(level2, R.id.tv_dept__level2_name));
		assertEquals("内科共有2个科室", title.getText().toString());
		assertEquals(dept.getResources().getColor(R.color.gray_80), colourAt(title, 0));
		// Character 4 of the title is the digit of the count, so only the count is orange while
		// the name at index 0 stays gray.
		assertEquals(dept.getResources().getColor(R.color.orange_f7), colourAt(title, 4));

		// Clicking another first-level row rebuilds both the title and the second-level list from
		// that department's children.
		shadowOf(level1).performItemClick(1);
		assertEquals("外科共有2个科室", title.getText().toString());
		assertEquals("普外科 骨科", names(level2, R.id.tv_dept__level2_name));

		// no department comes back (the cache emptied as a hospital change does, the backend unreachable)
		ScheduleInfo.clearDeptCache();
		// Nothing listens on port 1 of the loopback address, so the fresh request fails instead of
		// reaching the test server.
		Constant.ComValue.url = "http://127.0.0.1:1/api";
		AppRegDept empty = Robolectric.buildActivity(AppRegDept.class).setup().get();
		// The failed load ends asynchronously, so the test waits for noinfo before checking that
		// the first list is hidden.
		waitFor(() -> empty.findViewById(R.id.noinfo).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, empty.findViewById(R.id.lv_dept_level1).getVisibility());
	}

	@Test
	public void doctorsOfADepartmentShowCountNameTitleDepartmentAndExpertise() {
		AppRegDept dept = openFromHome();
		shadowOf((ListView) dept.findViewById(R.id.lv_dept_level2)).performItemClick(0);
		// Robolectric only records started activities, so the intent is captured here and replayed
		// into a new DoctorList below.
		Intent intent = shadowOf(dept).getNextStartedActivity();
		assertEquals("11", intent.getStringExtra("dp_id"));
		DoctorList doctors = Robolectric.buildActivity(DoctorList.class, intent).setup().get();
		ListView list = doctors.findViewById(R.id.lv_register_dr);
		// Doctors arrive from the server asynchronously; a count of 2 means the whole reply has
		// been bound.
		waitFor(() -> list.getCount() == 2);
		assertEquals("心内科", ((TextView) doctors.getActionBar().getCustomView().findViewById(R.id.tv_title)).getText());
		TextView count = doctors.findViewById(R.id.tv_doctor_title);
		assertEquals("共有2个医生", count.getText().toString());
		// Index 2 of the count text is its digit, the only orange part.
		assertEquals(doctors.getResources().getColor(R.color.orange_f7), colourAt(count, 2));
		// Each name cell carries the doctor's title in parentheses, so both appear in one joined
		// string.
		assertEquals("张明 (主任医师) 李华 (副主任医师)", names(list, R.id.tv_dr_name));
		View row = list.getChildAt(0);
		assertEquals("科室 心内科", ((TextView) row.findViewById(R.id.tv_dr_dept)).getText());
		assertEquals("擅长： 冠心病、高血压、心律失常", ((TextView) row.findViewById(R.id.tv_dr_good)).getText());
	}

	/** A scheduled department sent without its sub-department list is listed with none under it. */
	@Test
	public void departmentWithoutSubDepartmentListHasNone() throws Exception {
		JSONObject internal = new JSONObject().put("dp_id", "10")
				.put("children", new JSONArray().put(new JSONObject().put("dp_id", "11").put("children", new JSONArray())));
		JSONArray departments = new JSONArray().put(internal).put(new JSONObject().put("dp_id", "30"));
		// Stubs the department listing with result "0" and this body, wrapping the departments in
		// the entry for the configured hospital.
		server.answer("schedule.department.list", "0", new JSONObject().put("li",
				new JSONArray().put(new JSONObject().put("hsp_id", Constant.ComValue.HSP_ID).put("children", departments))));
		AppRegDept dept = openFromHome();
		ListView level1 = dept.findViewById(R.id.lv_dept_level1);
		ListView level2 = dept.findViewById(R.id.lv_dept_level2);
		assertEquals("内科 儿科", names(level1, R.id.tv_dept__level1_name));
		assertEquals("心内科", names(level2, R.id.tv_dept__level2_name));
		shadowOf(level1).performItemClick(1);
		// The department that has no "children" key gives an empty adapter rather than failing or
		// keeping the previous children.
		assertEquals(0, level2.getAdapter().getCount());
	}

	/** Taps the registration cell of the home grid and opens what it starts. */
	private static AppRegDept openFromHome() {
		Intent intent = fromHome("FUNC_REG");
		// fromHome returns the intent that the grid cell started; checking its target proves the
		// cell leads to this screen.
		assertEquals(AppRegDept.class.getName(), intent.getComponent().getClassName());
		AppRegDept dept = Robolectric.buildActivity(AppRegDept.class, intent).setup().get();
		// Having child views in level two means both lists have loaded and been laid out.
		waitFor(() -> ((ListView) dept.findViewById(R.id.lv_dept_level2)).getChildCount() > 0);
		return dept;
	}

	/** The texts of one view in each shown row, joined by spaces. */
	static String names(ListView list, int id) {
		// populateItems lays out the rows so that getChildAt returns views; only rows actually
		// laid out are joined.
		shadowOf(list).populateItems();
		StringBuilder out = new StringBuilder();
		for (int i = 0; i < list.getChildCount(); i++) {
			out.append(i > 0 ? " " : "").append(((TextView) list.getChildAt(i).findViewById(id)).getText());
		}
		return out.toString();
	}

	private static int colourAt(TextView view, int index) {
		Spanned text = (Spanned) view.getText();
		// getSpans over [index, index + 1) finds the spans covering that one character; the first
		// span's colour is returned.
		ForegroundColorSpan[] spans = text.getSpans(index, index + 1, ForegroundColorSpan.class);
		assertTrue(spans.length > 0);
		return spans[0].getForegroundColor();
	}
}
