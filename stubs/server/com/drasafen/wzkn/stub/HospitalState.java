package com.drasafen.wzkn.stub;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.Period;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

/**
 * The records of the stand-in hospital backend (see HospitalServer) and the work of each
 * operation on them. reset() rebuilds everything from seed.json: the seed gives days as offsets
 * from today and times as "HH:mm", and every time handed out is in epoch seconds. Image and page
 * paths of the seed are handed out as URLs of the server. An operation takes the request's "p"
 * and returns the reply's "d", or throws Failure with the code and message of "r".
 */
class HospitalState {

	static class Failure extends Exception {
		final String code;

		Failure(String code, String message) {
			super(message);
			this.code = code;
		}
	}

	private static final String[] ITEMS = { "服务态度", "医生水平", "医院环境" };
	private static final int PATIENT_LIMIT = 5;
	private static final long DAY = 86400;

	final JSONObject seed;
	final Map<String, byte[]> uploads = new HashMap<>();
	private final String base;
	private final Random random = new Random();
	private final Map<String, JSONObject> hospitals = new LinkedHashMap<>(), departments = new LinkedHashMap<>(),
			doctors = new LinkedHashMap<>(), slots = new LinkedHashMap<>(), reports = new LinkedHashMap<>(),
			accounts = new LinkedHashMap<>(), patients = new LinkedHashMap<>(), registrations = new LinkedHashMap<>(),
			evaluations = new LinkedHashMap<>(), followups = new LinkedHashMap<>();
	private final Map<String, String> sessions = new HashMap<>(), codes = new HashMap<>();
	private final List<JSONObject> notifications = new ArrayList<>(), favouriteDoctors = new ArrayList<>(),
			favouriteHospitals = new ArrayList<>(), feedback = new ArrayList<>();
	private final Set<String> relations = new HashSet<>();
	private final Map<String, Integer> serials = new HashMap<>();
	private String defaultHospital;

	HospitalState(JSONObject seed, String base) {
		this.seed = seed;
		this.base = base;
	}

	String verifyCode(String phone) {
		return codes.get(phone);
	}

	void reset() {
		for (Map<?, ?> map : new Map<?, ?>[] { hospitals, departments, doctors, slots, reports, accounts, patients,
				registrations, evaluations, followups, sessions, codes, uploads, serials }) {
			map.clear();
		}
		for (List<?> list : new List<?>[] { notifications, favouriteDoctors, favouriteHospitals, feedback }) {
			list.clear();
		}
		relations.clear();
		for (JSONObject hospital : items(seed, "hospitals")) {
			hospitals.put(hospital.optString("hsp_id"), hospital);
		}
		defaultHospital = hospitals.keySet().iterator().next();
		List<JSONObject> list = items(seed, "departments");
		for (int i = 0; i < list.size(); i++) {
			departments.put(list.get(i).optString("dp_id"), set(copy(list.get(i)), "dp_snt_order", order(i, list.size())));
		}
		list = items(seed, "doctors");
		for (int i = 0; i < list.size(); i++) {
			doctors.put(list.get(i).optString("dr_id"), set(copy(list.get(i)), "dr_snt_order", order(i, list.size())));
		}
		for (JSONObject rule : items(seed, "schedules")) {
			JSONArray days = rule.optJSONArray("days");
			for (int day = days.optInt(0); day <= days.optInt(1); day++) {
				slot(rule.optString("id"), day);
			}
		}
		for (JSONObject report : items(seed, "reports")) {
			reports.put(report.optString("rp_id"), set(copy(report), "ts", time(report.optInt("day"), report.optString("time"))));
		}
		for (JSONObject seedAccount : items(seed, "accounts")) {
			JSONObject user = account(seedAccount.optString("user_phone"), seedAccount.optString("password"),
					seedAccount.optString("pt_name"), seedAccount.optString("pt_sex"), seedAccount.optString("pt_idno"));
			List<JSONObject> own = new ArrayList<>();
			for (JSONObject pt : items(seedAccount, "patients")) {
				own.add(patient(user, pt.optString("pt_name"), pt.optString("pt_sex"), pt.optString("pt_idno"),
						pt.optString("pt_phone")));
			}
			for (JSONObject seedReg : items(seedAccount, "registrations")) {
				JSONObject slot = slot(seedReg.optString("sche"), seedReg.optInt("day"));
				JSONObject reg = book(user, own.get(seedReg.optInt("pt")), slot, seedReg.optString("reg_category", "app"),
						Math.min(now(), slot.optLong("sche_time_from")) - 2 * DAY);
				JSONObject done = seedReg.optJSONObject("evaluation");
				if (done != null) {
					settle();
					JSONObject evaluation = null;
					for (JSONObject made : evaluations.values()) {
						evaluation = made.optString("reg_id").equals(reg.optString("reg_id")) ? made : evaluation;
					}
					long time = slot.optLong("sche_time_to") + 3600;
					JSONArray values = done.optJSONArray("items");
					JSONArray items = new JSONArray();
					for (int i = 0; i < values.length(); i++) {
						items.put(obj("item_code", i + 1, "eval_item_value", values.optInt(i)));
					}
					evaluate(evaluation, set(copy(done), "item_ls", items), time);
					set(evaluation, "eval_response_flag", 1);
					set(evaluation, "response_content", done.optString("response_content"));
					set(evaluation, "response_time", time + DAY);
				}
			}
			for (JSONObject seedFollowup : items(seedAccount, "followups")) {
				JSONObject followup = followup(user, own.get(seedFollowup.optInt("pt")), seedFollowup,
						time(seedFollowup.optInt("day"), "10:00"));
				set(followup, "followup_status", seedFollowup.optString("followup_status"));
				for (JSONObject record : items(seedFollowup, "records")) {
					record(followup, record.optString("record_info"), time(record.optInt("day"), "15:00"));
				}
			}
			for (String drId : strings(seedAccount.optJSONArray("attention_doctors"))) {
				favouriteDoctors.add(obj("user_id", user.optString("user_id"), "dr_id", drId, "hsp_id", defaultHospital));
			}
			for (String hspId : strings(seedAccount.optJSONArray("attention_hospitals"))) {
				favouriteHospitals.add(obj("user_id", user.optString("user_id"), "hsp_id", hspId));
			}
		}
		for (JSONObject report : reports.values()) {
			for (JSONObject user : accounts.values()) {
				if (owner(user, report) != null) {
					notify(user, 6, "您的" + report.optString("rp_name") + "报告已出，请查看。", report.optLong("ts"), "rp_id",
							report.optString("rp_id"));
				}
			}
		}
		settle();
	}

