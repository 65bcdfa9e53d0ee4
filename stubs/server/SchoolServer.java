// A stand-in for the school's web portal, which can't be had. It answers the app's requests by
// their path alone, whatever the host (urlschool.php, api/index.php, mudars and the media files
// it hands out), computing every reply from named tables of rows that it loads from
// school-data.txt beside it and changes by what the app posts. The README's run command starts
// it from the repository root (java stubs/server/SchoolServer.java 8080); the tests start it
// in-process with start(port) and read what it stored with rows(table).
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.temporal.TemporalAdjusters;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import javax.imageio.ImageIO;

public class SchoolServer {
	/** Record and field separators of the REC replies. */
	private static final String R = "<aln3esa>", F = "<n3esa>";
	private static final String[] DAYS = {"الأحد", "الاثنين", "الثلاثاء", "الأربعاء", "الخميس"};
	private static final Map<String, String> HEADERS = Map.of("article", "المواضيع", "catsmktba", "الأقسام",
			"video", "الفيديو", "images", "الصور");
	private static final Map<String, String[]> SJEL = Map.of("mshrka", new String[] {"المشاركة", "شارك", "لم يشارك"},
			"wajb", new String[] {"الواجب", "حل الواجب", "لم يحل الواجب"}, "ektbar", new String[] {"الاختبار"});

	private final Map<String, List<String>> cols = new LinkedHashMap<>();
	private final Map<String, List<Map<String, String>>> db = new LinkedHashMap<>();
	private final Map<String, byte[]> files = new HashMap<>();
	private final HttpServer http;

	private SchoolServer(int port) throws IOException {
		System.setProperty("java.awt.headless", "true");
		load("stubs/server/school-data.txt");
		http = HttpServer.create(new InetSocketAddress(port), 0);
		http.createContext("/", this::handle);
	}

	/** Starts a server on port (0: a free one) with a fresh copy of the seed data. */
	public static SchoolServer start(int port) throws IOException {
		SchoolServer s = new SchoolServer(port);
		s.http.start();
		return s;
	}

	public int port() {
		return http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
	}

	/** Copies of the rows of one table, as stored now. */
	public synchronized List<Map<String, String>> rows(String table) {
		return t(table).stream().map(LinkedHashMap::new).collect(Collectors.toList());
	}

	public static void main(String[] args) throws IOException {
		SchoolServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("School portal stand-in at http://127.0.0.1:" + s.port() + "/");
	}

	// ---------------------------------------------------------------- data

	private void load(String file) throws IOException {
		String table = null;
		for (String line : Files.readAllLines(Paths.get(file), StandardCharsets.UTF_8)) {
			String l = line.trim();
			if (l.isEmpty() || l.startsWith("#")) continue;
			String[] v = l.split("\\|", -1);
			if (l.startsWith("@")) {
				String[] head = l.substring(1).split("\\s+", 2);
				table = head[0];
				v = head[1].split("\\|");
				cols.put(table, Arrays.stream(v).map(String::trim).collect(Collectors.toList()));
				t(table);
				continue;
			}
			Map<String, String> row = new LinkedHashMap<>();
			for (int i = 0; i < cols.get(table).size(); i++) row.put(cols.get(table).get(i), i < v.length ? v[i].trim() : "");
			t(table).add(row);
		}
	}

	private List<Map<String, String>> t(String table) {
		return db.computeIfAbsent(table, k -> new ArrayList<>());
	}

	private List<Map<String, String>> where(String table, Predicate<Map<String, String>> p) {
		return t(table).stream().filter(p).collect(Collectors.toList());
	}

	private Map<String, String> one(String table, String key, String value) {
		return t(table).stream().filter(x -> x.get(key).equals(value)).findFirst().orElse(null);
	}

	private String name(String table, String id) {
		Map<String, String> m = one(table, table.equals("users") ? "cid" : "id", id);
		return m == null ? "" : m.get("name");
	}

	/** Adds a row with every column of its table, a new id, and the given key, value pairs. */
	private Map<String, String> add(String table, String... kv) {
		Map<String, String> row = new LinkedHashMap<>();
		for (String c : cols.get(table)) row.put(c, "");
		if (row.containsKey("id")) row.put("id", "" + (t(table).stream().mapToInt(x -> num(x.get("id"))).max().orElse(0) + 1));
		if (row.containsKey("date")) row.put("date", LocalDate.now().toString());
		for (int i = 0; i + 1 < kv.length; i += 2) row.put(kv[i], kv[i + 1]);
		t(table).add(row);
		return row;
	}

	private static List<Map<String, String>> desc(List<Map<String, String>> l) {
		return l.stream().sorted(Comparator.comparingInt(x -> -num(x.get("id")))).collect(Collectors.toList());
	}

	private static <T> List<T> page(List<T> l, int page) {
		int a = (page - 1) * 10;
		return a >= l.size() ? List.of() : l.subList(a, Math.min(l.size(), a + 10));
	}

	private Map<String, String> user(String cid) {
		return one("users", "cid", cid);
	}

	private static boolean isPupil(Map<String, String> u) {
		return u.get("grp").equals("8") || u.get("grp").equals("9");
	}

