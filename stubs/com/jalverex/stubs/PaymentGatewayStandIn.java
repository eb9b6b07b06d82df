// Stand-in for the payment gateway (a billing service) behind the checkout SDK com.elnerio.android.lib:
// /mobile/LibraryServlet, /mobile/LibrarySecuredServlet, /mobile/ImageServlet and /mobile/whatsacme.html on an
// in-process HttpServer at 127.0.0.1. It knows one merchant, issues each device a symmetric key and keeps per
// device what it was sent. It never answers a payment as paid unless a test's own call to approvePayments() says so.
// A device gets its key when a user is added (addUserAnd...); initialize hands a new one only to a device it knows.
package com.jalverex.stubs;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class PaymentGatewayStandIn {

	/** One command of the library servlets: answers the ResponseObject, or throws Refusal. */
	private interface Command {
		JSONObject run(Device device, Map<String, String> params) throws Exception;
	}

	/** An error answer: {"ResponseStatus":code,"ResponseObject":{"errorMessage":...,"ResponseErrorCode":code}}. */
	public static class Refusal extends Exception {
		final int code;

		public Refusal(int code, String message) {
			super(message);
			this.code = code;
		}
	}

	/** What the gateway keeps per device (udid). */
	public static class Device {
		public String symmetricKey;
		public String pinHash;
		public final List<JSONObject> fundSources = new ArrayList<JSONObject>();
		public final Map<String, JSONObject> transactions = new HashMap<String, JSONObject>();
		public final Map<String, JSONObject> subscriptions = new HashMap<String, JSONObject>();
	}

	public final String appKey;
	public String appName = "Jalverex";
	public String acceptedFundTypes = "VISA,MasterCard,PayPal";
	/** The merchant's systemVariables answered by init and initialize: its card scanner's token and secret. */
	public final Map<String, String> systemVariables = new HashMap<String, String>(Map.of(
			"netswipeApiToken", ScanServerStandIn.API_TOKEN, "netswipeApiSecret", ScanServerStandIn.API_SECRET));
	public final Map<String, Device> devices = new HashMap<String, Device>();
	/** Command names received, in order, as "secured:cmd" or "cmd". */
	public final List<String> received = new ArrayList<String>();
	private final Map<String, Command> commands = new HashMap<String, Command>();
	private final HttpServer server;
	/** Payments are declined unless a test calls approvePayments(). */
	private boolean approving;
	private int lastId = 1000;

	public PaymentGatewayStandIn(String appKey) throws IOException {
		this.appKey = appKey;
		commands.put("initialize", (device, params) -> {
			boolean existing = device.symmetricKey != null;
			JSONObject answer = initAnswer(device).put("isExistingDevice", existing);
			return existing ? answer.put("symmetricKey", newKey(device)) : answer;
		});
		commands.put("init", (device, params) -> initAnswer(device));
		commands.put("addUserAndPaymentOptionAndPay", (device, params) -> {
			String key = newKey(device);
			keepPaymentOption(device, params, false);
			return pay(device, params).put("symmetricKey", key);
		});
		commands.put("addPaymentOptionAndPay", (device, params) -> {
			keepPaymentOption(device, params, true);
			return pay(device, params);
		});
		commands.put("rememberMe", (device, params) -> {
			if (!Boolean.parseBoolean(params.get("rememberUserDetails"))) {
				device.fundSources.clear();
				device.pinHash = null;
			}
			return new JSONObject();
		});
		// PayPal and authorize-only. The preapproval key answered stands for the user's approval at PayPal.
		Command addPayPal = (device, params) -> {
			JSONObject payPal = new JSONObject().put("fundSourceType", "PayPal").put("fundSourceId", ++lastId)
					.put("preapprovalKey", "PA-" + UUID.randomUUID()).put("accountEmail", params.get("email"));
			device.fundSources.add(payPal);
			return new JSONObject(payPal.toString());
		};
		commands.put("addUserAndPayPal", (device, params) -> addPayPal.run(device, params).put("symmetricKey", newKey(device)));
		commands.put("addPayPal", addPayPal);
		commands.put("approvePayPal", (device, params) -> {
			fundSource(device, params).put("approved", true);
			return new JSONObject();
		});
		commands.put("addUserAndPaymentOption", (device, params) -> {
			String key = newKey(device);
			keepPaymentOption(device, params, false);
			return new JSONObject().put("symmetricKey", key);
		});
		commands.put("addPaymentOption", (device, params) -> {
			keepPaymentOption(device, params, true);
			return new JSONObject();
		});
		// Dwolla and Qiwi e-wallets: the payment is opened (Dwolla checkout id, Qiwi reference and wallet page),
		// the user pays on the wallet's own page, and the status tells whether it was paid.
		commands.put("addEWalletAndOpenPayment", (device, params) -> {
			String reference = String.valueOf(++lastId);
			JSONObject transaction = new JSONObject().put("amount", params.get("amount"))
					.put("currencyCode", params.get("currencyCode")).put("paymentStatus", "Pending");
			device.transactions.put(params.get("trxGUID"), transaction);
			JSONObject answer = new JSONObject().put("paymentStatus", "Pending");
			if (device.symmetricKey == null) {
				answer.put("symmetricKey", newKey(device));
			}
			if ("Qiwi".equals(params.get("paymentOption"))) {
				return answer.put("referenceId", reference).put("qiwiRedirectUrl", "https://wallet.qiwi.example/order/" + reference);
			}
			return answer.put("checkoutId", reference);
		});
		commands.put("getPaymentStatusForEWallet", (device, params) -> {
			JSONObject transaction = device.transactions.get(params.get("trxGUID"));
			if (transaction == null) {
				throw new Refusal(301, "Unknown transaction");
			}
			if (approving && !transaction.has("paymentToken")) {
				paid(transaction);
			}
			return new JSONObject(transaction.toString());
		});
		// Carrier billing status, subscriptions (pay, check, cancel)
		commands.put("getPaymentStatusForCarrierBilling", (device, params) -> {
			String key = device.symmetricKey == null ? newKey(device) : null;
			JSONObject carrierBilling = carrierBilling();
			Map<String, String> sms = new HashMap<String, String>(params); // the SMS paid the merchant's carrier amount
			sms.put("amount", String.valueOf(carrierBilling.get("carrierBillingAmount")));
			sms.put("currencyCode", carrierBilling.getString("carrierBillingCurrency"));
			return pay(device, sms).putOpt("symmetricKey", key);
		});
		commands.put("addUserAndCreditCardAndSubscription", (device, params) -> {
			String key = newKey(device);
			keepCard(device, params.get("cardNumber"), params);
			return subscribe(device, params).put("symmetricKey", key);
		});
		commands.put("addCreditCardAndSubscription", (device, params) -> {
			keepCard(device, decrypt(params.get("cardNumber"), device.symmetricKey), params);
			return subscribe(device, params);
		});
		commands.put("openSubscription", (device, params) -> subscribe(device, params));
		commands.put("checkSubscription", (device, params) -> subscription(device, params));
		commands.put("cancelSubscription", (device, params) -> subscription(device, params).put("subscriptionStatus", "CanceledByUser"));
		// Klarna invoice (the invoice is addressed to the buyer's personal number and billing address) and ELV
		String[] klarnaFields = { "klarnaPno", "gender", "firstName", "lastName", "billing.street", "billing.house",
				"billing.zip", "billing.city", "billing.country", "email" };
		commands.put("addUserAndKlarnaAndPay", (device, params) -> {
			String key = newKey(device);
			keep(device, "Klarna", params, klarnaFields);
			return pay(device, params).put("symmetricKey", key);
		});
		commands.put("addKlarnaAndPay", (device, params) -> {
			keep(device, "Klarna", params, klarnaFields);
			return pay(device, params);
		});
		// Saved fund sources and the security pattern (the PIN arrives hashed, and is kept as it came)
		commands.put("doPay", (device, params) -> {
			fundSource(device, params);
			if (device.pinHash != null && !device.pinHash.equals(params.get("pinCode"))) {
				throw new Refusal(310, "Wrong PIN code");
			}
			return pay(device, params);
		});
		commands.put("deleteFundSource", (device, params) -> {
			device.fundSources.remove(fundSource(device, params));
			return new JSONObject();
		});
		commands.put("addPinCodeToDevice", (device, params) -> {
			device.pinHash = params.get("pinCode");
			return new JSONObject();
		});
		commands.put("checkPinCode", (device, params) -> {
			if (device.pinHash == null || !device.pinHash.equals(params.get("pinCode"))) {
				throw new Refusal(310, "Wrong PIN code");
			}
			return new JSONObject();
		});
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/mobile/LibraryServlet", exchange -> library(exchange, false));
		server.createContext("/mobile/LibrarySecuredServlet", exchange -> library(exchange, true));
		server.createContext("/mobile/ImageServlet", exchange -> StandInHttp.send(exchange, 200, "image/png", logo()));
		server.createContext("/mobile/whatsacme.html", exchange -> StandInHttp.send(exchange, 200, "text/html",
				("<html><body><h1>What is " + appName + " checkout?</h1><p>A secure way to pay in apps.</p></body></html>")
						.getBytes(StandardCharsets.UTF_8)));
		server.start();
	}

	/** Lets later payments succeed; only a test's own call does this. */
	public void approvePayments() {
		approving = true;
	}

	/** What the payment with this token paid, as the merchant's server asks it; null when it is not a paid payment. */
	public Double paidAmount(String paymentToken) {
		for (Device device : devices.values()) {
			for (JSONObject transaction : device.transactions.values()) {
				if ("Succeed".equals(transaction.optString("paymentStatus")) && transaction.optString("paymentToken").equals(paymentToken)) {
					return Double.valueOf(transaction.optString("amount"));
				}
			}
		}
		return null;
	}



	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	private static String newKey(Device device) {
		byte[] key = new byte[16];
		new SecureRandom().nextBytes(key);
		return device.symmetricKey = Base64.getEncoder().encodeToString(key);
	}

	/** Keeps a card sent with a payment as a fund source of the device. */
	private void keepCard(Device device, String number, Map<String, String> params) throws Exception {
		String type = number.startsWith("4") ? "VISA" : number.matches("5[1-5].*") ? "MasterCard"
				: number.matches("3[47].*") ? "AmericanExpress" : "Other";
		device.fundSources.add(new JSONObject().put("fundSourceType", "CreditCard").put("fundSourceId", ++lastId)
				.put("lastFourDigits", number.substring(number.length() - 4)).put("subtype", type)
				.put("cardHolderName", params.get("cardHolderName"))
				.put("validDate", new SimpleDateFormat("MM-yy").parse(params.get("expirationDate")).getTime())
				.put("isSubscriptionSupported", true));
	}

	/** The device's fund source with the fundSourceId sent. */
	private static JSONObject fundSource(Device device, Map<String, String> params) throws Refusal {
		return device.fundSources.stream().filter(f -> String.valueOf(f.opt("fundSourceId")).equals(params.get("fundSourceId")))
				.findFirst().orElseThrow(() -> new Refusal(103, "Unknown fund source " + params.get("fundSourceId")));
	}

	/** Keeps a fund source of this type with the given fields as they were sent. */
	private JSONObject keep(Device device, String type, Map<String, String> params, String... fields) throws JSONException {
		JSONObject source = new JSONObject().put("fundSourceType", type).put("fundSourceId", ++lastId);
		for (String field : fields) source.put(field, params.get(field));
		device.fundSources.add(source);
		return source;
	}

	/** Keeps the payment option sent: an ELV bank account, or a card whose number is encrypted when secured. */
	private void keepPaymentOption(Device device, Map<String, String> params, boolean secured) throws Exception {
		if (params.containsKey("bankAccountNumber")) keepBankAccount(device, params);
		else keepCard(device, secured ? decrypt(params.get("cardNumber"), device.symmetricKey) : params.get("cardNumber"), params);
	}

	/** Keeps an ELV bank account (type BankAccount, subtype ELV) with only the account number's last four digits. */
	private void keepBankAccount(Device device, Map<String, String> params) throws JSONException {
		String number = params.get("bankAccountNumber");
		keep(device, params.get("paymentOption"), params, "bankAccountHolder", "bankNumber", "bankCountry")
				.put("subtype", params.get("bankType")).put("bankAccountNumber", number.substring(number.length() - 4));
	}


	/** Keeps the transaction under its trxGUID; declines it unless approving. */
	private JSONObject pay(Device device, Map<String, String> params) throws Exception {
		JSONObject transaction = new JSONObject().put("amount", params.get("amount"))
				.put("currencyCode", params.get("currencyCode"));
		device.transactions.put(params.get("trxGUID"), transaction);
		if (!approving) {
			transaction.put("paymentStatus", "Failed");
			throw new Refusal(300, "Payment declined");
		}
		return paid(transaction);
	}

	/** Marks the transaction paid, with its payment id and token. */
	private JSONObject paid(JSONObject transaction) throws JSONException {
		return transaction.put("paymentId", String.valueOf(++lastId)).put("paymentToken", UUID.randomUUID().toString())
				.put("paymentStatus", "Succeed");
	}

	/** Keeps a new subscription of the device: Pending, not Valid, unless approving. Answers a copy. */
	private JSONObject subscribe(Device device, Map<String, String> params) throws JSONException {
		String id = UUID.randomUUID().toString();
		JSONObject subscription = new JSONObject().put("subscriptionID", id).put("subscriptionDisplayID", ++lastId)
				.put("subscriptionStatus", approving ? "Valid" : "Pending").put("amount", params.get("amount"))
				.put("currencyCode", params.get("currencyCode"))
				.put("periodNumber", params.get("periodNumber")).put("periodUnit", params.get("periodUnit"))
				.put("recurring", params.get("recurring"));
		device.subscriptions.put(id, subscription);
		return new JSONObject(subscription.toString());
	}

	/** The device's subscription named by subscriptionID. */
	private static JSONObject subscription(Device device, Map<String, String> params) throws Refusal {
		JSONObject subscription = device.subscriptions.get(params.get("subscriptionID"));
		if (subscription == null) {
			throw new Refusal(301, "Unknown subscription " + params.get("subscriptionID"));
		}
		return subscription;
	}

	/** The merchant's carrier billing: what one SMS to its number pays. */
	private static JSONObject carrierBilling() throws JSONException {
		return new JSONObject().put("carrierBillingSmsNumber", "7788")
				.put("carrierBillingKeyWord", "PAY").put("carrierBillingAmount", 10)
				.put("carrierBillingCurrency", "TRY").put("carrierBillingType", "MO");
	}

	private JSONObject initAnswer(Device device) throws JSONException {
		JSONObject pos = new JSONObject().put("posId", 1).put("programId", 1).put("appName", appName)
				.put("posFundTarget", "merchant").put("acceptablePOSFundTypes", acceptedFundTypes)
				.put("carrierBilling", carrierBilling()).put("logoTimestamp", 1L).put("klarnaEid", "4711").put("klarnaCountry", "DE");
		return new JSONObject().put("isPinCodeRequired", device.pinHash != null).put("pointOfSales", pos)
				.put("account", new JSONObject().put("accountType", "Standard"))
				.put("fundSources", new JSONArray(device.fundSources)).put("systemVariables", new JSONObject(systemVariables));
	}

	private void library(HttpExchange exchange, boolean secured) throws IOException {
		JSONObject answer;
		try {
			Map<String, String> params = StandInHttp.form(exchange.getRequestBody(), StandardCharsets.UTF_8);
			String cmd = params.get("cmd");
			received.add(secured ? "secured:" + cmd : cmd);
			Device device = devices.computeIfAbsent(String.valueOf(params.get("udid")), udid -> new Device());
			String sentKey = exchange.getRequestHeaders().getFirst("ZooZAppKey");
			if (secured && (device.symmetricKey == null || !encrypt(appKey, device.symmetricKey).equals(sentKey))) {
				throw new Refusal(102, "Unknown device or wrong app key");
			} else if (!secured && !appKey.equals(sentKey)) {
				throw new Refusal(101, "Unknown app key " + sentKey);
			}
			Command command = commands.get(cmd);
			if (command == null) {
				throw new Refusal(100, "Unknown command " + cmd);
			}
			answer = new JSONObject().put("ResponseStatus", 0).put("ResponseObject", command.run(device, params));
		} catch (Refusal refusal) {
			answer = error(refusal.code, refusal.getMessage());
		} catch (Exception e) {
			answer = error(500, "Gateway error: " + e);
		}
		StandInHttp.send(exchange, 200, "application/json", answer.toString().getBytes(StandardCharsets.UTF_8));
	}

	private static JSONObject error(int code, String message) {
		try {
			return new JSONObject().put("ResponseStatus", code)
					.put("ResponseObject", new JSONObject().put("errorMessage", message).put("ResponseErrorCode", code));
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	/** AES/ECB of the UTF-8 text zero-padded to whole blocks (always at least one zero), Base64. */
	static String encrypt(String text, String base64Key) throws Exception {
		byte[] plain = text.getBytes(StandardCharsets.UTF_8);
		byte[] padded = Arrays.copyOf(plain, (plain.length / 16 + 1) * 16);
		Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(Base64.getDecoder().decode(base64Key), "AES"));
		return Base64.getEncoder().encodeToString(cipher.doFinal(padded));
	}

	/** The reverse of encrypt: the text without its zero padding. */
	static String decrypt(String base64, String base64Key) throws Exception {
		Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
		cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(Base64.getDecoder().decode(base64Key), "AES"));
		return new String(cipher.doFinal(Base64.getDecoder().decode(base64)), StandardCharsets.UTF_8).replaceAll("\\x00+$", "");
	}

	/** The merchant's logo: a 16x16 blue PNG. */
	static byte[] logo() throws IOException {
		ByteArrayOutputStream raw = new ByteArrayOutputStream();
		for (int y = 0; y < 16; y++) {
			raw.write(0);
			for (int x = 0; x < 16; x++) raw.write(new byte[] { 0x29, (byte) 0xA8, (byte) 0xDC });
		}
		Deflater deflater = new Deflater();
		deflater.setInput(raw.toByteArray());
		deflater.finish();
		byte[] buf = new byte[4096];
		byte[] idat = Arrays.copyOf(buf, deflater.deflate(buf));
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		png.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n' });
		chunk(png, "IHDR", new byte[] { 0, 0, 0, 16, 0, 0, 0, 16, 8, 2, 0, 0, 0 });
		chunk(png, "IDAT", idat);
		chunk(png, "IEND", new byte[0]);
		return png.toByteArray();
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
		byte[] typed = (type + new String(data, StandardCharsets.ISO_8859_1)).getBytes(StandardCharsets.ISO_8859_1);
		CRC32 crc = new CRC32();
		crc.update(typed);
		out.write(java.nio.ByteBuffer.allocate(4).putInt(data.length).array());
		out.write(typed);
		out.write(java.nio.ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
	}
}
