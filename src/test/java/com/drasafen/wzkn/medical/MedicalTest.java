/*
 * Drives the medicine delivery screens under Robolectric and checks both the views and the orders
 * the backend stores. openDelivery signs in and starts the delivery screen from the home grid.
 * openOrders continues from there to the order list and waits for its two seeded orders. Rows are
 * found by the patient name they show: row and tap both go through position. Every next screen is
 * built from the intent the previous tap recorded, so each step is a tap, then taking that intent,
 * then building and setting up the activity. orders() reads the stored orders straight from the
 * backend, so the checks do not depend on what the screen shows.
 */
package com.drasafen.wzkn.medical;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.drasafen.wzkn.AppTest;
import com.drasafen.wzkn.MainActivity;
import com.drasafen.wzkn.R;
import com.drasafen.wzkn.httpprotocol.BeanInfo;
import com.drasafen.wzkn.httpprotocol.UserCenterInfo;
import com.drasafen.wzkn.user.PatientList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/**
 * Medicine delivery (DeliverMedical, from the home grid), my delivery orders (ManageOrder) and one
 * order (OrderList). Seed: F1 is 王小明's finished home visit (202, f_4) with two records, F2 王丽's
 * phone follow-up (201, f_1) with one record.
 */
public class MedicalTest extends AppTest {

	/** Signs in, taps the home grid's cell 送药随访 and opens the delivery screen it starts. */
	private static DeliverMedical openDelivery() {
		signIn();
		return start(DeliverMedical.class, fromHome("FUNC_FOLLOWUP"));
	}

	/** Opens the delivery screen, taps 管理 and waits for the orders. */
	private static ManageOrder openOrders() {
		DeliverMedical delivery = openDelivery();
		bar(delivery).findViewById(R.id.tv_title_right).performClick();
		// getNextStartedActivity takes the intent that the 管理 tap recorded, so ManageOrder starts
		// with whatever extras the delivery screen put in it.
		ManageOrder orders = Robolectric.buildActivity(ManageOrder.class, shadowOf(delivery).getNextStartedActivity())
				.setup().get();
		ListView list = (ListView) orders.findViewById(R.id.lv_address_list);
		// The seed holds two orders, F1 and F2; waiting for both means the later row lookups scan
		// a filled adapter and not an empty one.
		waitFor(() -> list.getAdapter().getCount() == 2);
		return orders;
	}

	/**
	 * Scans the rows until one binds the name into tv_patient_name; there is no not-found result,
	 * so callers pass only names the list holds.
	 */
	private static int position(ListView list, String patient) {
		int i = 0;
		while (!patient.equals(text(list, i, R.id.tv_patient_name))) {
			i++;
		}
		return i;
	}

	/** The order list's row of the patient, as the adapter binds it. */
	private static View row(ListView list, String patient) {
		return row(list, position(list, patient));
	}

	/** Taps the order list's row of the patient; returns the row. */
	private static View tap(ListView list, String patient) {
		View row = row(list, patient);
		// performItemClick needs both the bound row view and its position, so the position is
		// looked up again here.
		list.performItemClick(row, position(list, patient), 0);
		return row;
	}

	/** The user's orders as the backend keeps them. */
	private static JSONArray orders() {
		// Asks followup.followup.query for the signed-in user with an empty dr_id and returns its
		// li array, so checks read what was stored rather than what a screen shows.
		return BeanInfo.getJsonObject("followup.followup.query",
				new String[] { "user_id", UserCenterInfo.getUserId(), "dr_id", "" }).optJSONArray("li");
	}

	@Test
	public void deliveryForAnotherPatientIsFiledUnderThatPatient() throws Exception {
		DeliverMedical delivery = openDelivery();
		View page = delivery.getWindow().getDecorView();
		// Before any choice, the screen fills in the account's default patient; name and phone are
		// joined with one space for a single check.
		assertEquals("王小明 13800000000", text(page, R.id.tv_patient_name) + " " + text(page, R.id.et_phone));
		View address = delivery.findViewById(R.id.et_address);
		// Door service shows the address field and phone service hides it; the test ends on door
		// service so that the address typed later is sent.
		delivery.findViewById(R.id.tv_service_door).performClick();
		assertEquals(View.VISIBLE, address.getVisibility());
		delivery.findViewById(R.id.tv_service_phone).performClick();
		assertEquals(View.GONE, address.getVisibility());
		delivery.findViewById(R.id.tv_service_door).performClick();

		// choose patient: the patient list answers with the chosen patient
		delivery.findViewById(R.id.ll_add_patient).performClick();
		Intent pick = shadowOf(delivery).getNextStartedActivity();
		assertEquals(PatientList.class.getName(), pick.getComponent().getClassName());
		assertEquals("medical", pick.getStringExtra("intent"));
		// Entry 1 of the cached patient list is handed back as the chosen patient; its pt_id is
		// compared with the stored order at the end.
		JSONObject wangLi = UserCenterInfo.getPtList().optJSONObject(1);
		// Delivers onActivityResult with RESULT_OK and the patient as JSON under pt_js, the answer
		// the patient list would give.
		shadowOf(delivery).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("pt_js", wangLi.toString()));
		assertEquals("王丽 13900000001", text(page, R.id.tv_patient_name) + " " + text(page, R.id.et_phone));

