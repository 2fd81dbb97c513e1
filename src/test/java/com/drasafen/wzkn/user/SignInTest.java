package com.drasafen.wzkn.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.drasafen.wzkn.AppTest;
import com.drasafen.wzkn.MainActivity;
import com.drasafen.wzkn.R;
import com.drasafen.wzkn.httpprotocol.BeanInfo;
import com.drasafen.wzkn.httpprotocol.UserCenterInfo;
import com.drasafen.wzkn.record.Record;
import com.drasafen.wzkn.utils.Constant;
import com.drasafen.wzkn.utils.HttpHelper;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/**
 * Sign in, sign up, the forgotten and the changed password and the statement, each driven from
 * the screen that opens it against the stand-in backend.
 */
public class SignInTest extends AppTest {

	private static final String NEW_PHONE = "13912345678";
	private static final String NEW_ID = "330302198811114565";
	private Passwords passwords;

	@Test
	public void signInFromHomeAndFromALoginGatedCell() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.getActionBar().getCustomView().findViewById(R.id.ib_title_left).performClick();
		ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
		SignIn signIn = start(SignIn.class, request.intent);

		signIn(signIn, "1380000000", PASSWORD);
		assertEquals(text(R.string.wrong_phone), ShadowToast.getTextOfLatestToast());
		assertNull("nothing sent", signIn.progressDialog);
		signIn(signIn, PHONE, "abc1234");
		waitForToast("密码错误");
		signIn(signIn, PHONE, PASSWORD);
		waitFor(signIn::isFinishing);
		assertEquals(1, shadowOf(signIn).getResultCode());
		shadowOf(main).receiveResult(request.intent, 1, null);
		assertEquals(UserCenter.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

		// signed out, a cell's sign-in has the phone filled in and opens the cell's screen
		UserCenterInfo.clearUserInfo();
		signIn = start(SignIn.class, new Intent(main, SignIn.class).putExtra("class", Record.class));
		assertEquals(PHONE, ((EditText) signIn.findViewById(R.id.user_et_phone)).getText().toString());
		type(signIn, R.id.user_et_pwd, PASSWORD);
		signIn.findViewById(R.id.btn_sign_in).performClick();
		waitFor(signIn::isFinishing);
		assertEquals(Record.class.getName(), shadowOf(signIn).getNextStartedActivity().getComponent().getClassName());
	}

	/** A login reply without a patient list still signs in, with no patient list cached. */
	@Test
	public void signInWithoutPatientList() throws Exception {
		server.answer("account.signin", "0", new JSONObject().put("session", "S1").put("user_id", "U1").put("user_phone", PHONE));
		SignIn signIn = start(SignIn.class, new Intent().putExtra("intent", "user"));
		signIn(signIn, PHONE, PASSWORD);
		waitFor(signIn::isFinishing);
		assertTrue(UserCenterInfo.isLogin());
		assertNull(UserCenterInfo.getInstance().getAsJSONArray("pt_list"));
	}

	/** The reply holds no code; the server checks the typed one as the account is made. */
	@Test
	public void signUpChainClosesSignedIn() {
		SignIn signIn = start(SignIn.class, new Intent().putExtra("intent", "user"));
		GetVerfiy verify = open(signIn, R.id.tv_sign_up, GetVerfiy.class);
		type(verify, R.id.et_phone, PHONE);
		verify.findViewById(R.id.tv_get_vc).performClick();
		waitForToast("该手机号已注册");
		assertFalse(BeanInfo.getJsonObject("account.verifycode", new String[] { "user_phone", NEW_PHONE, "do",
				"signup" }).has("code"));
		getCode(verify, NEW_PHONE);
		type(verify, R.id.et_vc, "1" + server.verifyCode(NEW_PHONE));
		verify.findViewById(R.id.btn_submit).performClick();
		assertEquals(text(R.string.readme), ShadowToast.getTextOfLatestToast());
		((CheckBox) verify.findViewById(R.id.cb_accept)).setChecked(true);
		InputUserInfo info = signUp(verify);
		waitForToast("验证码错误");
		assertFalse(info.isFinishing() || UserCenterInfo.isLogin());
		type(verify, R.id.et_vc, server.verifyCode(NEW_PHONE));
		info = signUp(verify);
		waitFor(info::isFinishing);

		assertEquals(text(R.string.regist_success), ShadowToast.getTextOfLatestToast());
		assertTrue(signIn.isFinishing() && verify.isFinishing() && passwords.isFinishing());
		assertTrue(UserCenterInfo.isLogin());
		assertEquals("女", UserCenterInfo.getAfterLoginCache().optString("pt_sex"));
		assertEquals("0", signInCode(NEW_PHONE, "abc123"));
	}

	@Test
	public void forgottenPasswordIsReplaced() {
		SignIn signIn = start(SignIn.class, new Intent().putExtra("intent", "user"));
		GetVerfiy verify = open(signIn, R.id.tv_lost_pwd, GetVerfiy.class);
		getCode(verify, PHONE);
		InputUserInfo info = findPassword(verify, server.verifyCode(PHONE));
		waitFor(passwords::isFinishing);

		assertTrue(verify.isFinishing() && info.isFinishing());
		assertEquals("0", signInCode(PHONE, "abc1234"));
		assertNotEquals("0", signInCode(PHONE, PASSWORD));
	}

	/** A new password sent with a wrong code is refused by the server. */
	@Test
	public void forgottenPasswordNeedsTheCodeSent() {
		SignIn signIn = start(SignIn.class, new Intent().putExtra("intent", "user"));
		GetVerfiy verify = open(signIn, R.id.tv_lost_pwd, GetVerfiy.class);
		getCode(verify, PHONE);
		findPassword(verify, "1" + server.verifyCode(PHONE));
		waitForToast("验证码错误");
		assertFalse(passwords.isFinishing());
		assertEquals("0", signInCode(PHONE, PASSWORD));
	}

