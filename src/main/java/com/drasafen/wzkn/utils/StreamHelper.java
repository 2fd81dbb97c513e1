/*
 * Reads a whole stream into one string in the given charset, line by line, so line breaks are
 * dropped: "a\nb" becomes "ab". Once a reader was created it is always closed, and the stream with
 * it. An unsupported charset returns "", and an I/O error mid-read returns the text read so far.
 */
package com.drasafen.wzkn.utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

public final class StreamHelper {
	private static final String CHERSET = "utf-8";

	public static String streamToString(InputStream is) {
		return streamToString(is, CHERSET);
	}

	public static String streamToString(InputStream is, String charset) {
		String result = "";
		BufferedReader reader = null;
		StringBuffer sb = null;
		try {
			reader = new BufferedReader(new InputStreamReader(is, charset));
			sb = new StringBuffer();
			String tmp = "";
			while (null != (tmp = reader.readLine())) {
				sb.append(tmp);
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (reader != null) {
					reader.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		if (sb != null) {
			result = sb.toString();
		}
		return result;
	}

}