	/** The student whose data a user sees: a parent's child, else the user. */
	private Map<String, String> pupil(Map<String, String> u) {
		Map<String, String> c = u.get("grp").equals("9") ? user(u.get("child")) : null;
		return c == null ? u : c;
	}

	/** A teacher's classes; every class for the other staff. */
	private List<String> classIds(Map<String, String> u) {
		return u.get("classes").isBlank() ? t("classes").stream().map(c -> c.get("id")).collect(Collectors.toList())
				: Arrays.asList(u.get("classes").trim().split("\\s+"));
	}

	/** Rows of a class-bound table that a user sees (the pupil's class, a teacher's own, or all) and p accepts. */
	private List<Map<String, String>> mine(String table, Map<String, String> me, Predicate<Map<String, String>> p) {
		String cls = pupil(me).get("class");
		boolean teacher = !me.get("classes").isBlank(), own = cols.get(table).contains("teacher");
		List<String> mc = classIds(me);
		return desc(where(table, x -> p.test(x) && (isPupil(me) ? x.get("class").equals(cls)
				: !teacher || (own ? x.get("teacher").equals(me.get("cid")) : mc.contains(x.get("class"))))));
	}

	private boolean seen(Map<String, String> me, String kind, String id) {
		return t("seen").stream().anyMatch(s -> s.get("user").equals(me.get("cid")) && s.get("kind").equals(kind) && s.get("item").equals(id));
	}

	private void see(Map<String, String> me, String kind, List<Map<String, String>> l) {
		for (Map<String, String> x : l) if (!seen(me, kind, x.get("id"))) add("seen", "user", me.get("cid"), "kind", kind, "item", x.get("id"));
	}

	private boolean solved(String student, String quiz) {
		return t("answers").stream().anyMatch(a -> a.get("quiz").equals(quiz) && a.get("student").equals(student));
	}

	/** Keeps a posted base64 picture as a file; its name, or "" when none came. */
	private String keep(String base64) {
		if (base64.isEmpty()) return "";
		String n = "up" + (files.size() + 1) + ".jpg";
		files.put(n, Base64.getMimeDecoder().decode(base64));
		return n;
	}

	// ---------------------------------------------------------------- requests

	/** One request: its query, its form fields, the host it named and the user its api names. */
	private static class Req {
		Map<String, List<String>> q, f;
		String host;
		boolean post;
		Map<String, String> me;

		String q(String k) {
			return q.containsKey(k) ? q.get(k).get(0).trim() : "";
		}

		String f(String k) {
			return f.containsKey(k) ? f.get(k).get(0).trim() : "";
		}

		/** A form field whose text the app encoded with EncoderString before the form encoding. */
		String typed(String k) {
			return dec(f(k));
		}

		boolean has(String k) {
			return q.containsKey(k);
		}

		int page() {
			return Math.max(1, num(q("page")));
		}

		String url(String file) {
			return "http://" + host + "/media/" + file;
		}
	}