	/** A password change refused for an expired sign-in (700) offers to sign in again. */
	@Test
	public void expiredSignInOnPasswordChangeOffersSignIn() {
		signIn();
		UserInfo account = start(UserInfo.class, new Intent());
		Passwords passwords = open(account, R.id.ll_changepwd, Passwords.class);
		server.answer("account.password.reset", "700", null);
		type(passwords, R.id.et_input1, PASSWORD);
		type(passwords, R.id.et_input2, "abc12345");
		type(passwords, R.id.et_input3, "abc12345");
		passwords.findViewById(R.id.btn_submit).performClick();
		waitFor(() -> ShadowDialog.getLatestDialog() != null);
		Dialog logout = ShadowDialog.getLatestDialog();
		assertTrue(logout.isShowing());
		assertEquals(text(R.string.alter_logout_content), text(logout.getWindow().getDecorView(), R.id.tv_alter_content));
	}

	/** An empty avatar file left at PATH does not stop the sign-in screen. */
	@Test
	public void emptyAvatarFileLeavesTheLogo() throws Exception {
		// as on a device, data that is no picture decodes to null
		ShadowBitmapFactory.setAllowInvalidImageData(false);
		File avatar = new File(Constant.ComValue.PATH);
		avatar.getParentFile().mkdirs();
		assertTrue(avatar.createNewFile());
		SignIn signIn = start(SignIn.class, new Intent().putExtra("intent", "user"));
		ImageView logo = signIn.findViewById(R.id.iv_sign_logo);
		assertEquals(R.drawable.ic_sign_logo, shadowOf(logo.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void passwordChangeNeedsTheOldPassword() {
		signIn();
		UserInfo account = start(UserInfo.class, new Intent());
		Passwords passwords = open(account, R.id.ll_changepwd, Passwords.class);
		type(passwords, R.id.et_input1, "abc1234");
		type(passwords, R.id.et_input2, "abc12345");
		type(passwords, R.id.et_input3, "abc12345");
		passwords.findViewById(R.id.btn_submit).performClick();
		waitForToast("原密码错误");
		type(passwords, R.id.et_input1, PASSWORD);
		passwords.findViewById(R.id.btn_submit).performClick();
		waitFor(passwords::isFinishing);

		assertEquals(text(R.string.reset_password_success), ShadowToast.getTextOfLatestToast());
		assertEquals("0", signInCode(PHONE, "abc12345"));
	}

	@Test
	public void statementPageFromSignUp() {
		SignIn signIn = start(SignIn.class, new Intent().putExtra("intent", "user"));
		GetVerfiy verify = open(signIn, R.id.tv_sign_up, GetVerfiy.class);
		StateMent statement = open(verify, R.id.tv_statement, StateMent.class);

		TextView title = statement.getActionBar().getCustomView().findViewById(R.id.tv_title);
		assertEquals(text(R.string.title_statement), title.getText().toString());
		WebView page = statement.findViewById(R.id.statement);
		assertEquals(Constant.Url.STATEMENT_URL, shadowOf(page).getLastLoadedUrl());
	}

	/** Submits the verify screen, a password and the new user's details; the details screen. */
	private InputUserInfo signUp(GetVerfiy verify) {
		passwords = open(verify, R.id.btn_submit, Passwords.class);
		type(passwords, R.id.et_input2, "abc123");
		type(passwords, R.id.et_input3, "abc123");
		InputUserInfo info = open(passwords, R.id.btn_submit, InputUserInfo.class);
		type(info, R.id.et_name, "陈晓红");
		info.findViewById(R.id.tv_gender).performClick();
		type(info, R.id.et_id, NEW_ID);
		info.findViewById(R.id.btn_submit).performClick();
		return info;
	}

	/** Types the code, the account's ID number and a new password, and submits; the ID screen. */
	private InputUserInfo findPassword(GetVerfiy verify, String code) {
		type(verify, R.id.et_vc, code);
		((CheckBox) verify.findViewById(R.id.cb_accept)).setChecked(true);
		InputUserInfo info = open(verify, R.id.btn_submit, InputUserInfo.class);
		type(info, R.id.et_id, "330302199001011235");
		passwords = open(info, R.id.btn_submit, Passwords.class);
		type(passwords, R.id.et_input2, "abc1234");
		type(passwords, R.id.et_input3, "abc1234");
		passwords.findViewById(R.id.btn_submit).performClick();
		return info;
	}

	private static void signIn(SignIn signIn, String phone, String password) {
		type(signIn, R.id.user_et_phone, phone);
		type(signIn, R.id.user_et_pwd, password);
		signIn.findViewById(R.id.btn_sign_in).performClick();
	}

	/** Asks for a verify code and waits until the screen tells it was sent. */
	private static void getCode(GetVerfiy verify, String phone) {
		type(verify, R.id.et_phone, phone);
		verify.findViewById(R.id.tv_get_vc).performClick();
		TextView tip = verify.findViewById(R.id.tv_tip_info);
		waitFor(() -> tip.getText().toString().contains(phone));
	}

	/** The return code of a sign-in sent straight to the backend. */
	private static String signInCode(String phone, String password) {
		BeanInfo.getJsonObject("account.signin", new String[] { "user_phone", phone, "password", password });
		return HttpHelper.getReturnCode();
	}

	private static void waitForToast(String message) {
		waitFor(() -> message.equals(ShadowToast.getTextOfLatestToast()));
	}
}
