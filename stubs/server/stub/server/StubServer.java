// Stand-in for the app's server, its callback server, the SMS gateway (an inbox a run reads) and
// the number-location service (reached through the JVM's HTTP proxy). Test and run use only.
package stub.server;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import cn.solreren.services.CryptoTools;

/**
 * One JDK HttpServer on a loopback port. It starts with no users, codes, orders or call records;
 * packages, content items, the update and the location table come from data.json (-Dstub.data,
 * else stubs/server/stub/server/data.json under the working directory). Every answer is computed
 * from that state and the request. Sent SMS codes are also printed, for a run alone.
 */
public class StubServer {
	private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
	private final HttpServer http;
	private final Random random = new Random();
	private JsonObject data;
	private String adSetting;
	private Map<String, User> users;
	private Map<String, List<String>> inbox;
	private Map<String, Object[]> codes; // purpose + mobile -> { code, time sent }
	private Map<String, Object[]> orders; // order number -> { phone, package, type }
	private int orderSeq;

	private static class User {
		String pwd, key, valid;
		double balance;
		List<Map<String, Object>> calls = new ArrayList<>();
	}

	private StubServer(HttpServer http) {
		this.http = http;
		reset();
		http.createContext("/", ex -> {
			try {
				handle(ex);
			} catch (Exception e) {
				e.printStackTrace();
				send(ex, 500, "error");
			}
		});
		http.start();
	}

