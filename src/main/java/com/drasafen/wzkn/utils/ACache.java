/*
 * Stores strings and JSON values as files, one subdirectory per cache name. Every write and read
 * goes through one static lock, so instances with the same name share both the files and the lock.
 * On reads, getAsString parses the stored expiry, deletes expired files and returns the text after
 * it. The JSON overloads store the value's text and parse it back on read.
 */
package com.drasafen.wzkn.utils;

import android.content.Context;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 文件缓存。每个缓存名是一个目录，每个key是其中一个文件，第一行是到期时间（毫秒，0为不过期），其余是值。
 * 数据只在文件里，同名的实例共用同一份数据，重启后仍在。
 */
public class ACache {
	private static final String CHERSET = "utf-8";
	/** 所有缓存的读写都经过这把锁，后台线程和界面线程都可以用 */
	private static final Object LOCK = new Object();

	private final File cacheDir;

	private ACache(File cacheDir) {
		this.cacheDir = cacheDir;
	}

	public static ACache get(Context ctx, String cacheName) {
		// Only builds the path; the directory is created by the first put.
		return new ACache(new File(new File(ctx.getFilesDir(), "ACache"), cacheName));
	}

	public void put(String key, JSONObject value) {
		put(key, value, 0);
	}

	public void put(String key, JSONObject value, int saveTime) {
		// A null value is passed on and deletes the key.
		put(key, value == null ? null : value.toString(), saveTime);
	}

	public void put(String key, JSONArray value) {
		put(key, value, 0);
	}

	public void put(String key, JSONArray value, int saveTime) {
		put(key, value == null ? null : value.toString(), saveTime);
	}

	public void put(String key, String value) {
		put(key, value, 0);
	}

	/**
	 * 保存，saveTime秒后过期，0为不过期；值为null时删除该key
	 */
	private void put(String key, String value, int saveTime) {
		synchronized (LOCK) {
			File file = file(key);
			if (value == null) {
				file.delete();
				return;
			}
			// The multiplication is done in long because an int would overflow: 3,000,000 seconds
			// times 1000 is too large. For saveTime 60 written at time T, the file holds T+60000,
			// a newline, then the value.
			long deadline = saveTime > 0 ? System.currentTimeMillis() + saveTime * 1000L : 0;
			// mkdirs is needed before the first write under a new cache name.
			cacheDir.mkdirs();
			try {
				FileOutputStream out = new FileOutputStream(file);
				out.write((deadline + "\n" + value).getBytes(CHERSET));
				out.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 没有或已过期时返回null
	 */
	public String getAsString(String key) {
		synchronized (LOCK) {
			File file = file(key);
			if (!file.exists()) {
				return null;
			}
			try {
				// The whole file is read in one go, into a buffer sized by its length.
				byte[] bytes = new byte[(int) file.length()];
				DataInputStream in = new DataInputStream(new FileInputStream(file));
				in.readFully(bytes);
				in.close();
				String text = new String(bytes, CHERSET);
				// Only the first newline separates the deadline from the value, so values that
				// contain newlines come back whole.
				int split = text.indexOf('\n');
				long deadline = Long.parseLong(text.substring(0, split));
				// A deadline of 0 never expires. An expired file is deleted on this read, so later
				// reads skip the parse.
				if (deadline != 0 && System.currentTimeMillis() > deadline) {
					file.delete();
					return null;
				}
				return text.substring(split + 1);
			} catch (IOException e) {
				e.printStackTrace();
				return null;
			}
		}
	}

	public JSONObject getAsJSONObject(String key) {
		String value = getAsString(key);
		try {
			// Missing, expired and malformed entries all give null.
			return value == null ? null : new JSONObject(value);
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}

	public JSONArray getAsJSONArray(String key) {
		String value = getAsString(key);
		try {
			return value == null ? null : new JSONArray(value);
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 只清空本缓存名下的数据
	 */
	public void clear() {
		synchronized (LOCK) {
			// listFiles returns null when the directory was never created.
			File[] files = cacheDir.listFiles();
			if (files != null) {
				for (File file : files) {
					file.delete();
				}
			}
		}
	}

	/** key里有点号等字符，编码后作文件名 */
	private File file(String key) {
		try {
			// Encoding keeps characters such as / out of the file name, so a/b becomes a%2Fb and
			// every key stays one file inside cacheDir.
			return new File(cacheDir, URLEncoder.encode(key, CHERSET));
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
	}
}