	private synchronized void handle(HttpExchange ex) throws IOException {
		byte[] body;
		String type = "text/html; charset=utf-8";
		int code = 200;
		try {
			URI uri = ex.getRequestURI();
			String path = uri.getPath() == null ? "" : uri.getPath();
			Req r = new Req();
			r.q = form(uri.getRawQuery());
			r.f = form(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			r.post = ex.getRequestMethod().equals("POST");
			r.host = ex.getRequestHeaders().getFirst("Host") != null ? ex.getRequestHeaders().getFirst("Host") : "127.0.0.1:" + port();
			if (path.contains("/media/")) {
				String n = path.substring(path.lastIndexOf('/') + 1);
				body = file(n);
				type = n.endsWith(".png") ? "image/png" : n.endsWith(".jpg") ? "image/jpeg" : "video/x-msvideo";
			} else {
				String text = path.endsWith("urlschool.php")
						? t("schools").stream().map(s -> csv(s.get("name"), s.get("url"))).collect(Collectors.joining("##"))
						: path.endsWith("api/index.php") ? site(r) : path.endsWith("mudars") ? mudars(r) : null;
				body = text == null ? null : text.getBytes(StandardCharsets.UTF_8);
			}
			if (body == null) {
				body = new byte[0];
				code = 404;
			}
		} catch (Exception e) {
			e.printStackTrace();
			body = e.toString().getBytes(StandardCharsets.UTF_8);
			code = 500;
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		if (body.length > 0) ex.getResponseBody().write(body);
		ex.close();
	}

	private static Map<String, List<String>> form(String s) {
		Map<String, List<String>> m = new LinkedHashMap<>();
		if (s != null) for (String p : s.split("&")) {
			if (p.isEmpty()) continue;
			int i = p.indexOf('=');
			m.computeIfAbsent(dec(i < 0 ? p : p.substring(0, i)), k -> new ArrayList<>()).add(i < 0 ? "" : dec(p.substring(i + 1)));
		}
		return m;
	}

	private static String dec(String s) {
		try {
			return URLDecoder.decode(s, StandardCharsets.UTF_8);
		} catch (IllegalArgumentException e) {
			return s;
		}
	}

	/** The number at the start of s ("5null" gives 5), 0 when none. */
	private static int num(String s) {
		int i = 0;
		while (i < s.length() && i < 9 && Character.isDigit(s.charAt(i))) i++;
		return i == 0 ? 0 : Integer.parseInt(s.substring(0, i));
	}

	/** A row of a comma format; its fields lose the separators "," and "#". */
	private static String csv(String... f) {
		return Arrays.stream(f).map(x -> x.replace(",", "،").replace("#", "")).collect(Collectors.joining(","));
	}

	/** A REC reply: records joined by R, fields by F. */
	private static String rec(List<String[]> rows) {
		return rows.stream().map(x -> String.join(F, x)).collect(Collectors.joining(R));
	}

	private static String html(String title, List<String[]> rows) {
		StringBuilder b = new StringBuilder("<h3>" + title + "</h3><table border=\"1\" width=\"100%\">");
		for (String[] x : rows) b.append("<tr><td>").append(String.join("</td><td>", x)).append("</td></tr>");
		return b.append("</table>").toString();
	}

	private static String text(String body) {
		return "<p>" + body.replace("\n", "<br>") + "</p>";
	}

	// ---------------------------------------------------------------- public site

	private String site(Req r) {
		if (r.q("action").equals("contact")) {
			String[] kv = {"name", r.typed("name"), "email", r.typed("email"), "title", r.typed("title"), "comment", r.typed("comment")};
			for (int i = 1; i < kv.length; i += 2) if (kv[i].isEmpty()) return "0";
			add("contact", kv);
			return "1";
		}
		if (!r.q("action").equals("showplays")) return "";
		String word = r.q("search");
		List<Map<String, String>> l = desc(where("items", r.has("search")
				? x -> !x.get("type").equals("catsmktba") && x.get("name").contains(word)
				: x -> x.get("cat").equals(r.q("id"))));
		return page(l, r.page()).stream().map(x -> {
			String id = x.get("id"), type = x.get("type");
			return csv(id, x.get("name"), type.equals("catsmktba") ? "" : r.url("item-" + id + ".png"), x.get("comm"),
					type.equals("video") ? r.url("clip-" + id + ".avi") : type.equals("images") ? r.url("photo-" + id + ".png") : "",
					type, HEADERS.get(type));
		}).collect(Collectors.joining("##"));
	}

	// ---------------------------------------------------------------- portal

	private String mudars(Req r) {
		String a = r.q("action");
		if (a.equals("walcome")) return one("pages", "name", "welcome").get("html");
		if (a.equals("checklogin")) return checklogin(r);
		r.me = user(r.q("api"));
		if (r.me == null) return "errorlogin";
		switch (a) {
		case "msg": return msg(r);
		case "send": return send(r);
		case "myprofile": return profile(r);
		case "wajb": return wajb(r);
		case "slock": return slock(r);
		case "gyab": return gyab(r);
		case "ask": return ask(r);
		case "markq": return markq(r);
		case "plan": return plan(r);
		case "sjel": return sjel(r);
		case "tamem": return tamem(r);
		case "table": return timetable(r.me);
		case "tablem": return tablem(r);
		case "drjat": case "bills": case "mostwa": return report(a, pupil(r.me));
		case "stat": return stat();
		default: return "";
		}
	}

	private String checklogin(Req r) {
		String cid = r.q("api"), pass = r.q("pass"), device = r.q("idiphone");
		Map<String, String> u = user(cid);
		if (!r.has("aln3esa")) return u == null ? "0" : login(u);
		if (cid.isEmpty() && pass.isEmpty()) {
			for (Map<String, String> x : t("users")) if (x.get("device").equals(device)) x.put("device", "");
			return "0##cid";
		}
		if (u == null) return "0##cid";
		if (!u.get("pass").equals(pass)) return u.get("pass").equals("1234") ? "0##passold" : "0##pass";
		u.put("device", device);
		return login(u);
	}

	/** The LOGIN reply: the user, six (count, newest id) pairs, the home text and hidden sections. */
	private String login(Map<String, String> u) {
		String me = u.get("cid"), kid = pupil(u).get("cid");
		boolean p = isPupil(u);
		List<List<Map<String, String>>> fresh = List.of(
				where("msgs", m -> m.get("to").equals(me) && m.get("unread").equals("1")),
				p ? where("attend", a -> a.get("student").equals(kid) && !a.get("status").equals("6") && !seen(u, "gyab", a.get("id")))
						: where("periods", x -> x.get("teacher").equals(me) && x.get("taken").equals("0")),
				p ? where("slock", n -> n.get("student").equals(kid) && !seen(u, "slock", n.get("id"))) : List.of(),
				p ? mine("wajb", u, w -> w.get("archive").equals("0") && !seen(u, "wajb", w.get("id"))) : List.of(),
				p ? mine("markq", u, m -> m.get("archive").equals("0") && !solved(kid, m.get("id"))) : List.of(),
				p ? mine("exams", u, e -> e.get("parent").isEmpty() && e.get("archive").equals("0") && !seen(u, "tablem", e.get("id"))) : List.of());
		List<String> f = new ArrayList<>(List.of("ok", u.get("grp"), u.get("name"), u.get("mobile"), u.get("email")));
		for (List<Map<String, String>> l : fresh) {
			f.add("" + l.size());
			f.add(l.isEmpty() ? "0" : desc(l).get(0).get("id"));
		}
		String cls = name("classes", pupil(u).get("class"));
		f.add(u.get("grp").equals("8") ? cls : p ? pupil(u).get("name") + " - " + cls : one("pages", "name", "school").get("html"));
		f.add((u.get("hidden").isBlank() ? "0" : u.get("hidden")) + R);
		return String.join("##", f);
	}

	private String msg(Req r) {
		String me = r.me.get("cid");
		if (r.has("idmsg")) {
			Map<String, String> m = one("msgs", "id", "" + num(r.q("idmsg")));
			if (m == null || !(m.get("to").equals(me) || m.get("from").equals(me))) return "";
			if (!r.has("msgssend") && m.get("to").equals(me)) m.put("unread", "0");
			return text(m.get("body")) + (m.get("image").isEmpty() ? "" : "<p><img src=\"" + r.url(m.get("image")) + "\"></p>");
		}
		boolean sent = r.has("msgsend");
		List<Map<String, String>> l = desc(where("msgs", m -> m.get(sent ? "from" : "to").equals(me)));
		return rec(page(l, r.page()).stream().map(m -> {
			String other = m.get(sent ? "to" : "from");
			return new String[] {m.get("id"), m.get("title"), sent ? "0" : m.get("unread"), other, name("users", other), m.get("date")};
		}).collect(Collectors.toList()));
	}

	private String send(Req r) {
		String me = r.me.get("cid");
		if (!r.post) {
			if (isPupil(r.me)) return t("users").stream().filter(u -> List.of("1", "2", "3", "6").contains(u.get("grp")))
					.map(u -> csv(u.get("cid"), u.get("name"))).collect(Collectors.joining("####"));
			return t("groups").stream().map(g -> csv(g.get("id"), g.get("name")) + "###" + t("users").stream()
					.filter(u -> u.get("grp").equals(g.get("id")) && !u.get("cid").equals(me))
					.map(u -> csv(u.get("cid"), u.get("name"))).collect(Collectors.joining("##"))).collect(Collectors.joining("####"));
		}
		List<String> to = new ArrayList<>();
		for (String s : r.f.getOrDefault("Sendall[]", List.of())) if (user(s.trim()) != null) to.add(s.trim());
		if (to.isEmpty() && !r.f("country").isEmpty())
			for (Map<String, String> u : where("users", u -> u.get("grp").equals(r.f("country")) && !u.get("cid").equals(me))) to.add(u.get("cid"));
		if (r.f("father").equals("ok"))
			for (String s : new ArrayList<>(to)) for (Map<String, String> u : where("users", u -> u.get("child").equals(s))) to.add(u.get("cid"));
		if (to.isEmpty()) return "0";
		String image = keep(r.f("catimages"));
		for (String s : to.stream().distinct().collect(Collectors.toList()))
			add("msgs", "from", me, "to", s, "title", r.typed("title"), "body", r.typed("comment"), "unread", "1", "image", image);
		return "1";
	}

	private String profile(Req r) {
		if (!r.post) return r.me.get("email") + "##" + r.me.get("mobile");
		r.me.put("mobile", r.typed("mobile"));
		r.me.put("email", r.typed("email"));
		if (r.typed("pass").isEmpty()) return "1";
		r.me.put("pass", r.typed("pass"));
		return "11";
	}

	/** "id,name" of a user's classes, joined by "##". */
	private String classes(Map<String, String> me) {
		return classIds(me).stream().map(c -> csv(c, name("classes", c))).collect(Collectors.joining("##"));
	}

	/** A user's classes, each with its students: "cid,cname###sid,sname##...", joined by "####". */
	private String classesWithStudents(Map<String, String> me) {
		return classIds(me).stream().map(c -> csv(c, name("classes", c)) + "###" + where("users", u -> u.get("class").equals(c)).stream()
				.map(u -> csv(u.get("cid"), u.get("name"))).collect(Collectors.joining("##"))).collect(Collectors.joining("####"));
	}

	private String wajb(Req r) {
		if (r.q("wajb").equals("wajb")) {
			Map<String, String> w = one("wajb", "id", "" + num(r.q("id")));
			if (w == null) return "";
			see(r.me, "wajb", List.of(w));
			return w.get("body") + (w.get("image").isEmpty() ? "" : "<p><img src=\"" + r.url(w.get("image")) + "\"></p>");
		}
		if (r.q("wajb").equals("add")) {
			if (!r.post) return classes(r.me);
			List<String> to = r.f.getOrDefault("country[]", List.of());
			if (to.isEmpty() || r.typed("title").isEmpty()) return "0";
			String image = keep(r.f("catimages"));
			for (String c : to) add("wajb", "class", c.trim(), "teacher", r.me.get("cid"), "title", r.typed("title"),
					"body", text(r.typed("comment")), "image", image, "archive", "0");
			return "1";
		}
		String archive = r.has("archive") ? "1" : "0";
		List<Map<String, String>> l = page(mine("wajb", r.me, w -> w.get("archive").equals(archive)), r.page());
		see(r.me, "wajb", l);
		return rec(l.stream().map(w -> new String[] {w.get("id"), w.get("title"), w.get("image").isEmpty() ? "" : r.url(w.get("image")),
				name("classes", w.get("class")), name("users", w.get("teacher")), w.get("date")}).collect(Collectors.toList()));
	}

	private String slock(Req r) {
		Map<String, String> me = r.me;
		if (r.q("slock").equals("add")) {
			if (!r.post) return classesWithStudents(me);
			Map<String, String> s = user(r.f("Sendall"));
			if (s == null || r.typed("title").isEmpty()) return "0";
			add("slock", "student", s.get("cid"), "teacher", me.get("cid"), "title", r.typed("title"), "body", text(r.typed("comment")));
			return "1";
		}
		String kid = pupil(me).get("cid");
		List<Map<String, String>> l = page(desc(where("slock", n -> isPupil(me) ? n.get("student").equals(kid)
				: me.get("classes").isBlank() || n.get("teacher").equals(me.get("cid")))), r.page());
		String out = rec(l.stream().map(n -> new String[] {n.get("id"), n.get("title"), seen(me, "slock", n.get("id")) ? "0" : "1",
				name("users", n.get("student")), name("users", n.get("teacher")), n.get("date"), n.get("body")}).collect(Collectors.toList()));
		see(me, "slock", l);
		return out;
	}

	private String gyab(Req r) {
		Map<String, String> me = r.me;
		String g = r.q("gyab");
		if (g.equals("doaddgyabhsa")) {
			Map<String, String> p = one("periods", "id", r.q("fasel") + "-" + r.q("cont") + "-" + r.q("mawad"));
			if (p == null) return "0";
			String[] s = r.f("acount").split("-"), v = r.f("acountv").split("-");
			String today = LocalDate.now().toString();
			for (int i = 0; i < s.length && i < v.length; i++) {
				String sid = s[i].trim();
				if (sid.isEmpty()) continue;
				t("attend").removeIf(a -> a.get("period").equals(p.get("id")) && a.get("student").equals(sid) && a.get("date").equals(today));
				add("attend", "period", p.get("id"), "student", sid, "status", v[i].trim());
			}
			p.put("taken", "1");
			return "1";
		}
		if (g.equals("addgyabhsa")) {
			Map<String, String> p = one("periods", "id", r.q("conthsa"));
			if (p == null) return "";
			List<String[]> l = new ArrayList<>();
			for (Map<String, String> u : where("users", u -> u.get("class").equals(p.get("id").split("-")[0]))) {
				List<Map<String, String>> a = where("attend", x -> x.get("period").equals(p.get("id")) && x.get("student").equals(u.get("cid")));
				l.add(new String[] {u.get("cid"), u.get("name"), a.isEmpty() ? "6" : a.get(a.size() - 1).get("status")});
			}
			if (r.has("editok")) return l.stream().map(x -> csv(x)).collect(Collectors.joining("##"));
			return html(p.get("name"), l.stream().map(x -> new String[] {x[1], x[2].equals("1") ? "غائب" : x[2].equals("3") ? "متأخر" : "حاضر"})
					.collect(Collectors.toList()));
		}
		if (!isPupil(me)) return where("periods", x -> x.get("teacher").equals(me.get("cid"))).stream()
				.map(x -> csv(x.get("id"), x.get("name"), x.get("taken"))).collect(Collectors.joining("##")) + "####" + classes(me);
		String kid = pupil(me).get("cid");
		List<Map<String, String>> l = page(desc(where("attend", a -> a.get("student").equals(kid) && !a.get("status").equals("6"))), r.page());
		see(me, "gyab", l);
		return rec(l.stream().map(a -> {
			Map<String, String> p = one("periods", "id", a.get("period"));
			return new String[] {a.get("id"), a.get("status").equals("1") ? "غياب" : "تأخير", a.get("status"), p == null ? "" : p.get("name"),
					name("subjects", a.get("period").replaceAll(".*-", "")), a.get("date")};
		}).collect(Collectors.toList()));
	}

	private String ask(Req r) {
		if (r.q("ask").equals("add")) return classes(r.me);
		if (r.q("ask").equals("doadd")) {
			if (r.f("country").isEmpty() || r.typed("name0").isEmpty()) return "0";
			add("asks", "class", r.f("country"), "teacher", r.me.get("cid"), "question", r.typed("name0"), "c1", r.typed("name10"),
					"c2", r.typed("name20"), "c3", r.typed("name30"), "c4", r.typed("name340"), "mark", r.typed("trtib0"),
					"type", r.f("must0"), "right", r.f("ftra20"));
			return "1";
		}
		List<Map<String, String>> l = page(desc(where("asks", x -> x.get("class").equals(r.q("country")))), r.page());
		return rec(l.stream().map(x -> r.has("addmark")
				? new String[] {x.get("id"), x.get("question"), "الدرجة " + x.get("mark"), "النوع " + x.get("type")}
				: new String[] {x.get("id"), x.get("question"), x.get("date"), name("users", x.get("teacher")), x.get("type"), x.get("mark"), x.get("right")})
				.collect(Collectors.toList()));
	}

	private List<Map<String, String>> questions(Map<String, String> quiz) {
		List<Map<String, String>> l = new ArrayList<>();
		for (String id : quiz.get("questions").split("-")) if (one("asks", "id", id.trim()) != null) l.add(one("asks", "id", id.trim()));
		return l;
	}

	private String markq(Req r) {
		Map<String, String> me = r.me;
		String m = r.q("markq");
		if (m.equals("doadd")) {
			String qs = Arrays.stream(r.f("idaskadd").split("-")).filter(x -> !x.isBlank()).map(x -> "-" + x.trim()).collect(Collectors.joining());
			List<String> to = r.f.getOrDefault("country[]", List.of());
			if (qs.isEmpty() || to.isEmpty() || r.typed("title").isEmpty()) return "0";
			for (String c : to) add("markq", "class", c.trim(), "teacher", me.get("cid"), "title", r.typed("title"), "questions", qs, "archive", "0");
			return "1";
		}
		if (m.equals("addntja")) {
			Map<String, String> quiz = one("markq", "id", "" + num(r.f("idmarkq")));
			if (quiz == null) return "0";
			int score = 0, total = 0;
			StringBuilder answers = new StringBuilder();
			for (Map<String, String> q : questions(quiz)) {
				String a = r.f("must" + q.get("id"));
				total += num(q.get("mark"));
				if (!a.isEmpty() && a.equals(q.get("right"))) score += num(q.get("mark"));
				answers.append("-").append(q.get("id")).append(":").append(a);
			}
			t("answers").removeIf(a -> a.get("quiz").equals(quiz.get("id")) && a.get("student").equals(me.get("cid")));
			add("answers", "quiz", quiz.get("id"), "student", me.get("cid"), "score", "" + score, "total", "" + total, "answers", answers.toString());
			return "1";
		}
		if (m.equals("markq")) {
			Map<String, String> quiz = one("markq", "id", "" + num(r.q("id")));
			if (quiz == null) return "";
			if (me.get("grp").equals("8")) return rec(page(questions(quiz), r.page()).stream()
					.map(q -> new String[] {q.get("id"), q.get("question"), q.get("type"), q.get("c1"), q.get("c2"), q.get("c3")}).collect(Collectors.toList()));
			List<String[]> l = new ArrayList<>();
			for (Map<String, String> u : where("users", u -> u.get("class").equals(quiz.get("class")))) {
				List<Map<String, String>> a = where("answers", x -> x.get("quiz").equals(quiz.get("id")) && x.get("student").equals(u.get("cid")));
				l.add(new String[] {u.get("name"), a.isEmpty() ? "لم يحل" : a.get(0).get("score") + " من " + a.get(0).get("total")});
			}
			return html(quiz.get("title") + " - " + name("classes", quiz.get("class")), l) + "<ol>"
					+ questions(quiz).stream().map(q -> "<li>" + q.get("question") + "</li>").collect(Collectors.joining()) + "</ol>";
		}
		String archive = r.has("archive") ? "1" : "0", kid = pupil(me).get("cid");
		List<Map<String, String>> l = page(mine("markq", me, x -> x.get("archive").equals(archive)), r.page());
		return rec(l.stream().map(x -> new String[] {x.get("id"), x.get("title"), "" + questions(x).size(), name("classes", x.get("class")),
				name("users", x.get("teacher")), x.get("date"), isPupil(me) ? (solved(kid, x.get("id")) ? "1" : "0")
						: "" + where("answers", a -> a.get("quiz").equals(x.get("id"))).size()}).collect(Collectors.toList()));
	}

	private String plan(Req r) {
		Map<String, String> me = r.me;
		String k = r.q("weekapi").isEmpty() ? "0" : r.q("weekapi");
		List<Map<String, String>> l = new ArrayList<>();
		if (r.has("add") && !me.get("subject").isEmpty()) {
			// The editor's rows: one a school day for each of the teacher's classes in the subject.
			for (int d = 0; d < 5; d++) for (String c : classIds(me)) {
				String day = "" + d;
				Map<String, String> x = t("plan").stream().filter(p -> p.get("week").equals(k) && p.get("class").equals(c)
						&& p.get("day").equals(day) && p.get("subject").equals(me.get("subject"))).findFirst()
						.orElse(new LinkedHashMap<>(Map.of("id", "0", "week", k, "class", c, "day", day, "subject", me.get("subject"), "text", "")));
				l.add(x);
			}
		} else {
			l = (r.has("add") ? where("plan", p -> p.get("week").equals(k)) : mine("plan", me, p -> p.get("week").equals(k))).stream()
					.sorted(Comparator.comparing((Map<String, String> p) -> p.get("day")).thenComparing(p -> p.get("class")).thenComparing(p -> p.get("subject")))
					.collect(Collectors.toList());
		}
		if (r.post) {
			for (int i = 0; i < l.size() && r.f.containsKey("acountv" + i); i++) {
				Map<String, String> x = l.get(i);
				String text = r.typed("acountv" + i);
				if (!x.get("id").equals("0")) {
					if (text.isEmpty()) t("plan").remove(x);
					else x.put("text", text);
				} else if (!text.isEmpty()) add("plan", "week", k, "class", x.get("class"), "day", x.get("day"), "subject", x.get("subject"), "text", text);
			}
			return "1";
		}
		int n = num(k.replaceAll("\\D", ""));
		LocalDate sunday = LocalDate.now().with(TemporalAdjusters.previousOrSame(DayOfWeek.SUNDAY)).plusWeeks(k.startsWith("old") ? -n : n);
		StringBuilder b = new StringBuilder("خطة الأسبوع من " + sunday + " إلى " + sunday.plusDays(4));
		for (Map<String, String> x : l) b.append(R).append(String.join(F, x.get("id"), x.get("text"), "", name("classes", x.get("class")),
				name("subjects", x.get("subject")), DAYS[num(x.get("day")) % 5], ""));
		return b.toString();
	}

	private static String sjelValue(Map<String, String> x) {
		String[] l = SJEL.getOrDefault(x.get("mode"), new String[] {x.get("mode")});
		return l.length < 3 ? x.get("value") : x.get("value").equals("1") ? l[1] : x.get("value").equals("2") ? l[2] : x.get("value");
	}

	private String sjel(Req r) {
		Map<String, String> me = r.me;
		String kid = pupil(me).get("cid");
		if (r.q("sjel").equals("doaddsjelhsa")) {
			for (String key : r.f.keySet()) if (key.startsWith("sjel") && user(key.substring(4)) != null)
				add("sjel", "student", key.substring(4), "teacher", me.get("cid"), "subject", me.get("subject"), "mode", r.q("noa"), "value", r.f(key));
			return "1";
		}
		if (r.q("sjel").equals("showsjelacount")) {
			String sid = r.has("cid") ? r.q("cid") : kid;
			List<Map<String, String>> l = where("sjel", x -> x.get("student").equals(sid) && (r.has("cid") || x.get("subject").equals(r.q("mawad"))));
			return html(name("users", sid), l.stream().map(x -> new String[] {x.get("date"), name("subjects", x.get("subject")),
					name("users", x.get("teacher")), SJEL.getOrDefault(x.get("mode"), new String[] {x.get("mode")})[0], sjelValue(x)}).collect(Collectors.toList()));
		}
		if (!isPupil(me)) return classesWithStudents(me);
		if (r.page() > 1) return "";
		return t("subjects").stream().map(s -> {
			List<Map<String, String>> l = where("sjel", x -> x.get("student").equals(kid) && x.get("subject").equals(s.get("id")));
			Map<String, String> last = l.isEmpty() ? Map.of("teacher", "", "date", "") : l.get(l.size() - 1);
			String summary = SJEL.keySet().stream().sorted().filter(mode -> l.stream().anyMatch(x -> x.get("mode").equals(mode)))
					.map(mode -> SJEL.get(mode)[0] + " " + l.stream().filter(x -> x.get("mode").equals(mode)).map(SchoolServer::sjelValue).reduce((a, b) -> b).get())
					.collect(Collectors.joining(" - "));
			return csv(s.get("name"), s.get("id"), "" + l.size(), name("users", last.get("teacher")), summary, last.get("date"), "");
		}).collect(Collectors.joining(F));
	}

	private String tamem(Req r) {
		if (r.has("idshow")) {
			Map<String, String> c = one("tamem", "id", "" + num(r.q("idshow")));
			return c == null ? "" : c.get("body");
		}
		return rec(page(desc(t("tamem")), r.page()).stream().map(c -> new String[] {c.get("id"), c.get("title"), "", "",
				name("users", c.get("sender")), c.get("date"), ""}).collect(Collectors.toList()));
	}

	private String timetable(Map<String, String> me) {
		boolean p = isPupil(me);
		String cls = pupil(me).get("class");
		return where("timetable", x -> p ? x.get("class").equals(cls) : x.get("teacher").equals(me.get("cid"))).stream()
				.map(x -> csv(x.get("code"), name("subjects", x.get("subject")) + (p ? "" : " " + name("classes", x.get("class")))))
				.collect(Collectors.joining("##"));
	}

	private String tablem(Req r) {
		String title;
		List<Map<String, String>> l;
		if (r.has("idshow")) {
			Map<String, String> e = one("exams", "id", "" + num(r.q("idshow")));
			title = e == null ? "" : e.get("name");
			l = e == null ? List.of() : where("exams", x -> x.get("parent").equals(e.get("id")));
		} else {
			String archive = r.has("archive") ? "1" : "0";
			l = mine("exams", r.me, x -> x.get("parent").isEmpty() && x.get("archive").equals(archive));
			if (r.has("archive")) l = page(l, r.page());
			title = "جدول الاختبارات" + (isPupil(r.me) ? " - " + name("classes", pupil(r.me).get("class")) : "");
		}
		see(r.me, "tablem", l);
		return title + R + l.stream().map(x -> csv(x.get("id"), x.get("name"), x.get("kind").equals("tablem") ? x.get("id") : x.get("date"),
				x.get("kind"), x.get("note"), "", "")).collect(Collectors.joining(F));
	}

	/** Grades, fees or level of one student, as HTML. */
	private String report(String action, Map<String, String> s) {
		String cid = s.get("cid");
		if (action.equals("drjat")) return html("درجات " + s.get("name"), where("grades", x -> x.get("student").equals(cid)).stream()
				.map(x -> new String[] {name("subjects", x.get("subject")), x.get("mark")}).collect(Collectors.toList()));
		if (action.equals("mostwa")) return html("المستوى التحصيلي " + s.get("name"), where("levels", x -> x.get("student").equals(cid))
				.stream()
				.map(x -> new String[] {x.get("subject"), x.get("level")}).collect(Collectors.toList()));
		List<Map<String, String>> fees = where("fees", x -> x.get("student").equals(cid));
		List<String[]> l = fees.stream()
				.map(x -> new String[] {x.get("item"), x.get("amount"), x.get("paid").equals("1") ? "مدفوع" : "غير مدفوع"})
				.collect(Collectors.toList());
		l.add(new String[] {"المتبقي", "" + fees.stream().filter(x -> !x.get("paid").equals("1")).mapToInt(x -> num(x.get("amount"))).sum(), ""});
		return html("رسوم " + s.get("name"), l);
	}

	private String stat() {
		List<String[]> l = new ArrayList<>();
		for (Map<String, String> g : t("groups")) l.add(new String[] {g.get("name"), "" + where("users", u -> u.get("grp").equals(g.get("id"))).size()});
		l.add(new String[] {"الفصول", "" + t("classes").size()});
		l.add(new String[] {"الغياب", "" + where("attend", a -> a.get("status").equals("1")).size()});
		l.add(new String[] {"التأخير", "" + where("attend", a -> a.get("status").equals("3")).size()});
		l.add(new String[] {"الرسائل", "" + t("msgs").size()});
		l.add(new String[] {"الواجبات", "" + t("wajb").size()});
		l.add(new String[] {"الاختبارات الالكترونية", "" + t("markq").size()});
		l.add(new String[] {"حلول الاختبارات", "" + t("answers").size()});
		l.add(new String[] {"رسائل التواصل", "" + t("contact").size()});
		return html("الاحصائيات", l);
	}

	// ---------------------------------------------------------------- media

	/** A served file: a kept upload, or a picture or clip made for its name. */
	private byte[] file(String n) throws IOException {
		if (!files.containsKey(n) && n.endsWith(".png")) files.put(n, image(96, 64, Color.getHSBColor((n.hashCode() & 255) / 255f, .6f, .8f), "png"));
		if (!files.containsKey(n) && n.endsWith(".avi")) files.put(n, avi());
		return files.get(n);
	}

	/** A picture of one solid shape on a light ground. */
	private static byte[] image(int w, int h, Color c, String format) throws IOException {
		BufferedImage im = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = im.createGraphics();
		g.setColor(new Color(0xF4F4F4));
		g.fillRect(0, 0, w, h);
		g.setColor(c);
		g.fillOval(w / 8, h / 8, w * 3 / 4, h * 3 / 4);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(im, format, out);
		return out.toByteArray();
	}

	/** A one-second Motion-JPEG AVI clip of four frames. */
	private static byte[] avi() throws IOException {
		int w = 32, h = 24, n = 4;
		LE movi = new LE().t("movi"), idx = new LE();
		for (int k = 0; k < n; k++) {
			byte[] jpg = image(w, h, Color.getHSBColor(k / (float) n, .7f, .9f), "jpg");
			idx.t("00dc").i(0x10, movi.size(), jpg.length);
			movi.chunk("00dc", jpg);
		}
		LE strl = new LE().t("strl")
				.chunk("strh", new LE().t("vids").t("MJPG").i(0).s(0, 0).i(0, 1, n, 0, n, 0, -1, 0).s(0, 0, w, h).toByteArray())
				.chunk("strf", new LE().i(40, w, h).s(1, 24).t("MJPG").i(w * h * 3, 0, 0, 0, 0).toByteArray());
		LE hdrl = new LE().t("hdrl").chunk("avih", new LE().i(1000000 / n, 0, 0, 0x10, n, 0, 1, 0, w, h, 0, 0, 0, 0).toByteArray())
				.chunk("LIST", strl.toByteArray());
		LE riff = new LE().t("AVI ").chunk("LIST", hdrl.toByteArray()).chunk("LIST", movi.toByteArray()).chunk("idx1", idx.toByteArray());
		return new LE().chunk("RIFF", riff.toByteArray()).toByteArray();
	}

	/** Little-endian writing of the AVI file's chunks. */
	private static class LE extends ByteArrayOutputStream {
		LE i(int... v) {
			for (int x : v) s(x, x >> 16);
			return this;
		}

		LE s(int... v) {
			for (int x : v) {
				write(x);
				write(x >> 8);
			}
			return this;
		}

		LE t(String fourcc) {
			writeBytes(fourcc.getBytes(StandardCharsets.US_ASCII));
			return this;
		}

		LE chunk(String id, byte[] b) {
			t(id).i(b.length).writeBytes(b);
			if (b.length % 2 == 1) write(0);
			return this;
		}
	}
}
