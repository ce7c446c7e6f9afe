// Stands in for the likeStudy school server (Config.BASE_URL = http://HOST:PORT/app) for tests and local
// runs: every /service/<Name> endpoint the app calls, answered from an in-memory school seeded from
// /server/seed.json, plus the files and pages the app loads from BASE_URL (uploads, placeholder pictures,
// the update APK, shareSchool.html, schoolinfo.html). Not the real server; nothing is persisted.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

public class SchoolServer {

	/** Rows per page of the paged lists (notices, albums, diets, homework). */
	static final int PAGE = 10;
	static final long DAY = 24L * 3600 * 1000;
	static final ZoneId ZONE = ZoneId.systemDefault();

	/** A refused request: answered as {"code":0,"error":message}. */
	static class Fail extends RuntimeException {
		Fail(String message) {
			super(message);
		}
	}

	/** A JSON object whose writes and required reads throw unchecked exceptions (rows and answers). */
	static class J extends JSONObject {
		J() {
		}

		J(JSONObject o) {
			for (Iterator<String> it = o.keys(); it.hasNext(); ) {
				String k = it.next();
				Object v = o.opt(k);
				put(k, v instanceof JSONObject ? new J((JSONObject) v) : v);
			}
		}

		@Override
		public J put(String k, Object v) {
			try {
				super.put(k, v);
			} catch (JSONException e) {
				throw new IllegalArgumentException(e);
			}
			return this;
		}

		@Override
		public J put(String k, int v) {
			return put(k, (Object) v);
		}

		@Override
		public J put(String k, long v) {
			return put(k, (Object) v);
		}

		@Override
		public J put(String k, boolean v) {
			return put(k, (Object) v);
		}

		@Override
		public int getInt(String k) {
			try {
				return super.getInt(k);
			} catch (JSONException e) {
				throw new IllegalArgumentException(e);
			}
		}

		@Override
		public long getLong(String k) {
			try {
				return super.getLong(k);
			} catch (JSONException e) {
				throw new IllegalArgumentException(e);
			}
		}

		@Override
		public String getString(String k) {
			try {
				return super.getString(k);
			} catch (JSONException e) {
				throw new IllegalArgumentException(e);
			}
		}
	}

	private final HttpServer http;
	private final Path files;
	private final Map<String, List<J>> tables = new HashMap<>();
	private J version;
	private J schoolInfo;
	private int uploads;

	public static void main(String[] args) throws Exception {
		SchoolServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("likeStudy stand-in school server: " + s.url());
	}

	/** Starts a server on 127.0.0.1:port (0 = a free port) with a fresh copy of the seed data. */
	public static SchoolServer start(int port) {
		try {
			return new SchoolServer(port);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** The app's BASE_URL for this server. */
	public String url() {
		return "http://127.0.0.1:" + http.getAddress().getPort() + "/app";
	}

	public void stop() {
		http.stop(0);
		try (var walk = Files.walk(files)) {
			walk.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
		} catch (IOException ignored) {
		}
	}

	private SchoolServer(int port) throws Exception {
		files = Files.createTempDirectory("likestudy-server");
		J seed;
		try (InputStream in = SchoolServer.class.getResourceAsStream("/server/seed.json")) {
			seed = new J(new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)));
		}
		load(seed);
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext("/app", this::handle);
		http.start();
	}

	// ---------------------------------------------------------------- data

	private void load(J seed) throws IOException {
		version = (J) seed.opt("version");
		schoolInfo = (J) seed.opt("schoolInfo");
		for (Iterator<String> it = seed.keys(); it.hasNext(); ) {
			String name = it.next();
			JSONArray rows = seed.optJSONArray(name);
			if (rows == null)
				continue;
			List<J> list = table(name);
			for (int i = 0; i < rows.length(); i++) {
				J row = new J(rows.optJSONObject(i));
				// Seed times are given relative to today: "day" offset and "at" clock time.
				if (row.has("day"))
					row.put("time", dayStart(LocalDate.now(ZONE).plusDays(row.getInt("day")))
							+ LocalTime.parse(row.optString("at", "00:00")).toSecondOfDay() * 1000L);
				list.add(row);
			}
		}
		placeholders(seed);
		Files.write(files.resolve("update.apk"), "PK\3\4likeStudy update placeholder".getBytes(StandardCharsets.UTF_8));
	}

	/** Writes a small coloured PNG for every picture name the seed mentions. */
	private void placeholders(Object o) throws IOException {
		if (o instanceof JSONObject) {
			JSONObject j = (JSONObject) o;
			for (Iterator<String> it = j.keys(); it.hasNext(); )
				placeholders(j.opt(it.next()));
		} else if (o instanceof JSONArray) {
			JSONArray a = (JSONArray) o;
			for (int i = 0; i < a.length(); i++)
				placeholders(a.opt(i));
		} else if (o instanceof String && ((String) o).matches("[A-Za-z0-9_]+\\.png")) {
			Path p = files.resolve((String) o);
			if (!Files.exists(p))
				Files.write(p, png(((String) o).hashCode() & 0xffffff));
		}
	}

	private List<J> table(String name) {
		return tables.computeIfAbsent(name, k -> new ArrayList<>());
	}

	private List<J> where(String name, Predicate<J> test) {
		List<J> out = new ArrayList<>();
		for (J row : table(name))
			if (test.test(row))
				out.add(row);
		return out;
	}

	private J byId(String name, int id) {
		for (J row : table(name))
			if (row.optInt("id") == id)
				return row;
		return null;
	}

	private J insert(String name, J row) {
		int max = 0;
		for (J r : table(name))
			max = Math.max(max, r.optInt("id"));
		row.put("id", max + 1);
		table(name).add(row);
		return row;
	}

	static long dayStart(LocalDate d) {
		return d.atStartOfDay(ZONE).toInstant().toEpochMilli();
	}

	static LocalDate dateOf(long ms) {
		return Instant.ofEpochMilli(ms).atZone(ZONE).toLocalDate();
	}

	static LocalDate parseDate(String s) {
		try {
			return LocalDate.parse(s.trim());
		} catch (Exception e) {
			throw new Fail("日期格式错误");
		}
	}

	private String fileUrl(String name) {
		return name == null || name.isEmpty() ? "" : url() + "/files/" + name;
	}

	private String className(int classId) {
		J c = byId("classes", classId);
		return c == null ? "" : c.getString("name");
	}

	private String realName(int userId) {
		J u = byId("users", userId);
		return u == null ? "" : u.optString("realName");
	}

	private J user(Map<String, String> p) {
		J u = byId("users", num(p, "userId"));
		if (u == null)
			throw new Fail("用户不存在");
		return u;
	}

