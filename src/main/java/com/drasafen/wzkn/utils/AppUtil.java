/*
 * Static helpers shared by the screens: input checks, toasts, image loader options, JSON array
 * conversions and sorts, text formatting, and device queries. Methods that need a Context but
 * receive none take it from MyApplication.getInstance, so they work only after the application's
 * onCreate. JSON helpers turn arrays into lists of objects through JsonArrayToList and build new
 * arrays from the results. The list sorts reorder the very list they are given.
 */
package com.drasafen.wzkn.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.CountDownTimer;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.Base64;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.drasafen.wzkn.MyApplication;
import com.drasafen.wzkn.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 通用工具类
 */
public final class AppUtil {
	/** 身份证前17位的加权因子 */
	private static final int[] ID_WEIGHT = { 7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2 };
	/** 加权和除以11的余数对应的校验码 */
	private static final String ID_CHECK = "10X98765432";

	/**
	 * 以下isValid：值可用（不为null且不为空）时返回true
	 */
	public static boolean isValid(String s) {
		return s != null && s.length() > 0;
	}

	public static boolean isValid(JSONObject object) {
		return object != null && object.length() > 0;
	}

	public static boolean isValid(JSONArray array) {
		return array != null && array.length() > 0;
	}

	public static boolean isValid(List<?> list) {
		return list != null && !list.isEmpty();
	}

	public static boolean isValid(Map<?, ?> map) {
		return map != null && !map.isEmpty();
	}

	public static void toastMessage(int resId) {
		// Uses the application context, so no Activity is needed to show the toast.
		Toast.makeText(MyApplication.getInstance(), resId, Toast.LENGTH_SHORT).show();
	}

