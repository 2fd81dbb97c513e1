/*
 * Encrypts a token with Triple DES in CBC mode and returns single-line Base64 text for use as the
 * cs request parameter.
 */
package com.drasafen.wzkn.utils;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * 3DES(CBC)加密，用于把服务器下发的token换成请求参数cs
 */
public class DES3CBCUtil {
	/** 24字节密钥 */
	private static final String SECRET_KEY = "drasafen.wzkn.des3.key24";
	/** 8字节向量 */
	private static final String IV = "wzkn.iv8";
	private static final String CHERSET = "utf-8";

	/**
	 * DESede/CBC/PKCS5Padding加密，结果为不换行的Base64文本
	 */
	public static String des3EncodeCBC(String token) throws Exception {
		// DESede needs 24 key bytes and CBC needs an 8-byte IV; both strings are turned into bytes
		// as UTF-8.
		SecretKeySpec key = new SecretKeySpec(SECRET_KEY.getBytes(CHERSET), "DESede");
		Cipher cipher = Cipher.getInstance("DESede/CBC/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(IV.getBytes(CHERSET)));
		// PKCS5 padding rounds the output up to a multiple of 8 bytes. Any cipher failure is
		// thrown on to the caller.
		byte[] encoded = cipher.doFinal(token.getBytes(CHERSET));
		return Base64.encodeToString(encoded, Base64.NO_WRAP);
	}
}