	/** Port 0 takes any free port. */
	public static StubServer start(int port) throws IOException {
		return new StubServer(HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0));
	}

	public static void main(String[] args) throws IOException {
		StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("stub server at " + s.baseUrl());
	}

	public synchronized void reset() {
		try {
			data = GSON.fromJson(new String(Files.readAllBytes(Paths.get(System.getProperty("stub.data", "stubs/server/stub/server/data.json"))), StandardCharsets.UTF_8), JsonObject.class);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		adSetting = data.get("adSetting").getAsString();
		users = new HashMap<>();
		inbox = new HashMap<>();
		codes = new HashMap<>();
		orders = new HashMap<>();
	}

	public String baseUrl() {
		return "http://127.0.0.1:" + port();
	}

	public int port() {
		return http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
	}

	/** A user with the data file's new-user balance and valid period. */
	public synchronized void addUser(String number, String pwd) {
		JsonObject o = data.getAsJsonObject("newUser");
		User u = new User();
		u.pwd = pwd;
		u.key = Long.toHexString(random.nextLong());
		u.balance = o.get("balance").getAsDouble();
		u.valid = day(System.currentTimeMillis() + o.get("validDays").getAsLong() * 86400000L);
		users.put(number, u);
	}

	public synchronized String callKey(String number) {
		User u = users.get(number);
		return u == null ? null : u.key;
	}

	/** The newest code the SMS inbox holds for mobile, or null. */
	public synchronized String smsCode(String mobile) {
		List<String> l = inbox.get(mobile);
		return l == null ? null : l.get(l.size() - 1);
	}

	public synchronized boolean hasUser(String mobile) {
		return users.containsKey(mobile);
	}

	/** The ad setting getAdSetting answers ("1" ads on). */
	public synchronized void setAdSetting(String setting) {
		adSetting = setting;
	}

	private static String day(long ms) {
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date(ms));
	}

	private static boolean isMobile(String s) {
		return s.matches("1\\d{10}");
	}

	/** Sends a new code for purpose to mobile: "0", or "-4" when the last one is under 60 s old. */
	private String sendCode(String purpose, String mobile) {
		Object[] last = codes.get(purpose + mobile);
		if (last != null && System.currentTimeMillis() - (Long) last[1] < 60000) return "-4";
		String code = String.format("%06d", random.nextInt(1000000));
		codes.put(purpose + mobile, new Object[] { code, System.currentTimeMillis() });
		inbox.computeIfAbsent(mobile, k -> new ArrayList<>()).add(code);
		System.out.println("stub SMS to " + mobile + ": " + code);
		return "0";
	}

	/** Whether code is the newest sent to mobile for purpose; a right code is used up. */
	private boolean takeCode(String purpose, String mobile, String code) {
		Object[] c = codes.get(purpose + mobile);
		if (c == null || !c[0].equals(code)) return false;
		c[0] = null;
		return true;
	}

	private static String json(int status, String msg, Object datas) {
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("status", status);
		m.put("msg", msg);
		if (datas != null) m.put("datas", datas);
		return GSON.toJson(m);
	}

	private String money(User u, boolean valid) {
		return String.format("%.2f", u.balance) + (valid ? "," + u.valid : "");
	}

	private JsonObject find(String array, String field, String value) {
		for (JsonElement e : data.getAsJsonArray(array))
			if (e.getAsJsonObject().get(field).getAsString().equals(value)) return e.getAsJsonObject();
		return null;
	}

	private synchronized void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		Map<String, String> q = new HashMap<>();
		String raw = ex.getRequestURI().getRawQuery();
		if (raw != null)
			for (String p : raw.split("&")) {
				int i = p.indexOf('=');
				if (i > 0) q.put(p.substring(0, i), URLDecoder.decode(p.substring(i + 1), "UTF-8"));
			}
		String number = q.getOrDefault("number", q.getOrDefault("mobile", q.getOrDefault("user", "")));
		User u = users.get(number);
		String out;
		switch (path) {
		case "/api/login":
			String pwd = q.getOrDefault("pwd", "");
			out = number.isEmpty() || pwd.isEmpty() ? "-3" : u == null ? "-2" : !u.pwd.equals(pwd) ? "-1" : "0|" + u.key;
			break;
		case "/api/getCode":
			out = number.isEmpty() ? "-1" : !isMobile(number) ? "-2" : u != null ? "-3" : sendCode("register", number);
			break;
		case "/api/register":
			String agent = q.getOrDefault("agent", "");
			if (number.isEmpty() || q.getOrDefault("pwd", "").isEmpty() || q.getOrDefault("code", "").isEmpty()) out = "-3";
			else if (!agent.isEmpty() && find("packages", "agentId", agent) == null) out = "-1";
			else if (u != null) out = "-2";
			else if (!isMobile(number)) out = "-5";
			else if (!takeCode("register", number, q.get("code"))) out = "-4";
			else {
				addUser(number, q.get("pwd"));
				out = "0";
			}
			break;
		case "/api/changePwd":
			String old = q.getOrDefault("old", ""), pw = q.getOrDefault("new", "");
			out = number.isEmpty() || old.isEmpty() || pw.isEmpty() ? "-3" : u == null ? "-2" : !u.pwd.equals(old) ? "-1" : "0";
			if (out.equals("0")) u.pwd = pw;
			break;
		case "/api/findPwdCode":
			out = !isMobile(number) ? "-1" : u == null ? "-2" : sendCode("findPwd", number);
			break;
		case "/api/findPwd":
			if (number.isEmpty() || q.getOrDefault("code", "").isEmpty() || q.getOrDefault("pwd", "").isEmpty()) out = "-3";
			else if (u == null) out = "-2";
			else if (!takeCode("findPwd", number, q.get("code"))) out = "-1";
			else {
				u.pwd = q.get("pwd");
				out = "0";
			}
			break;
		case "/api/unregisterCode":
			String r = !isMobile(number) ? "-1" : u == null ? "-2" : sendCode("unregister", number);
			out = r.equals("0") ? json(1, "验证码已发送", null) : json(Integer.parseInt(r), r.equals("-1") ? "参数不对" : r.equals("-2") ? "用户不存在" : "操作太快", null);
			break;
		case "/api/unregister":
			if (number.isEmpty() || q.getOrDefault("code", "").isEmpty()) out = json(-3, "参数不对", null);
			else if (u == null) out = json(-2, "用户不存在", null);
			else if (!takeCode("unregister", number, q.get("code"))) out = json(-1, "验证码错误", null);
			else {
				users.remove(number);
				out = json(1, "账号已注销", null);
			}
			break;
		case "/api/money":
		case "/api/balance":
			out = u == null ? "-2" : money(u, path.equals("/api/money") || "y".equals(q.get("valid")));
			break;
		case "/api/callList":
			out = GSON.toJson(u == null ? new ArrayList<>() : u.calls);
			break;
		case "/api/adSetting":
			out = json(1, adSetting, null);
			break;
		case "/api/rechargeList":
			out = json(1, "成功", data.get("packages"));
			break;
		case "/api/genOrder":
			String phone = q.getOrDefault("phone", "");
			JsonObject pkg = find("packages", "id", q.getOrDefault("itemId", ""));
			if (!users.containsKey(phone)) out = json(-1, "用户不存在", null);
			else if (pkg == null) out = json(-2, "套餐不存在", null);
			else if (q.containsKey("price") && Math.round(pkg.get("realMoney").getAsDouble() * 100) != Long.parseLong(q.get("price"))) out = json(-3, "金额不符", null);
			else {
				String n = String.format("%tY%<tm%<td%<tH%<tM%<tS%03d", new Date(), ++orderSeq);
				orders.put(n, new Object[] { phone, pkg, q.get("type") });
				out = json(1, "成功", n);
			}
			break;
		case "/api/alipayOrderInfo":
		case "/api/shopAlipayOrderInfo":
			String no = q.getOrDefault("orderNo", q.getOrDefault("orderId", ""));
			boolean shop = path.equals("/api/shopAlipayOrderInfo");
			if (!orders.containsKey(no) && shop) {
				send(ex, 404, "订单不存在");
				return;
			}
			out = !orders.containsKey(no) ? json(-1, "订单不存在", null) : shop ? alipayOrder(no) : json(1, "成功", alipayOrder(no));
			break;
		case "/api/wxOrderInfo":
		case "/api/shopWxOrderInfo":
			String id = q.getOrDefault("orderNo", q.getOrDefault("orderId", ""));
			out = orders.containsKey(id) ? json(1, "成功", wxOrder(id)) : json(-1, "订单不存在", null);
			break;
		case "/api/news":
			out = json(1, "成功", find("contents", "id", data.get("news").getAsString()));
			break;
		case "/api/content":
			JsonObject c = find("contents", "id", q.getOrDefault("id", ""));
			out = c == null ? json(-1, "内容不存在", null) : json(1, "成功", c);
			break;
		case "/api/update":
			JsonObject up = data.getAsJsonObject("update");
			out = "<current_version>" + up.get("version").getAsString() + "</current_version><download_url>http://"
					+ ex.getRequestHeaders().getFirst("Host") + "/download/" + up.get("file").getAsString()
					+ "</download_url><version_description>" + up.get("description").getAsString() + "</version_description>";
			break;
		case "/callback/call":
			String called = q.getOrDefault("called", "");
			u = users.get(q.getOrDefault("caller", ""));
			out = u == null ? "用户不存在" : called.isEmpty() ? "被叫号码为空" : u.balance <= 0 ? "余额不足" : u.valid.compareTo(day(System.currentTimeMillis())) < 0 ? "账户已过期" : "\ufeff1";
			if (out.equals("\ufeff1")) {
				Map<String, Object> call = new LinkedHashMap<>();
				// "66" in front asks the callback server to hide the caller's number
				call.put("number", called.startsWith("66") ? called.substring(2) : called);
				call.put("callTime", System.currentTimeMillis());
				call.put("duration", 0);
				call.put("fee", 0.0);
				u.calls.add(0, call);
			}
			out = "<body>" + out + "</body>";
			break;
		case "/callback/balance":
			out = "<body>" + (u == null ? "<Ret>-1</Ret>" : "<Ret>0</Ret><Val>" + money(u, false) + "</Val><valid>" + u.valid + "</valid>") + "</body>";
			break;
		case "/cgi-bin/mobile/MobileQueryAttribution.cgi":
			String m = q.getOrDefault("chgmobile", "");
			out = "<root><retmsg>error</retmsg></root>";
			for (Map.Entry<String, JsonElement> e : data.getAsJsonObject("locations").entrySet())
				if (m.startsWith(e.getKey())) {
					String[] l = GSON.fromJson(e.getValue(), String[].class);
					out = "<root><retmsg>OK</retmsg><province>" + l[0] + "</province><city>" + l[1] + "</city><supplier>" + l[2] + "</supplier></root>";
				}
			send(ex, 200, out.getBytes(Charset.forName("gb2312")), "text/xml; charset=gb2312");
			return;
		default:
			if (path.equals("/download/" + data.getAsJsonObject("update").get("file").getAsString())) {
				send(ex, 200, ("stub package " + data.getAsJsonObject("update").get("version").getAsString()).getBytes(StandardCharsets.UTF_8), "application/vnd.android.package-archive");
				return;
			}
			send(ex, 404, "not found");
			return;
		}
		send(ex, 200, out);
	}

	/** The order string for Alipay: its sorted pairs. */
	private String alipayOrder(String no) {
		JsonObject pkg = (JsonObject) orders.get(no)[1];
		// These flat pairs carry no method, biz_content or sign, unlike a real Alipay app-payment
		// order string, which holds all three.
		Map<String, String> m = new TreeMap<>();
		m.put("app_id", data.getAsJsonObject("alipay").get("appId").getAsString());
		m.put("out_trade_no", no);
		m.put("subject", pkg.get("name").getAsString());
		m.put("total_amount", String.format("%.2f", pkg.get("realMoney").getAsDouble()));
		return CryptoTools.getOrderParamData(m);
	}

	/** WeChat's pay parameters, signed as CryptoTools.getWxPaySignData signs them. */
	private Map<String, String> wxOrder(String no) {
		JsonObject wx = data.getAsJsonObject("wx");
		Map<String, String> m = new TreeMap<>();
		m.put("appid", wx.get("appid").getAsString());
		m.put("partnerid", wx.get("partnerid").getAsString());
		// The prepay id here is made from the order number; a real one comes from WeChat Pay's
		// order API.
		m.put("prepayid", "wx" + no);
		m.put("noncestr", Long.toHexString(random.nextLong()));
		m.put("timestamp", "" + System.currentTimeMillis() / 1000);
		m.put("package", "Sign=WXPay");
		m.put("sign", CryptoTools.getWxPaySignData(m, wx.get("key").getAsString()));
		return m;
	}

	private static void send(HttpExchange ex, int code, String body) throws IOException {
		send(ex, code, body.getBytes(StandardCharsets.UTF_8), "text/plain; charset=utf-8");
	}

	private static void send(HttpExchange ex, int code, byte[] body, String type) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length);
		ex.getResponseBody().write(body);
		ex.close();
	}
}
