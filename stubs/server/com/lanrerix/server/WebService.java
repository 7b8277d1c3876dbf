// Replacement of the app's web service, for the start class and the tests:
// a small HTTP server on 127.0.0.1, JSON with org.json, state in memory seeded from seed.json beside this class.
// Routes on the path /api/<Controller>/<Action> whatever the host; business errors are HTTP 200 with code/tip.
package com.lanrerix.server;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class WebService {

	/** 参数名的别名（小写） */
	private static final Map<String, String> ALIASES = new HashMap<String, String>();
	static {
		ALIASES.put("enginnerid", "engineerid");
		ALIASES.put("id", "engineerid");
		ALIASES.put("userorengineerid", "engineerid");
	}
	/** 只从 POST 的表单体里取的参数：URL 里的密码和验证码不算 */
	private static final List<String> BODY_ONLY = Arrays.asList("password", "newpassword", "code");
	/** 询价单在详情里原样输出的字符串字段 */
	private static final String[] ASK_PRICE_KEYS = { "AskPriceID", "AddDate", "Phone", "ContactTelphone", "UserName", "GoodsName",
			"GoodsID", "GoodsType", "ImplementCity", "Industry", "HopeStartDate", "HopePrice", "BuyDevicePrice", "FinalCustomer",
			"ContactName", "ImplementPlace", "TravelExpenseDesc", "DetailsDesc", "Servicesname", "OtherExpenses" };
	private static final String[] DEVICE_KEYS = { "AskPriceID", "DeviceCount", "DeviceFactory", "DeviceID", "DeviceNumber",
			"Devicetype", "PackageType" };
	private static final Map<Integer, String> STATE_NAMES = new HashMap<Integer, String>();
	static {
		STATE_NAMES.put(17, "待报价");
		STATE_NAMES.put(18, "待出发");
		STATE_NAMES.put(19, "待实施");
		STATE_NAMES.put(20, "待完工");
		STATE_NAMES.put(21, "已完工");
		STATE_NAMES.put(22, "已取消");
	}

	private final HttpServer server;
	/** 表名 → 表（JSONArray of JSONObject），见 seed.json */
	private final JSONObject db;
	private final Random random = new Random();

	public static WebService start(int port) throws IOException {
		WebService service = new WebService(port);
		service.server.start();
		return service;
	}

	private WebService(int port) throws IOException {
		try {
			db = new JSONObject(new String(readAll(WebService.class.getResourceAsStream("seed.json")), StandardCharsets.UTF_8));
		} catch (JSONException e) {
			throw new IOException("seed.json: " + e.getMessage());
		}
		server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
		server.createContext("/", this::handle);
	}

	/** "127.0.0.1:<port>"，即系统属性 api.host 的值 */
	public String host() {
		return "127.0.0.1:" + server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	/** 内存中的表本身，例如 "engineers"、"askPrices"、"offers"、"remarks"、"orders"、"messages"、"verifyCodes" */
	public synchronized JSONArray table(String name) {
		return db.optJSONArray(name);
	}

	// ------------------------------------------------------------------ HTTP

	/** 业务之外的失败：非 200 的 HTTP 状态 */
	private static class HttpError extends Exception {
		final int status;

		HttpError(int status, String tip) {
			super(tip);
			this.status = status;
		}
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getRawPath();
			String lower = path.toLowerCase(Locale.ROOT);
			if (lower.startsWith("/api/engineerphoto/")) {
				byte[] image;
				synchronized (this) {
					image = photo(URLDecoder.decode(path.substring("/api/engineerphoto/".length()), "UTF-8"));
				}
				send(ex, 200, "image/png", image);
				return;
			}
			Map<String, String> p = new HashMap<String, String>();
			parse(ex.getRequestURI().getRawQuery(), p);
			p.keySet().removeAll(BODY_ONLY);
			parse(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8), p);
			JSONObject reply;
			synchronized (this) {
				reply = route(lower, p);
			}
			send(ex, 200, "application/json; charset=utf-8", reply.toString().getBytes(StandardCharsets.UTF_8));
		} catch (HttpError e) {
			sendError(ex, e.status, e.getMessage());
		} catch (Exception e) {
			e.printStackTrace();
			sendError(ex, 500, String.valueOf(e));
		} finally {
			ex.close();
		}
	}

	private JSONObject route(String path, Map<String, String> p) throws Exception {
		switch (path) {
		case "/api/engineer/login": return login(p);
		case "/api/engineer/engineerdetail": return engineerDetail(p);
		case "/api/engineer/quit": return quit(p);
		case "/api/engineer/getverifycode": return verifyCode(p);
		case "/api/engineer/resetpwd": return resetPwd(p);
		case "/api/askprice/askpricelist": return askPriceList(p);
		case "/api/askprice/getgoodsname": return new JSONObject().put("list", names(rows("goods"), null));
		case "/api/askprice/getdictionary": return new JSONObject().put("list", names(rows("dictionary"), p.get("index")));
		case "/api/askprice/askpricedetail": return askPriceDetail(p);
		case "/api/order/orderdetail": return orderDetail(p);
		case "/api/askprice/getdevicelist": return deviceList(p);
		case "/api/askprice/transandhotel":
			return new JSONObject().put("Translist", names(rows("trans"), null)).put("Hotellist", names(rows("hotels"), null));
		case "/api/askprice/engineerprice": return engineerPrice(p);
		case "/api/order/orderlist": return orderList(p);
		case "/api/order/engineerstart": return advance(p, 18, "leaveaddress", "LeaveAddress", "已出发");
		case "/api/order/startimplement": return advance(p, 19, "workaddress", "WorkAddress", "已开始实施");
		case "/api/order/engineerfinish": return advance(p, 20, null, null, "已完工");
		case "/api/order/cancelservice": return cancelService(p);
		case "/api/newscenter/index": return newsIndex(p);
		case "/api/newscenter/getnotice": return notice(p);
		case "/api/newscenter/newsisread": return newsIsRead(p);
		case "/api/newscenter/deletenews": return deleteNews(p);
		default: throw new HttpError(404, "接口不存在");
		}
	}

	/** query 或表单体：名字转小写并归并别名；空值、"null" 当作没有 */
	private static void parse(String s, Map<String, String> p) throws UnsupportedEncodingException {
		if (s == null) return;
		for (String pair : s.split("&")) {
			int i = pair.indexOf('=');
			if (i < 0) continue;
			String key = URLDecoder.decode(pair.substring(0, i), "UTF-8").toLowerCase(Locale.ROOT);
			String value = URLDecoder.decode(pair.substring(i + 1), "UTF-8");
			if (value.isEmpty() || value.equals("null")) continue;
			p.put(ALIASES.containsKey(key) ? ALIASES.get(key) : key, value);
		}
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length);
		ex.getResponseBody().write(body);
	}

	private static void sendError(HttpExchange ex, int status, String tip) throws IOException {
		String body = "{\"code\":0,\"tip\":" + JSONObject.quote(tip) + "}";
		send(ex, status, "application/json; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
	}

	private static byte[] readAll(InputStream in) throws IOException {
		if (in == null) throw new IOException("resource missing");
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			for (int n; (n = in.read(buffer)) > 0;) out.write(buffer, 0, n);
			return out.toByteArray();
		} finally {
			in.close();
		}
	}

	// ------------------------------------------------------------------ 工程师

	private JSONObject login(Map<String, String> p) throws JSONException {
		JSONObject e = find("engineers", "Phone", p.get("account"));
		if (e == null || !e.getString("Password").equals(p.get("password"))) return result(0, "账号或密码错误");
		e.put("Token", UUID.randomUUID().toString().replace("-", ""));
		return new JSONObject().put("ID", e.getString("ID")).put("FullName", e.getString("FullName"))
				.put("Token", e.getString("Token")).put("EngineerNo", e.getString("EngineerNo"));
	}

	private JSONObject engineerDetail(Map<String, String> p) throws Exception {
		JSONObject e = find("engineers", "ID", p.get("engineerid"));
		if (e == null) throw new HttpError(404, "工程师不存在");
		String id = e.getString("ID");
		int notRead = 0, orderCount = 0;
		for (JSONObject m : rows("messages"))
			if (id.equals(m.getString("UserOrEngineerID")) && !m.getBoolean("IsRead") && m.getInt("NewsTypeID") != -1) notRead++;
		for (JSONObject o : rows("orders"))
			if (id.equals(o.getString("EngineerID"))) orderCount++;
		return new JSONObject().put("Photo", e.getString("Photo")).put("NotReadCount", notRead)
				.put("FullName", e.getString("FullName")).put("LevelName", e.getString("LevelName"))
				.put("SimpleDesc", e.getString("SimpleDesc")).put("Mobbile", e.getString("Phone"))
				.put("GoodRecieved", e.getString("GoodRecieved")).put("Gcount", e.getString("Gcount"))
				.put("orderCount", String.valueOf(orderCount));
	}

	private byte[] photo(String name) throws Exception {
		JSONObject e = name.isEmpty() ? null : find("engineers", "Photo", name);
		InputStream in = e == null ? null : WebService.class.getResourceAsStream(name);
		if (in == null) throw new HttpError(404, "图片不存在");
		return readAll(in);
	}

	private JSONObject quit(Map<String, String> p) throws JSONException {
		JSONObject e = find("engineers", "ID", p.get("engineerid"));
		if (e == null) return result(0, "用户不存在");
		e.put("Token", "");
		return result(1, "已退出登录");
	}

	private JSONObject verifyCode(Map<String, String> p) throws JSONException {
		String phone = p.containsKey("phone") ? p.get("phone") : "";
		String code = String.valueOf(100000 + random.nextInt(900000));
		JSONArray codes = db.getJSONArray("verifyCodes");
		for (int i = codes.length() - 1; i >= 0; i--)
			if (phone.equals(codes.getJSONObject(i).getString("Phone"))) codes.remove(i);
		codes.put(new JSONObject().put("Phone", phone).put("Code", code).put("AddDate", now()));
		System.out.println("WebService: verify code for " + phone + " is " + code);
		return result(1, "验证码已发送");
	}

	private JSONObject resetPwd(Map<String, String> p) throws JSONException {
		JSONObject e = find("engineers", "Phone", p.get("phone"));
		if (e == null) return result(0, "该手机号未注册");
		JSONObject code = find("verifyCodes", "Phone", p.get("phone"));
		if (code == null || !code.getString("Code").equals(p.get("code"))) return result(0, "验证码错误");
		if (!p.containsKey("newpassword")) return result(0, "新密码不能为空");
		db.getJSONArray("verifyCodes").remove(rows("verifyCodes").indexOf(code));
		e.put("Password", p.get("newpassword"));
		return result(1, "密码重置成功");
	}

	// ------------------------------------------------------------------ 询价

	private JSONObject askPriceList(Map<String, String> p) throws JSONException {
		String eid = p.get("engineerid");
		int isOffer = integer(p.get("isoffer"), 0);
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (JSONObject a : newestFirst(rows("askPrices"))) {
			if (offerClass(a, eid) != isOffer || !matches(a, p)) continue;
			String aid = a.getString("AskPriceID");
			List<JSONObject> own = offers(aid, eid);
			list.add(new JSONObject().put("AskPriceID", aid).put("UserName", a.getString("UserName"))
					.put("GoodsName", a.getString("GoodsName")).put("GoodsID", a.getString("GoodsID"))
					.put("ImplementCity", a.getString("ImplementCity")).put("HopeStartDate", a.getString("HopeStartDate"))
					.put("TimeLimit", a.getInt("TimeLimit")).put("offerPrice", lowest(aid)).put("AddDate", a.getString("AddDate"))
					.put("LastPrice", own.isEmpty() ? "" : own.get(own.size() - 1).getString("offerPrice")));
		}
		return page(list, p, 10);
	}

	/** IsOffer 类别：0 未报价且开放，1 已报价且开放，2 已报价但已结束/被他人中标；-1 都不是 */
	private int offerClass(JSONObject a, String eid) throws JSONException {
		boolean offered = !offers(a.getString("AskPriceID"), eid).isEmpty();
		if ("open".equals(a.getString("Status"))) return offered ? 1 : 0;
		return offered && !a.getString("AwardedTo").equals(eid) ? 2 : -1;
	}

	/** 搜索条件：这些值在表单编码之前已经 URL 编码过一次 */
	private boolean matches(JSONObject a, Map<String, String> p) throws JSONException {
		String goods = decoded(p, "goodsname"), industry = decoded(p, "industryname");
		String maker = decoded(p, "devicefactoryname"), keyword = decoded(p, "searchkeyword");
		if (goods != null && !goods.equals(a.getString("GoodsName"))) return false;
		if (industry != null && !industry.equals(a.getString("Industry"))) return false;
		int bar = keyword == null ? -1 : keyword.lastIndexOf('|');
		String text = keyword == null ? "" : (bar < 0 ? keyword : keyword.substring(0, bar)).trim().toLowerCase(Locale.ROOT);
		String type = bar < 0 ? "" : keyword.substring(bar + 1).trim();
		List<JSONObject> devices = select("devices", "AskPriceID", a.getString("AskPriceID"));
		if (maker != null || !type.isEmpty()) { // 厂商与类型须是同一台设备
			boolean found = false;
			for (JSONObject d : devices)
				found |= (maker == null || maker.equals(d.getString("DeviceFactory"))) && (type.isEmpty() || type.equals(d.getString("Devicetype")));
			if (!found) return false;
		}
		if (text.isEmpty()) return true;
		StringBuilder all = new StringBuilder();
		for (String k : new String[] { "UserName", "GoodsName", "Industry", "ImplementCity", "ImplementPlace", "DetailsDesc", "Servicesname" })
			all.append(a.getString(k)).append('\n');
		for (JSONObject d : devices)
			all.append(d.getString("DeviceFactory")).append('\n').append(d.getString("Devicetype")).append('\n')
					.append(d.getString("DeviceNumber")).append('\n');
		return all.toString().toLowerCase(Locale.ROOT).contains(text);
	}

	private JSONObject askPriceDetail(Map<String, String> p) throws JSONException {
		JSONObject a = find("askPrices", "AskPriceID", p.get("askpriceid"));
		if (a == null) return result(0, "询价不存在");
		return detail(a, p.get("engineerid"), null);
	}

	private JSONObject orderDetail(Map<String, String> p) throws JSONException {
		JSONObject o = order(p);
		if (o == null) return result(0, "订单不存在");
		return detail(find("askPrices", "AskPriceID", o.getString("AskPriceID")), o.getString("EngineerID"), o);
	}

	/** 详情对象（AskPriceDetail、OrderDetail、EngineerPrice 共用） */
	private JSONObject detail(JSONObject a, String eid, JSONObject order) throws JSONException {
		String aid = a.getString("AskPriceID");
		JSONObject d = new JSONObject();
		for (String k : ASK_PRICE_KEYS) d.put(k, a.getString(k));
		JSONObject remark = remark(aid, eid, false);
		List<JSONObject> own = offers(aid, eid);
		JSONArray history = new JSONArray();
		for (int i = own.size() - 1; i >= 0; i--)
			history.put(new JSONObject().put("offerPrice", own.get(i).getString("offerPrice")).put("AddDate", own.get(i).getString("AddDate")));
		List<JSONObject> devices = select("devices", "AskPriceID", aid);
		JSONArray deviceArray = new JSONArray();
		for (int i = 0; i < devices.size() && (order != null || i < 3); i++) deviceArray.put(device(devices.get(i)));
		d.put("Goodsname", a.getString("GoodsName")).put("IndustryName", a.getString("Industry"))
				.put("City", order != null ? order.getString("City") : a.getString("ImplementCity"))
				.put("TimeLimit", a.getInt("TimeLimit")).put("offerPrice", lowest(aid))
				.put("TransportationType", remark == null ? "" : name("trans", remark.getString("transID")))
				.put("HotelType", remark == null ? "" : name("hotels", remark.getString("hotelID")))
				.put("Remark", remark == null ? "" : remark.getString("Remark"))
				.put("LastPrice", own.isEmpty() ? "" : own.get(own.size() - 1).getString("offerPrice"))
				.put("OfferList", history).put("Device", deviceArray);
		if (order == null) {
			d.put("OrderState", "").put("money", 0).put("CommentDetail", "").put("OrderStateID", 0).put("IsLeave", false)
					.put("IsAgreeRefund", false);
		} else {
			int state = order.getInt("OrderStateID");
			d.put("OrderID", order.getString("OrderID")).put("OrderNo", order.getString("OrderNo"))
					.put("AddDate", order.getString("AddDate")).put("OrderState", STATE_NAMES.get(state))
					.put("money", order.getInt("money")).put("CommentDetail", order.getString("CommentDetail"))
					.put("OrderStateID", state).put("IsLeave", order.getBoolean("IsLeave"))
					.put("IsAgreeRefund", order.getBoolean("IsAgreeRefund"));
		}
		return d;
	}

	private JSONObject deviceList(Map<String, String> p) throws JSONException {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (JSONObject d : select("devices", "AskPriceID", p.get("askpriceid"))) list.add(device(d));
		return page(list, p, 3);
	}

	/** 报价（price > 0）或只保存备注（price = -1） */
	private JSONObject engineerPrice(Map<String, String> p) throws JSONException {
		JSONObject e = find("engineers", "ID", p.get("engineerid"));
		JSONObject a = find("askPrices", "AskPriceID", p.get("askpriceid"));
		if (e == null) return result(0, "用户不存在");
		if (a == null) return result(0, "询价不存在");
		String aid = a.getString("AskPriceID"), eid = e.getString("ID");
		String trans = p.get("transid"), hotel = p.get("hotelid"), tip;
		if ("-1".equals(p.get("price"))) {
			remark(aid, eid, true).put("Remark", p.containsKey("remark") ? p.get("remark") : "");
			tip = "备注成功";
		} else {
			if (!"open".equals(a.getString("Status"))) return result(0, "该询价已结束，不能报价");
			BigDecimal price = positive(p.get("price"));
			if (price == null) return result(0, "请输入正确的报价");
			db.getJSONArray("offers").put(new JSONObject().put("AskPriceID", aid).put("EngineerID", eid)
					.put("offerPrice", price.toPlainString()).put("AddDate", now())
					.put("transID", trans == null ? "" : trans).put("hotelID", hotel == null ? "" : hotel));
			if (p.containsKey("remark")) remark(aid, eid, true).put("Remark", p.get("remark"));
			tip = "报价成功";
		}
		if (trans != null) remark(aid, eid, true).put("transID", trans);
		if (hotel != null) remark(aid, eid, true).put("hotelID", hotel);
		return detail(a, eid, null).put("code", 1).put("tip", tip);
	}

	// ------------------------------------------------------------------ 订单

	private JSONObject orderList(Map<String, String> p) throws JSONException {
		String eid = p.get("engineerid");
		int state = integer(p.get("orderstateid"), 0);
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (JSONObject o : newestFirst(rows("orders"))) {
			if (!o.getString("EngineerID").equals(eid) || state != 0 && o.getInt("OrderStateID") != state) continue;
			JSONObject a = find("askPrices", "AskPriceID", o.getString("AskPriceID"));
			list.add(new JSONObject().put("OrderID", o.getString("OrderID")).put("OrderNo", o.getString("OrderNo"))
					.put("UserName", a.getString("UserName")).put("GoodsName", a.getString("GoodsName"))
					.put("GoodsID", a.getString("GoodsID")).put("Servicesname", a.getString("Servicesname"))
					.put("AddDate", o.getString("AddDate")).put("money", o.getInt("money")).put("City", o.getString("City"))
					.put("Province", o.getString("Province")).put("OrderState", STATE_NAMES.get(o.getInt("OrderStateID")))
					.put("OrderStateID", o.getInt("OrderStateID")).put("IsLeave", o.getBoolean("IsLeave"))
					.put("IsAgreeRefund", o.getBoolean("IsAgreeRefund")));
		}
		return page(list, p, 10);
	}

	/** 出发 18→19、实施 19→20、完工 20→21；状态不对则拒绝 */
	private JSONObject advance(Map<String, String> p, int from, String param, String field, String tip) throws JSONException {
		JSONObject o = order(p);
		if (o == null) return result(0, "订单不存在");
		if (o.getInt("OrderStateID") != from) return result(0, "订单状态已变更");
		o.put("OrderStateID", from + 1);
		if (field != null) o.put(field, p.containsKey(param) ? p.get(param) : "");
		if (from == 18) o.put("IsLeave", true);
		return result(1, tip).put("OrderStateID", from + 1).put("OrderState", STATE_NAMES.get(from + 1));
	}

	/** 状态 22 且 IsLeave && !IsAgreeRefund：refundPrice 非空为申请补偿，否则为同意退单；两者都置 IsAgreeRefund */
	private JSONObject cancelService(Map<String, String> p) throws JSONException {
		JSONObject o = order(p);
		if (o == null) return result(0, "订单不存在");
		if (o.getInt("OrderStateID") != 22 || !o.getBoolean("IsLeave") || o.getBoolean("IsAgreeRefund"))
			return result(0, "该订单不能进行此操作");
		String tip = "已同意退单";
		if (p.containsKey("refundprice")) {
			BigDecimal refund = positive(p.get("refundprice"));
			if (refund == null) return result(0, "请输入正确的补偿金额");
			o.put("RefundPrice", refund.toPlainString()).put("Reason", p.containsKey("reason") ? p.get("reason") : "");
			tip = "补偿申请已提交";
		}
		o.put("IsAgreeRefund", true);
		return result(1, tip);
	}

	/** 属于该工程师的订单（参数 OrderID 与 enginnerID） */
	private JSONObject order(Map<String, String> p) throws JSONException {
		JSONObject o = find("orders", "OrderID", p.get("orderid"));
		return o != null && o.getString("EngineerID").equals(p.get("engineerid")) ? o : null;
	}

	// ------------------------------------------------------------------ 消息

	private JSONObject newsIndex(Map<String, String> p) throws JSONException {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (JSONObject m : newestFirst(select("messages", "UserOrEngineerID", p.get("engineerid"))))
			list.add(copy(m, "NewsID", "NewsTypeID", "NewsType", "Content", "AddDate", "IsRead", "ResourceID", "ChooseType",
					"UserOrEngineerID"));
		return page(list, p, 10);
	}

	private JSONObject notice(Map<String, String> p) throws JSONException {
		JSONObject m = find("messages", "NewsID", p.get("newsid"));
		if (m == null) return result(0, "消息不存在").put("List", new JSONArray());
		m.put("IsRead", true);
		String title = m.getString("NoticeName"), text = m.getString("Detail");
		JSONObject item = new JSONObject().put("NewsID", m.getString("NewsID"))
				.put("NoticeName", title.isEmpty() ? m.getString("NewsType") : title)
				.put("Detail", text.isEmpty() ? m.getString("Content") : text).put("AddDate", m.getString("AddDate"));
		return new JSONObject().put("code", 1).put("List", new JSONArray().put(item));
	}

	private JSONObject newsIsRead(Map<String, String> p) throws JSONException {
		JSONObject m = find("messages", "NewsID", p.get("newsid"));
		if (m == null) return result(0, "消息不存在");
		m.put("IsRead", true);
		return result(1, "");
	}

	private JSONObject deleteNews(Map<String, String> p) throws JSONException {
		JSONArray messages = db.getJSONArray("messages");
		for (int i = 0; i < messages.length(); i++)
			if (messages.getJSONObject(i).getString("NewsID").equals(p.get("newsid"))) {
				messages.remove(i);
				return result(1, "删除成功");
			}
		return result(0, "消息不存在");
	}

	// ------------------------------------------------------------------ 表与小工具

	private List<JSONObject> rows(String table) throws JSONException {
		JSONArray array = db.getJSONArray(table);
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (int i = 0; i < array.length(); i++) list.add(array.getJSONObject(i));
		return list;
	}

	private List<JSONObject> select(String table, String key, String value) throws JSONException {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (JSONObject row : rows(table))
			if (row.getString(key).equals(value)) list.add(row);
		return list;
	}

	private JSONObject find(String table, String key, String value) throws JSONException {
		List<JSONObject> list = select(table, key, value);
		return list.isEmpty() ? null : list.get(0);
	}

	/** 该工程师对该询价的备注行（Remark、transID、hotelID）；create 时没有就建一行 */
	private JSONObject remark(String aid, String eid, boolean create) throws JSONException {
		for (JSONObject row : select("remarks", "AskPriceID", aid))
			if (row.getString("EngineerID").equals(eid)) return row;
		if (!create) return null;
		JSONObject row = new JSONObject().put("AskPriceID", aid).put("EngineerID", eid).put("Remark", "").put("transID", "").put("hotelID", "");
		db.getJSONArray("remarks").put(row);
		return row;
	}

	/** 该工程师对该询价的报价，按时间先后 */
	private List<JSONObject> offers(String aid, String eid) throws JSONException {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (JSONObject o : select("offers", "AskPriceID", aid))
			if (o.getString("EngineerID").equals(eid)) list.add(o);
		return list;
	}

	/** 当前最低价：每个工程师最后一次报价中的最低者；没有报价则 "" */
	private String lowest(String aid) throws JSONException {
		Map<String, String> latest = new LinkedHashMap<String, String>();
		for (JSONObject o : select("offers", "AskPriceID", aid)) latest.put(o.getString("EngineerID"), o.getString("offerPrice"));
		BigDecimal min = null;
		for (String price : latest.values()) {
			BigDecimal v = new BigDecimal(price);
			if (min == null || v.compareTo(min) < 0) min = v;
		}
		return min == null ? "" : min.stripTrailingZeros().toPlainString();
	}

	private String name(String table, String id) throws JSONException {
		JSONObject row = id.isEmpty() ? null : find(table, "ID", id);
		return row == null ? "" : row.getString("name");
	}

	/** {ID, name} 列表；index 非空时只取该字典 */
	private static JSONArray names(List<JSONObject> rows, String index) throws JSONException {
		JSONArray array = new JSONArray();
		for (JSONObject row : rows)
			if (index == null || index.equalsIgnoreCase(row.getString("Index"))) array.put(copy(row, "ID", "name"));
		return array;
	}

	private static JSONObject device(JSONObject d) throws JSONException {
		return copy(d, DEVICE_KEYS);
	}

	private static JSONObject copy(JSONObject row, String... keys) throws JSONException {
		JSONObject o = new JSONObject();
		for (String k : keys) o.put(k, row.get(k));
		return o;
	}

	private static List<JSONObject> newestFirst(List<JSONObject> list) {
		list.sort((x, y) -> y.optString("AddDate").compareTo(x.optString("AddDate")));
		return list;
	}

	/** 第 pageindex 页（从 1 起），每页 rows 条 */
	private static JSONObject page(List<JSONObject> list, Map<String, String> p, int defaultRows) throws JSONException {
		int rows = Math.max(1, integer(p.get("rows"), defaultRows)), index = Math.max(1, integer(p.get("pageindex"), 1));
		JSONArray array = new JSONArray();
		for (int i = (index - 1) * rows; i < Math.min(list.size(), index * rows); i++) array.put(list.get(i));
		return new JSONObject().put("List", array);
	}

	private static JSONObject result(int code, String tip) throws JSONException {
		return new JSONObject().put("code", code).put("tip", tip);
	}

	private static int integer(String s, int fallback) {
		try {
			return s == null ? fallback : Integer.parseInt(s.trim());
		} catch (NumberFormatException e) {
			return fallback;
		}
	}

	private static BigDecimal positive(String s) {
		try {
			BigDecimal v = new BigDecimal(s.trim());
			return v.signum() > 0 ? v.stripTrailingZeros() : null;
		} catch (RuntimeException e) {
			return null;
		}
	}

	private static String decoded(Map<String, String> p, String key) {
		String v = p.get(key);
		if (v == null) return null;
		try {
			v = URLDecoder.decode(v, "UTF-8");
		} catch (IllegalArgumentException | UnsupportedEncodingException e) {
			// 没有再编码过的值原样使用
		}
		return v.trim().isEmpty() ? null : v;
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date());
	}
}
