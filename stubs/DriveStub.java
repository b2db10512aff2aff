// Stand-in for the wireless drive, for the tests and for starting the app without the device: WebDAV on port 81
// and the JSON API on port 80, on 127.0.0.1 and 127.0.0.2. It serves target/drive, a fresh copy of stubs/drive
// made at start-up, and keeps the drive's settings in memory. A backup copies the SD card in the background, in
// small steps, until it ends or a DELETE stops it; without a card it starts no job (job 0). Run from the project
// root: java stubs/DriveStub.java
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.*;
import java.nio.channels.ClosedByInterruptException;
import java.nio.file.*;
import java.nio.file.attribute.BasicFileAttributes;
import java.time.*;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.concurrent.Executors;
import java.util.stream.*;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * Before any other set-up, main binds all four servers, so a start whose ports are already taken
 * prints a message and exits with status 0; each server then passes requests to serve, which sends
 * port 81 to the WebDAV branch and everything else to the JSON branch, and turns any exception
 * into a 500. The JSON branch merges query and form values into one map, where a form value
 * replaces a query value of the same name. route then matches the method and raw path as one
 * string, first exactly and then by prefix for calls that end in an id. A map or list reply is
 * written by the small json serialiser, a byte array goes out as image/jpeg, and null becomes a
 * 404. The settings, saved searches and backup jobs are static fields shared by every request; api
 * is synchronized, so routes reach them one at a time, while each Backup thread advances its
 * volatile copied count outside that lock for status polls to read. Search keys come from a
 * counter that resetToFactory leaves as it is.
 */
