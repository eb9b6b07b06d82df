// Stand-in for the VoIP provider's web service (srgc.php, srg.php, suc.php, spg.php), which sells and credits
// SIP accounts. It keeps accounts by user name and e-mail with their credit, in memory, and asks the payment
// gateway (its stand-in) what a transaction paid; each paid transaction serves once.
// Answers: <?xml ...?><row><result>TEXT</result></row>; an empty TEXT is a failure.
package com.jalverex.stubs;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class VoipProviderStandIn {

	public static class Account {
		public String username, password, mail;
		public double credit;
	}

	/** The accounts, in the order they were made. */
	public final List<Account> accounts = new ArrayList<Account>();
	/** Each request's form, as "path" + its fields (the last value of a repeated field, as PHP keeps it). */
	public final List<Map<String, String>> requests = new ArrayList<Map<String, String>>();

	private final Set<String> usedTransactions = new HashSet<String>();
	private final Function<String, Double> paidAmount;
	private final HttpServer server;

	/**
	 * @param paidAmount what a transaction id has paid, or null when it is not a paid transaction
	 */
	public VoipProviderStandIn(Function<String, Double> paidAmount) throws IOException {
		this.paidAmount = paidAmount;
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	private synchronized void handle(HttpExchange exchange) throws IOException {
		Map<String, String> form = StandInHttp.form(exchange.getRequestBody(), StandardCharsets.ISO_8859_1);
		String path = exchange.getRequestURI().getPath();
		form.put("path", path);
		requests.add(form);
		String result;
		switch (path) {
		case "/srgc.php":
			result = find(null, form.get("uml")) == null ? "Yes" : "No: this e-mail address already has an account";
			break;
		case "/srg.php":
			result = create(form);
			break;
		case "/suc.php":
			result = find(form.get("uid"), form.get("uml")) != null ? "Yes" : "No";
			break;
		case "/spg.php":
			result = credit(form);
			break;
		default:
			exchange.sendResponseHeaders(404, -1);
			exchange.close();
			return;
		}
		StandInHttp.send(exchange, 200, "text/xml", ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><row><result>" + result + "</result></row>")
				.getBytes(StandardCharsets.UTF_8));
	}

	private Account find(String username, String mail) {
		for (Account account : accounts) {
			if ((username == null || account.username.equals(username)) && account.mail.equalsIgnoreCase(mail)) {
				return account;
			}
		}
		return null;
	}

	/** The amount a transaction paid, once; null when it is not paid or was used already. */
	private Double spend(String transaction) {
		return usedTransactions.add(transaction) ? paidAmount.apply(transaction) : null;
	}

	private String create(Map<String, String> form) {
		Double paid = spend(form.get("upy0"));
		if (paid == null) {
			return "";
		}
		Account account = new Account();
		account.username = form.get("unm").toLowerCase().replaceAll("[^a-z]", "") + (1000 + accounts.size());
		account.password = Integer.toString(100000 + (int) (Math.random() * 900000));
		account.mail = form.get("uml");
		account.credit = paid;
		accounts.add(account);
		return "User name: " + account.username + ", password: " + account.password + ", credit: " + account.credit;
	}

	private String credit(Map<String, String> form) {
		Account account = find(form.get("uid"), form.get("uml"));
		Double paid = account == null ? null : spend(form.get("upy0"));
		if (paid == null) {
			return "";
		}
		account.credit += paid;
		return "Credit of " + account.username + ": " + account.credit;
	}
}