	private J student(Map<String, String> p) {
		J s = byId("students", num(p, "studentId"));
		if (s == null && p.get("studentNo") != null)
			for (J r : table("students"))
				if (r.getString("studentNo").equals(p.get("studentNo")))
					s = r;
		if (s == null)
			throw new Fail("学生不存在");
		return s;
	}

	static int num(Map<String, String> p, String key) {
		try {
			return Integer.parseInt(p.getOrDefault(key, "").trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	static String str(Map<String, String> p, String key) {
		String v = p.get(key);
		return v == null ? "" : v;
	}

	/** Students a parent may see: those whose link to the parent is approved ("02"). */
	private List<J> children(J u) {
		List<J> out = new ArrayList<>();
		for (J l : table("parents"))
			if (l.getInt("userId") == u.getInt("id") && l.getString("status").equals("02"))
				out.add(byId("students", l.getInt("studentId")));
		return out;
	}

	/** Classes a user belongs to: all of the school (2), assigned (3), the children's (4). Grade order. */
	private List<J> classesOf(J u) {
		List<Integer> ids = new ArrayList<>();
		int type = u.getInt("userType");
		if (type == 3) {
			JSONArray a = u.optJSONArray("classes");
			for (int i = 0; a != null && i < a.length(); i++)
				ids.add(a.optInt(i));
		} else if (type == 4) {
			for (J s : children(u))
				ids.add(s.getInt("classId"));
		}
		List<J> out = where("classes", c -> c.getInt("schoolId") == u.getInt("schoolId")
				&& (type == 2 || ids.contains(c.getInt("id"))));
		out.sort(Comparator.comparingInt((J c) -> c.getInt("gradeId")).thenComparingInt(c -> c.getInt("id")));
		return out;
	}

	private boolean inClass(J u, int classId) {
		for (J c : classesOf(u))
			if (c.getInt("id") == classId)
				return true;
		return false;
	}

	/** Newest first (by id), rows below the cursor id, at most PAGE of them. */
	static List<J> page(List<J> rows, int lastId) {
		rows.sort((a, b) -> b.getInt("id") - a.getInt("id"));
		List<J> out = new ArrayList<>();
		for (J r : rows)
			if ((lastId <= 0 || r.getInt("id") < lastId) && out.size() < PAGE)
				out.add(r);
		return out;
	}

	/** Newest day first, days before the cursor date; whole days until at least PAGE rows. */
	static List<J> pageByDay(List<J> rows, String lastDate) {
		rows.sort((a, b) -> Long.compare(b.getLong("time"), a.getLong("time")));
		LocalDate before = lastDate.isEmpty() ? null : parseDate(lastDate);
		List<J> out = new ArrayList<>();
		LocalDate lastDay = null;
		for (J r : rows) {
			LocalDate d = dateOf(r.getLong("time"));
			if (before != null && !d.isBefore(before))
				continue;
			if (out.size() >= PAGE && !d.equals(lastDay))
				break;
			out.add(r);
			lastDay = d;
		}
		return out;
	}

	static J ok() {
		return new J().put("code", 1);
	}

	static J list(JSONArray a) {
		return ok().put("list", a);
	}

	// ---------------------------------------------------------------- http

	private synchronized void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath().substring("/app".length());
			Map<String, String> p = new HashMap<>();
			List<String[]> uploaded = new ArrayList<>();
			form(ex.getRequestURI().getRawQuery(), p);
			byte[] body = ex.getRequestBody().readAllBytes();
			String type = ex.getRequestHeaders().getFirst("Content-Type");
			if (type != null && type.startsWith("multipart/form-data"))
				multipart(body, type.substring(type.indexOf("boundary=") + 9).replace("\"", ""), p, uploaded);
			else
				form(new String(body, StandardCharsets.UTF_8), p);

			if (path.startsWith("/service/")) {
				J answer;
				try {
					answer = service(path.substring(9), p, uploaded);
				} catch (Fail f) {
					answer = new J().put("code", 0).put("error", f.getMessage());
				}
				if (answer == null)
					send(ex, 404, "application/json; charset=utf-8",
							new J().put("code", 0).put("error", "未知接口").toString());
				else
					send(ex, 200, "application/json; charset=utf-8", answer.toString());
			} else if (path.startsWith("/files/") && !path.substring(7).contains("/")
					&& Files.isRegularFile(files.resolve(path.substring(7)))) {
				String name = path.substring(7);
				send(ex, 200, mime(name), Files.readAllBytes(files.resolve(name)));
			} else if (path.equals("/shareSchool.html")) {
				send(ex, 200, "text/html; charset=utf-8", sharePage(p));
			} else if (path.equalsIgnoreCase("/schoolinfo.html")) {
				send(ex, 200, "text/html; charset=utf-8", infoPage());
			} else {
				send(ex, 404, "text/plain; charset=utf-8", "not found");
			}
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, "text/plain; charset=utf-8", String.valueOf(e));
		} finally {
			ex.close();
		}
	}