public class DriveStub {
	static final Path ROOT = Paths.get("target/drive").toAbsolutePath();
	static final String AUTH = "Basic " + Base64.getEncoder().encodeToString("test:test".getBytes(UTF_8));
	static final DateTimeFormatter RFC1123 = DateTimeFormatter.ofPattern("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US).withZone(ZoneOffset.UTC);
	static final DateTimeFormatter ISO = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss'Z'").withZone(ZoneOffset.UTC);
	static final DateTimeFormatter PLAIN = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss").withZone(ZoneOffset.UTC);
	static final String[] GENRES = { "Blues", "Classic Rock", "Country", "Dance", "Disco", "Funk", "Grunge", "Hip-Hop",
			"Jazz", "Metal", "New Age", "Oldies", "Other", "Pop", "R&B", "Rap", "Reggae", "Rock", "Techno", "Industrial" };
	static final Map<String, String> CATEGORY = Map.of("images", ".bmp.gif.jpg.jpeg.png.tif.tiff.webp.",
			"musics", ".mp3.aac.flac.m4a.ogg.wav.wma.", "videos", ".mp4.avi.mkv.mov.3gp.m4v.mpg.mpeg.wmv.ts.flv.",
			"documents", ".txt.doc.docx.ppt.pptx.xls.xlsx.pdf.rtf.odt.html.zip.");

	// Settings (restored by resetToFactory) and jobs
	static Map<String, Object> wifi;
	static List<Map<String, Object>> networks;
	static Map<String, List<Path>> searches = new HashMap<>();
	static Map<String, Backup> backups = new HashMap<>();
	static int lastJob;
	// The device's own state, which tests set with PUT /stub/device (battery, charger, SD card, users, IP conflict,
	// whether it agrees to change its IP, firmware)
	static Map<String, Object> device = map("capacity", 80, "ac", false, "charger", 0, "sd_card", true, "user_count", 1,
			"ip_conflict", false, "ip_change", true, "upgradable", false);

	public static void main(String[] args) throws Exception {
		List<HttpServer> servers = new ArrayList<>();
		try {
			for (String host : new String[] { "127.0.0.1", "127.0.0.2" })
				for (int port : new int[] { 80, 81 })
					servers.add(HttpServer.create(new InetSocketAddress(host, port), 50));
		} catch (BindException e) {
			System.out.println("Drive stand-in not started: its ports are taken (already running?)");
			System.exit(0);
		}
		delete(ROOT);
		copy(Paths.get("stubs/drive"), ROOT);
		Files.createDirectories(ROOT.resolve("sda1/Upload"));
		reset();
		var pool = Executors.newCachedThreadPool();
		for (HttpServer s : servers) {
			boolean dav = s.getAddress().getPort() == 81;
			s.createContext("/", h -> serve(h, dav));
			s.setExecutor(pool);
			s.start();
		}
		System.out.println("Drive stand-in ready on 127.0.0.1 and 127.0.0.2, ports 80 and 81, serving " + ROOT);
	}

	static void reset() {
		wifi = map("ssid", "MyDrive", "password", "12345678", "security_type", "PSK2", "enc_type", "AES",
				"broadcast", true, "samba", true, "dlna", true, "connected_ssid", "");
		networks = new ArrayList<>(List.of(net("CoffeeShop", "NONE", "NONE", "", 45, ""), net("HomeNet", "PSK2", "AES", "", 80, ""),
				net("Office", "WEP", "WEP", "", 20, ""), net("Saved Net", "PSK", "TKIP", "user_defined", 0, "secret12")));
	}

	static Map<String, Object> net(String ssid, String security, String enc, String type, int strength, String password) {
		return map("ssid", ssid, "security_type", security, "encryption_type", enc, "type", type, "strength", strength, "password", password);
	}

	static void serve(HttpExchange h, boolean dav) {
		try {
			if (dav)
				dav(h);
			else
				api(h);
		} catch (Exception e) {
			e.printStackTrace();
			try {
				send(h, 500, null);
			} catch (IOException ignored) {
			}
		} finally {
			h.close();
		}
	}

	// WebDAV (port 81): GET and HEAD need no credentials, the rest asks for test/test with a 401 challenge
	static void dav(HttpExchange h) throws IOException {
		String m = h.getRequestMethod();
		Path p = file(h.getRequestURI().getRawPath());
		boolean exists = Files.exists(p), create = m.equals("PUT") || m.equals("MKCOL");
		if (!m.equals("GET") && !m.equals("HEAD") && !AUTH.equals(h.getRequestHeaders().getFirst("Authorization"))) {
			h.getResponseHeaders().set("WWW-Authenticate", "Basic realm=\"drive\"");
			send(h, 401, null);
		} else if (create ? !Files.isDirectory(p.getParent()) : !exists) {
			send(h, create ? 409 : 404, null);
		} else if (m.equals("PROPFIND")) {
			String base = "http://" + h.getRequestHeaders().getFirst("Host");
			StringBuilder b = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><D:multistatus xmlns:D=\"DAV:\">");
			b.append(response(base, p, true));
			if (Files.isDirectory(p) && !"0".equals(h.getRequestHeaders().getFirst("Depth")))
				for (Path c : list(p))
					b.append(response(base, c, false));
			h.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
			send(h, 207, b.append("</D:multistatus>").toString().getBytes(UTF_8));
		} else if (m.equals("GET") || m.equals("HEAD")) {
			long n = Files.isDirectory(p) ? 0 : Files.size(p);
			h.getResponseHeaders().set("Content-Type", type(p));
			if (m.equals("HEAD")) {
				h.getResponseHeaders().set("Content-Length", String.valueOf(n));
				h.sendResponseHeaders(200, -1);
			} else {
				h.sendResponseHeaders(200, n == 0 ? -1 : n);
				if (n > 0)
					Files.copy(p, h.getResponseBody());
			}
		} else if (m.equals("PUT")) {
			Files.copy(h.getRequestBody(), p, StandardCopyOption.REPLACE_EXISTING);
			send(h, 201, null);
		} else if (m.equals("MKCOL")) {
			if (!exists)
				Files.createDirectory(p);
			send(h, exists ? 405 : 201, null);
		} else if (m.equals("DELETE")) {
			delete(p);
			send(h, 204, null);
		} else if (m.equals("COPY")) {
			Path d = file(h.getRequestHeaders().getFirst("Destination").replaceFirst("^\\w+://[^/]*", ""));
			boolean had = Files.exists(d);
			if (had && "F".equals(h.getRequestHeaders().getFirst("Overwrite"))) {
				send(h, 412, null);
				return;
			}
			delete(d);
			copy(p, d);
			send(h, had ? 204 : 201, null);
		} else {
			send(h, 405, null);
		}
	}