	public static void toastMessage(String msg) {
		Toast.makeText(MyApplication.getInstance(), msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * 医生照片、用户头像的显示选项
	 */
	public static DisplayImageOptions getDisplayImageOptions() {
		return getImageOptions(R.drawable.ic_dr_photo);
	}

	/**
	 * 加载中、地址为空和加载失败时都显示drawableResId
	 */
	public static DisplayImageOptions getImageOptions(int drawableResId) {
		return new DisplayImageOptions.Builder()
				.showImageOnLoading(drawableResId)
				.showImageForEmptyUri(drawableResId)
				.showImageOnFail(drawableResId)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.build();
	}

	/**
	 * 以下排序都用SortJsonList按key比较；JSONArray为null时得到空数组
	 */
	public static JSONArray sortJArrayDesc(JSONArray array, String key) {
		// The array is copied into a list, sorted there and wrapped in a new JSONArray; the input
		// array keeps its order.
		return new JSONArray(sortJListDesc(JsonArrayToList(array), key));
	}

	public static JSONArray sortJArrayAsc(JSONArray array, String key) {
		return new JSONArray(sortJListAsc(JsonArrayToList(array), key));
	}

	public static List<JSONObject> sortJListAsc(List<JSONObject> list, String key) {
		// Sorts the given list in place and returns that same list.
		Collections.sort(list, comparator(key));
		return list;
	}

	public static List<JSONObject> sortJListDesc(List<JSONObject> list, String key) {
		// reverseOrder flips every comparison SortJsonList makes, which gives descending order by
		// key.
		Collections.sort(list, Collections.reverseOrder(comparator(key)));
		return list;
	}

	private static SortJsonList comparator(String key) {
		SortJsonList comparator = new SortJsonList();
		comparator.setKey(key);
		return comparator;
	}

	/**
	 * 以每项的key字段为键；array为null时返回空表
	 */
	public static Map<String, JSONObject> jsonArrayToMap(JSONArray array, String key) {
		Map<String, JSONObject> map = new HashMap<String, JSONObject>();
		for (JSONObject object : JsonArrayToList(array)) {
			// Items without the key share the empty-string entry. When two items have the same
			// key, the later one replaces the earlier.
			map.put(object.optString(key), object);
		}
		return map;
	}

	/**
	 * array为null时返回空表
	 */
	public static List<JSONObject> JsonArrayToList(JSONArray array) {
		List<JSONObject> list = new ArrayList<JSONObject>();
		if (array != null) {
			for (int i = 0; i < array.length(); i++) {
				// Items that are not objects become null entries in the list.
				list.add(array.optJSONObject(i));
			}
		}
		return list;
	}

	/**
	 * dr_id等于drId的一项，没有时返回null
	 */
	public static JSONObject findJsonObject(List<JSONObject> list, String drId) {
		for (JSONObject object : list) {
			// optString gives an empty string when dr_id is missing, so such items never match a
			// non-empty drId.
			if (object.optString("dr_id").equals(drId)) {
				return object;
			}
		}
		return null;
	}

	/**
	 * 去掉name字段等于name的项
	 */
	public static JSONArray findSameItem(JSONArray array, String name) {
		JSONArray result = new JSONArray();
		for (int i = 0; i < array.length(); i++) {
			JSONObject object = array.optJSONObject(i);
			// Every item with the name is dropped, not just the first; the rest keep their order.
			if (!object.optString("name").equals(name)) {
				result.put(object);
			}
		}
		return result;
	}

	/**
	 * 去掉key字段最小（最早）的一项
	 */
	public static JSONArray deleteLeastItem(JSONArray array, String key) {
		int least = 0;
		for (int i = 1; i < array.length(); i++) {
			// The strict comparison keeps the first of equal smallest values, so for keys 5, 3, 3
			// index 1 is removed. A missing key reads as 0 and so counts as smallest.
			if (array.optJSONObject(i).optLong(key) < array.optJSONObject(least).optLong(key)) {
				least = i;
			}
		}
		// An empty or one-item array gives an empty result.
		JSONArray result = new JSONArray();
		for (int i = 0; i < array.length(); i++) {
			if (i != least) {
				result.put(array.opt(i));
			}
		}
		return result;
	}

	/**
	 * 把新一页的数据接在已加载的数据后面；old为null时新建
	 */
	public static JSONArray addNewRecordArray(JSONArray old, JSONArray add) {
		// old is extended in place and returned, so code holding old also sees the added items.
		JSONArray result = old == null ? new JSONArray() : old;
		if (add != null) {
			for (int i = 0; i < add.length(); i++) {
				result.put(add.opt(i));
			}
		}
		return result;
	}

	/**
	 * 手机号：1开头的11位数字
	 */
	public static boolean isMobile(String phone) {
		// The second digit must be 3 to 9 and nine digits follow, eleven digits in all.
		return phone.matches("1[3-9]\\d{9}");
	}

	/**
	 * 18位身份证号：17位数字加校验码（数字或X）
	 */
	public static boolean checkIdCard(String id) {
		if (!id.matches("\\d{17}[\\dXx]")) {
			return false;
		}
		int sum = 0;
		for (int i = 0; i < 17; i++) {
			// Example: for 12345678901234567 the weighted sum is 368, 368 mod 11 is 5 and ID_CHECK
			// gives 7, so 123456789012345677 passes.
			sum += (id.charAt(i) - '0') * ID_WEIGHT[i];
		}
		// The last character is upper-cased, so x and X both match.
		return ID_CHECK.charAt(sum % 11) == Character.toUpperCase(id.charAt(17));
	}

	/**
	 * 密码为6-16位字母或数字
	 */
	public static boolean isCorrectPwd(String pwd) {
		return pwd.matches("[A-Za-z0-9]{6,16}");
	}

	/**
	 * 姓名：2-15个汉字（可含·），或以字母开头的英文名
	 */
	public static boolean isCorrectName(String name) {
		// The English form allows 2 to 30 characters, letters and spaces only, starting with a
		// letter.
		return name.matches("[\\u4e00-\\u9fa5·]{2,15}|[A-Za-z][A-Za-z ]{1,29}");
	}

	public static boolean checkEmail(String email) {
		return email.matches("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+");
	}

	/**
	 * 保留[a,b)和c之后的字符，[b,c)换成*，如手机号(0,3,8)得“138*****678”；
	 * 为null或不够长时原样返回
	 */
	public static String hideNumber(String s, int a, int b, int c) {
		if (s == null || s.length() < c) {
			return s;
		}
		StringBuilder sb = new StringBuilder(s.substring(a, b));
		for (int i = b; i < c; i++) {
			sb.append('*');
		}
		return sb.append(s.substring(c)).toString();
	}

	/**
	 * 在tv现有文字后面追加text，[start,end)显示为color色
	 */
	public static void setColorAndSizeSpan(TextView tv, String text, int start, int end, int color) {
		// start and end index into text, not into the TextView's whole contents, because the span
		// is built before it is appended.
		SpannableString span = new SpannableString(text);
		span.setSpan(new ForegroundColorSpan(color), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		tv.append(span);
	}

	/**
	 * 每个病人一个标题，文字即病人名，点击交给listener；选中时为蓝色
	 */
	@SuppressWarnings("deprecation")
	public static List<TextView> SetPatientsTitle(LinearLayout parent, Map<String, ?> patients,
			View.OnClickListener listener) {
		Context context = parent.getContext();
		Resources res = context.getResources();
		// The selected state is listed first because the first matching state set wins, and the
		// empty set matches every state.
		ColorStateList colors = new ColorStateList(new int[][] { { android.R.attr.state_selected }, {} },
				new int[] { res.getColor(R.color.blue_0b), res.getColor(R.color.black_60) });
		int padding = dip2px(10);
		List<TextView> textViews = new ArrayList<TextView>();
		// Earlier titles are removed, so each call rebuilds the row from the map's keys in
		// iteration order.
		parent.removeAllViews();
		for (String name : patients.keySet()) {
			TextView tv = new TextView(context);
			tv.setText(name);
			tv.setTextColor(colors);
			tv.setPadding(padding, padding, padding, padding);
			tv.setOnClickListener(listener);
			parent.addView(tv);
			textViews.add(tv);
		}
		return textViews;
	}

	/**
	 * 获取验证码按钮倒计时60秒，结束后恢复文字并可再次点击
	 */
	public static void timerStart(final TextView getVcButton) {
		new CountDownTimer(60 * 1000, 1000) {
			@Override
			public void onTick(long millisUntilFinished) {
				// Integer division truncates, so 45,800 ms left shows as 45.
				getVcButton.setText(getVcButton.getResources().getString(R.string.count_sec,
						millisUntilFinished / 1000));
			}

			@Override
			public void onFinish() {
				getVcButton.setText(R.string.get_vc);
				getVcButton.setClickable(true);
			}
		}.start();
	}

	/**
	 * 从中间裁出边长为side的圆形图
	 */
	public static Bitmap createCircleImage(Bitmap source, int side) {
		Bitmap target = Bitmap.createBitmap(side, side, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(target);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		// The circle is drawn first as the destination; SRC_IN then keeps source pixels only where
		// the circle is opaque.
		canvas.drawCircle(side / 2f, side / 2f, side / 2f, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		// The source is centred, so a larger one is cropped to its middle: with side 100, a
		// 200x150 source is drawn at offset -50, -25.
		canvas.drawBitmap(source, (side - source.getWidth()) / 2f, (side - source.getHeight()) / 2f, paint);
		return target;
	}

	/**
	 * 把dp值换成像素值（调用处把结果当像素宽度用）
	 */
	public static int dip2px(int dp) {
		float density = MyApplication.getInstance().getResources().getDisplayMetrics().density;
		// Adding 0.5 rounds to the nearest pixel: 10dp at density 2.75 gives 27.5 + 0.5, which
		// becomes 28.
		return (int) (dp * density + 0.5f);
	}

	public static String getVersionName() {
		Context context = MyApplication.getInstance();
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			// An empty name is returned when the package lookup fails.
			return "";
		}
	}

	/**
	 * 本设备的标识，登录和注册时作为device_token上传
	 */
	public static String getClientId() {
		return Settings.Secure.getString(MyApplication.getInstance().getContentResolver(),
				Settings.Secure.ANDROID_ID);
	}

	public static boolean networkisConnected() {
		ConnectivityManager manager = (ConnectivityManager) MyApplication.getInstance()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		// With no active network the manager returns null, which counts as disconnected.
		return info != null && info.isConnected();
	}

	/**
	 * 图库返回的content://地址换成文件路径；file://地址直接取路径
	 */
	public static String getRealPathFromURI(Context context, Uri uri) {
		Cursor cursor = context.getContentResolver().query(uri,
				new String[] { MediaStore.Images.Media.DATA }, null, null, null);
		// When the resolver gives no cursor, the uri's path part is returned.
		if (cursor == null) {
			return uri.getPath();
		}
		String path = null;
		// An empty result leaves the path null.
		if (cursor.moveToFirst()) {
			path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
		}
		cursor.close();
		return path;
	}

	/**
	 * JPEG压缩后转为不换行的Base64文本
	 */
	public static String bitmap2base64(Bitmap bitmap) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
		// NO_WRAP leaves out the line breaks that Base64 otherwise adds every 76 characters.
		return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
	}
}
