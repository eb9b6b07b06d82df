// Shared by the HTTP stand-ins in this folder: reads a form-encoded request body and writes the answer.
package com.jalverex.stubs;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;

final class StandInHttp {

	/** The fields of a form body; a key sent without a value maps to "", a repeated one to its last value (as PHP keeps it). */
	static Map<String, String> form(InputStream body, Charset charset) throws IOException {
		Map<String, String> fields = new HashMap<String, String>();
		for (String pair : new String(body.readAllBytes(), charset).split("&")) {
			if (pair.isEmpty()) continue;
			int eq = pair.indexOf('=');
			fields.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), charset),
					eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), charset));
		}
		return fields;
	}

	static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