	// One response with exactly one propstat; a folder's href ends in "/" only for the folder asked for
	static String response(String base, Path p, boolean self) throws IOException {
		BasicFileAttributes a = Files.readAttributes(p, BasicFileAttributes.class);
		String path = dav(p);
		if (self && a.isDirectory() && !path.endsWith("/"))
			path += "/";
		return "<D:response><D:href>" + base + encode(path) + "</D:href><D:propstat><D:prop>"
				+ "<D:creationdate>" + ISO.format(a.creationTime().toInstant()) + "</D:creationdate>"
				+ "<D:getcontentlength>" + (a.isDirectory() ? 0 : a.size()) + "</D:getcontentlength>"
				+ "<D:getcontenttype>" + type(p) + "</D:getcontenttype>"
				+ "<D:getlastmodified>" + RFC1123.format(a.lastModifiedTime().toInstant()) + "</D:getlastmodified>"
				+ "</D:prop><D:status>HTTP/1.1 200 OK</D:status></D:propstat></D:response>";
	}

	// JSON API (port 80)
	static synchronized void api(HttpExchange h) throws IOException {
		String m = h.getRequestMethod(), path = h.getRequestURI().getRawPath();
		Map<String, String> q = params(h.getRequestURI().getRawQuery());
		q.putAll(params(new String(h.getRequestBody().readAllBytes(), UTF_8)));
		Object r = route(m + " " + path, q, h);
		if (r instanceof byte[]) {
			h.getResponseHeaders().set("Content-Type", "image/jpeg");
			send(h, 200, (byte[]) r);
		} else if (r != null) {
			h.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
			send(h, 200, json(r).getBytes(UTF_8));
		} else {
			send(h, 404, null);
		}
	}

