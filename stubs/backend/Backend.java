// Stand-in for the wallet's back end: a small HTTPS server on localhost that speaks the protocol UtilityClass sends.
package backend;

import android.util.Base64;

import com.lordavio.utility.AESEncrptDecrypt;
import com.lordavio.utility.GlobalState;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/**
 * Each endpoint answers from the request and the in-memory state, seeded from stubs/backend/data.json.
 * Started once per class loader, at the address GlobalState.HOST (system property wallet.host) names.
 */
public class Backend {

	/** An endpoint: the method name is the last segment of the request path. */
	public interface Endpoint {
		Object handle(Request r) throws Exception;
	}

	/** One call: the input the app sent, and its global param block when it sends one. */
	public static class Request {
		public String method;
		public JSONObject body, input, param;
	}

	/** Ends a wallet call with a status code other than "0" and its message. */
	public static class Failed extends RuntimeException {
		final String code;

		public Failed(String code, String description) {
			super(description);
			this.code = code;
		}
	}

	/** Ends a call with an HTTP error status. */
	public static class Refused extends RuntimeException {
		final int code;

		public Refused(int code, String why) {
			super(why);
			this.code = code;
		}
	}

	static Backend running;

	public final Map<String, Endpoint> endpoints = new HashMap<String, Endpoint>();
	/** The state: the seed data, and what the calls add to it. */
	public JSONObject state;
	/** What the back end sent to phones: one-time codes by SMS and push messages. */
	public final List<JSONObject> outbox = new ArrayList<JSONObject>();
	String secret;
	HttpsServer server;
	GlobalState gs;

	public static synchronized Backend start() throws Exception {
		if (running == null) {
			Backend b = new Backend();
			b.listen();
			b.gs = GlobalState.GetGlobalState();
			b.reset();
			running = b;
		}
		return running;
	}

	Backend() {
		Start.register(this);
		Account.register(this);
		Signup.register(this);
		Passwords.register(this);
		Profile.register(this);
		Payments.register(this);
		Support.register(this);
		Merchants.register(this);
		LoyaltyCards.register(this);
		Addresses.register(this);
		Orders.register(this);
		Services.register(this);
		Bills.register(this);
		EFinance.register(this);
		Zakat.register(this);
		Wallets.register(this);
	}

	/** Back to the seed data, with a new secret key. */
	public synchronized void reset() throws Exception {
		state = new JSONObject(new String(Files.readAllBytes(new File(System.getProperty("backend.data", "stubs/backend/data.json")).toPath()), StandardCharsets.UTF_8));
		outbox.clear();
		Gateway.paid = false;
		com.op.android.activities.OPActivity.paid = false;
		com.op.android.activities.OPActivity.charged.clear();
		byte[] b = new byte[12];
		new SecureRandom().nextBytes(b);
		secret = Base64.encodeToString(b, Base64.NO_WRAP);
	}

	void listen() throws Exception {
		KeyStore ks = KeyStore.getInstance("PKCS12");
		char[] pass = "changeit".toCharArray();
		try (InputStream in = new FileInputStream(System.getProperty("backend.keystore", "stubs/server.p12"))) {
			ks.load(in, pass);
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, pass);
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(kmf.getKeyManagers(), null, null);
		// The phone trusts the back end's certificate for the images it loads too.
		TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		tmf.init(ks);
		SSLContext trust = SSLContext.getInstance("TLS");
		trust.init(null, tmf.getTrustManagers(), null);
		HttpsURLConnection.setDefaultSSLSocketFactory(trust.getSocketFactory());
		// It listens where GlobalState points (a restart takes the same port). Where another class loader's
		// back end has that port, it takes a free one and points this loader's settings at it.
		try {
			server = HttpsServer.create(new InetSocketAddress("localhost", URI.create(GlobalState.HOST).getPort()), 0);
		} catch (BindException e) {
			server = HttpsServer.create(new InetSocketAddress("localhost", 0), 0);
			GlobalState.HOST = "https://localhost:" + server.getAddress().getPort();
		}
		server.setHttpsConfigurator(new HttpsConfigurator(ssl));
		server.setExecutor(Executors.newFixedThreadPool(4));
		server.createContext("/", this::serve);
		server.createContext("/gateway/", ex -> Gateway.serve(this, ex));
		server.createContext("/cardsdk/", ex -> Wallets.page(ex, () -> Wallets.cards(this, ex)));
		server.createContext("/pay/AfterPayment", ex -> Wallets.page(ex, () -> Wallets.afterPayment(this, ex)));
		server.start();
	}

	/** Stops answering, as an unreachable back end. */
	public void stop() {
		server.stop(0);
		running = null;
	}

	/** The secret key as GetSecretKey hands it out: encrypted and padded, as getHmac reads it. */
	String wrappedSecret() throws Exception {
		byte[] data = AESEncrptDecrypt.encrypt(gs.ivBytes, gs.keyBytes, ("#####" + secret + "#####").getBytes("UTF-8"));
		return Base64.encodeToString(data, Base64.NO_WRAP);
	}

	/** Lowercase hex HmacSHA256 of data under key, with the bytes as the app's getHmac methods take them. */
	static String hmac(String key, String data) throws Exception {
		Mac mac = Mac.getInstance("HmacSHA256");
		mac.init(new SecretKeySpec(key.getBytes(), "HmacSHA256"));
		StringBuilder sb = new StringBuilder();
		for (byte x : mac.doFinal(data.getBytes())) {
			sb.append(String.format("%02x", x));
		}
		return sb.toString();
	}

