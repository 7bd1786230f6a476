/*
 * Stand-in for the maker's cloud server: plain HTTP on 127.0.0.1 (the JDK's com.sun.net.httpserver)
 * serving what the app's HttpRequestManager calls, with the same MD5 sign check. Devices it activates
 * are kept in memory; weather, road limits and packages come from its data folder (stubs/standin/cloud).
 * The package files are served with HTTP Range support. Run:
 * java -cp target/classes standin.CloudServer [port] [data folder]
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CloudServer {

	public static final int DEFAULT_PORT = 8765;
	public static final String DEFAULT_DATA = "stubs/standin/cloud";
	/** the app's sign secret (HttpRequestManager) */
	public static final String SECRET = "YOUR_SIGN_SECRET";

	private final HttpServer server;
	private final File data;
	private final String secret;
	private final Map<String, String> devices = new ConcurrentHashMap<String, String>();

	public CloudServer(int port, File data, String secret) throws IOException {
		this.data = data;
		this.secret = secret;
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/router/", this::route);
		server.createContext("/packages/", this::file);
		server.createContext("/apk/", this::file);
	}

	public static void main(String[] args) throws IOException {
		CloudServer cloud = new CloudServer(args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT,
				new File(args.length > 1 ? args[1] : DEFAULT_DATA), SECRET);
		cloud.start();
		System.out.println("cloud server on 127.0.0.1:" + cloud.server.getAddress().getPort());
	}

	public void start() {
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	private void route(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		Map<String, String> f = form(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
		System.out.println("cloud <- " + path + " " + f);
		String reply;
		if (path.endsWith("/firstTrack/deviceActive")) {
			reply = !signed(f, "deviceId", "lat", "lng", "v") ? badSign()
					: ok(str(devices.computeIfAbsent(f.get("deviceId"), id -> String.format("SN%08d", devices.size() + 1))));
		} else if (path.endsWith("/weather/getWeather")) {
			String[] w = row("weather.txt", URLDecoder.decode(String.valueOf(f.get("location")), StandardCharsets.UTF_8));
			reply = !signed(f, "location", "v") ? badSign() : w == null ? error(2001, "没有该城市的天气")
					: ok("{\"type\":" + str(w[1]) + ",\"curTemp\":" + str(w[2]) + ",\"minTemp\":" + str(w[3]) + ",\"maxTemp\":"
							+ str(w[4]) + ",\"winDirect\":" + str(w[5]) + ",\"windClass\":" + str(w[6]) + ",\"tip\":" + str(w[7]) + "}");
		} else if (path.endsWith("/roadLimit/vehiclelimit")) {
			String[] l = row("vehiclelimit.txt", f.get("cityName"));
			reply = !signed(f, "cityName", "v") ? badSign() : l == null ? error(2001, "没有该城市的限行规则") : ok(str(l[1]));
		} else if (path.endsWith("/package/queryPackageList")) {
			reply = !signed(f, "curPage", "packType", "pageSize", "sn", "v") ? badSign() : ok(packageList(f.get("packType")));
		} else if (path.endsWith("/package/checkUpgrade")) {
			reply = !signed(f, "curtVersionList", "sn", "v") ? badSign()
					: ok(upgrades(f.get("curtVersionList"), "http://" + ex.getRequestHeaders().getFirst("Host")));
		} else {
			reply = error(404, "没有该接口");
		}
		byte[] body = reply.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "application/json;charset=utf-8");
		ex.sendResponseHeaders(200, body.length);
		ex.getResponseBody().write(body);
		ex.close();
	}

	/** packages.txt: packType|version|versionCode|versionName|versionDesc|deviceType|file */
	private String packageList(String packType) throws IOException {
		StringBuilder sb = new StringBuilder("[");
		int id = 0;
		for (String[] p : rows("packages.txt")) {
			id++;
			if (packType == null || packType.isEmpty() || packType.equals(p[0])) {
				sb.append(sb.length() > 1 ? "," : "").append("{\"id\":").append(id).append(",\"packType\":").append(p[0])
						.append(",\"version\":").append(str(p[1])).append(",\"areaId\":\"\",\"cityName\":\"\",\"packSize\":")
						.append(str(String.valueOf(new File(data, "packages/" + p[6]).length())))
						.append(",\"createTime\":\"2026-12-01 10:00:00\",\"lastUpdate\":\"2026-12-01 10:00:00\"}");
			}
		}
		return sb.append("]").toString();
	}

	/** an upgrade for every listed {packType, version} the server holds a newer package of */
	private String upgrades(String versionList, String base) throws IOException {
		StringBuilder sb = new StringBuilder("[");
		Matcher m = Pattern.compile("\\{[^}]*\"packType\":(\\d+)[^}]*\"version\":\"([^\"]*)\"[^}]*\\}").matcher(versionList);
		while (m.find()) {
			int id = 0;
			for (String[] p : rows("packages.txt")) {
				id++;
				if (p[0].equals(m.group(1)) && compareVersions(p[1], m.group(2)) > 0) {
					sb.append(sb.length() > 1 ? "," : "").append("{\"areaId\":\"\",\"packType\":").append(p[0])
							.append(",\"crrVersion\":").append(str(m.group(2))).append(",\"flag\":1,\"info\":{\"id\":").append(id)
							.append(",\"versionName\":").append(str(p[3])).append(",\"versionDesc\":").append(str(p[4]))
							.append(",\"version\":").append(p[2]).append(",\"deviceType\":").append(str(p[5]))
							.append(",\"fileName\":").append(str(p[6])).append(",\"packPath\":").append(str(base + "/packages/" + p[6]))
							.append(",\"packAssort\":\"all\",\"strategy\":0,\"pass\":1}}");
				}
			}
		}
		return sb.append("]").toString();
	}

	/** a package or APK file, whole or the asked byte range */
	private void file(HttpExchange ex) throws IOException {
		File file = new File(data, ex.getRequestURI().getPath());
		if (!file.isFile() || !file.getCanonicalPath().startsWith(data.getCanonicalPath())) {
			ex.sendResponseHeaders(404, -1);
			ex.close();
			return;
		}
		long length = file.length();
		long start = 0;
		long end = length - 1;
		Matcher range = Pattern.compile("bytes=(\\d+)-(\\d*)").matcher(String.valueOf(ex.getRequestHeaders().getFirst("Range")));
		boolean partial = range.matches();
		if (partial) {
			start = Long.parseLong(range.group(1));
			end = range.group(2).isEmpty() ? end : Math.min(end, Long.parseLong(range.group(2)));
			ex.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + end + "/" + length);
		}
		System.out.println("cloud <- " + ex.getRequestMethod() + " " + file.getName() + (partial ? " bytes " + start + "-" + end : ""));
		ex.getResponseHeaders().set("Accept-Ranges", "bytes");
		if ("HEAD".equals(ex.getRequestMethod())) {
			ex.getResponseHeaders().set("Content-Length", String.valueOf(length));
			ex.sendResponseHeaders(200, -1);
			ex.close();
			return;
		}
		byte[] body = new byte[(int) (end - start + 1)];
		try (RandomAccessFile raf = new RandomAccessFile(file, "r")) {
			raf.seek(start);
			raf.readFully(body);
		}
		ex.sendResponseHeaders(partial ? 206 : 200, body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	/** the sign the app makes: MD5 of the values in that order, then the secret */
	private boolean signed(Map<String, String> f, String... keys) {
		StringBuilder sb = new StringBuilder();
		for (String key : keys) {
			sb.append(f.get(key));
		}
		try {
			MessageDigest md5 = MessageDigest.getInstance("MD5");
			String sign = String.format("%032x", new BigInteger(1, md5.digest((sb + secret).getBytes(StandardCharsets.UTF_8))));
			return sign.equals(f.get("sign"));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	private static Map<String, String> form(String body) {
		Map<String, String> f = new HashMap<String, String>();
		for (String pair : body.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				f.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		return f;
	}

	/** the data file's lines (| separated, # comments), without the comments */
	private List<String[]> rows(String name) throws IOException {
		List<String[]> rows = new java.util.ArrayList<String[]>();
		for (String line : Files.readAllLines(new File(data, name).toPath(), StandardCharsets.UTF_8)) {
			if (!line.isEmpty() && !line.startsWith("#")) {
				rows.add(line.split("\\|"));
			}
		}
		return rows;
	}

	private String[] row(String name, String key) throws IOException {
		for (String[] r : rows(name)) {
			if (r[0].equals(key)) {
				return r;
			}
		}
		return null;
	}

	/** dotted versions compared part by part as numbers */
	static int compareVersions(String a, String b) {
		String[] pa = a.split("\\.");
		String[] pb = b.split("\\.");
		for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
			long d = (i < pa.length ? Long.parseLong(pa[i]) : 0) - (i < pb.length ? Long.parseLong(pb[i]) : 0);
			if (d != 0) {
				return d > 0 ? 1 : -1;
			}
		}
		return 0;
	}

	private static String ok(String data) {
		return "{\"retCode\":0,\"message\":\"success\",\"data\":" + data + "}";
	}

	private static String error(int code, String message) {
		return "{\"retCode\":" + code + ",\"message\":" + str(message) + "}";
	}

	private static String badSign() {
		return error(1001, "签名错误");
	}

	private static String str(String s) {
		return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
	}
}