	private static void send(HttpExchange ex, int status, String type, String body) throws IOException {
		send(ex, status, type, body.getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	static String mime(String name) {
		String n = name.toLowerCase();
		if (n.endsWith(".png")) return "image/png";
		if (n.endsWith(".jpg") || n.endsWith(".jpeg")) return "image/jpeg";
		if (n.endsWith(".mp3")) return "audio/mpeg";
		if (n.endsWith(".mp4")) return "video/mp4";
		if (n.endsWith(".apk")) return "application/vnd.android.package-archive";
		return "application/octet-stream";
	}

	static void form(String s, Map<String, String> p) {
		if (s == null || s.isEmpty())
			return;
		for (String pair : s.split("&")) {
			int eq = pair.indexOf('=');
			if (eq <= 0)
				continue;
			p.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
					URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
		}
	}

	/** Text parts go into p; parts with a filename are stored and listed as {storedName, originalName}. */
	private void multipart(byte[] body, String boundary, Map<String, String> p, List<String[]> uploaded) throws IOException {
		byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		int pos = indexOf(body, delim, 0);
		while (pos >= 0) {
			int start = pos + delim.length;
			if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-')
				break;
			start += 2; // CRLF after the boundary
			int next = indexOf(body, delim, start);
			if (next < 0)
				break;
			int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
			int dataStart = headEnd + 4, dataEnd = next - 2; // CRLF before the next boundary
			String name = attr(head, "name"), filename = attr(head, "filename");
			if (filename != null) {
				String ext = filename.contains(".") ? filename.substring(filename.lastIndexOf('.')).toLowerCase() : "";
				String stored = "up" + (++uploads) + ext.replaceAll("[^.a-z0-9]", "");
				Files.write(files.resolve(stored), java.util.Arrays.copyOfRange(body, dataStart, dataEnd));
				uploaded.add(new String[] { stored, filename });
			} else if (name != null) {
				p.put(name, new String(body, dataStart, dataEnd - dataStart, StandardCharsets.UTF_8));
			}
			pos = next;
		}
	}

	static String attr(String head, String key) {
		java.util.regex.Matcher m = java.util.regex.Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(head);
		return m.find() ? m.group(1) : null;
	}

	static int indexOf(byte[] a, byte[] b, int from) {
		outer:
		for (int i = Math.max(from, 0); i <= a.length - b.length; i++) {
			for (int j = 0; j < b.length; j++)
				if (a[i + j] != b[j])
					continue outer;
			return i;
		}
		return -1;
	}

	/** A 16x16 PNG of one colour. */
	static byte[] png(int rgb) {
		try {
			int w = 16, h = 16;
			ByteArrayOutputStream raw = new ByteArrayOutputStream();
			for (int y = 0; y < h; y++) {
				raw.write(0);
				for (int x = 0; x < w; x++) {
					raw.write(rgb >> 16 & 0xff);
					raw.write(rgb >> 8 & 0xff);
					raw.write(rgb & 0xff);
				}
			}
			Deflater d = new Deflater();
			d.setInput(raw.toByteArray());
			d.finish();
			byte[] buf = new byte[4096];
			int n = d.deflate(buf);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			out.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n' });
			chunk(out, "IHDR", new byte[] { 0, 0, 0, (byte) w, 0, 0, 0, (byte) h, 8, 2, 0, 0, 0 });
			chunk(out, "IDAT", java.util.Arrays.copyOf(buf, n));
			chunk(out, "IEND", new byte[0]);
			return out.toByteArray();
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
		byte[] t = type.getBytes(StandardCharsets.ISO_8859_1);
		out.write(int4(data.length));
		out.write(t);
		out.write(data);
		CRC32 crc = new CRC32();
		crc.update(t);
		crc.update(data);
		out.write(int4((int) crc.getValue()));
	}

	static byte[] int4(int v) {
		return new byte[] { (byte) (v >> 24), (byte) (v >> 16), (byte) (v >> 8), (byte) v };
	}

	static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	private String imgTags(JSONArray pictures) {
		StringBuilder b = new StringBuilder();
		for (int i = 0; pictures != null && i < pictures.length(); i++)
			b.append("<img src=\"").append(fileUrl(pictures.optString(i))).append("\"/>");
		return b.toString();
	}

	private String sharePage(Map<String, String> p) {
		J a = byId("activities", num(p, "shareId"));
		if (a == null || a.getInt("scope") != num(p, "shareType"))
			return "<html><head><meta charset=\"utf-8\"><title>乐学</title></head><body><p>内容不存在</p></body></html>";
		return "<html><head><meta charset=\"utf-8\"><title>" + esc(a.getString("title")) + "</title></head><body>"
				+ "<h3>" + esc(a.getString("title")) + "</h3><p>" + esc(a.optString("description")) + "</p>"
				+ "<p>" + esc(a.optString("content")) + "</p>" + imgTags(a.optJSONArray("pictures")) + "</body></html>";
	}

	private String infoPage() {
		return "<html><head><meta charset=\"utf-8\"><title>" + esc(schoolInfo.getString("title")) + "</title></head><body>"
				+ "<h3>" + esc(schoolInfo.getString("title")) + "</h3><p>" + esc(schoolInfo.getString("text")) + "</p>"
				+ imgTags(schoolInfo.optJSONArray("pictures")) + "</body></html>";
	}

	// ---------------------------------------------------------------- services

	private J service(String name, Map<String, String> p, List<String[]> up) {
		switch (name) {
		case "Login": return login(p);
		case "Version": return ok().put("version", versionJson());
		case "VerifyStudent": findStudent(p); return ok();
		case "UserRegist": return regist(p);
		case "QuerySchoolNameGrid": return schoolNames(p);
		case "QueryClassesSchoolIdGrid": return schoolClasses(p);
		case "QueryAuditUserGrid": return auditList(p);
		case "AuditUser": return audit(p);
		case "ModifyPassWord": return modifyPassword(p);
		case "ModifySignature": user(p).put("signature", str(p, "signature")); return ok();
		case "AddFeedBack":
			insert("feedback", new J().put("userId", user(p).getInt("id")).put("feedback", str(p, "feedback"))
					.put("mobile", str(p, "mobile")).put("time", System.currentTimeMillis()));
			return ok();
		case "SetNoticeFlag": user(p).put("flag_" + str(p, "type"), str(p, "flag")); return ok();
		case "QueryClassGrid": return classGrid(p);
		case "QuerySchoolGradeGrid": return gradeGrid(p);
		case "QueryStudentGrid": return studentGrid(p);
		case "QuerySchoolTeacherGrid": return teacherGrid(p);
		case "QueryStudentByParentGrid": return studentsByParent(p);
		case "QueryStudentDetailByIDGrid": return studentDetail(p);
		case "QueryNews": return queryNews(p);
		case "AddNewsInfo": return addNews(p, up);
		case "SNoticeRead": return noticeRead(p);
		case "SchoolNoticeCount": return noticeCount(p);
		case "QueryAnswer": return answers(p);
		case "AddAnswer": return addAnswer(p);
		case "SchoolActivities": return activities(p, 1);
		case "ClassActiveGrid": return activities(p, 2);
		case "StudentActivitiesGrid": return activities(p, 3);
		case "AddSchoolActivities": return addActivity(p, up, 1);
		case "AddClassActive": return addActivity(p, up, 2);
		case "AddStudentActivities": return addActivity(p, up, 3);
		case "SchoolActivitiesSupport": return support(p, 1);
		case "ClassActivitiesSupport": return support(p, 2);
		case "StudentActivitiesSupport": return support(p, 3);
		case "DailyFoodGrid": return foods(p);
		case "AddDailyFood": return addFood(p);
		case "DailyLessonGrid": return lessons(p);
		case "AddDailyLesson": return addLesson(p);
		case "DailyHomeWorkGrid": return homework(p);
		case "AddDailyHomeWork": return saveHomework(p, false);
		case "EditDailyHomeWork": return saveHomework(p, true);
		case "QueryCommentGrid": return comments(p);
		case "AddCommentInfo": return addComment(p);
		case "QueryTurnImageGrid": return banners(p);
		case "InAndOutLogGrid": return inOutGrid(p);
		case "InAndOutLogByStudent": return inOutByStudent(p);
		case "InAndOutCountByStudent": return inOutCount(p);
		case "QueryInOutSchoolInform": return inOutInform(p);
		case "AddRemind": return addRemind(p);
		case "QueryMorningCheckGrid": return morningChecks(p);
		case "QueryCameraGrid": return cameras(p);
		case "VerifyCamera": return verifyCamera(p);
		default: return null;
		}
	}

	private J versionJson() {
		return new J().put("version", String.valueOf(version.getInt("version")))
				.put("url", fileUrl("update.apk")).put("updates", version.optString("updates"))
				.put("IsUpdate", String.valueOf(version.optInt("IsUpdate")));
	}

	// -------- account

	private J login(Map<String, String> p) {
		J u = null;
		for (J r : table("users"))
			if (r.getString("userName").equals(str(p, "userName")))
				u = r;
		if (u == null || !u.getString("password").equals(str(p, "passWord")))
			throw new Fail("用户名或密码错误");
		final int id = u.getInt("id");
		if (u.getInt("userType") == 4 && children(u).isEmpty())
			throw new Fail(where("parents", l -> l.getInt("userId") == id && l.getString("status").equals("01")).isEmpty()
					? "账号未通过审核" : "账号正在审核中");
		J user = new J().put("userId", u.getInt("id")).put("userType", u.getInt("userType"))
				.put("userName", u.getString("userName")).put("realName", u.optString("realName"))
				.put("signature", u.optString("signature")).put("userPhoto", fileUrl(u.optString("photo")))
				.put("schoolId", u.getInt("schoolId")).put("Barcode", u.optString("barcode"));
		return ok().put("version", versionJson()).put("user", user);
	}

	private J findStudent(Map<String, String> p) {
		J c = byId("classes", num(p, "classesId"));
		if (c != null && c.getInt("schoolId") == num(p, "schoolId"))
			for (J s : table("students"))
				if (s.getInt("classId") == c.getInt("id") && s.getString("studentNo").equals(str(p, "studentNo").trim()))
					return s;
		throw new Fail("没有找到该学生，请检查学号");
	}

	private J regist(Map<String, String> p) {
		J s = findStudent(p);
		if (!s.getString("name").equals(str(p, "studentName").trim()))
			throw new Fail("学生姓名与学号不符");
		String mobile = str(p, "mobile").trim();
		if (mobile.isEmpty() || str(p, "passWord").isEmpty())
			throw new Fail("手机号和密码不能为空");
		for (J u : table("users"))
			if (u.getString("userName").equals(mobile) || u.optString("mobile").equals(mobile))
				throw new Fail("该手机号已注册");
		J u = insert("users", new J().put("userName", mobile).put("password", str(p, "passWord"))
				.put("userType", 4).put("realName", str(p, "realName")).put("schoolId", byId("classes", s.getInt("classId")).getInt("schoolId"))
				.put("mobile", mobile).put("email", str(p, "email")).put("deviceToken", str(p, "deviceToken"))
				.put("signature", "").put("photo", "").put("barcode", "1".equals(p.get("isCard")) ? s.optString("barcode") : ""));
		// A student's first parent is approved at once; later ones wait for an approved parent.
		boolean first = where("parents", l -> l.getInt("studentId") == s.getInt("id") && l.getString("status").equals("02")).isEmpty();
		table("parents").add(new J().put("userId", u.getInt("id")).put("studentId", s.getInt("id"))
				.put("relationShip", str(p, "relationShip")).put("isCard", "1".equals(p.get("isCard")) ? "1" : "0")
				.put("status", first ? "02" : "01").put("time", System.currentTimeMillis()));
		return ok();
	}

	private J schoolNames(Map<String, String> p) {
		JSONArray a = new JSONArray();
		for (J s : table("schools"))
			if (s.getString("name").contains(str(p, "sName").trim()))
				a.put(new J().put("sId", s.getInt("id")).put("sName", s.getString("name"))
						.put("linkName", s.optString("linkName")).put("domainId", s.optString("domainId")));
		return list(a);
	}

	private J classJson(J c) {
		return new J().put("classesId", c.getInt("id")).put("classesName", c.getString("name"))
				.put("gradeId", c.getInt("gradeId")).put("gradeName", byId("grades", c.getInt("gradeId")).getString("name"));
	}

	private J schoolClasses(Map<String, String> p) {
		List<J> cs = where("classes", c -> c.getInt("schoolId") == num(p, "schoolId"));
		cs.sort(Comparator.comparingInt((J c) -> c.getInt("gradeId")).thenComparingInt(c -> c.getInt("id")));
		JSONArray a = new JSONArray();
		for (J c : cs)
			a.put(classJson(c));
		return list(a);
	}

	private J auditList(Map<String, String> p) {
		J u = user(p);
		List<Integer> students = new ArrayList<>();
		if (u.getInt("userType") == 4)
			for (J s : children(u))
				students.add(s.getInt("id"));
		else
			for (J c : classesOf(u))
				for (J s : where("students", s -> s.getInt("classId") == c.getInt("id")))
					students.add(s.getInt("id"));
		List<J> links = where("parents", l -> students.contains(l.getInt("studentId")) && l.getInt("userId") != u.getInt("id"));
		links.sort((a, b) -> Long.compare(b.getLong("time"), a.getLong("time")));
		JSONArray a = new JSONArray();
		for (J l : links) {
			J r = byId("users", l.getInt("userId"));
			a.put(new J().put("userId", r.getInt("id")).put("userName", r.getString("userName"))
					.put("realName", r.optString("realName")).put("studentId", l.getInt("studentId"))
					.put("studentName", byId("students", l.getInt("studentId")).getString("name"))
					.put("relationShip", l.optString("relationShip")).put("isCard", l.optString("isCard", "0"))
					.put("status", l.getString("status")).put("cTime", l.getLong("time")));
		}
		return list(a);
	}

	private J audit(Map<String, String> p) {
		J u = user(p);
		String status = str(p, "status");
		if (!status.equals("02") && !status.equals("03"))
			throw new Fail("审核状态错误");
		List<Integer> mine = new ArrayList<>();
		for (J s : children(u))
			mine.add(s.getInt("id"));
		List<J> links = where("parents", l -> l.getInt("userId") == num(p, "rUserId")
				&& mine.contains(l.getInt("studentId")) && l.getString("status").equals("01"));
		if (u.getInt("userType") != 4 || links.isEmpty())
			throw new Fail("没有可审核的申请");
		for (J l : links)
			l.put("status", status).put("auditUserId", u.getInt("id")).put("auditTime", System.currentTimeMillis());
		return ok().put("error", status.equals("02") ? "审核通过" : "已拒绝");
	}

	private J modifyPassword(Map<String, String> p) {
		J u = user(p);
		if (!u.getString("password").equals(str(p, "oldPassWord")))
			throw new Fail("原密码错误");
		if (str(p, "newPassWord").isEmpty())
			throw new Fail("新密码不能为空");
		u.put("password", str(p, "newPassWord"));
		return ok();
	}

	// -------- school structure

	private J classGrid(Map<String, String> p) {
		JSONArray a = new JSONArray();
		for (J c : classesOf(user(p)))
			a.put(classJson(c));
		return ok().put("classes", a);
	}

	private J gradeGrid(Map<String, String> p) {
		J u = user(p);
		JSONArray a = new JSONArray();
		for (J g : where("grades", g -> g.getInt("schoolId") == u.getInt("schoolId")))
			a.put(new J().put("gradeId", g.getInt("id")).put("gradeName", g.getString("name")));
		return ok().put("classes", a);
	}

	private J studentJson(J s) {
		return new J().put("studentId", s.getInt("id")).put("studentNo", s.getString("studentNo"))
				.put("studentName", s.getString("name")).put("age", s.getInt("age")).put("birthday", s.optString("birthday"))
				.put("sex", s.optString("sex")).put("photo", fileUrl(s.optString("photo"))).put("father", s.optString("father"))
				.put("mother", s.optString("mother")).put("duty", s.optString("duty")).put("motto", s.optString("motto"))
				.put("address", s.optString("address")).put("mobile", s.optString("mobile")).put("barcode", s.optString("barcode"));
	}

	private J studentGrid(Map<String, String> p) {
		J u = user(p);
		Map<Integer, JSONArray> byClass = new LinkedHashMap<>();
		if (p.containsKey("classId")) {
			if (!inClass(u, num(p, "classId")))
				throw new Fail("没有该班级的权限");
			JSONArray l = new JSONArray();
			for (J s : where("students", s -> s.getInt("classId") == num(p, "classId")))
				l.put(studentJson(s));
			byClass.put(num(p, "classId"), l);
		} else {
			for (J s : children(u))
				byClass.computeIfAbsent(s.getInt("classId"), k -> new JSONArray()).put(studentJson(s));
		}
		JSONArray a = new JSONArray();
		for (Map.Entry<Integer, JSONArray> e : byClass.entrySet())
			a.put(new J().put("classesId", e.getKey()).put("classesName", className(e.getKey())).put("list", e.getValue()));
		return ok().put("classes", a);
	}

	private J teacherGrid(Map<String, String> p) {
		J u = user(p);
		JSONArray a = new JSONArray();
		for (J t : where("users", t -> t.getInt("schoolId") == u.getInt("schoolId") && t.getInt("userType") != 4))
			a.put(new J().put("userId", t.getInt("id")).put("realName", t.optString("realName"))
					.put("address", t.optString("address")).put("birthday", t.optString("birthday")).put("duty", t.optString("duty"))
					.put("mobile", t.optString("mobile")).put("motto", t.optString("motto")).put("photo", fileUrl(t.optString("photo"))));
		return ok().put("teachers", a);
	}

	private J studentsByParent(Map<String, String> p) {
		JSONArray a = new JSONArray();
		for (J s : children(user(p)))
			a.put(new J().put("studentName", s.getString("name")).put("className", className(s.getInt("classId")))
					.put("studentId", s.getInt("id")).put("photo", fileUrl(s.optString("photo"))).put("studentNo", s.getString("studentNo")));
		return ok().put("students", a);
	}

	private J studentDetail(Map<String, String> p) {
		J s = student(p);
		int sid = s.getInt("id");
		LocalDate day = p.containsKey("date") ? parseDate(p.get("date")) : null;
		JSONArray points = new JSONArray();
		for (J r : where("points", r -> r.getInt("studentId") == sid && (day == null || dateOf(r.getLong("time")).equals(day))))
			points.put(new J().put("point", r.opt("point")));
		JSONArray health = new JSONArray();
		List<J> hs = where("health", r -> r.getInt("studentId") == sid);
		hs.sort((a, b) -> Long.compare(b.getLong("time"), a.getLong("time")));
		if (!hs.isEmpty()) {
			J h = hs.get(0);
			health.put(new J().put("fDate", dateOf(h.getLong("time")).toString()).put("height", h.optString("height"))
					.put("weight", h.optString("weight")).put("headgirth", h.optString("headgirth")).put("bust", h.optString("bust"))
					.put("capacity", h.optString("capacity")).put("healthDscrb", h.optString("healthDscrb"))
					.put("sex", h.optString("sex")).put("evaluate", h.optString("evaluate")));
		}
		List<J> cs = page(where("comments", r -> r.getInt("studentId") == sid), 0);
		J coment = cs.isEmpty() ? new J().put("grade", "0").put("commnet", "无")
				: new J().put("grade", cs.get(0).getString("grade")).put("commnet", cs.get(0).getString("comment"));
		return ok().put("pointlist", points).put("healthlist", health).put("coment", coment);
	}

	// -------- notices

	private boolean canSee(J u, J n) {
		if (n.getInt("schoolId") != u.getInt("schoolId"))
			return false;
		int type = u.getInt("userType");
		switch (n.getInt("newsType")) {
		case 1: return true;
		case 14: return type == 2 || type == 3;
		case 15: return inClass(u, n.getInt("classId"));
		case 16: return type == 2 || n.getInt("creUserId") == u.getInt("id");
		default: return false;
		}
	}

	private boolean isRead(int newsId, int userId) {
		return !where("reads", r -> r.getInt("newsId") == newsId && r.getInt("userId") == userId).isEmpty();
	}

	private J newsJson(J n, J u) {
		int id = n.getInt("id");
		JSONArray pics = n.optJSONArray("pictures");
		String detail;
		if (n.getInt("newsType") == 16) {
			// Letters: comma-joined media URLs, each video followed by its cover picture.
			List<String> parts = new ArrayList<>();
			for (int i = 0; pics != null && i < pics.length(); i++)
				parts.add(fileUrl(pics.optString(i)));
			if (n.has("video")) {
				parts.add(fileUrl(n.getString("video")));
				parts.add(fileUrl(n.getString("cover")));
			}
			detail = String.join(",", parts);
		} else {
			detail = "<p>" + esc(n.optString("content")) + "</p>" + imgTags(pics);
		}
		return new J().put("newsId", id).put("title", n.getString("title")).put("description", n.optString("description"))
				.put("detail", detail).put("time", n.getLong("time")).put("supportCount", n.optInt("supportCount"))
				.put("readNum", where("reads", r -> r.getInt("newsId") == id).size())
				.put("contentType", n.optString("contentType", "0")).put("type", n.getInt("newsType"))
				.put("isRead", isRead(id, u.getInt("id")) ? 1 : 0)
				.put("audioPath", n.has("audio") ? fileUrl(n.getString("audio")) : "")
				.put("videoPath", n.has("video") ? fileUrl(n.getString("video")) : "")
				.put("userName", realName(n.getInt("creUserId")))
				// a letter's body; other news carry theirs in detail
				.put("content", n.getInt("newsType") == 16 ? n.optString("content") : "");
	}

	private J queryNews(Map<String, String> p) {
		J u = user(p);
		int type = num(p, "newsType");
		int classId = num(p, "classesId");
		List<J> rows = where("news", n -> n.getInt("newsType") == type && canSee(u, n)
				&& (type != 15 || classId == 0 || n.getInt("classId") == classId));
		JSONArray a = new JSONArray();
		for (J n : page(rows, num(p, "lastNewsId")))
			a.put(newsJson(n, u));
		return list(a);
	}

	private J addNews(Map<String, String> p, List<String[]> up) {
		J u = user(p);
		int type = num(p, "newsType"), ut = u.getInt("userType");
		J n = new J().put("newsType", type).put("schoolId", u.getInt("schoolId")).put("creUserId", u.getInt("id"));
		if ((type == 1 || type == 14) && ut != 2)
			throw new Fail("只有园长可以发布");
		if (type == 15) {
			if (ut != 3 || !inClass(u, num(p, "classesId")))
				throw new Fail("只有本班老师可以发布");
			n.put("classId", num(p, "classesId"));
		}
		if (type == 16 && ut == 2)
			throw new Fail("园长不能给自己写信");
		if (type != 1 && type != 14 && type != 15 && type != 16)
			throw new Fail("类型错误");
		if (str(p, "title").trim().isEmpty())
			throw new Fail("标题不能为空");
		JSONArray pics = new JSONArray();
		for (String[] f : up) {
			String ext = f[0].contains(".") ? f[0].substring(f[0].lastIndexOf('.') + 1) : "";
			if (ext.matches("mp3|amr|aac|m4a|wav")) {
				n.put("audio", f[0]);
			} else if (ext.matches("mp4|3gp")) {
				n.put("video", f[0]);
				String cover = f[0].substring(0, f[0].lastIndexOf('.')) + "_cover.png";
				try {
					Files.write(files.resolve(cover), png(0x404040));
				} catch (IOException e) {
					throw new RuntimeException(e);
				}
				n.put("cover", cover);
			} else {
				pics.put(f[0]);
			}
		}
		n.put("title", str(p, "title")).put("description", str(p, "description")).put("content", str(p, "content"))
				.put("contentType", p.getOrDefault("contentType", "0")).put("pictures", pics).put("supportCount", 0)
				.put("time", System.currentTimeMillis());
		insert("news", n);
		return ok();
	}

	private J visibleNews(J u, Map<String, String> p) {
		J n = byId("news", num(p, "newsId"));
		if (n == null || !canSee(u, n))
			throw new Fail("通知不存在");
		return n;
	}

	private J noticeRead(Map<String, String> p) {
		J u = user(p);
		J n = visibleNews(u, p);
		if (!isRead(n.getInt("id"), u.getInt("id")))
			table("reads").add(new J().put("newsId", n.getInt("id")).put("userId", u.getInt("id")).put("time", System.currentTimeMillis()));
		return ok();
	}

	private J noticeCount(Map<String, String> p) {
		J u = user(p);
		int type = p.containsKey("newsType") ? num(p, "newsType") : 15;
		int classId = num(p, "classesId");
		int count = where("news", n -> n.getInt("newsType") == type && canSee(u, n)
				&& (type != 15 || n.getInt("classId") == classId) && !isRead(n.getInt("id"), u.getInt("id"))).size();
		return ok().put("count", count);
	}

	private J answers(Map<String, String> p) {
		J n = visibleNews(user(p), p);
		List<J> rows = where("answers", r -> r.getInt("newsId") == n.getInt("id"));
		rows.sort(Comparator.comparingLong(r -> r.getLong("time")));
		JSONArray a = new JSONArray();
		for (J r : rows)
			a.put(new J().put("answerId", r.getInt("id")).put("newsId", r.getInt("newsId")).put("userId", r.getInt("userId"))
					.put("userName", realName(r.getInt("userId"))).put("content", r.getString("content")).put("time", r.getLong("time")));
		return list(a);
	}

	private J addAnswer(Map<String, String> p) {
		J u = user(p);
		J n = visibleNews(u, p);
		if (str(p, "content").trim().isEmpty())
			throw new Fail("回复内容不能为空");
		insert("answers", new J().put("newsId", n.getInt("id")).put("userId", u.getInt("id"))
				.put("content", str(p, "content")).put("time", System.currentTimeMillis()));
		return ok();
	}

	// -------- albums

	private boolean canSeeActivity(J u, J a) {
		if (a.getInt("schoolId") != u.getInt("schoolId"))
			return false;
		switch (a.getInt("scope")) {
		case 1: return true;
		case 2: return inClass(u, a.getInt("classId"));
		default: return canSeeStudent(u, byId("students", a.getInt("studentId")));
		}
	}

	private boolean canSeeStudent(J u, J s) {
		if (s == null)
			return false;
		if (u.getInt("userType") == 4)
			return children(u).contains(s);
		return inClass(u, s.getInt("classId"));
	}

	private J activities(Map<String, String> p, int scope) {
		J u = user(p);
		List<J> rows = where("activities", a -> a.getInt("scope") == scope && canSeeActivity(u, a)
				&& (scope != 2 || a.getInt("classId") == num(p, "classesId"))
				&& (scope != 3 || a.getInt("studentId") == num(p, "studentId")));
		JSONArray out = new JSONArray();
		for (J a : page(rows, num(p, "lastNewsId")))
			out.put(new J().put("newsId", a.getInt("id")).put("title", a.getString("title"))
					.put("detail", "<p>" + esc(a.optString("content")) + "</p>" + imgTags(a.optJSONArray("pictures")))
					.put("time", a.getLong("time")).put("supportCount", a.optInt("supportCount"))
					.put("creUserName", realName(a.getInt("creUserId"))).put("description", a.optString("description")));
		return list(out);
	}

	private J addActivity(Map<String, String> p, List<String[]> up, int scope) {
		J u = user(p);
		int ut = u.getInt("userType");
		J a = new J().put("scope", scope).put("schoolId", u.getInt("schoolId")).put("creUserId", u.getInt("id"));
		if (scope == 1 && ut != 2)
			throw new Fail("只有园长可以发布");
		if (scope == 2) {
			if (ut != 3 || !inClass(u, num(p, "classesId")))
				throw new Fail("只有本班老师可以发布");
			a.put("classId", num(p, "classesId"));
		}
		if (scope == 3) {
			if (ut == 2 || !canSeeStudent(u, byId("students", num(p, "studentId"))))
				throw new Fail("没有该学生的权限");
			a.put("studentId", num(p, "studentId"));
		}
		if (up.isEmpty())
			throw new Fail("请选择图片");
		JSONArray pics = new JSONArray();
		for (String[] f : up)
			pics.put(f[0]);
		a.put("title", str(p, "title")).put("description", str(p, "description")).put("content", str(p, "content"))
				.put("contentType", p.getOrDefault("contentType", "1")).put("pictures", pics).put("supportCount", 0)
				.put("time", System.currentTimeMillis());
		insert("activities", a);
		return ok();
	}

	private J support(Map<String, String> p, int scope) {
		J u = user(p);
		J a = byId("activities", num(p, "newsId"));
		if (a == null || a.getInt("scope") != scope || !canSeeActivity(u, a))
			throw new Fail("相册不存在");
		if (!where("supports", s -> s.getInt("activityId") == a.getInt("id") && s.getInt("userId") == u.getInt("id")).isEmpty())
			throw new Fail("已经赞过了");
		table("supports").add(new J().put("activityId", a.getInt("id")).put("userId", u.getInt("id")));
		a.put("supportCount", a.optInt("supportCount") + 1);
		return ok();
	}

	// -------- diet, lessons, homework, comments, banners

	private J foods(Map<String, String> p) {
		J u = user(p);
		JSONArray a = new JSONArray();
		for (J f : pageByDay(where("foods", f -> f.getInt("schoolId") == u.getInt("schoolId")), str(p, "lastDate")))
			a.put(new J().put("newsId", f.getInt("id")).put("title", f.optString("title")).put("content", f.optString("content"))
					.put("createTime", f.optLong("createTime", f.getLong("time"))).put("realTime", dayStart(dateOf(f.getLong("time"))))
					.put("imageUrl", fileUrl(f.optString("image"))).put("type", f.opt("type")));
		return list(a);
	}

	private J addFood(Map<String, String> p) {
		J u = user(p);
		if (u.getInt("userType") != 2)
			throw new Fail("只有园长可以发布食谱");
		if (str(p, "content").trim().isEmpty())
			throw new Fail("内容不能为空");
		insert("foods", new J().put("schoolId", u.getInt("schoolId")).put("creUserId", u.getInt("id")).put("title", "每日食谱")
				.put("content", str(p, "content")).put("time", dayStart(parseDate(str(p, "date"))))
				.put("createTime", System.currentTimeMillis()));
		return ok();
	}

	private J lessons(Map<String, String> p) {
		J u = user(p);
		int classId = num(p, "classesId");
		if (!inClass(u, classId))
			throw new Fail("没有该班级的权限");
		long from = dayStart(parseDate(str(p, "start"))), to = dayStart(parseDate(str(p, "end")).plusDays(1));
		List<J> rows = where("lessons", l -> l.getInt("classId") == classId && l.getLong("time") >= from && l.getLong("time") < to);
		rows.sort(Comparator.comparingLong((J l) -> l.getLong("time")).thenComparingInt(l -> l.getInt("id")));
		JSONArray a = new JSONArray();
		for (J l : rows)
			a.put(new J().put("newsId", l.getInt("id")).put("title", l.optString("title")).put("content", l.optString("content"))
					.put("detailUrl", l.optString("detailUrl")).put("imageUrl", fileUrl(l.optString("image"))).put("Date", l.getLong("time")));
		return list(a);
	}

	private J addLesson(Map<String, String> p) {
		J u = user(p);
		if (u.getInt("userType") != 3 || !inClass(u, num(p, "classesId")))
			throw new Fail("只有本班老师可以编辑课程");
		if (str(p, "content").trim().isEmpty())
			throw new Fail("内容不能为空");
		insert("lessons", new J().put("classId", num(p, "classesId")).put("creUserId", u.getInt("id")).put("title", "课程安排")
				.put("content", str(p, "content")).put("time", dayStart(parseDate(str(p, "date")))));
		return ok();
	}

	private J homework(Map<String, String> p) {
		J u = user(p);
		int classId = num(p, "classesId");
		if (!inClass(u, classId))
			throw new Fail("没有该班级的权限");
		JSONArray a = new JSONArray();
		for (J h : pageByDay(where("homework", h -> h.getInt("classId") == classId), str(p, "lastDate")))
			a.put(new J().put("newsId", h.getInt("id")).put("title", h.optString("title")).put("detail", h.optString("content"))
					.put("imageUrl", fileUrl(h.optString("image"))).put("relTime", h.getLong("time")).put("type", h.optInt("type", 1))
					.put("creUserId", String.valueOf(h.getInt("creUserId"))));
		return list(a);
	}

	private J saveHomework(Map<String, String> p, boolean edit) {
		J u = user(p);
		if (u.getInt("userType") != 3 || !inClass(u, num(p, "classesId")))
			throw new Fail("只有本班老师可以布置作业");
		J h;
		if (edit) {
			h = byId("homework", num(p, "newsId"));
			if (h == null)
				throw new Fail("作业不存在");
			if (h.getInt("creUserId") != u.getInt("id"))
				throw new Fail("只能修改自己布置的作业");
		} else {
			h = new J().put("creUserId", u.getInt("id")).put("type", 1);
		}
		if (str(p, "content").trim().isEmpty())
			throw new Fail("内容不能为空");
		h.put("classId", num(p, "classesId")).put("title", str(p, "title")).put("content", str(p, "content"));
		LocalDate day = parseDate(str(p, "realTime"));
		// The day is the one chosen; the clock time orders several homeworks of that day.
		h.put("time", dayStart(day) + (System.currentTimeMillis() - dayStart(LocalDate.now(ZONE))) % DAY);
		if (!edit)
			insert("homework", h);
		return ok();
	}

	private J comments(Map<String, String> p) {
		J u = user(p);
		J s = student(p);
		if (!canSeeStudent(u, s))
			throw new Fail("没有该学生的权限");
		JSONArray a = new JSONArray();
		for (J c : page(where("comments", c -> c.getInt("studentId") == s.getInt("id")), 0))
			a.put(new J().put("commnet", c.getString("comment")).put("grade", c.getString("grade")).put("time", c.getLong("time")));
		return ok().put("comment", a);
	}

	private J addComment(Map<String, String> p) {
		J u = user(p);
		J s = student(p);
		if (u.getInt("userType") != 3 || !inClass(u, s.getInt("classId")))
			throw new Fail("只有本班老师可以点评");
		if (str(p, "comment").trim().isEmpty())
			throw new Fail("点评内容不能为空");
		insert("comments", new J().put("studentId", s.getInt("id")).put("creUserId", u.getInt("id"))
				.put("comment", str(p, "comment")).put("grade", str(p, "grade")).put("time", System.currentTimeMillis()));
		return ok();
	}

	private J banners(Map<String, String> p) {
		J u = user(p);
		JSONArray a = new JSONArray();
		for (J b : where("banners", b -> b.getInt("schoolId") == u.getInt("schoolId") && b.getInt("turnType") == num(p, "turnType")))
			a.put(new J().put("image", fileUrl(b.getString("image"))).put("url", b.getString("url")));
		return list(a);
	}

	// -------- in/out of school, morning checks, cameras

	private List<J> events(int studentId, LocalDate day) {
		List<J> rows = where("inout", e -> e.getInt("studentId") == studentId && dateOf(e.getLong("time")).equals(day));
		rows.sort(Comparator.comparingLong(e -> e.getLong("time")));
		return rows;
	}

	private J inOutGrid(Map<String, String> p) {
		J u = user(p);
		int classId = num(p, "classId");
		if (u.getInt("userType") == 4 || !inClass(u, classId))
			throw new Fail("没有该班级的权限");
		LocalDate day = parseDate(str(p, "date"));
		JSONArray students = new JSONArray(), in = new JSONArray(), out = new JSONArray();
		for (J s : where("students", s -> s.getInt("classId") == classId)) {
			students.put(studentJson(s));
			for (J e : events(s.getInt("id"), day))
				(e.getString("marking").equals("入校") ? in : out).put(new J().put("studentId", s.getInt("id")).put("inOutTime", e.getLong("time")));
		}
		JSONArray cls = new JSONArray().put(new J().put("classesId", classId).put("classesName", className(classId)).put("list", students));
		return ok().put("class_student_list", cls).put("in_list", in).put("out_list", out);
	}

	private J inOutByStudent(Map<String, String> p) {
		J u = user(p);
		J s = student(p);
		if (!canSeeStudent(u, s))
			throw new Fail("没有该学生的权限");
		JSONArray a = new JSONArray();
		for (J e : events(s.getInt("id"), parseDate(str(p, "date"))))
			a.put(new J().put("studentId", s.getInt("id")).put("studentName", s.getString("name")).put("age", s.getInt("age"))
					.put("birthday", s.optString("birthday")).put("photo", fileUrl(s.optString("photo"))).put("MARKING", e.getString("marking"))
					.put("inOutTime", e.getLong("time")).put("picture", "/files/" + e.getString("picture")));
		return ok().put("in_out_list", a);
	}

	private J inOutCount(Map<String, String> p) {
		J u = user(p);
		J s = student(p);
		if (!canSeeStudent(u, s))
			throw new Fail("没有该学生的权限");
		LocalDate from = parseDate(str(p, "starDate")), to = parseDate(str(p, "endDate"));
		JSONArray a = new JSONArray();
		for (LocalDate d = to; !d.isBefore(from); d = d.minusDays(1)) {
			List<J> ev = events(s.getInt("id"), d);
			if (ev.isEmpty())
				continue;
			long in = ev.stream().filter(e -> e.getString("marking").equals("入校")).count();
			a.put(new J().put("studentId", s.getInt("id")).put("studentName", s.getString("name")).put("time", dayStart(d))
					.put("studentPhoto", fileUrl(s.optString("photo"))).put("InCount", in).put("OutCount", ev.size() - in));
		}
		return ok().put("in_out_list", a);
	}

	private J inOutInform(Map<String, String> p) {
		J u = user(p);
		int classId = num(p, "classId");
		if (u.getInt("userType") == 4 || !inClass(u, classId))
			throw new Fail("没有该班级的权限");
		JSONArray in = new JSONArray(), out = new JSONArray();
		for (J s : where("students", s -> s.getInt("classId") == classId))
			for (J e : events(s.getInt("id"), LocalDate.now(ZONE))) {
				J r = new J().put("studentId", s.getInt("id")).put("studentName", s.getString("name"))
						.put("studentNo", s.getString("studentNo")).put("classId", classId).put("time", e.getLong("time"));
				J rel = byId("users", e.optInt("relUserId"));
				if (rel != null) {
					r.put("relName", rel.optString("realName")).put("userPhoto", fileUrl(rel.optString("photo")));
					for (J l : where("parents", l -> l.getInt("userId") == rel.getInt("id") && l.getInt("studentId") == s.getInt("id")))
						r.put("relation", l.optString("relationShip"));
				}
				(e.getString("marking").equals("入校") ? in : out).put(r);
			}
		return ok().put("in_list", in).put("out_list", out);
	}

	private J addRemind(Map<String, String> p) {
		J u = user(p);
		J s = student(p);
		if (!canSeeStudent(u, s))
			throw new Fail("没有该学生的权限");
		String date = p.getOrDefault("remindDate", "").isEmpty() ? LocalDate.now(ZONE).toString() : parseDate(p.get("remindDate")).toString();
		insert("reminds", new J().put("studentId", s.getInt("id")).put("userId", u.getInt("id")).put("wzyk", str(p, "wzyk"))
				.put("observe", str(p, "observe")).put("hygiene", str(p, "hygiene")).put("remindDate", date)
				.put("time", System.currentTimeMillis()));
		return ok().put("error", "提交成功");
	}

	private J morningChecks(Map<String, String> p) {
		J u = user(p);
		J s = student(p);
		if (!canSeeStudent(u, s))
			throw new Fail("没有该学生的权限");
		// the checks, and the parents' reminders as rows of their day (no temperature yet), newest first
		List<J> rows = new ArrayList<>();
		for (J c : where("checks", c -> c.getInt("studentId") == s.getInt("id")))
			rows.add(new J().put("id", c.getInt("id")).put("time", c.getLong("time")).put("studentId", s.getInt("id"))
					.put("studentName", s.getString("name")).put("wzyk", c.optString("wzyk")).put("hygiene", c.optString("hygiene"))
					.put("watch", c.optString("watch")).put("temperature", c.optString("temperature")));
		for (J r : where("reminds", r -> r.getInt("studentId") == s.getInt("id")))
			rows.add(new J().put("id", r.getInt("id")).put("time", dayStart(parseDate(r.getString("remindDate"))))
					.put("studentId", s.getInt("id")).put("studentName", s.getString("name")).put("wzyk", r.getString("wzyk"))
					.put("hygiene", r.getString("hygiene")).put("watch", r.getString("observe")).put("temperature", ""));
		rows.sort((x, y) -> Long.compare(y.getLong("time"), x.getLong("time")));
		return list(new JSONArray(rows));
	}

	private J cameraJson(J c) {
		return new J().put("cameraId", c.getInt("id")).put("uid", c.getString("uid")).put("account", c.optString("account"))
				.put("pwd", c.optString("pwd")).put("cameraName", c.optString("name")).put("depict", c.optString("depict"))
				.put("beginTime1", c.getString("beginTime1")).put("endTime1", c.getString("endTime1"))
				.put("beginTime2", c.getString("beginTime2")).put("endTime2", c.getString("endTime2"))
				.put("classesId", c.getInt("classId")).put("classesName", className(c.getInt("classId")));
	}

	private J cameras(Map<String, String> p) {
		JSONArray a = new JSONArray();
		for (J c : where("cameras", c -> c.getInt("classId") == num(p, "classesId")))
			a.put(cameraJson(c));
		return list(a);
	}

	private J verifyCamera(Map<String, String> p) {
		J u = user(p);
		J c = byId("cameras", num(p, "cameraId"));
		if (c == null || !inClass(u, c.getInt("classId")))
			throw new Fail("没有观看该摄像头的权限");
		// The viewing hours are the app's to apply (CameraListActivity2 compares them with currTime).
		return ok().put("camera", new J().put("currTime", System.currentTimeMillis()));
	}
}