		((EditText) address).setText("城西区和平路9号");
		((EditText) delivery.findViewById(R.id.et_service_request)).setText("送降压药");
		delivery.findViewById(R.id.btn_service_send).performClick();
		// Submitting is asynchronous, so the test peeks until a started activity is recorded and
		// only then takes it.
		waitFor(() -> shadowOf(delivery).peekNextStartedActivity() != null);
		assertEquals(MainActivity.class.getName(),
				shadowOf(delivery).getNextStartedActivity().getComponent().getClassName());
		assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
		// The two seeded orders come first, so the new order is at index 2.
		JSONObject order = orders().optJSONObject(2);
		assertEquals("王丽", order.optString("pt_name"));
		assertEquals(wangLi.optString("pt_id"), order.optString("pt_id"));
		// 202 is the same code as seed F1's home visit, so a door service is filed as a home
		// visit.
		assertEquals("202", order.optString("followup_code"));
		assertEquals("城西区和平路9号", order.optString("followup_address"));
	}

	/** An account without a default patient opens the delivery screen, with no patient filled in. */
	@Test
	public void deliveryOpensWithoutADefaultPatient() {
		// Signs in by a direct call with an account that has no default patient, skipping the
		// usual signIn.
		UserCenterInfo.setAfterLoginCache(BeanInfo.getJsonObject("account.signin",
				new String[] { "user_phone", "13500000004", "password", PASSWORD }));
		DeliverMedical delivery = start(DeliverMedical.class, fromHome("FUNC_FOLLOWUP"));
		// With both fields empty, the joined text is a single space.
		assertEquals(" ", text(delivery, R.id.tv_patient_name) + " " + text(delivery, R.id.et_phone));
	}

	@Test
	public void onlyFinishedOrdersCanBeCheckedAndDeleted() {
		ManageOrder orders = openOrders();
		ListView list = (ListView) orders.findViewById(R.id.lv_address_list);
		View finished = row(list, "王小明");
		assertEquals("上门随访", text(finished, R.id.tv_type));
		assertEquals("已完成", text(finished, R.id.tv_status));
		// The order date is shown as four digits, then two and two, separated by slashes.
		assertTrue(text(finished, R.id.tv_time).matches("\\d{4}/\\d\\d/\\d\\d"));
		View open = row(list, "王丽");
		assertEquals("电话随访 处理中", text(open, R.id.tv_type) + " " + text(open, R.id.tv_status));

		// Tapping the bar's right item switches the list into edit mode, where the left item
		// becomes the 删除 button.
		bar(orders).findViewById(R.id.tv_title_right).performClick();
		TextView delete = (TextView) bar(orders).findViewById(R.id.tv_title_left);
		assertEquals("删除", delete.getText().toString());
		assertEquals(View.VISIBLE, delete.getVisibility());
		// an order still in hand cannot be checked
		assertFalse(((CheckBox) tap(list, "王丽").findViewById(R.id.cb_choice)).isChecked());
		// With only the in-progress row tapped, nothing is checked, so the delete button stays
		// unclickable.
		assertFalse(delete.isClickable());
		assertTrue(((CheckBox) tap(list, "王小明").findViewById(R.id.cb_choice)).isChecked());
		delete.performClick();
		waitFor(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
		// After deletion, the adapter and the backend both keep only the in-progress order.
		assertEquals(1, list.getAdapter().getCount());
		JSONArray left = orders();
		assertEquals(1, left.length());
		assertEquals("王丽", left.optJSONObject(0).optString("pt_name"));
	}

	@Test
	public void orderShowsItsFieldsAndVisitRecords() {
		ManageOrder orders = openOrders();
		tap((ListView) orders.findViewById(R.id.lv_address_list), "王丽");
		// OrderList is built from the intent that the row tap started, so it shows the tapped
		// order.
		OrderList order = Robolectric.buildActivity(OrderList.class, shadowOf(orders).getNextStartedActivity()).setup()
				.get();
		ListView records = (ListView) order.findViewById(R.id.lv_order_list);
		// The in-progress order has one visit record in the seed.
		waitFor(() -> records.getAdapter().getCount() == 1);
		View page = order.getWindow().getDecorView();
		assertEquals("王丽", text(page, R.id.tv_patient_name));
		assertEquals("处理中", text(page, R.id.tv_deliver));
		assertEquals("电话随访", text(page, R.id.tv_type));
		assertEquals("询问用药情况", text(page, R.id.tv_request_comment));
		assertEquals("13900000001", text(page, R.id.tv_phone));
		// A fresh row from getView(0, null, ...) shows the record's text in its tv_patient_name
		// view.
		assertEquals("已受理，等待回访。", text(records.getAdapter().getView(0, null, records), R.id.tv_patient_name));
	}
}