	static Object route(String call, Map<String, String> q, HttpExchange h) throws IOException {
		String trimmed = call.replaceFirst("/$", ""), last = trimmed.substring(trimmed.lastIndexOf('/') + 1);
		switch (call) {
		case "GET /api/device/summary":
			Map<String, Object> summary = map("ssid", wifi.get("ssid"), "connected_ssid", wifi.get("connected_ssid"),
					"strength", strength(), "samba", wifi.get("samba"), "dlna", wifi.get("dlna"), "encryption", encrypted(),
					"connected", !"".equals(wifi.get("connected_ssid")), "storage", storage());
			summary.putAll(device);
			return summary;
		case "PUT /stub/device":
			device.putAll(q);
			return map();
		case "GET /api/device/info":
			return map("hardware_ver", "1.0", "mac_addr", "02:11:22:33:44:55", "device_ip", h.getLocalAddress().getHostString());
		case "GET /api/device/storage/usage":
			return storage();
		case "POST /api/device/reboot":
		case "POST /api/device/shutdown":
		case "PUT /api/device/time":
		case "POST /api/index/rebuild":
			return map();
		case "POST /api/device/resetToFactory":
			reset();
			return map();
		case "POST /api/device/changeIP":
			return map("change", device.get("ip_change"));
		case "GET /api/firmware_update_status":
			return map("upgradable", device.get("upgradable"), "version", "1.0.0");
		case "GET /api/users":
			List<Object> users = new ArrayList<>();
			for (int i = 1; i <= Integer.parseInt(String.valueOf(device.get("user_count"))); i++)
				users.add(map("name", "android-phone-" + i, "mac", String.format("02:00:00:00:00:%02X", i), "ip", "10.10.10." + (i + 1)));
			return users;
		case "GET /api/service/samba":
		case "GET /api/service/dlna":
			return map(last, wifi.get(last));
		case "PUT /api/service/samba":
		case "PUT /api/service/dlna":
			wifi.put(last, "on".equals(q.get("flag")));
			return map("success", true);
		case "POST /api/backup":
			if (!sdCard())
				return map("job_id", 0);
			String job = q.getOrDefault("jobId", DateTimeFormatter.ofPattern("yyyyMMddHHmm").format(LocalDateTime.now()));
			Backup backup = new Backup(job);
			backups.put(job, backup);
			backup.start();
			return map("job_id", Long.parseLong(job));
		case "GET /api/wifi":
			return map("ssid", wifi.get("ssid"), "connected_ssid", wifi.get("connected_ssid"), "strength", strength(),
					"encryption", encrypted(), "broadcast", wifi.get("broadcast"));
		case "PUT /api/wifi":
			for (String k : new String[] { "ssid", "password", "security_type", "enc_type" })
				if (q.containsKey(k))
					wifi.put(k, q.get(k));
			if (q.containsKey("broadcast"))
				wifi.put("broadcast", Boolean.parseBoolean(q.get("broadcast")));
			if (q.containsKey("connecting_wifi_ssid"))
				wifi.put("connected_ssid", q.get("connecting_wifi_ssid"));
			return map("updated", true);
		case "GET /api/wifi/list":
			List<Object> list = new ArrayList<>();
			for (Map<String, Object> n : networks) {
				Map<String, Object> e = new LinkedHashMap<>(n);
				e.put("connected", n.get("ssid").equals(wifi.get("connected_ssid")));
				list.add(e);
			}
			return list;
		case "POST /api/wifi/disconnect":
			wifi.put("connected_ssid", "");
			return map();
		case "POST /api/wifi/password_verify":
			return map("vaild", wifi.get("password").equals(q.get("password")));
		case "POST /api/wifi/user_defined":
			String sec = q.getOrDefault("security_type", "NONE");
			networks.removeIf(n -> n.get("ssid").equals(q.get("ssid")));
			networks.add(net(q.get("ssid"), sec, sec.startsWith("PSK") ? "AES" : sec, "user_defined", 0, q.getOrDefault("password", "")));
			return map("success", true);
		case "GET /api/index/built_time":
			return map("built_at", PLAIN.format(Instant.now()));
		case "POST /api/index/search":
			Path dir = file(q.getOrDefault("directory", "/"));
			String type = q.get("type"), key = q.getOrDefault("keyword", "").toLowerCase();
			try (Stream<Path> s = Files.walk(dir)) {
				searches.put(String.valueOf(++lastJob), s.filter(p -> !p.equals(dir) && visible(p) && (type == null
						? name(p).toLowerCase().contains(key)
						: Files.isRegularFile(p) && CATEGORY.getOrDefault(type, "").contains("." + ext(p) + ".")))
						.sorted().collect(Collectors.toList()));
			}
			return map("jobKey", String.valueOf(lastJob));
		case "GET /api/music/info":
			Path song = file(q.getOrDefault("file_path", ""));
			return Files.isRegularFile(song) ? music(song) : null;
		case "GET /api/thumbnail":
			Path cover = cover(file(q.getOrDefault("file_path", "")));
			return cover == null ? null : Files.readAllBytes(cover);
		}
		if (call.startsWith("GET /api/backup/")) {
			Backup b = backups.get(last);
			return b == null ? map("total_size", 0, "copied_size", 0, "status", "error", "stop", true)
					: map("total_size", b.total, "copied_size", b.copied, "status", "", "stop", !b.isAlive());
		}
		if (call.startsWith("DELETE /api/backup/")) {
			Backup b = backups.remove(last);
			if (b != null)
				b.interrupt();
			return map("success", b != null);
		}
		if (call.startsWith("DELETE /api/wifi/user_defined/"))
			return map("success", networks.removeIf(n -> n.get("ssid").equals(decode(last)) && "user_defined".equals(n.get("type"))));
		if (call.startsWith("GET /api/search/all/") && searches.containsKey(last)) {
			List<Object> r = new ArrayList<>();
			for (Path p : searches.get(last)) {
				BasicFileAttributes a = Files.readAttributes(p, BasicFileAttributes.class);
				r.add(map("path", dav(p), "ctime", PLAIN.format(a.creationTime().toInstant()), "ext", ext(p), "ext_type", type(p),
						"mtime", PLAIN.format(a.lastModifiedTime().toInstant()), "name", name(p), "size", a.size(), "type", "file"));
			}
			return r;
		}
		if (call.startsWith("GET /api/search/") && searches.containsKey(last))
			return searches.get(last).stream().map(DriveStub::dav).collect(Collectors.toList());
		return null;
	}