	void serve(HttpExchange ex) {
		int code = 200;
		byte[] out;
		String type = "application/json";
		try {
			String path = ex.getRequestURI().getPath();
			if (path.startsWith("/images/")) {
				out = placeholderImage();
				type = "image/png";
			} else if (path.startsWith("/travelmate/") || path.startsWith("/disclaimer/")) {
				out = ("<html><body><h1>" + path + "</h1><p>" + ex.getRequestURI().getQuery() + "</p></body></html>").getBytes("UTF-8");
				type = "text/html";
			} else {
				out = String.valueOf(call(path.substring(path.lastIndexOf('/') + 1), ex)).getBytes("UTF-8");
			}
		} catch (Refused e) {
			code = e.code;
			out = e.getMessage().getBytes(StandardCharsets.UTF_8);
		} catch (Exception e) {
			e.printStackTrace();
			code = 500;
			out = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
		}
		try {
			ex.getResponseHeaders().set("Content-Type", type);
			ex.sendResponseHeaders(code, out.length);
			OutputStream os = ex.getResponseBody();
			os.write(out);
			os.close();
		} catch (Exception ignored) {
		}
	}

	Object call(String method, HttpExchange ex) throws Exception {
		Endpoint e = endpoints.get(method);
		if (e == null) {
			throw new Refused(404, "No such method: " + method);
		}
		String auth = ex.getRequestHeaders().getFirst("Authorization");
		if (auth != null && !auth.equals("Basic " + Base64.encodeToString((gs.USERNAME + ":" + gs.PASSWORD).getBytes(), Base64.NO_WRAP | Base64.URL_SAFE))) {
			throw new Refused(401, "Wrong app credentials");
		}
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		ex.getRequestBody().transferTo(buf);
		Request r = new Request();
		r.method = method;
		r.body = buf.size() == 0 ? new JSONObject() : new JSONObject(buf.toString("UTF-8"));
		r.param = r.body.optJSONObject("param");
		r.input = r.body.has("input") ? r.body.getJSONObject("input") : r.body;
		if (r.param != null && !(gs.USERNAME.equals(r.param.optString("appusername")) && gs.PASSWORD.equals(r.param.optString("apppassword")))) {
			throw new Refused(401, "Wrong app credentials");
		}
		JSONObject secure = r.body.optJSONObject("secure");
		synchronized (this) {
			// The ad counter (IsysAds) sends no secure block.
			if (!method.equals("GetSecretKey") && !method.equals("SubmitAdAction") && (secure == null || !hmac(secret, secure.getString("data")).equals(secure.optString("securehash")))) {
				throw new Refused(403, "Bad secure hash");
			}
			try {
				return e.handle(r);
			} catch (Failed f) {
				return reply(f.code, f.getMessage(), null);
			}
		}
	}

	static byte[] placeholderImage() throws Exception {
		java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(8, 8, java.awt.image.BufferedImage.TYPE_INT_RGB);
		for (int i = 0; i < 64; i++) {
			img.setRGB(i % 8, i / 8, 0x2E7D32);
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}

	/** A reply in the {"status":{...},"response":{...}} form of the key service. */
	static JSONObject status(String description, JSONObject response) throws Exception {
		return new JSONObject().put("status", new JSONObject().put("statusdescription", description)).put("response", response);
	}

	/** The wallet services' reply: {"status":{statuscode, statusdescription, Translations}, "response":...}. */
	public static JSONObject reply(String code, String description, Object response) throws Exception {
		JSONObject status = new JSONObject().put("statuscode", code).put("statusdescription", description).put("Translations", "[]");
		return new JSONObject().put("status", status).put("response", response == null ? new JSONObject() : response);
	}

	public static JSONObject ok(Object response) throws Exception {
		return reply("0", "SUCCESS", response);
	}

	/** A password as UtilityClass.encryptPWD sends it (AES-CBC, hex), in plain text. */
	public String plain(String encrypted) throws Exception {
		if (encrypted.isEmpty()) {
			return "";
		}
		byte[] data = new byte[encrypted.length() / 2];
		for (int i = 0; i < data.length; i++) {
			data[i] = (byte) Integer.parseInt(encrypted.substring(2 * i, 2 * i + 2), 16);
		}
		return new String(AESEncrptDecrypt.decrypt(gs.ivBytes, gs.keyBytes, data), "UTF-8");
	}

	/** An account number or balance as UtilityClass.decryptAccnt reads it. */
	public String sealed(String value) throws Exception {
		return Base64.encodeToString(AESEncrptDecrypt.encrypt(gs.ivBytes, gs.keyBytes, value.getBytes("UTF-8")), Base64.NO_WRAP);
	}

	/** The state's array name, added empty when it isn't there yet. */
	public JSONArray list(String name) throws Exception {
		JSONArray a = state.optJSONArray(name);
		if (a == null) {
			state.put(name, a = new JSONArray());
		}
		return a;
	}

	/** Every object in array name of the state whose field key equals value. */
	public List<JSONObject> find(String name, String key, String value) {
		List<JSONObject> found = new ArrayList<JSONObject>();
		JSONArray a = state.optJSONArray(name);
		for (int i = 0; a != null && i < a.length(); i++) {
			if (value.equalsIgnoreCase(a.optJSONObject(i).optString(key))) {
				found.add(a.optJSONObject(i));
			}
		}
		return found;
	}
}