	JSONObject call(String op, JSONObject p) throws Failure {
		settle();
		switch (op) {
		case "account.verifycode": return verifycode(p);
		case "account.register": return register(p);
		case "account.signin": return signin(p);
		case "account.findpassword": return findpassword(p);
		case "account.password.reset": return passwordReset(p);
		case "account.head.upload": return headUpload(p);
		case "account.feedback": return feedback(p);
		case "account.patient.query": return obj("patient", patientList(user(p)));
		case "account.patient.add": return patientAdd(p);
		case "account.patient.often.add": return patientOften(p);
		case "account.patient.subtract": return patientSubtract(p);
		case "account.patient.verify": return patientVerify(p);
		case "patient.phone.update": return phoneUpdate(p);
		case "account.attention.list": return attentionList(p);
		case "doctor.attention.add": return doctorAttention(p, true);
		case "doctor.attention.cancal": return doctorAttention(p, false);
		case "hospital.attention.add": return hospitalAttention(p, true);
		case "hospital.attention.cancal": return hospitalAttention(p, false);
		case "base.client.hospital.data": return hospitalData();
		case "hospital.introduction.data": return introduction(p);
		case "hospital.advert.list": return adverts();
		case "hospital.function.data": return functions();
		case "hospital.department.data": return departmentData(p);
		case "schedule.department.list": return departmentSchedule(p);
		case "hospital.doctor.data": return doctorData(p);
		case "schedule.doctor.list": return doctorSchedule(p);
		case "schedule.doctor.info": return doctorSlots(p);
		case "doctor.recommend.query": return recommendQuery(p);
		case "doctor.recommend.search": return recommendSearch(p);
		case "record.registration.add": return registrationAdd(p);
		case "record.reg.query": return registrationQuery(p);
		case "record.registration.detail": return registrationDetail(p);
		case "record.registration.cancel": return registrationCancel(p);
		case "schedule.queue.all": return queueAll(p);
		case "schedule.queue.my": return queueMy(p);
		case "record.report.list": return reportList(p);
		case "record.report.survey":
		case "record.report.examination": return reportDetail(p);
		case "record.report.scan": return reportScan(p);
		case "followup.followup.add": return followupAdd(p);
		case "followup.followup.query": return followupQuery(p);
		case "followup.followup.delete": return followupDelete(p);
		case "followup.record.query": return obj("li", followupOf(p.optString("followupid")).optJSONArray("records"));
		case "evaluation.patient.list.query": return evaluationList(p);
		case "evaluation.patient.add": return evaluationAdd(p);
		case "evaluation.patient.detail.query": return evaluationOut(evaluationOf(p.optString("evaluation_id")));
		case "evaluation.patient.doctor.all.query": return doctorEvaluations(p);
		case "notification.list": return notificationList(p);
		case "notification.delete": return notificationDelete(p);
		case "notification.report.list": return notificationReports(p);
		case "notification.registration.list": return notificationRegistrations(p);
		case "rongcloud.imaccount.relations.patient.query": return relationQuery(p);
		case "rongcloud.imaccount.relations.add": return relationAdd(p);
		case "system.version.query": return version(p);
		default: throw fail("不支持的操作：" + op);
		}
	}

	// ---- accounts and patients

	private JSONObject verifycode(JSONObject p) throws Failure {
		String phone = p.optString("user_phone");
		if ("signup".equals(p.optString("do")) && accountOf(phone) != null) {
			throw fail("该手机号已注册");
		}
		if ("forgetpwd".equals(p.optString("do")) && accountOf(phone) == null) {
			throw fail("该手机号未注册");
		}
		String code = String.format("%06d", random.nextInt(1000000));
		codes.put(phone, code);
		return new JSONObject();
	}

	private JSONObject register(JSONObject p) throws Failure {
		String phone = p.optString("user_phone");
		if (accountOf(phone) != null) {
			throw fail("该手机号已注册");
		}
		code(phone, p);
		JSONObject user = account(phone, p.optString("password"), p.optString("user_name"), p.optString("user_sex"),
				p.optString("pt_idno"));
		patient(user, p.optString("user_name"), p.optString("user_sex"), p.optString("pt_idno"), phone);
		return login(user, p);
	}

	private JSONObject signin(JSONObject p) throws Failure {
		JSONObject user = accountOf(p.optString("user_phone"));
		if (user == null) {
			throw fail("该手机号未注册");
		}
		if (!user.optString("password").equals(p.optString("password"))) {
			throw fail("密码错误");
		}
		return login(user, p);
	}

	private JSONObject findpassword(JSONObject p) throws Failure {
		JSONObject user = accountOf(p.optString("user_phone"));
		if (user == null) {
			throw fail("该手机号未注册");
		}
		if (!user.optString("pt_idno").equalsIgnoreCase(p.optString("pt_idno"))) {
			throw fail("身份证号与账号不符");
		}
		code(p.optString("user_phone"), p);
		set(user, "password", p.optString("password"));
		return new JSONObject();
	}

	private JSONObject passwordReset(JSONObject p) throws Failure {
		JSONObject user = user(p);
		if (!user.optString("password").equals(p.optString("oldpassword"))) {
			throw fail("原密码错误");
		}
		set(user, "password", p.optString("password"));
		return new JSONObject();
	}

	private JSONObject headUpload(JSONObject p) throws Failure {
		JSONObject user = user(p);
		String path = "/upload/" + next("head") + p.optString("filetype");
		try {
			uploads.put(path, Base64.getMimeDecoder().decode(p.optString("filedata")));
		} catch (IllegalArgumentException e) {
			throw fail("图片数据有误");
		}
		set(user, "headpath", path);
		return obj("headpath", url(path));
	}

	private JSONObject feedback(JSONObject p) throws Failure {
		JSONObject user = user(p);
		feedback.add(obj("user_id", user.optString("user_id"), "feedback", p.optString("feedback"), "contactway",
				p.optString("contactway"), "created", now()));
		return new JSONObject();
	}

	private JSONObject patientAdd(JSONObject p) throws Failure {
		JSONObject user = user(p);
		List<JSONObject> own = patientsOf(user);
		for (JSONObject pt : own) {
			if (pt.optString("pt_idno").equalsIgnoreCase(p.optString("pt_idno"))) {
				throw fail("该就诊人已添加");
			}
		}
		if (own.size() >= PATIENT_LIMIT) {
			throw fail("就诊人数量已达上限");
		}
		patient(user, p.optString("pt_name"), p.optString("pt_sex"), p.optString("pt_idno"), p.optString("pt_phone"));
		return obj("patient", patientList(user));
	}

	private JSONObject patientOften(JSONObject p) throws Failure {
		JSONObject user = user(p);
		JSONObject chosen = patientOf(user, p.optString("pt_id"));
		for (JSONObject pt : patientsOf(user)) {
			set(pt, "often", pt == chosen ? "1" : "0");
		}
		return obj("patient", patientList(user));
	}

	private JSONObject patientSubtract(JSONObject p) throws Failure {
		JSONObject pt = patientOf(user(p), p.optString("pt_id"));
		if ("1".equals(pt.optString("often"))) {
			throw fail("默认就诊人不能删除");
		}
		set(pt, "deleted", true);
		return new JSONObject();
	}

	private JSONObject patientVerify(JSONObject p) throws Failure {
		user(p);
		code(p.optString("pt_phone"), p);
		for (JSONObject his : items(seed, "his_patients")) {
			if (his.optString("pt_idno").equalsIgnoreCase(p.optString("pt_certno"))) {
				return obj("pt_name", his.optString("pt_name"), "pt_sex", his.optString("pt_sex"), "pt_phone",
						p.optString("pt_phone"), "pt_idno", his.optString("pt_idno"));
			}
		}
		throw new Failure("820", "医院未查到该就诊人，请填写就诊人信息");
	}

