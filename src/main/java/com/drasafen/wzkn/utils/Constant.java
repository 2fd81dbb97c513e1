/*
 * Holds shared settings for requests and storage, and maps registration status codes to text and
 * colour. ComValue and Url hold request parameters, fixed identifiers and paths; url and CS are
 * not final, so they can change at run time. getStatus and getStatusColor resolve strings and
 * colours through the application instance, so they work only after the application has started.
 */
package com.drasafen.wzkn.utils;

import android.os.Environment;

import com.drasafen.wzkn.MyApplication;
import com.drasafen.wzkn.R;

/**
 * 常量类
 */
public class Constant {

	public static class ComValue {
		/** 接口地址；测试和启动时指向正在运行的替身服务 */
		public static String url = "http://127.0.0.1:8765/api";
		public static final String APP_ID = "wzkn_android";
		/** 请求参数cs；服务器返回705/715时由BeanInfo换成加密后的token */
		public static String CS = "wzkn";
		public static final String VERSION = "1.0";
		public static final String DEVICE_TYPE = "android";
		/** 本应用服务的医院 */
		public static final String HSP_ID = "1001";
		/** 身份证号长度 */
		public static final int ID_NUMBER = 18;
		/** 手机号长度 */
		public static final int PHONE_NUMBER = 11;
		/** 头像目录，在外部存储上，相机和裁剪程序也要写入 */
		public static final String DIR = Environment.getExternalStorageDirectory().getAbsolutePath() + "/wzkn";
		/** 头像文件 */
		public static final String PATH = DIR + "/head.jpg";
	}

	public static class Url {
		/** 隐私声明页 */
		public static String STATEMENT_URL = "http://127.0.0.1:8765/statement.html";
	}

	/**
	 * 挂号状态文字；app_开头为预约状态，reg_开头为挂号状态，未知的状态码原样显示
	 */
	public static String getStatus(String code) {
		int resId;
		// Switching on a String throws NullPointerException for a null code, so callers must pass
		// a non-null code.
		switch (code) {
		case "app_0_0":
			resId = R.string.reg_status_app_0_0;
			break;
		case "app_0_1":
			resId = R.string.reg_status_app_0_1;
			break;
		case "app_0_4":
			resId = R.string.reg_status_app_0_4;
			break;
		case "app_1_0":
			resId = R.string.reg_status_app_1_0;
			break;
		case "app_1_1":
			resId = R.string.reg_status_app_1_1;
			break;
		case "app_1_4":
			resId = R.string.reg_status_app_1_4;
			break;
		case "reg_0_0":
			resId = R.string.reg_0_0;
			break;
		case "reg_1_0":
			resId = R.string.reg_1_0;
			break;
		case "reg_1_4":
			resId = R.string.reg_1_4;
			break;
		case "reg_2_0":
			resId = R.string.reg_2_0;
			break;
		case "reg_2_4":
			resId = R.string.reg_2_4;
			break;
		default:
			// Unknown codes come back unchanged; for example, app_9_9 is displayed as app_9_9.
			return code;
		}
		return MyApplication.getInstance().getString(resId);
	}

	/**
	 * 挂号状态颜色：待就诊为橙色，已就诊为绿色，取消、失败、退号为灰色
	 */
	@SuppressWarnings("deprecation")
	public static int getStatusColor(String code) {
		int colorId;
		switch (code) {
		case "app_0_0":
		case "app_0_1":
		case "app_1_0":
		case "reg_0_0":
		case "reg_2_0":
			colorId = R.color.orange_f7;
			break;
		case "app_1_1":
		case "reg_1_0":
			colorId = R.color.green_0b;
			break;
		// Every other code, including app_0_4, app_1_4, reg_1_4, reg_2_4 and unknown ones, is
		// shown in grey.
		default:
			colorId = R.color.gray_ab;
			break;
		}
		// Returns a colour value, not a resource id, ready for setTextColor.
		return MyApplication.getInstance().getResources().getColor(colorId);
	}
}
