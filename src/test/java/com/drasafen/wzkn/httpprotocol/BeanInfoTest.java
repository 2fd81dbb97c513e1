/*
 * Checks BeanInfo's getJsonObject and getJsonArray against the test backend. The first call's
 * Constant.ComValue.CS is refused, and the call succeeds after the credential is refreshed. CS is
 * shared static state that any call may rewrite. HttpHelper.getReturnCode reports the last reply's
 * code: "0" on success and "700" for the session failures below.
 */
package com.drasafen.wzkn.httpprotocol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import com.drasafen.wzkn.AppTest;
import com.drasafen.wzkn.utils.Constant;
import com.drasafen.wzkn.utils.HttpHelper;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

/**
 * BeanInfo against the stand-in backend: the initial credential is refused with a token, which
 * BeanInfo encodes with DES3CBCUtil into the credential the backend then accepts.
 */
public class BeanInfoTest extends AppTest {

	@Test
	public void objectAfterCredentialRefresh() {
		String initial = Constant.ComValue.CS;
		JSONObject hospital = BeanInfo.getJsonObject("hospital.introduction.data",
				new String[] { "hsp_id", Constant.ComValue.HSP_ID });
		assertEquals("0", HttpHelper.getReturnCode());
		assertEquals("城东示范医院", hospital.optString("name"));
		assertEquals(120.7, hospital.optJSONObject("location").optDouble("lng"), 0.001);
		String accepted = Constant.ComValue.CS;
		// The refresh replaced the credential, so it differs from the starting value.
		assertNotEquals(initial, accepted);

		// a spoiled credential is refused again and the same token encodes to the same credential
		Constant.ComValue.CS = accepted + "x";
		assertEquals("三级甲等", BeanInfo.getJsonObject("hospital.introduction.data",
				new String[] { "hsp_id", Constant.ComValue.HSP_ID }).optString("grade"));
		assertEquals(accepted, Constant.ComValue.CS);
	}

	@Test
	public void listAfterCredentialRefresh() {
		JSONArray doctors = BeanInfo.getJsonArray("hospital.doctor.data",
				new String[] { "hsp_id", Constant.ComValue.HSP_ID, "dp_id", "all", "dr_id", "all" });
		assertEquals("0", HttpHelper.getReturnCode());
		// Passing "all" for both department and doctor returns the hospital's eight doctors, D01
		// first.
		assertEquals(8, doctors.length());
		assertEquals("D01", doctors.optJSONObject(0).optString("dr_id"));
		assertEquals("心内科", doctors.optJSONObject(0).optString("dp_name"));
	}

	@Test
	public void failuresGiveEmptyResults() {
		JSONObject patients = BeanInfo.getJsonObject("account.patient.query",
				new String[] { "hsp_id", Constant.ComValue.HSP_ID, "session", "" });
		assertEquals("700", HttpHelper.getReturnCode());
		// A failed call gives an empty object rather than null, so length can be read without a
		// null check.
		assertEquals(0, patients.length());

		JSONArray records = BeanInfo.getJsonArray("record.reg.query",
				new String[] { "session", "unknown", "hsp_id", Constant.ComValue.HSP_ID });
		assertEquals("700", HttpHelper.getReturnCode());
		assertEquals(0, records.length());
	}

	/** A reply without its list gives an empty array, so a department's doctor schedule is empty. */
	@Test
	public void replyWithoutListGivesEmptyArray() throws Exception {
		// The backend's reply for this method is replaced by one carrying only a total and no list
		// key.
		server.answer("schedule.doctor.list", "0", new JSONObject().put("total", 0));
		assertEquals(0, BeanInfo.getJsonArray("schedule.doctor.list",
				new String[] { "hsp_id", Constant.ComValue.HSP_ID, "dp_id", "11" }).length());
		// getDoctorSchedule for the same department gives an empty array as well.
		assertEquals(0, DoctorInfo.getDoctorSchedule("11").length());
	}
}