	static boolean encrypted() {
		return !"NONE".equals(wifi.get("security_type"));
	}

	static Object strength() {
		return networks.stream().filter(n -> n.get("ssid").equals(wifi.get("connected_ssid"))).map(n -> n.get("strength")).findFirst().orElse(0);
	}

	static boolean sdCard() {
		return "true".equals(String.valueOf(device.get("sd_card")));
	}

	static List<Object> storage() throws IOException {
		Map<String, Object> hdd = map("type", "hdd", "directory", "/sda1", "label", "HDD", "used_space", used("sda1"), "total_space", "500GB", "position", "1");
		return sdCard()
				? List.of(hdd, map("type", "card", "directory", "/sdb1", "label", "Card", "used_space", used("sdb1"), "total_space", "8GB", "position", "2"))
				: List.of(hdd);
	}

	static String used(String part) throws IOException {
		return (size(ROOT.resolve(part)) + 1023) / 1024 + "KB";
	}

	static long size(Path dir) throws IOException {
		try (Stream<Path> s = Files.walk(dir)) {
			return s.filter(Files::isRegularFile).mapToLong(p -> p.toFile().length()).sum();
		}
	}

	// A backup: copies the SD card into a folder of that job's name on the first HDD, a sixteenth of it (at least 64
	// bytes) every half second, so that the app's poll (every 3 s) sees it under way; a DELETE interrupts it
	static class Backup extends Thread {
		final Path card = ROOT.resolve("sdb1"), folder;
		final long total;
		volatile long copied;

		Backup(String job) throws IOException {
			folder = ROOT.resolve("sda1/" + job);
			total = size(card);
		}

