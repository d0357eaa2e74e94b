// Stand-in for the app's server: answers the app's .do endpoints and serves its files, as an HTTP proxy on 127.0.0.1.
// State lives in memory, seeded from stubs/server/data.json (-Dserver.dir=... to move it); files come from stubs/server/files.
package server;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public class AppServer implements HttpHandler {
	/** 全部状态：data.json 的内容，请求会改动它 */
	public final JSONObject db;
	private final File dir = new File(System.getProperty("server.dir", "stubs/server"));
	/** 上传的文件和 setVersion 生成的文件，按前缀之后的路径 */
	private final Map<String, byte[]> kept = new HashMap<String, byte[]>();
	private HttpServer http;
	private int next = 1000;

	private AppServer() throws IOException {
		db = JSON.parseObject(new String(Files.readAllBytes(new File(dir, "data.json").toPath()), StandardCharsets.UTF_8));
	}

	public static AppServer start(int port) throws IOException {
		AppServer s = new AppServer();
		s.http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		s.http.createContext("/", s);
		s.http.start();
		return s;
	}

	public int port() {
		return http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
	}

	/** android_version.xml 改报版本 v */
	public synchronized void setVersion(int v) throws IOException {
		String xml = new String(Files.readAllBytes(new File(dir, "files/android_version.xml").toPath()), StandardCharsets.UTF_8);
		kept.put("android_version.xml", xml.replaceAll("<version>\\d+</version>", "<version>" + v + "</version>")
				.getBytes(StandardCharsets.UTF_8));
	}

	public static void main(String[] args) throws IOException {
		System.out.println(start(args.length > 0 ? Integer.parseInt(args[0]) : 8088).port());
	}

	@Override
	public void handle(HttpExchange ex) throws IOException {
		try {
			// 代理请求的 URI 是绝对的：最后一段是接口名，第一段之后是文件路径
			String path = ex.getRequestURI().getPath();
			String name = path.substring(path.lastIndexOf('/') + 1);
			Map<String, String> p = new HashMap<String, String>();
			Map<String, byte[]> files = new LinkedHashMap<String, byte[]>();
			form(ex.getRequestURI().getRawQuery(), p);
			byte[] body = read(ex.getRequestBody());
			String type = ex.getRequestHeaders().getFirst("Content-Type");
			if (type != null && type.startsWith("multipart/")) {
				multipart(body, type.substring(type.indexOf("boundary=") + 9), p, files);
			} else {
				form(new String(body, StandardCharsets.UTF_8), p);
			}
			JSONObject r = null;
			byte[] out = null;
			synchronized (this) {
				if (name.endsWith(".do")) {
					r = call(name, p, files);
				} else {
					String rel = path.substring(path.indexOf('/', 1) + 1);
					out = kept.get(rel);
					File f = new File(dir, "files/" + rel);
					if (out == null && !rel.contains("..") && f.isFile()) {
						out = Files.readAllBytes(f.toPath());
					}
					type = URLConnection.guessContentTypeFromName(rel);
				}
			}
			if (r != null) {
				send(ex, 200, "application/json;charset=UTF-8", r.toJSONString().getBytes(StandardCharsets.UTF_8));
			} else if (out != null) {
				send(ex, 200, type == null ? "application/octet-stream" : type, out);
			} else {
				send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
			}
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}

	private JSONObject call(String name, Map<String, String> p, Map<String, byte[]> files) {
		JSONObject r = new JSONObject();
		JSONObject u;
		switch (name) {
		case "uLogin.do":
			u = user(arg(p, "usertel"));
			if (u == null || !u.getString("password").equalsIgnoreCase(arg(p, "password"))) {
				return code(2);
			}
			r.put("code", 1);
			r.put("user", without(u, "password"));
			return r;
		case "checkPhone.do":
			return code(user(arg(p, "usertel")) == null ? 1 : 2);
		case "registUser.do":
		case "registDoctor.do":
			if (user(arg(p, "usertel")) != null) {
				return code(2);
			}
			u = new JSONObject();
			u.put("id", next++);
			u.put("phone", arg(p, "usertel"));
			u.put("password", arg(p, "password"));
			u.put("tjrName", arg(p, "tjrName"));
			u.put("tjrPhone", arg(p, "tjrPhone"));
			u.put("uType", name.equals("registDoctor.do") ? "D" : "U");
			if (name.equals("registDoctor.do")) {
				u.put("name", arg(p, "realname"));
				u.put("techang", p.getOrDefault("techang", ""));
				u.put("atHospital", arg(p, "atHospital"));
				u.put("zhuankePid", arg(p, "zhuankePid"));
				u.put("zhuanke", arg(p, "zhuanke"));
				u.put("zhicheng", arg(p, "zhicheng"));
			}
			list("users").add(u);
			return code(1);
		case "updatePwd.do":
			return set(arg(p, "usertel"), "password", arg(p, "password"));
		case "updateNicheng.do":
			return set(arg(p, "usertel"), "name", arg(p, "newNick"));
		case "updateNianling.do":
			return set(arg(p, "usertel"), "age", arg(p, "age"));
		case "updateXingbie.do":
			return set(arg(p, "usertel"), "sex", arg(p, "sex"));
		case "yishengSQ-guahaoPrice.do":
			return set(arg(p, "phone"), "guahaoPrice", arg(p, "price"));
		case "yishengSQ-updateTc.do":
			return set(arg(p, "phone"), "techang", p.getOrDefault("techang", ""));
		case "h-getAllHospital.do":
			r.put("allHospital", list("hospitals").stream().map(h -> {
				JSONObject d = new JSONObject();
				d.put("id", h.get("id"));
				d.put("name", h.get("name"));
				return d;
			}).collect(Collectors.toList()));
			return r;
		case "h-getAllZhicheng.do":
			r.put("allZhicheng", list("zhicheng"));
			return r;
		case "h-getAllZhuanke.do":
			r.put("allZhuanke", list("zhuanke").stream().map(z -> without(z, "subs")).collect(Collectors.toList()));
			return r;
		case "yishengSQ-findZhunke.do":
			r.put("code", "1");
			r.put("list", new JSONArray());
			for (JSONObject z : list("zhuanke")) {
				if (z.getString("value").equals(arg(p, "zhuanke"))) {
					r.put("list", z.get("subs"));
				}
			}
			return r;
		case "yishengSQ-findChina.do":
			r.put("code", 1);
			r.put("list", find("areas", a -> eq(p, "pid", a.get("pid"))));
			return r;
		case "h-getHosList.do":
			return page(list("hospitals"), p);
		case "h-getHosByParam.do":
			return page(find("hospitals", h -> eq(p, "type", h.get("type")) && eq(p, "province", h.get("province"))
					&& eq(p, "city", h.get("city"))), p);
		case "h-getHosListByName.do":
			return page(find("hospitals", h -> has(h.getString("name"), arg(p, "name"))), p);
		case "h-getHosById.do":
			r.put("model", byId("hospitals", arg(p, "appID")));
			return r;
		case "h-getDocList.do":
			return page(doctors(d -> has(d.getString("name") + d.getString("atHospitalStr") + d.getString("zhuankeStr")
					+ d.getString("zhichengStr") + d.getString("techang"), arg(p, "param"))), p);
		case "h-getDocByParamAndHosID.do":
			return page(doctors(d -> eq(p, "hsId", d.get("atHospital")) && eq(p, "yisheng", d.get("level"))
					&& eq(p, "zkType", d.get("zhuankePid")) && eq(p, "zhuanke", d.get("zhuanke"))), p);
		case "drug-getYaoDianByYpName.do":
			return page(find("yaodian", y -> arg(p, "drugName") == null
					|| y.getJSONArray("drugs").stream().anyMatch(d -> has((String) d, arg(p, "drugName")))), p);
		case "yishengSQ-getAllPinglun.do":
			return page(find("comments", c -> c.getString("dphone").equals(arg(p, "dphone"))).stream().map(c -> {
				JSONObject o = c.clone();
				o.put("pjTypeStr", "1".equals(c.getString("pjType")) ? "好评" : "差评");
				return o;
			}).collect(Collectors.toList()), p);
		case "yishengSQ-pingjia.do":
			return add("comments", p, "uphone", "uname", "dphone", "content", "pjType");
		case "order-getAllCount.do": {
			String dphone = arg(p, "dphone");
			r.put("haoyouCount", db.getJSONArray("friends").stream().filter(f -> ((JSONArray) f).contains(dphone)).count());
			r.put("fuwuCount", find("orders", o -> o.getString("dphone").equals(dphone)).size());
			r.put("tuijianCount", find("users", o -> dphone != null && dphone.equals(o.getString("tjrPhone"))).size());
			return r;
		}
		case "order-getOrder.do":
			return page(find("orders", o -> arg(p, "uphone") != null ? o.getString("uphone").equals(arg(p, "uphone"))
					: o.getString("dphone").equals(arg(p, "dphone"))).stream().map(o -> {
						JSONObject c = o.clone();
						c.put("uname", user(o.getString("uphone")).get("name"));
						c.put("dname", user(o.getString("dphone")).get("name"));
						return c;
					}).collect(Collectors.toList()), p);
		case "uba-kefuMap.do":
			r.put("rows", find("users", k -> "K".equals(k.getString("uType"))).stream().map(k -> without(k, "password"))
					.collect(Collectors.toList()));
			return r;
		case "addFriendSingle.do": {
			String usertel = arg(p, "usertel"), friendtel = arg(p, "friendtel");
			if (user(usertel) == null || user(friendtel) == null) {
				return code(2);
			}
			if (db.getJSONArray("friends").stream().noneMatch(f -> ((JSONArray) f).containsAll(List.of(usertel, friendtel)))) {
				db.getJSONArray("friends").add(new JSONArray(List.<Object>of(usertel, friendtel)));
			}
			return code(1);
		}
		case "m-getMainImg.do":
			r.put("rows", list("banners"));
			return r;
		case "m-getListForAPP.do":
			r = page(find("messages", m -> m.getString("type").equals(arg(p, "messageType"))).stream().map(this::message)
					.collect(Collectors.toList()), p);
			r.putIfAbsent("rows", new JSONArray());
			return r;
		case "m-getDetailForAPP.do":
			u = byId("messages", arg(p, "appID"));
			if (u == null) {
				return code("0");
			}
			r.put("code", "1");
			r.put("model", message(u));
			return r;
		case "m-dianzan.do":
			u = byId("messages", arg(p, "appID"));
			if (u == null) {
				return code(0);
			}
			u.put("dianzanNum", u.getIntValue("dianzanNum") + 1);
			return code(1);
		case "zx-newZiXunUUID.do":
			r.put("uuid", UUID.randomUUID().toString().replace("-", ""));
			return r;
		case "zx-addZixun.do":
			r = add("questions", p, "phone", "content", "uuid");
			list("questions").get(0).put("imgList", db.getJSONObject("uploads").get(arg(p, "uuid")));
			return r;
		case "zx-addYjfkui.do":
			return add("feedback", p, "phone", "content");
		case "bl-addBingLi.do":
			r = add("bingli", p, "phone", "type", "content", "uuid");
			list("bingli").get(0).put("imgList", db.getJSONObject("uploads").getOrDefault(arg(p, "uuid"), new JSONArray()));
			return r;
		case "bl-findByPhone.do":
			return page(find("bingli", b -> b.getString("phone").equals(arg(p, "phone")) && eq(p, "type", b.get("type"))), p);
		case "zx-uploadImgs.do":
		case "bl-uploadImgs.do":
		case "yishengSQ-uploadImgs.do": {
			// 每个文件一个路径（没有文件也记一个空的），按 uuid（没有就按 phone）记下
			if (files.isEmpty()) {
				files.put("file", new byte[0]);
			}
			String key = arg(p, "uuid") != null ? arg(p, "uuid") : String.valueOf(arg(p, "phone"));
			String path = null;
			for (Map.Entry<String, byte[]> e : files.entrySet()) {
				String f = p.getOrDefault(e.getKey(), "");
				String ext = f.matches(".*\\.[A-Za-z0-9]+") ? f.substring(f.lastIndexOf('.') + 1).toLowerCase() : "png";
				path = "photos/upload/" + next++ + "." + ext;
				kept.put(path, e.getValue());
				((JSONArray) db.getJSONObject("uploads").computeIfAbsent(key, k -> new JSONArray())).add(path);
			}
			r.put("code", "1");
			r.put("imgPath", path);
			return r;
		}
		default:
			return null;
		}
	}

	// ---- 数据 ----

	@SuppressWarnings({ "unchecked", "rawtypes" })
	private List<JSONObject> list(String name) {
		return (List) db.getJSONArray(name);
	}

	private List<JSONObject> find(String name, Predicate<JSONObject> test) {
		return list(name).stream().filter(test).collect(Collectors.toList());
	}

	private JSONObject byId(String name, String id) {
		for (JSONObject o : list(name)) {
			if (o.getString("id").equals(id)) {
				return o;
			}
		}
		return null;
	}

	private JSONObject user(String phone) {
		for (JSONObject u : list("users")) {
			if (u.getString("phone").equals(phone)) {
				return u;
			}
		}
		return null;
	}

	private JSONObject set(String phone, String key, String value) {
		JSONObject u = user(phone);
		if (u == null) {
			return code(2);
		}
		u.put(key, value);
		return code(1);
	}

	/** 新记录放在最前（列表按新到旧） */
	private JSONObject add(String name, Map<String, String> p, String... keys) {
		JSONObject o = new JSONObject();
		o.put("id", next++);
		for (String k : keys) {
			o.put(k, p.get(k));
		}
		o.put("createTimeStr", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
		list(name).add(0, o);
		return code("1");
	}

	/** 医生行：用户字段加上医院、职称、专科的文字和好评数 */
	private List<JSONObject> doctors(Predicate<JSONObject> test) {
		List<JSONObject> result = new ArrayList<JSONObject>();
		for (JSONObject u : find("users", u -> "D".equals(u.getString("uType")))) {
			JSONObject d = without(u, "password");
			JSONObject h = byId("hospitals", u.getString("atHospital"));
			if (h != null) {
				d.put("atHospitalStr", h.get("name"));
				for (String k : new String[] { "province", "city", "county", "street" }) {
					d.put(k, h.get(k));
				}
			}
			for (JSONObject z : list("zhicheng")) {
				if (z.getString("value").equals(u.getString("zhicheng"))) {
					d.put("zhichengStr", z.get("name"));
				}
			}
			for (JSONObject z : list("zhuanke")) {
				if (z.getString("value").equals(u.getString("zhuankePid"))) {
					d.put("zhuankeStr", z.get("name"));
					for (Object s : z.getJSONArray("subs")) {
						if (((JSONObject) s).getString("value").equals(u.getString("zhuanke"))) {
							d.put("zhuankeStr", ((JSONObject) s).get("name"));
						}
					}
				}
			}
			d.put("haoping", String.valueOf(find("comments", c -> c.getString("dphone").equals(u.getString("phone"))
					&& "1".equals(c.getString("pjType"))).size()));
			if (test.test(d)) {
				result.add(d);
			}
		}
		return result;
	}

	private JSONObject message(JSONObject m) {
		JSONObject o = m.clone();
		o.put("typeStr", db.getJSONObject("msgTypes").get(m.getString("type")));
		return o;
	}

	/** pageSize / pageNum（从 1 起）分页；这一页没有行时不给 "rows" */
	private static JSONObject page(List<JSONObject> all, Map<String, String> p) {
		int size = num(arg(p, "pageSize"), 10), from = (num(arg(p, "pageNum"), 1) - 1) * size;
		JSONObject r = new JSONObject();
		r.put("total", all.size());
		if (from >= 0 && from < all.size()) {
			r.put("rows", new ArrayList<JSONObject>(all.subList(from, Math.min(all.size(), from + size))));
		}
		return r;
	}

	private static JSONObject code(Object code) {
		JSONObject r = new JSONObject();
		r.put("code", code);
		return r;
	}

	private static JSONObject without(JSONObject o, String key) {
		JSONObject c = o.clone();
		c.remove(key);
		return c;
	}

	/** 参数值；空的和 "null" 算没有 */
	private static String arg(Map<String, String> p, String name) {
		String v = p.get(name);
		return v == null || v.isEmpty() || v.equals("null") ? null : v;
	}

	/** 没给这个参数就不筛选 */
	private static boolean eq(Map<String, String> p, String name, Object value) {
		return arg(p, name) == null || arg(p, name).equals(String.valueOf(value));
	}

	private static boolean has(String text, String part) {
		return part == null || text.contains(part);
	}

	private static int num(String s, int def) {
		return s == null ? def : Integer.parseInt(s.trim());
	}

	// ---- HTTP ----

	private static void form(String s, Map<String, String> p) {
		if (s == null || s.isEmpty()) {
			return;
		}
		for (String pair : s.split("&")) {
			int i = pair.indexOf('=');
			String k = i < 0 ? pair : pair.substring(0, i);
			// 同名参数取第一个，与 servlet 的 getParameter 相同
			p.putIfAbsent(URLDecoder.decode(k, StandardCharsets.UTF_8), i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
		}
	}

	/** multipart/form-data：普通字段进 p，文件按次序进 files（p 里记文件名） */
	private static void multipart(byte[] body, String boundary, Map<String, String> p, Map<String, byte[]> files) {
		String s = new String(body, StandardCharsets.ISO_8859_1);
		String sep = "--" + boundary.replace("\"", "");
		for (String part : s.split(Pattern.quote(sep))) {
			int h = part.indexOf("\r\n\r\n");
			if (h < 0) {
				continue;
			}
			String head = part.substring(0, h);
			String name = field(head, "name");
			String content = part.substring(h + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length());
			String file = field(head, "filename");
			if (name == null) {
				continue;
			}
			if (file != null) {
				// 同名的文件一个不丢：后面的名字加序号
				name = files.containsKey(name) ? name + files.size() : name;
				files.put(name, content.getBytes(StandardCharsets.ISO_8859_1));
				p.put(name, new String(file.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
			} else {
				p.put(name, new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
			}
		}
	}

	private static String field(String head, String key) {
		int i = head.indexOf("; " + key + "=\"");
		return i < 0 ? null : head.substring(i + key.length() + 4, head.indexOf('"', i + key.length() + 4));
	}

	private static byte[] read(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		in.transferTo(out);
		return out.toByteArray();
	}

	private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}
}
