package com.drasafen.wzkn.stub;

import com.drasafen.wzkn.utils.DES3CBCUtil;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

/**
 * Stands in for the hospital's backend, which the app reaches at Constant.ComValue.url and which
 * cannot be had. It listens on a free loopback port and takes the app's one JSON operation
 * endpoint: a POST of {"a":{"id","cs"},"o":operation,"p":{...},"v"} answered with
 * {"r":{"c","m"},"d":{...}}; HospitalState does the work of each operation on records kept in
 * memory and rebuilt from seed.json by reset(). A request whose a.cs is not
 * DES3CBCUtil.des3EncodeCBC of the token last handed out gets "705" ("715" for the operations
 * the app reads as lists) with a token in d.token. It also serves by GET what the app loads by
 * URL: a plain PNG for each /img/ path, uploaded avatars, the seed's HTML pages and a small file
 * as the update download.
 */
public class HospitalServer {

	/** The operations the app sends through BeanInfo.getJsonArray, which refreshes on "715". */
	private static final Set<String> LISTS = new HashSet<>(Arrays.asList("hospital.department.data",
			"schedule.department.list", "hospital.doctor.data", "schedule.doctor.list", "schedule.doctor.info",
			"record.reg.query", "record.report.list", "followup.record.query", "notification.list",
			"notification.report.list", "notification.registration.list"));

	private final HttpServer http;
	private final HospitalState state;
	private String token;
	private String credential;
	private final Map<String, String> answers = new HashMap<>();

	/** Starts the server on a free loopback port with the seed's records. */
	public HospitalServer() throws IOException {
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		http.createContext("/", this::handle);
		try (InputStream seed = HospitalServer.class.getResourceAsStream("seed.json")) {
			state = new HospitalState(new JSONObject(new String(seed.readAllBytes(), StandardCharsets.UTF_8)), getUrl());
		} catch (Exception e) {
			throw new IOException("seed.json: " + e.getMessage(), e);
		}
		reset();
		http.start();
	}

	/** The server's base URL; the operations are taken at getUrl() + "/api". */
	public String getUrl() {
		return "http://127.0.0.1:" + http.getAddress().getPort();
	}

	/** Drops every change and the token handed out, and rebuilds the records from the seed. */
	public synchronized void reset() {
		state.reset();
		token = null;
		credential = null;
		answers.clear();
	}

	/**
	 * Until reset(), answers the operation with this code and data (null for none) in place of its
	 * records; a null code lets its records answer again.
	 */
	public synchronized void answer(String op, String code, JSONObject data) {
		if (code == null) {
			answers.remove(op);
		} else {
			answers.put(op, reply(code, "测试应答", data));
		}
	}

	/** The verify code last made for a phone number, which would go by SMS (the backend sends none). */
	public synchronized String verifyCode(String phone) {
		return state.verifyCode(phone);
	}

	public void stop() {
		http.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		try {
			String path = exchange.getRequestURI().getPath();
			if ("POST".equals(exchange.getRequestMethod())) {
				String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
				send(exchange, 200, "application/json; charset=utf-8", call(body).getBytes(StandardCharsets.UTF_8));
			} else if (path.startsWith("/img/") && path.endsWith(".png")) {
				send(exchange, 200, "image/png", png(path.hashCode()));
			} else if (state.uploads.containsKey(path)) {
				send(exchange, 200, "image/jpeg", state.uploads.get(path));
			} else if (state.seed.optJSONObject("pages").has(path)) {
				String page = "<html><head><meta charset=\"utf-8\"></head><body>"
						+ state.seed.optJSONObject("pages").optString(path) + "</body></html>";
				send(exchange, 200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
			} else if (path.equals(state.seed.optJSONObject("version").optString("version_path"))) {
				send(exchange, 200, "application/vnd.android.package-archive",
						("stand-in update package " + path + "\n").repeat(64).getBytes(StandardCharsets.UTF_8));
			} else {
				send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
			}
		} catch (Exception e) {
			e.printStackTrace();
			send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		} finally {
			exchange.close();
		}
	}

	private synchronized String call(String body) throws Exception {
		JSONObject request = new JSONObject(body);
		String op = request.optString("o");
		JSONObject auth = request.optJSONObject("a");
		if (token == null) {
			token = UUID.randomUUID().toString().replace("-", "");
			credential = DES3CBCUtil.des3EncodeCBC(token);
		}
		if (auth == null || !credential.equals(auth.optString("cs"))) {
			return reply(LISTS.contains(op) ? "715" : "705", "凭证已更新，请重新请求", HospitalState.obj("token", token));
		}
		if (answers.containsKey(op)) {
			return answers.get(op);
		}
		JSONObject p = request.optJSONObject("p");
		try {
			return reply("0", "成功", state.call(op, p == null ? new JSONObject() : p));
		} catch (HospitalState.Failure failure) {
			return reply(failure.code, failure.getMessage(), null);
		}
	}

	private static String reply(String code, String message, JSONObject data) {
		JSONObject reply = HospitalState.obj("r", HospitalState.obj("c", code, "m", message));
		return (data == null ? reply : HospitalState.set(reply, "d", data)).toString();
	}

	private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	/** A 48x48 PNG of one solid colour, taken from the path so that different images differ. */
	private static byte[] png(int seed) throws IOException {
		int size = 48, rgb = 0x303030 + (seed & 0x9f9f9f);
		ByteArrayOutputStream pixels = new ByteArrayOutputStream();
		try (DeflaterOutputStream deflate = new DeflaterOutputStream(pixels)) {
			for (int y = 0; y < size; y++) {
				deflate.write(0);
				for (int x = 0; x < size; x++) {
					deflate.write(new byte[] { (byte) (rgb >> 16), (byte) (rgb >> 8), (byte) rgb });
				}
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n' });
		chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(size).putInt(size).put(new byte[] { 8, 2, 0, 0, 0 }).array());
		chunk(out, "IDAT", pixels.toByteArray());
		chunk(out, "IEND", new byte[0]);
		return out.toByteArray();
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
		CRC32 crc = new CRC32();
		crc.update(type.getBytes(StandardCharsets.US_ASCII));
		crc.update(data);
		out.write(ByteBuffer.allocate(4).putInt(data.length).array());
		out.write(type.getBytes(StandardCharsets.US_ASCII));
		out.write(data);
		out.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
	}
}