	private JSONObject phoneUpdate(JSONObject p) throws Failure {
		JSONObject pt = patients.get(p.optString("pt_id"));
		if (pt == null || pt.optBoolean("deleted")) {
			throw fail("就诊人不存在");
		}
		code(p.optString("phone"), p);
		set(pt, "pt_phone", p.optString("phone"));
		return obj("phone", p.optString("phone"));
	}

	/** The code typed by the user ("vc") must be the one last sent to the phone. */
	private void code(String phone, JSONObject p) throws Failure {
		if (!p.optString("vc").equals(codes.get(phone))) {
			throw fail("验证码错误");
		}
	}

	// ---- favourites and the hospital

	private JSONObject attentionList(JSONObject p) throws Failure {
		String userId = user(p).optString("user_id");
		JSONArray doctorList = new JSONArray(), hospitalList = new JSONArray();
		for (JSONObject favourite : favouriteDoctors) {
			if (favourite.optString("user_id").equals(userId)) {
				doctorList.put(doctorOut(doctors.get(favourite.optString("dr_id"))));
			}
		}
		for (JSONObject favourite : favouriteHospitals) {
			if (favourite.optString("user_id").equals(userId)) {
				hospitalList.put(hospitalOut(hospitals.get(favourite.optString("hsp_id"))));
			}
		}
		return obj("doctors", doctorList, "hospitals", hospitalList);
	}

	private JSONObject doctorAttention(JSONObject p, boolean add) throws Failure {
		String userId = user(p).optString("user_id"), drId = p.optString("dr_id");
		if (!doctors.containsKey(drId)) {
			throw fail("医生不存在");
		}
		favouriteDoctors.removeIf(f -> f.optString("user_id").equals(userId) && f.optString("dr_id").equals(drId));
		if (add) {
			favouriteDoctors.add(obj("user_id", userId, "dr_id", drId, "hsp_id",
					hospital(p.optString("hsp_id")).optString("hsp_id")));
		}
		return new JSONObject();
	}

	private JSONObject hospitalAttention(JSONObject p, boolean add) throws Failure {
		String userId = user(p).optString("user_id"), hspId = p.optString("hsp_id");
		if (!hospitals.containsKey(hspId)) {
			throw fail("医院不存在");
		}
		favouriteHospitals.removeIf(f -> f.optString("user_id").equals(userId) && f.optString("hsp_id").equals(hspId));
		if (add) {
			favouriteHospitals.add(obj("user_id", userId, "hsp_id", hspId));
		}
		return new JSONObject();
	}

	private JSONObject hospitalData() {
		JSONArray list = new JSONArray();
		for (JSONObject hospital : hospitals.values()) {
			list.put(hospitalOut(hospital));
		}
		return obj("li", list);
	}

	private JSONObject introduction(JSONObject p) {
		JSONObject h = hospital(p.optString("hsp_id"));
		return obj("hsp_id", h.optString("hsp_id"), "name", h.optString("name"), "grade", h.optString("grade"), "telphone",
				h.optString("telphone"), "address", h.optString("address"), "introduction", h.optString("introduction"),
				"logo", url(h.optString("logo")), "businfo", h.optString("businfo"), "location",
				obj("lat", h.optDouble("lat"), "lng", h.optDouble("lng")));
	}

	private JSONObject adverts() {
		List<JSONObject> list = items(seed, "adverts");
		JSONArray out = new JSONArray();
		for (int i = 0; i < list.size(); i++) {
			out.put(obj("img", url(list.get(i).optString("img")), "order", order(i, list.size()), "position", "hsp_1"));
		}
		return obj("hsp_advert_ls", out);
	}

	private JSONObject functions() {
		return obj("li", functionList(seed.optJSONArray("functions")));
	}

	private JSONArray functionList(JSONArray list) {
		JSONArray out = new JSONArray();
		for (int i = 0; i < list.length(); i++) {
			JSONObject f = list.optJSONObject(i);
			JSONObject item = obj("func_code", f.optString("func_code"), "func_name", f.optString("func_name"), "func_icon",
					url(f.optString("func_icon")), "func_enable", f.optString("func_enable", "1"), "func_url",
					url(f.optString("func_url")), "func_order", order(i, list.length()));
			if (f.has("func_children")) {
				set(item, "func_children", functionList(f.optJSONArray("func_children")));
			}
			out.put(item);
		}
		return out;
	}

	// ---- departments, doctors, schedules

	private JSONObject departmentData(JSONObject p) {
		JSONArray list = new JSONArray();
		for (JSONObject dp : departments.values()) {
			if (matches(p.optString("dp_id"), dp.optString("dp_id"))) {
				list.put(obj("dp_id", dp.optString("dp_id"), "dp_name", dp.optString("dp_name"), "dp_addr",
						dp.optString("dp_addr"), "dp_snt_order", dp.optString("dp_snt_order"), "parent_dp_id",
						dp.optString("parent")));
			}
		}
		return obj("li", list);
	}

	private JSONObject departmentSchedule(JSONObject p) {
		Set<String> open = new HashSet<>();
		for (JSONObject slot : slots.values()) {
			if (inRange(slot, p)) {
				open.add(slot.optString("dp_id"));
			}
		}
		JSONArray top = new JSONArray();
		for (JSONObject dp : departments.values()) {
			JSONArray children = new JSONArray();
			for (JSONObject child : departments.values()) {
				if (child.optString("parent").equals(dp.optString("dp_id")) && open.contains(child.optString("dp_id"))) {
					children.put(obj("dp_id", child.optString("dp_id"), "children", new JSONArray()));
				}
			}
			if (children.length() > 0) {
				top.put(obj("dp_id", dp.optString("dp_id"), "children", children));
			}
		}
		return obj("li", new JSONArray().put(obj("hsp_id", defaultHospital, "children", top)));
	}

	private JSONObject doctorData(JSONObject p) {
		JSONArray list = new JSONArray();
		for (JSONObject dr : doctors.values()) {
			if (matches(p.optString("dp_id"), dr.optString("dp_id")) && matches(p.optString("dr_id"), dr.optString("dr_id"))) {
				list.put(doctorOut(dr));
			}
		}
		return obj("li", list);
	}

	private JSONObject doctorSchedule(JSONObject p) {
		Set<String> open = new HashSet<>();
		for (JSONObject slot : slots.values()) {
			if (inRange(slot, p) && matches(p.optString("dp_id"), slot.optString("dp_id"))) {
				open.add(slot.optString("dr_id"));
			}
		}
		JSONArray list = new JSONArray();
		for (String drId : doctors.keySet()) {
			if (open.contains(drId)) {
				list.put(drId);
			}
		}
		return obj("li", list);
	}

	private JSONObject doctorSlots(JSONObject p) {
		JSONArray list = new JSONArray();
		for (JSONObject slot : slots.values()) {
			if (inRange(slot, p) && slot.optString("dr_id").equals(p.optString("dr_id"))
					&& matches(p.optString("dp_id"), slot.optString("dp_id"))
					&& matches(p.optString("sche_id"), slot.optString("sche_id"))) {
				JSONObject out = obj("sche_id", slot.optString("sche_id"), "dr_id", slot.optString("dr_id"), "dp_id",
						slot.optString("dp_id"), "sche_time_from", slot.optLong("sche_time_from"), "sche_time_to",
						slot.optLong("sche_time_to"), "sche_fees", slot.optString("sche_fees"), "sche_addr",
						slot.optString("sche_addr"), "source_remain", slot.optInt("total") - slot.optInt("taken"));
				if (slot.has("sche_number")) {
					set(out, "sche_number", slot.optString("sche_number"));
				}
				list.put(out);
			}
		}
		return obj("li", list);
	}

