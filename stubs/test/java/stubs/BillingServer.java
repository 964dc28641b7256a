/*
 * Stand-in for the game's billing server, which can't be had here: an HTTP server on 127.0.0.1
 * answering POST /getOrderID, /verifyOrderID and /verifyOrderMultipleID as {"Err":0,"Res":{...}}.
 * Given a key, bodies both ways are AES/CBC/PKCS5Padding with a zero IV and that key.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONObject;

public class BillingServer {
	private final String key;
	private final HttpServer server;
	// order ID -> verified yet
	private final Map<String, Boolean> orders = new HashMap<>();
	// order ID -> the member who placed it
	private final Map<String, String> members = new HashMap<>();

	public BillingServer(String key) throws IOException {
		this.key = key;
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	// The address that UnityInit takes, ending in "/".
	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
	}

	public synchronized String memberOf(String orderID) {
		return members.get(orderID);
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		try {
			JSONObject req = new JSONObject(new String(crypt(Cipher.DECRYPT_MODE, exchange.getRequestBody().readAllBytes()), StandardCharsets.UTF_8));
			JSONObject res = answer(exchange.getRequestURI().getPath(), req);
			if (res == null) {
				reply(exchange, 404, "application/json", new byte[0]);
			} else if (key == null) {
				reply(exchange, 200, "application/json; charset=UTF-8", res.toString().getBytes(StandardCharsets.UTF_8));
			} else {
				reply(exchange, 200, "application/octet-stream", crypt(Cipher.ENCRYPT_MODE, res.toString().getBytes(StandardCharsets.UTF_8)));
			}
		} catch (Exception e) {
			reply(exchange, 400, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}

	private synchronized JSONObject answer(String path, JSONObject req) throws Exception {
		JSONObject res = new JSONObject();
		switch (path) {
		case "/getOrderID":
			if (req.optString("memberNo").isEmpty() || req.optString("itemKey").isEmpty()) {
				return new JSONObject().put("Err", 2);
			}
			String orderID = "ORDER-" + (orders.size() + 1);
			orders.put(orderID, false);
			members.put(orderID, req.getString("memberNo"));
			res.put("orderID", orderID);
			break;
		case "/verifyOrderID":
			String order = req.getString("orderID");
			if (!Boolean.FALSE.equals(orders.get(order)) || req.optString("purchaseToken").isEmpty()) {
				return new JSONObject().put("Err", 3);
			}
			orders.put(order, true);
			break;
		case "/verifyOrderMultipleID":
			JSONArray purchases = new JSONArray(req.getString("orderDataJsonStr"));
			List<String> flags = new ArrayList<>();
			for (int i = 0; i < purchases.length(); i++) {
				flags.add(orders.containsKey(purchases.getJSONObject(i).optString("developerPayload")) ? "1" : "0");
			}
			res.put("ProcessState", String.join(",", flags));
			break;
		default:
			return null;
		}
		return new JSONObject().put("Err", 0).put("Res", res);
	}

	private byte[] crypt(int mode, byte[] data) throws Exception {
		if (key == null) {
			return data;
		}
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		cipher.init(mode, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"), new IvParameterSpec(new byte[16]));
		return cipher.doFinal(data);
	}

	private static void reply(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", contentType);
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
