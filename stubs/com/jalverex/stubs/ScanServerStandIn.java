// Stand-in for the card scanner's server (Netswipe: load balancer, client login, OCR scan, OCR poll), in process on
// 127.0.0.1. It knows one merchant (API_TOKEN, API_SECRET). It cannot read the card images it is sent: each scan is
// answered with the card its caller (a test or the start) gave it with nextScan, else with "no result".
// start() sets the scanner's setting netswipe.loadbalancer.url; the load balancer names the host ocr.scanner.test,
// which the scanner turns into ocr-http.scanner.test, mapped to 127.0.0.1 by src/test/resources/hosts.
package com.jalverex.stubs;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class ScanServerStandIn {

	public static final String API_TOKEN = "netswipe-merchant-token";
	public static final String API_SECRET = "netswipe-merchant-secret";

	private static ScanServerStandIn instance;

	/** Each login, as "token secret accepted|refused". */
	public final List<String> logins = Collections.synchronizedList(new ArrayList<String>());
	/** The string parts of each OCR scan received, with the image's size in bytes under "mobileOCRImage". */
	public final List<Map<String, String>> scans = Collections.synchronizedList(new ArrayList<Map<String, String>>());

	private final LinkedList<String[]> nextCards = new LinkedList<String[]>();
	private final Map<String, String[]> polled = new HashMap<String, String[]>();
	private int port;

	/** Starts the server once per class loader and points the scanner at it; forgets what it received before. */
	public static synchronized ScanServerStandIn start() throws IOException {
		if (instance == null) {
			instance = new ScanServerStandIn();
			HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
			server.createContext("/", instance::handle);
			server.start();
			instance.port = server.getAddress().getPort();
		}
		System.setProperty("netswipe.loadbalancer.url", "http://127.0.0.1:" + instance.port + "/loadbalancer");
		instance.logins.clear();
		instance.scans.clear();
		synchronized (instance) {
			instance.nextCards.clear();
		}
		return instance;
	}

	/**
	 * The card the next scan reads: number, expiry month and year. After pendingPolls > 0 the scan is answered
	 * OCR_ERROR with the expiry only, and the card comes with the poll after that many PENDING polls; a null number is
	 * NOT_READABLE then. (The scanner takes a polled expiry when it asked for one; a details screen that opened
	 * without the expiry asks the user for it.)
	 */
	public synchronized void nextScan(String number, String month, String year, int pendingPolls) {
		nextCards.add(new String[] { number, month, year, String.valueOf(pendingPolls), "0" });
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		byte[] body = readAll(exchange.getRequestBody());
		String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
		Map<String, String> form = type.startsWith("multipart/") ? multipart(body, type) : StandInHttp.form(new java.io.ByteArrayInputStream(body), StandardCharsets.UTF_8);
		System.out.println("Scan server stand-in: " + exchange.getRequestMethod() + " " + path);
		String answer;
		try {
			if (path.equals("/loadbalancer")) {
				answer = "redirect=ocr.scanner.test:" + port;
			} else if (!API_TOKEN.equals(form.get("merchantApiToken")) || !API_SECRET.equals(form.get("merchantApiSecret"))) {
				if (path.equals("/clientLogin"))
					logins.add(form.get("merchantApiToken") + " " + form.get("merchantApiSecret") + " refused");
				answer = new JSONObject().put("status", "ERROR").put("errorMsg", "Bad credentials").put("errorText", "Bad credentials").toString();
			} else if (path.equals("/clientLogin")) {
				logins.add(API_TOKEN + " " + API_SECRET + " accepted");
				answer = new JSONObject().put("status", "").toString();
			} else if (path.equals("/initiateOcrScan")) {
				scans.add(form);
				answer = scan().toString();
			} else if (path.equals("/pollOcrScan")) {
				answer = poll(form.get("requestReference")).toString();
			} else {
				exchange.sendResponseHeaders(404, -1);
				return;
			}
		} catch (Exception e) {
			throw new IOException(e);
		}
		StandInHttp.send(exchange, 200, "application/json", answer.getBytes(StandardCharsets.UTF_8));
	}

	private synchronized JSONObject scan() throws Exception {
		String reference = UUID.randomUUID().toString();
		JSONObject answer = new JSONObject().put("status", "").put("requestReference", reference);
		String[] card = nextCards.poll();
		if (card == null)
			return answer.put("ocrStatus", "");
		if (!card[3].equals("0")) { // the expiry is read now, the number comes by polling (with the expiry again)
			polled.put(reference, card);
			return card(answer.put("ocrStatus", "OCR_ERROR"), new String[] { null, card[1], card[2] });
		}
		return card(answer.put("ocrStatus", "OCR_SUCCESS"), card);
	}

	private synchronized JSONObject poll(String reference) throws Exception {
		String[] card = polled.get(reference);
		if (card == null)
			return new JSONObject().put("status", "TIMEOUT");
		int pending = Integer.parseInt(card[3]), done = Integer.parseInt(card[4]) + 1;
		card[4] = String.valueOf(done);
		JSONObject answer = new JSONObject().put("status", "").put("nrOfProgressEvents", done > pending ? 6 : done * 6 / (pending + 1));
		if (done <= pending)
			return answer.put("httpOcrRequestStatus", "PENDING");
		polled.remove(reference);
		if (card[0] == null)
			return answer.put("httpOcrRequestStatus", "NOT_READABLE");
		return card(answer.put("httpOcrRequestStatus", ""), card);
	}

	private static JSONObject card(JSONObject answer, String[] card) throws Exception {
		answer.put("cardNumber", card[0]);
		if (card[1] != null && card[2] != null)
			answer.put("cardExpiryMonth", card[1]).put("cardExpiryYear", card[2]);
		return answer;
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) > 0;)
			out.write(buffer, 0, n);
		return out.toByteArray();
	}

	/** The parts of a multipart/form-data body: text as it is, a file part by its size. */
	private static Map<String, String> multipart(byte[] body, String type) {
		Map<String, String> form = new HashMap<String, String>();
		String boundary = "--" + type.substring(type.indexOf("boundary=") + 9).split(";")[0].replace("\"", "");
		String text = new String(body, StandardCharsets.ISO_8859_1);
		for (String part : text.split(java.util.regex.Pattern.quote(boundary))) {
			int split = part.indexOf("\r\n\r\n");
			int name = part.indexOf("name=\"");
			if (split < 0 || name < 0 || name > split)
				continue;
			String key = part.substring(name + 6, part.indexOf('"', name + 6));
			String value = part.substring(split + 4, part.length() - 2);
			boolean file = part.substring(0, split).contains("filename=");
			form.put(key, file ? String.valueOf(value.length()) : new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
		}
		return form;
	}
}