	private JSONObject recommendQuery(JSONObject p) {
		List<JSONObject> chosen = new ArrayList<>();
		for (JSONObject dr : doctors.values()) {
			if (dr.optBoolean("recommend")) {
				chosen.add(dr);
			}
		}
		List<JSONObject> groups = groups(chosen);
		int number = p.optInt("number") > 0 ? p.optInt("number") : 10, page = Math.max(1, p.optInt("pagecount"));
		return obj("all_page_count", (groups.size() + number - 1) / number, "dpls", page(groups, page, number));
	}

	private JSONObject recommendSearch(JSONObject p) {
		String key = p.optString("searchkey").trim();
		List<JSONObject> found = new ArrayList<>();
		for (JSONObject dr : doctors.values()) {
			if ((dr.optString("dr_name") + " " + dr.optString("dr_expertise") + " "
					+ departments.get(dr.optString("dp_id")).optString("dp_name")).contains(key)) {
				found.add(dr);
			}
		}
		return obj("searchls", new JSONArray(groups(found)));
	}

	/** Doctors grouped by department, in the key names of the recommend operations. */
	private List<JSONObject> groups(List<JSONObject> list) {
		Map<String, JSONObject> groups = new LinkedHashMap<>();
		for (JSONObject dr : list) {
			JSONObject dp = departments.get(dr.optString("dp_id"));
			JSONObject group = groups.get(dp.optString("dp_id"));
			if (group == null) {
				group = obj("dpid", dp.optString("dp_id"), "dpname", dp.optString("dp_name"), "drls", new JSONArray());
				groups.put(dp.optString("dp_id"), group);
			}
			JSONArray drls = group.optJSONArray("drls").put(obj("drid", dr.optString("dr_id"), "drname",
					dr.optString("dr_name"), "drlevel", dr.optString("dr_title"), "drexpertise",
					dr.optString("dr_expertise"), "drphoto", url(dr.optString("dr_photo"))));
			set(group, "drcount", drls.length());
		}
		return new ArrayList<>(groups.values());
	}

	// ---- registrations and the queue

	private JSONObject registrationAdd(JSONObject p) throws Failure {
		JSONObject user = user(p);
		JSONObject pt = patientOf(user, p.optString("pt_id"));
		JSONObject slot = slots.get(p.optString("sche_id"));
		if (slot == null) {
			throw fail("号源不存在");
		}
		if (slot.optLong("sche_time_to") < now()) {
			throw fail("该时段已结束，请选择其他号源");
		}
		if (slot.optInt("taken") >= slot.optInt("total")) {
			throw fail("号源已满");
		}
		for (JSONObject reg : registrations.values()) {
			if (reg.optString("pt_id").equals(pt.optString("pt_id")) && reg.optString("sche_id").equals(slot.optString("sche_id"))
					&& active(reg)) {
				throw fail("该就诊人已预约此号源");
			}
		}
		String category = "reg".equals(p.optString("reg_category")) ? "reg" : "app";
		return obj("reg_id", book(user, pt, slot, category, now()).optString("reg_id"));
	}

	private JSONObject registrationQuery(JSONObject p) throws Failure {
		String userId = user(p).optString("user_id");
		JSONArray list = new JSONArray();
		for (JSONObject reg : registrations.values()) {
			if (reg.optString("user_id").equals(userId)) {
				list.put(registrationOut(reg));
			}
		}
		return obj("li", list);
	}

	private JSONObject registrationDetail(JSONObject p) throws Failure {
		JSONObject reg = registrations.get(p.optString("reg_id"));
		if (reg == null) {
			throw fail("预约记录不存在");
		}
		JSONObject slot = slots.get(reg.optString("sche_id")), pt = patients.get(reg.optString("pt_id"));
		return set(set(set(set(set(registrationOut(reg), "pt_phone", pt.optString("pt_phone")), "pt_idno",
				pt.optString("pt_idno")), "reg_snt_num", reg.optString("reg_snt_num")), "sche_addr",
				slot.optString("sche_addr")), "queue_on", queueOn(slot));
	}

	private JSONObject registrationCancel(JSONObject p) throws Failure {
		JSONObject user = user(p);
		JSONObject reg = registrations.get(p.optString("reg_id"));
		if (reg == null || !reg.optString("user_id").equals(user.optString("user_id"))) {
			throw fail("预约记录不存在");
		}
		if (!active(reg)) {
			throw fail("该预约已不能取消");
		}
		JSONObject slot = slots.get(reg.optString("sche_id"));
		if (slot.optLong("sche_time_from") < startOfToday() + DAY) {
			throw fail("就诊当天的预约不能取消");
		}
		set(reg, "status", "reg".equals(reg.optString("reg_category")) ? "reg_1_4" : "app_1_4");
		set(slot, "taken", slot.optInt("taken") - 1);
		JSONObject dr = doctors.get(slot.optString("dr_id"));
		notify(user, 8, "您已取消" + dr.optString("dr_name") + "医生的预约", now(), "reg_id", reg.optString("reg_id"));
		return new JSONObject();
	}

	private JSONObject queueAll(JSONObject p) {
		String keyword = p.optString("keyword").trim();
		Map<String, JSONObject> groups = new LinkedHashMap<>();
		for (JSONObject dr : doctors.values()) {
			JSONObject dp = departments.get(dr.optString("dp_id"));
			JSONObject current = currentSlot(dr.optString("dr_id"));
			if (current == null || !(dp.optString("dp_name") + " " + dr.optString("dr_name")).contains(keyword)) {
				continue;
			}
			JSONObject group = groups.get(dp.optString("dp_id"));
			if (group == null) {
				group = obj("dp_id", dp.optString("dp_id"), "dp_name", dp.optString("dp_name"), "dp_addr",
						dp.optString("dp_addr"), "dr_ls", new JSONArray());
				groups.put(dp.optString("dp_id"), group);
			}
			group.optJSONArray("dr_ls").put(obj("dr_id", dr.optString("dr_id"), "dr_name", dr.optString("dr_name"),
					"dr_level", dr.optString("dr_title"), "queue_addr", current.optString("sche_addr"), "queue_on",
					queueOn(current), "dr_order", dr.optString("dr_snt_order")));
		}
		List<JSONObject> list = new ArrayList<>(groups.values());
		int number = p.optInt("number") > 0 ? p.optInt("number") : 10;
		return obj("all_count", list.size(), "all_page_count", (list.size() + number - 1) / number, "li",
				page(list, Math.max(1, p.optInt("pagecount")), number));
	}