		public void run() {
			byte[] step = new byte[(int) Math.max(64, total / 16)];
			try (Stream<Path> s = Files.walk(card)) {
				for (Path p : s.sorted().collect(Collectors.toList())) {
					Path to = folder.resolve(card.relativize(p).toString());
					if (Files.isDirectory(p))
						Files.createDirectories(to);
					else
						try (InputStream in = Files.newInputStream(p); OutputStream out = Files.newOutputStream(to)) {
							for (int n; (n = in.read(step)) > 0; copied += n) {
								out.write(step, 0, n);
								Thread.sleep(500);
							}
						}
				}
			} catch (InterruptedException | ClosedByInterruptException e) {
				// stopped by DELETE
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	// Tags from the ID3v1 block at the end of an .mp3; the cover is a .jpg of the same name next to the song
	static Object music(Path p) throws IOException {
		byte[] b = new byte[128];
		try (RandomAccessFile f = new RandomAccessFile(p.toFile(), "r")) {
			if (f.length() >= 128) {
				f.seek(f.length() - 128);
				f.readFully(b);
			}
		}
		boolean tag = new String(b, 0, 3, ISO_8859_1).equals("TAG");
		String title = tag ? field(b, 3) : name(p).replaceFirst("\\.[^.]*$", ""), artist = tag ? field(b, 33) : "";
		int g = b[127] & 255;
		String genre = tag && g < GENRES.length ? GENRES[g] : "";
		return map("title", title, "thumbnail", cover(p) != null, "album", tag ? field(b, 63) : "",
				"genre", genre.isEmpty() ? List.of() : List.of(genre), "artist", artist.isEmpty() ? List.of() : List.of(artist));
	}

	static String field(byte[] b, int at) {
		return new String(b, at, 30, ISO_8859_1).replace("\0", "").trim();
	}

	static Path cover(Path song) {
		Path c = song.resolveSibling(name(song).replaceFirst("\\.[^.]*$", "") + ".jpg");
		return Files.isRegularFile(song) && Files.isRegularFile(c) ? c : null;
	}

	// Paths and files
	static Path file(String davPath) {
		Path p = ROOT.resolve(decode(davPath).replaceFirst("^/+", "")).normalize();
		return p.startsWith(ROOT) ? p : ROOT;
	}

	static String dav(Path p) {
		return "/" + ROOT.relativize(p).toString();
	}

	static String name(Path p) {
		return p.getFileName().toString();
	}

	static String ext(Path p) {
		String n = name(p);
		return n.contains(".") ? n.substring(n.lastIndexOf('.') + 1).toLowerCase() : "";
	}

	static String type(Path p) {
		String t = URLConnection.getFileNameMap().getContentTypeFor(name(p));
		return Files.isDirectory(p) ? "httpd/unix-directory" : t != null ? t : name(p).endsWith(".mp3") ? "audio/mpeg" : "application/octet-stream";
	}

	static boolean visible(Path p) {
		for (Path n : ROOT.relativize(p))
			if (n.toString().startsWith(".") || n.toString().equals("$RECYCLE.BIN") || n.toString().equals("RECYCLER"))
				return false;
		return true;
	}

	static List<Path> list(Path dir) throws IOException {
		try (Stream<Path> s = Files.list(dir)) {
			return s.sorted().collect(Collectors.toList());
		}
	}

	static void delete(Path p) throws IOException {
		if (Files.isDirectory(p))
			for (Path c : list(p))
				delete(c);
		Files.deleteIfExists(p);
	}

	// Copies a file or a tree
	static void copy(Path from, Path to) throws IOException {
		if (!Files.isDirectory(from)) {
			Files.createDirectories(to.getParent());
			Files.copy(from, to, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.COPY_ATTRIBUTES);
			return;
		}
		Files.createDirectories(to);
		for (Path c : list(from))
			copy(c, to.resolve(name(c)));
	}

	// HTTP and JSON helpers
	static void send(HttpExchange h, int code, byte[] body) throws IOException {
		h.sendResponseHeaders(code, body == null || body.length == 0 ? -1 : body.length);
		if (body != null)
			h.getResponseBody().write(body);
	}

	static String decode(String s) {
		return URLDecoder.decode(s.replace("+", "%2B"), UTF_8);
	}

	static String encode(String s) {
		StringBuilder b = new StringBuilder();
		for (byte c : s.getBytes(UTF_8))
			b.append(Character.isLetterOrDigit(c) || "/-._~".indexOf(c) >= 0 ? String.valueOf((char) c) : String.format("%%%02X", c & 255));
		return b.toString();
	}

	// Form and query values; file_path is an encoded path, where "+" stays "+"
	static Map<String, String> params(String s) {
		Map<String, String> r = new HashMap<>();
		if (s != null && !s.isEmpty())
			for (String kv : s.split("&")) {
				String[] p = kv.split("=", 2);
				String v = p.length > 1 ? p[1] : "";
				r.put(URLDecoder.decode(p[0], UTF_8), p[0].equals("file_path") ? decode(v) : URLDecoder.decode(v, UTF_8));
			}
		return r;
	}

	static Map<String, Object> map(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<>();
		for (int i = 0; i < kv.length; i += 2)
			m.put((String) kv[i], kv[i + 1]);
		return m;
	}

	static String json(Object o) {
		if (o instanceof Map)
			return ((Map<?, ?>) o).entrySet().stream().map(e -> json(e.getKey()) + ":" + json(e.getValue())).collect(Collectors.joining(",", "{", "}"));
		if (o instanceof Collection)
			return ((Collection<?>) o).stream().map(DriveStub::json).collect(Collectors.joining(",", "[", "]"));
		if (o instanceof String)
			return "\"" + ((String) o).replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
		return String.valueOf(o);
	}
}