	private JSONObject queueMy(JSONObject p) throws Failure {
		String userId = user(p).optString("user_id");
		List<JSONObject> list = new ArrayList<>();
		for (JSONObject reg : registrations.values()) {
			JSONObject slot = slots.get(reg.optString("sche_id"));
			if (reg.optString("user_id").equals(userId) && active(reg) && today(slot)) {
				JSONObject dr = doctors.get(slot.optString("dr_id"));
				JSONObject dp = departments.get(slot.optString("dp_id"));
				int number = reg.optInt("reg_snt_num"), on = queueOn(slot);
				String message = "您是" + number + "号，"
						+ (number > on ? "前面还有" + (number - on) + "人" : number == on ? "请到诊室就诊" : "已过号");
				list.add(obj("reg_id", reg.optString("reg_id"), "pt_name", patients.get(reg.optString("pt_id")).optString("pt_name"),
						"dr_name", dr.optString("dr_name"), "dr_type", dr.optString("dr_type", "专家"), "dr_order",
						dr.optString("dr_snt_order"), "dp_name", dp.optString("dp_name"), "dp_addr", slot.optString("sche_addr"),
						"queue_on", on, "queue_msg", message));
			}
		}
		int number = p.optInt("number") > 0 ? p.optInt("number") : 10;
		return obj("all_page_count", (list.size() + number - 1) / number, "li",
				page(list, Math.max(1, p.optInt("pagecount")), number));
	}

	/** The doctor's slot of today that started last, or else the first one still to come. */
	private JSONObject currentSlot(String drId) {
		JSONObject current = null;
		for (JSONObject slot : slots.values()) {
			if (slot.optString("dr_id").equals(drId) && today(slot)) {
				long from = slot.optLong("sche_time_from"), chosen = current == null ? 0 : current.optLong("sche_time_from");
				boolean started = from <= now(), chosenStarted = current != null && chosen <= now();
				if (current == null || started && (!chosenStarted || from > chosen) || !started && !chosenStarted && from < chosen) {
					current = slot;
				}
			}
		}
		return current;
	}

	/**
	 * The number now being called on a slot of today: 0 before it starts; for a period, the
	 * numbers handed out are called evenly over its time; a numbered slot is called when it comes.
	 */
	private int queueOn(JSONObject slot) {
		long from = slot.optLong("sche_time_from"), to = slot.optLong("sche_time_to");
		if (!today(slot) || now() < from) {
			return 0;
		}
		if (slot.has("sche_number")) {
			return slot.optInt("sche_number");
		}
		return (int) Math.min(slot.optInt("issued"), (now() - from) * slot.optInt("total") / Math.max(1, to - from) + 1);
	}

	// ---- reports

	private JSONObject reportList(JSONObject p) throws Failure {
		JSONObject user = user(p);
		long from = seconds(p, "begin_time", 0), to = seconds(p, "end_time", Long.MAX_VALUE);
		JSONArray list = new JSONArray();
		for (JSONObject report : reports.values()) {
			JSONObject pt = owner(user, report);
			if (pt != null && matches(p.optString("pt_id"), pt.optString("pt_id")) && report.optLong("ts") >= from
					&& report.optLong("ts") <= to) {
				list.put(obj("rp_id", report.optString("rp_id"), "rp_num", report.optString("rp_num"), "rp_name",
						report.optString("rp_name"), "rp_type", report.optString("rp_type"), "ts", report.optLong("ts"),
						"pt", patientBrief(pt)));
			}
		}
		return obj("li", list);
	}

	private JSONObject reportDetail(JSONObject p) throws Failure {
		JSONObject user = user(p);
		JSONObject report = reports.get(p.optString("rp_id"));
		JSONObject pt = report == null ? null : owner(user, report);
		if (pt == null) {
			throw fail("报告不存在");
		}
		return obj("rp_id", report.optString("rp_id"), "rp_name", report.optString("rp_name"), "rp_type",
				report.optString("rp_type"), "rp_time", report.optLong("ts"), "ad_name", report.optString("ad_name"), "pt",
				patientBrief(pt), "cl", report.optJSONArray("cl"), "rp_result", report.optString("rp_result"), "rp_view",
				report.optString("rp_view"));
	}

	private JSONObject reportScan(JSONObject p) throws Failure {
		JSONObject user = user(p);
		String number = p.optString("rp_num").trim();
		for (JSONObject report : reports.values()) {
			if (report.optString("rp_num").equalsIgnoreCase(number) || report.optString("rp_id").equals(number)) {
				String bound = owner(user, report) != null ? "3" : patientsOf(user).size() >= PATIENT_LIMIT ? "1" : "0";
				return obj("bound_status", bound, "rp_id", report.optString("rp_id"), "rp_type", report.optString("rp_type"),
						"rp_name", report.optString("rp_name"));
			}
		}
		throw new Failure("1025", "未查到该报告");
	}

	// ---- follow-ups

	private JSONObject followupAdd(JSONObject p) throws Failure {
		JSONObject user = accounts.get(p.optString("accountid"));
		if (user == null) {
			throw fail("账号不存在");
		}
		JSONObject followup = followup(user, patientOf(user, p.optString("pt_id")), p, now());
		record(followup, "已收到您的" + p.optString("followup_type") + "申请，医院将尽快与您联系。", now());
		return obj("followupid", followup.optString("followupid"));
	}

	private JSONObject followupQuery(JSONObject p) throws Failure {
		if (!accounts.containsKey(p.optString("user_id"))) {
			throw fail("账号不存在");
		}
		JSONArray list = new JSONArray();
		for (JSONObject followup : followups.values()) {
			if (followup.optString("user_id").equals(p.optString("user_id"))) {
				JSONObject out = copy(followup);
				out.remove("records");
				list.put(out);
			}
		}
		return obj("li", list);
	}

	private JSONObject followupDelete(JSONObject p) throws Failure {
		String[] ids = p.optString("followupids").split(",");
		for (String id : ids) {
			if (!"f_4".equals(followupOf(id.trim()).optString("followup_status"))) {
				throw fail("只能删除已完成的随访单");
			}
		}
		for (String id : ids) {
			followups.remove(id.trim());
		}
		return new JSONObject();
	}

	private JSONObject followupOf(String id) throws Failure {
		JSONObject followup = followups.get(id);
		if (followup == null) {
			throw fail("随访单不存在");
		}
		return followup;
	}

	private JSONObject followup(JSONObject user, JSONObject pt, JSONObject p, long time) {
		JSONObject followup = obj("followupid", next("F"), "user_id", user.optString("user_id"), "hsp_id",
				defaultHospital, "pt_id", pt.optString("pt_id"), "pt_name", pt.optString("pt_name"), "createtime", time,
				"followup_status", "f_1", "records", new JSONArray());
		for (String key : new String[] { "followup_phone", "followup_comment", "followup_code", "followup_type",
				"followup_address" }) {
			set(followup, key, p.optString(key));
		}
		followups.put(followup.optString("followupid"), followup);
		return followup;
	}

	private void record(JSONObject followup, String info, long time) {
		followup.optJSONArray("records").put(obj("record_info", info, "followup_time", Instant.ofEpochSecond(time)
				.atZone(ZoneId.systemDefault()).format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm"))));
	}

	// ---- evaluations

	private JSONObject evaluationList(JSONObject p) throws Failure {
		String userId = user(p).optString("user_id");
		JSONArray list = new JSONArray();
		for (JSONObject evaluation : evaluations.values()) {
			if (registrations.get(evaluation.optString("reg_id")).optString("user_id").equals(userId)) {
				list.put(evaluationOut(evaluation));
			}
		}
		return obj("doctor_ls", list);
	}

	private JSONObject evaluationAdd(JSONObject p) throws Failure {
		JSONObject evaluation = evaluationOf(p.optString("evaluationid"));
		if (evaluation.optInt("eval_do") == 1) {
			throw fail("该次就诊已评价");
		}
		evaluate(evaluation, p, now());
		return new JSONObject();
	}

	private void evaluate(JSONObject evaluation, JSONObject p, long time) {
		int satisfied = p.optInt("eval_satisfied_code", 6);
		JSONArray given = p.optJSONArray("item_ls"), items = new JSONArray();
		for (int i = 0; given != null && i < given.length(); i++) {
			int code = given.optJSONObject(i).optInt("item_code");
			items.put(obj("item_code", code, "item_type", code >= 1 && code <= 3 ? ITEMS[code - 1] : "",
					"eval_item_value", (int) Math.round(given.optJSONObject(i).optDouble("eval_item_value", 0))));
		}
		set(evaluation, "eval_do", 1);
		set(evaluation, "eval_time", time);
		set(evaluation, "eval_comment", p.optString("eval_comment"));
		set(evaluation, "eval_satisfied_code", satisfied);
		set(evaluation, "eval_satisfied_type", satisfied == 6 ? "满意" : satisfied == 5 ? "一般" : "不满意");
		set(evaluation, "eval_anonymous", p.optString("eval_anonymous", "N"));
		set(evaluation, "item_ls", items);
	}

	private JSONObject evaluationOf(String id) throws Failure {
		JSONObject evaluation = evaluations.get(id);
		if (evaluation == null) {
			throw fail("评价不存在");
		}
		return evaluation;
	}

	private JSONObject evaluationOut(JSONObject evaluation) {
		JSONObject reg = registrations.get(evaluation.optString("reg_id"));
		JSONObject slot = slots.get(reg.optString("sche_id"));
		JSONObject dr = doctors.get(slot.optString("dr_id"));
		return set(set(set(set(set(set(copy(evaluation), "dr_id", dr.optString("dr_id")), "dr_name", dr.optString("dr_name")),
				"dr_photo", url(dr.optString("dr_photo"))), "dp_name",
				departments.get(slot.optString("dp_id")).optString("dp_name")), "sche_time", slot.optLong("sche_time_from")),
				"pt_name", patients.get(reg.optString("pt_id")).optString("pt_name"));
	}

	private JSONObject doctorEvaluations(JSONObject p) throws Failure {
		if (!doctors.containsKey(p.optString("dr_id"))) {
			throw fail("医生不存在");
		}
		JSONArray list = new JSONArray();
		int[] sums = new int[3], counts = new int[3];
		for (JSONObject evaluation : evaluations.values()) {
			JSONObject out = evaluationOut(evaluation);
			if (evaluation.optInt("eval_do") == 1 && out.optString("dr_id").equals(p.optString("dr_id"))) {
				out.remove("item_ls");
				list.put(out);
				JSONArray items = evaluation.optJSONArray("item_ls");
				for (int i = 0; i < items.length(); i++) {
					int code = items.optJSONObject(i).optInt("item_code");
					if (code >= 1 && code <= 3) {
						sums[code - 1] += items.optJSONObject(i).optInt("eval_item_value");
						counts[code - 1]++;
					}
				}
			}
		}
		JSONArray averages = new JSONArray();
		for (int i = 0; i < 3; i++) {
			if (counts[i] > 0) {
				averages.put(obj("item_code", i + 1, "item_type", ITEMS[i], "eval_item_value",
						Math.round((float) sums[i] / counts[i])));
			}
		}
		return obj("eval_sum", list.length(), "eval_ls", list, "item_ls", averages);
	}

	// ---- notifications

	private JSONObject notificationList(JSONObject p) throws Failure {
		String userId = user(p).optString("user_id");
		JSONArray list = new JSONArray();
		for (int code : new int[] { 6, 8 }) {
			JSONObject latest = null;
			int unread = 0;
			for (JSONObject note : notifications) {
				if (note.optString("user_id").equals(userId) && note.optInt("nt_code") == code) {
					unread += note.optBoolean("read") ? 0 : 1;
					if (latest == null || note.optLong("createtime") >= latest.optLong("createtime")) {
						latest = note;
					}
				}
			}
			if (latest != null) {
				list.put(obj("nt_code", code, "nt_name", code == 6 ? "报告通知" : "预约通知", "nt_msg", latest.optString("msg"),
						"nt_num", unread, "createtime", latest.optLong("createtime")));
			}
		}
		return obj("li", list);
	}

	private JSONObject notificationDelete(JSONObject p) throws Failure {
		String userId = user(p).optString("user_id");
		notifications.removeIf(n -> n.optString("user_id").equals(userId) && n.optInt("nt_code") == p.optInt("code"));
		return new JSONObject();
	}

	private JSONObject notificationReports(JSONObject p) throws Failure {
		JSONObject user = user(p);
		JSONArray list = new JSONArray();
		for (JSONObject note : notesOf(user, 6)) {
			JSONObject report = reports.get(note.optString("rp_id"));
			list.put(obj("rp_id", report.optString("rp_id"), "rp_name", report.optString("rp_name"), "rp_type",
					report.optString("rp_type"), "hsp_name", hospital(defaultHospital).optString("name"), "pt_name",
					owner(user, report) == null ? "" : owner(user, report).optString("pt_name"), "createtime",
					note.optLong("createtime")));
		}
		return obj("li", list);
	}

	private JSONObject notificationRegistrations(JSONObject p) throws Failure {
		JSONArray list = new JSONArray();
		for (JSONObject note : notesOf(user(p), 8)) {
			JSONObject reg = registrationOut(registrations.get(note.optString("reg_id")));
			list.put(obj("reg_id", reg.optString("reg_id"), "reg_msg", note.optString("msg"), "hsp_name",
					reg.optString("hsp_name"), "pt_name", reg.optString("pt_name"), "dr_name", reg.optString("dr_name"),
					"reg_time", reg.optLong("sche_time_from"), "createtime", note.optLong("createtime")));
		}
		return obj("li", list);
	}

	/** The user's notifications of one kind, marked read as they are handed out. */
	private List<JSONObject> notesOf(JSONObject user, int code) {
		List<JSONObject> list = new ArrayList<>();
		for (JSONObject note : notifications) {
			if (note.optString("user_id").equals(user.optString("user_id")) && note.optInt("nt_code") == code) {
				list.add(set(note, "read", true));
			}
		}
		return list;
	}

	private void notify(JSONObject user, int code, String message, long time, String key, String id) {
		notifications.add(obj("user_id", user.optString("user_id"), "nt_code", code, "msg", message, "createtime", time,
				"read", false, key, id));
	}

	// ---- IM relations and the version

	private JSONObject relationQuery(JSONObject p) throws Failure {
		JSONArray list = new JSONArray();
		for (JSONObject pt : patientsOf(user(p))) {
			JSONArray doctorList = new JSONArray();
			for (JSONObject dr : doctors.values()) {
				if ("1".equals(dr.optString("is_general"))) {
					doctorList.put(imDoctor(dr, "1", relations.contains(pt.optString("pt_id") + "/" + dr.optString("dr_id"))));
				}
			}
			Set<String> seen = new HashSet<>();
			for (JSONObject reg : registrations.values()) {
				String drId = slots.get(reg.optString("sche_id")).optString("dr_id");
				if (reg.optString("pt_id").equals(pt.optString("pt_id")) && !reg.optString("status").endsWith("_4")
						&& seen.add(drId)) {
					doctorList.put(imDoctor(doctors.get(drId), "0", true));
				}
			}
			list.put(obj("pt_id", pt.optString("pt_id"), "pt_name", pt.optString("pt_name"), "pt_im_account",
					pt.optString("im_token"), "dr_ls", doctorList));
		}
		return obj("relationlist", list);
	}

	private JSONObject imDoctor(JSONObject dr, String general, boolean related) {
		return obj("dr_id", dr.optString("dr_id"), "dr_name", dr.optString("dr_name"), "dr_title", dr.optString("dr_title"),
				"dr_intro", dr.optString("dr_intro"), "dp_name", departments.get(dr.optString("dp_id")).optString("dp_name"),
				"dr_photo", url(dr.optString("dr_photo")), "isgeneral", general, "hsrelation", related ? "1" : "0");
	}

	private JSONObject relationAdd(JSONObject p) throws Failure {
		JSONObject pt = patients.get(p.optString("pt_id"));
		if (pt == null || !doctors.containsKey(p.optString("dr_id"))) {
			throw fail("就诊人或医生不存在");
		}
		relations.add(pt.optString("pt_id") + "/" + p.optString("dr_id"));
		return new JSONObject();
	}

	private JSONObject version(JSONObject p) throws Failure {
		JSONObject latest = seed.optJSONObject("version");
		String[] have = p.optString("version").split("\\."), last = latest.optString("version").split("\\.");
		for (int i = 0; i < last.length; i++) {
			int a = i < have.length && have[i].matches("\\d+") ? Integer.parseInt(have[i]) : 0;
			int b = Integer.parseInt(last[i]);
			if (a != b) {
				if (a > b) {
					break;
				}
				return obj("version", latest.optString("version"), "version_desc", latest.optString("version_desc"),
						"version_path", url(latest.optString("version_path")));
			}
		}
		throw fail("已是最新版本");
	}

	// ---- records shared by the operations

	private JSONObject account(String phone, String password, String name, String sex, String idno) {
		JSONObject user = obj("user_id", next("U"), "user_phone", phone, "password", password, "pt_name", name,
				"pt_sex", sex, "pt_idno", idno, "headpath", "/img/head.png");
		accounts.put(user.optString("user_id"), user);
		return user;
	}

	private JSONObject accountOf(String phone) {
		for (JSONObject user : accounts.values()) {
			if (user.optString("user_phone").equals(phone)) {
				return user;
			}
		}
		return null;
	}

	private JSONObject login(JSONObject user, JSONObject p) {
		set(user, "device_type", p.optString("device_type"));
		set(user, "device_token", p.optString("device_token"));
		String session = UUID.randomUUID().toString().replace("-", "");
		sessions.put(session, user.optString("user_id"));
		JSONArray doctorList = new JSONArray(), hospitalList = new JSONArray();
		for (JSONObject favourite : favouriteDoctors) {
			if (favourite.optString("user_id").equals(user.optString("user_id"))) {
				doctorList.put(obj("dr_id", favourite.optString("dr_id"), "hsp_id", favourite.optString("hsp_id")));
			}
		}
		for (JSONObject favourite : favouriteHospitals) {
			if (favourite.optString("user_id").equals(user.optString("user_id"))) {
				hospitalList.put(obj("hsp_id", favourite.optString("hsp_id")));
			}
		}
		return obj("session", session, "user_id", user.optString("user_id"), "pt_name", user.optString("pt_name"), "pt_sex",
				user.optString("pt_sex"), "pt_idno", user.optString("pt_idno"), "user_phone", user.optString("user_phone"),
				"headpath", url(user.optString("headpath")), "patient", patientList(user), "attentiondoctors", doctorList,
				"attentionhospitals", hospitalList);
	}

	private JSONObject user(JSONObject p) throws Failure {
		String userId = sessions.get(p.optString("session"));
		if (userId == null) {
			throw new Failure("700", "登录已失效，请重新登录");
		}
		return accounts.get(userId);
	}

	/** A new patient of the account; the first becomes the default, the holder's own is "self". */
	private JSONObject patient(JSONObject user, String name, String sex, String idno, String phone) {
		JSONObject pt = obj("pt_id", next("P"), "user_id", user.optString("user_id"), "pt_name", name, "pt_sex", sex,
				"pt_idno", idno, "pt_phone", phone, "often", patientsOf(user).isEmpty() ? "1" : "0", "type",
				idno.equalsIgnoreCase(user.optString("pt_idno")) ? "self" : "family", "im_token",
				UUID.randomUUID().toString());
		patients.put(pt.optString("pt_id"), pt);
		return pt;
	}

	private List<JSONObject> patientsOf(JSONObject user) {
		List<JSONObject> list = new ArrayList<>();
		for (JSONObject pt : patients.values()) {
			if (pt.optString("user_id").equals(user.optString("user_id")) && !pt.optBoolean("deleted")) {
				list.add(pt);
			}
		}
		return list;
	}

	private JSONObject patientOf(JSONObject user, String ptId) throws Failure {
		for (JSONObject pt : patientsOf(user)) {
			if (pt.optString("pt_id").equals(ptId)) {
				return pt;
			}
		}
		throw fail("就诊人不存在");
	}

	private JSONArray patientList(JSONObject user) {
		JSONArray list = new JSONArray();
		for (JSONObject pt : patientsOf(user)) {
			list.put(obj("pt_id", pt.optString("pt_id"), "pt_name", pt.optString("pt_name"), "pt_sex", pt.optString("pt_sex"),
					"pt_idno", pt.optString("pt_idno"), "pt_phone", pt.optString("pt_phone"), "often", pt.optString("often"),
					"type", pt.optString("type")));
		}
		return list;
	}

	private JSONObject patientBrief(JSONObject pt) {
		int age = 0;
		try {
			age = Period.between(LocalDate.parse(pt.optString("pt_idno").substring(6, 14), DateTimeFormatter.BASIC_ISO_DATE),
					LocalDate.now()).getYears();
		} catch (RuntimeException e) {
			// an id number without a birth date gives no age
		}
		return obj("pt_id", pt.optString("pt_id"), "pt_name", pt.optString("pt_name"), "pt_sex", pt.optString("pt_sex"),
				"pt_age", age);
	}

	/** The user's patient a report belongs to (by id number), or null. */
	private JSONObject owner(JSONObject user, JSONObject report) {
		for (JSONObject pt : patientsOf(user)) {
			if (pt.optString("pt_idno").equalsIgnoreCase(report.optString("pt_idno"))) {
				return pt;
			}
		}
		return null;
	}

	private JSONObject hospital(String hspId) {
		return hospitals.containsKey(hspId) ? hospitals.get(hspId) : hospitals.get(defaultHospital);
	}

	private JSONObject hospitalOut(JSONObject h) {
		return obj("hsp_id", h.optString("hsp_id"), "hsp_alias", h.optString("hsp_alias"), "hsp_name", h.optString("name"),
				"hsp_grade", h.optString("grade"), "hsp_logo", url(h.optString("logo")));
	}

	private JSONObject doctorOut(JSONObject dr) {
		JSONObject dp = departments.get(dr.optString("dp_id"));
		return obj("dr_id", dr.optString("dr_id"), "dr_name", dr.optString("dr_name"), "dr_title", dr.optString("dr_title"),
				"dr_level", dr.optString("dr_title"), "dr_edu", dr.optString("dr_edu"), "dr_intro", dr.optString("dr_intro"),
				"dr_expertise", dr.optString("dr_expertise"), "dr_photo", url(dr.optString("dr_photo")), "dr_snt_order",
				dr.optString("dr_snt_order"), "dr_type", dr.optString("dr_type", "专家"), "is_general",
				dr.optString("is_general", "0"), "dp_id", dp.optString("dp_id"), "dp_name", dp.optString("dp_name"), "hsp_id",
				defaultHospital, "hsp_name", hospital(defaultHospital).optString("name"));
	}

	/** A dated slot of a schedule rule, made when first needed; its id is the rule's id, "_" and the day. */
	private JSONObject slot(String ruleId, int day) {
		String id = ruleId + "_" + day;
		if (!slots.containsKey(id)) {
			for (JSONObject rule : items(seed, "schedules")) {
				if (rule.optString("id").equals(ruleId)) {
					JSONObject dr = doctors.get(rule.optString("dr_id"));
					JSONObject slot = obj("sche_id", id, "dr_id", dr.optString("dr_id"), "dp_id", dr.optString("dp_id"),
							"sche_time_from", time(day, rule.optString("from")), "sche_time_to", time(day, rule.optString("to")),
							"sche_fees", rule.optString("fees"), "sche_addr", rule.optString("addr"), "total",
							rule.optInt("total", 1), "taken", rule.optInt("booked"), "issued", rule.optInt("booked"));
					if (rule.has("number")) {
						set(slot, "sche_number", rule.optInt("number"));
					}
					slots.put(id, slot);
				}
			}
		}
		return slots.get(id);
	}

	private JSONObject book(JSONObject user, JSONObject pt, JSONObject slot, String category, long time) {
		set(slot, "taken", slot.optInt("taken") + 1);
		set(slot, "issued", slot.optInt("issued") + 1);
		JSONObject reg = obj("reg_id", next("G"), "user_id", user.optString("user_id"), "pt_id", pt.optString("pt_id"),
				"sche_id", slot.optString("sche_id"), "reg_category", category, "status",
				"reg".equals(category) ? "reg_2_0" : "app_0_1", "reg_snt_num",
				slot.has("sche_number") ? slot.optInt("sche_number") : slot.optInt("issued"), "tm", time);
		registrations.put(reg.optString("reg_id"), reg);
		notify(user, 8, "您已成功预约" + doctors.get(slot.optString("dr_id")).optString("dr_name") + "医生的号", time,
				"reg_id", reg.optString("reg_id"));
		return reg;
	}

	private JSONObject registrationOut(JSONObject reg) {
		JSONObject slot = slots.get(reg.optString("sche_id"));
		return obj("reg_id", reg.optString("reg_id"), "status", reg.optString("status"), "tm", reg.optLong("tm"), "hsp_name",
				hospital(defaultHospital).optString("name"), "dp_name",
				departments.get(slot.optString("dp_id")).optString("dp_name"), "dr_name",
				doctors.get(slot.optString("dr_id")).optString("dr_name"), "pt_name",
				patients.get(reg.optString("pt_id")).optString("pt_name"), "sche_time_from", slot.optLong("sche_time_from"),
				"sche_time_to", slot.optLong("sche_time_to"));
	}

	private static boolean active(JSONObject reg) {
		return "app_0_1".equals(reg.optString("status")) || "reg_2_0".equals(reg.optString("status"));
	}

	/** A booking whose day is over counts as visited, and the visit then awaits an evaluation. */
	private void settle() {
		for (JSONObject reg : registrations.values()) {
			if (active(reg) && slots.get(reg.optString("sche_id")).optLong("sche_time_to") < startOfToday()) {
				set(reg, "status", "reg".equals(reg.optString("reg_category")) ? "reg_1_0" : "app_1_1");
				String id = next("E");
				evaluations.put(id, obj("evaluationid", id, "reg_id", reg.optString("reg_id"), "eval_do", 0, "eval_time", 0,
						"eval_satisfied_code", 0, "eval_response_flag", 0));
			}
		}
	}

	// ---- small helpers

	private boolean inRange(JSONObject slot, JSONObject p) {
		return slot.optLong("sche_time_to") >= seconds(p, "time_from", 0)
				&& slot.optLong("sche_time_from") <= seconds(p, "time_to", Long.MAX_VALUE);
	}

	private static boolean today(JSONObject slot) {
		long from = slot.optLong("sche_time_from");
		return from >= startOfToday() && from < startOfToday() + DAY;
	}

	/** A time parameter in seconds; the client may send milliseconds. */
	private static long seconds(JSONObject p, String key, long fallback) {
		long value = p.optLong(key, fallback);
		return value > 100000000000L && value != Long.MAX_VALUE ? value / 1000 : value;
	}

	private static long now() {
		return System.currentTimeMillis() / 1000;
	}

	private static long startOfToday() {
		return time(0, "00:00");
	}

	private static long time(int day, String hhmm) {
		return LocalDate.now().plusDays(day).atTime(LocalTime.parse(hhmm)).atZone(ZoneId.systemDefault()).toEpochSecond();
	}

	/** Two-digit order values, highest first, so that sorting them as text keeps the seed's order. */
	private static String order(int index, int count) {
		return String.format("%02d", count - index);
	}

	private static boolean matches(String wanted, String value) {
		return wanted.isEmpty() || "all".equals(wanted) || wanted.equals(value);
	}

	private static JSONArray page(List<JSONObject> list, int page, int number) {
		int from = Math.min(list.size(), (page - 1) * number);
		return new JSONArray(list.subList(from, Math.min(list.size(), from + number)));
	}

	private String next(String prefix) {
		return prefix + serials.merge(prefix, 1, Integer::sum);
	}

	private String url(String path) {
		return path.isEmpty() ? "" : base + path;
	}

	private static Failure fail(String message) {
		return new Failure("1", message);
	}

	private static List<JSONObject> items(JSONObject parent, String key) {
		List<JSONObject> list = new ArrayList<>();
		JSONArray array = parent.optJSONArray(key);
		for (int i = 0; array != null && i < array.length(); i++) {
			list.add(array.optJSONObject(i));
		}
		return list;
	}

	private static List<String> strings(JSONArray array) {
		List<String> list = new ArrayList<>();
		for (int i = 0; array != null && i < array.length(); i++) {
			list.add(array.optString(i));
		}
		return list;
	}

	private static JSONObject copy(JSONObject source) {
		JSONObject out = new JSONObject();
		for (Iterator<String> keys = source.keys(); keys.hasNext();) {
			String key = keys.next();
			set(out, key, source.opt(key));
		}
		return out;
	}

	static JSONObject set(JSONObject o, String key, Object value) {
		try {
			return o.put(key, value);
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
	}

	static JSONObject obj(Object... pairs) {
		JSONObject o = new JSONObject();
		for (int i = 0; i < pairs.length; i += 2) {
			set(o, (String) pairs[i], pairs[i + 1]);
		}
		return o;
	}
}
