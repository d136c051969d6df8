// Stands in for the app's content server (the update_whitelabel.aspx / getmwcfeaturelist.aspx
// server) on this machine. Every reply is built from a content folder laid out as
//   <Exhibitors|Delegates>/<company_id>/company.properties   company_name, company_logo_name
//   <Exhibitors|Delegates>/<company_id>/<logo file>
//   .../<company_id>/features/<FeatureID>_<FeatureType>/feature.properties   FeatureDispName,
//       icon_name, strSyncAvailable; the icon file beside it
//   .../features/<FeatureID>_<FeatureType>/feature_details.txt   text of a feature without albums
//   .../features/<FeatureID>_<FeatureType>/<album_id>/album.properties   album_name
//   .../<album_id>/<file> and <file>.properties, whose keys are sent as the file's fields (title,
//       the file name when not given; duration, category, videoloop, mail_*; thumb_name)
//   .../<album_id>/VideoThumbs/<thumb_name>
// Any other path is served as a file of the content folder.
package contentserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeSet;

public class ContentServer {

	static final String[] COMPANY_TYPES = { "Exhibitors", "Delegates" };
	static final DateTimeFormatter LAST_UPDATE = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")
			.withZone(ZoneId.systemDefault());

	File contentFolder;
	int port;
	HttpServer server;
	/** When each device first asked for the company list. */
	Map<String, Long> firstAsked = new HashMap<String, Long>();
	/** Per device and company: the content time the device confirmed it holds. */
	Map<String, Long> confirmed = new HashMap<String, Long>();

	public ContentServer(File contentFolder, int port) {
		this.contentFolder = contentFolder;
		this.port = port;
	}

	public static void main(String[] args) throws IOException {
		new ContentServer(new File(args[0]), Integer.parseInt(args[1])).start();
		System.out.println("Content server on 127.0.0.1:" + args[1] + " serving " + args[0]);
	}

	public void start() throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
		server.createContext("/", exchange -> {
			try {
				handle(exchange);
			} catch (Exception e) {
				exchange.sendResponseHeaders(500, -1);
			} finally {
				exchange.close();
			}
		});
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		Map<String, String> params = query(exchange.getRequestURI().getRawQuery());
		String host = exchange.getRequestHeaders().getFirst("Host");
		String base = "http://" + (host != null ? host : "127.0.0.1:" + server.getAddress().getPort());
		if (path.equals("/update_whitelabel.aspx") && "update".equals(params.get("flag"))) {
			sendJson(exchange, companyList(base, params.getOrDefault("associated_device_id", "")));
		} else if (path.equals("/update_whitelabel.aspx") && "afterupdate".equals(params.get("flag"))) {
			confirm(params.getOrDefault("associated_device_id", ""), params.getOrDefault("device_id", ""));
			sendJson(exchange, reply(new ArrayList<Object>()));
		} else if (path.equals("/getmwcfeaturelist.aspx")) {
			sendJson(exchange, featureList(base, params.getOrDefault("deviceid", "")));
		} else {
			File file = new File(contentFolder, path);
			if (!file.isFile() || !file.getCanonicalPath().startsWith(contentFolder.getCanonicalPath() + File.separator)) {
				exchange.sendResponseHeaders(404, -1);
				return;
			}
			exchange.sendResponseHeaders(200, file.length());
			try (OutputStream out = exchange.getResponseBody()) {
				Files.copy(file.toPath(), out);
			}
		}
	}

	synchronized Map<String, Object> companyList(String base, String deviceId) throws IOException {
		firstAsked.putIfAbsent(deviceId, System.currentTimeMillis());
		Map<String, Object> lists = new LinkedHashMap<String, Object>();
		for (String type : COMPANY_TYPES) {
			List<Object> companies = new ArrayList<Object>();
			for (File dir : children(new File(contentFolder, type), true)) {
				Properties props = properties(new File(dir, "company.properties"));
				String logoName = props.getProperty("company_logo_name", "");
				long changed = changeTime(dir);
				Long reference = confirmed.get(deviceId + "\n" + dir.getName());
				Map<String, Object> company = new LinkedHashMap<String, Object>();
				company.put("company_id", dir.getName());
				company.put("company_name", props.getProperty("company_name", dir.getName()));
				company.put("company_logo", logoName.isEmpty() ? "" : url(base, new File(dir, logoName)));
				company.put("company_logo_name", logoName);
				company.put("update", changed > (reference != null ? reference : firstAsked.get(deviceId)) ? "yes" : "no");
				company.put("last_update", LAST_UPDATE.format(Instant.ofEpochMilli(changed)));
				companies.add(company);
			}
			// An empty list is sent as "".
			lists.put(type.equals("Exhibitors") ? "exhibitorslist" : "delegatelist", companies.isEmpty() ? "" : companies);
		}
		return reply(Arrays.asList((Object) lists));
	}

	synchronized void confirm(String deviceId, String companyId) {
		File dir = companyFolder(companyId);
		long changed = dir != null ? changeTime(dir) : 0;
		confirmed.put(deviceId + "\n" + companyId, Math.max(System.currentTimeMillis(), changed));
	}

	Map<String, Object> featureList(String base, String companyId) throws IOException {
		List<Object> features = new ArrayList<Object>();
		File dir = companyFolder(companyId);
		if (dir != null) {
			for (File featureDir : children(new File(dir, "features"), true)) {
				String name = featureDir.getName();
				Properties props = properties(new File(featureDir, "feature.properties"));
				String iconName = props.getProperty("icon_name", "");
				Map<String, Object> feature = new LinkedHashMap<String, Object>();
				feature.put("FeatureID", name.substring(0, name.indexOf('_')));
				feature.put("FeatureType", name.substring(name.indexOf('_') + 1));
				feature.put("FeatureDispName", props.getProperty("FeatureDispName", name.substring(name.indexOf('_') + 1)));
				feature.put("feature_icon_url", iconName.isEmpty() ? "" : url(base, new File(featureDir, iconName)));
				feature.put("icon_name", iconName);
				feature.put("strSyncAvailable", props.getProperty("strSyncAvailable", "yes"));
				feature.put("feature_details", featureDetails(base, featureDir));
				features.add(feature);
			}
		}
		return reply(features);
	}

	/** A list of albums, or for a feature without albums the text of feature_details.txt. */
	Object featureDetails(String base, File featureDir) throws IOException {
		List<Object> albums = new ArrayList<Object>();
		for (File albumDir : children(featureDir, true)) {
			List<Object> items = new ArrayList<Object>();
			for (File file : children(albumDir, false)) {
				if (file.getName().endsWith(".properties")) {
					continue;
				}
				Properties props = properties(new File(albumDir, file.getName() + ".properties"));
				String thumbName = props.getProperty("thumb_name", "");
				Map<String, Object> item = new LinkedHashMap<String, Object>();
				item.put("url", url(base, file));
				item.put("name", file.getName());
				item.put("title", file.getName());
				item.put("thumb_url", thumbName.isEmpty() ? "" : url(base, new File(albumDir, "VideoThumbs/" + thumbName)));
				item.put("thumb_name", thumbName);
				for (String key : new TreeSet<String>(props.stringPropertyNames())) {
					item.put(key, props.getProperty(key));
				}
				items.add(item);
			}
			Map<String, Object> album = new LinkedHashMap<String, Object>();
			album.put("album_id", albumDir.getName());
			album.put("album_name", properties(new File(albumDir, "album.properties")).getProperty("album_name", albumDir.getName()));
			album.put("album_details", items.isEmpty() ? "" : items);
			albums.add(album);
		}
		File text = new File(featureDir, "feature_details.txt");
		if (albums.isEmpty() && text.isFile()) {
			// The app turns "!@#$%" back into line breaks.
			return new String(Files.readAllBytes(text.toPath()), StandardCharsets.UTF_8).replace("\r\n", "\n").trim()
					.replace("\n", "!@#$%");
		}
		return albums.isEmpty() ? "" : albums;
	}

	File companyFolder(String companyId) {
		for (String type : COMPANY_TYPES) {
			File dir = new File(new File(contentFolder, type), companyId);
			if (!companyId.isEmpty() && dir.isDirectory()) {
				return dir;
			}
		}
		return null;
	}

	/** The newest last-modified time of the folder and everything in it. */
	static long changeTime(File file) {
		long newest = file.lastModified();
		File[] files = file.listFiles();
		for (int i = 0; files != null && i < files.length; i++) {
			newest = Math.max(newest, changeTime(files[i]));
		}
		return newest;
	}

	static List<File> children(File dir, boolean folders) {
		List<File> result = new ArrayList<File>();
		File[] files = dir.listFiles();
		if (files != null) {
			Arrays.sort(files);
			for (File file : files) {
				if (folders ? file.isDirectory() && !file.getName().equals("VideoThumbs") : file.isFile()) {
					result.add(file);
				}
			}
		}
		return result;
	}

	static Properties properties(File file) throws IOException {
		Properties props = new Properties();
		if (file.isFile()) {
			try (InputStream in = new FileInputStream(file)) {
				props.load(new InputStreamReader(in, StandardCharsets.UTF_8));
			}
		}
		return props;
	}

	/** The file's URL on this server: its path below the content folder, percent-encoded. */
	String url(String base, File file) {
		String path = contentFolder.toPath().relativize(file.toPath()).toString().replace(File.separatorChar, '/');
		try {
			return base + new URI(null, null, "/" + path, null).toASCIIString();
		} catch (URISyntaxException e) {
			throw new IllegalArgumentException(path, e);
		}
	}

	static Map<String, String> query(String rawQuery) {
		Map<String, String> params = new HashMap<String, String>();
		for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
						URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		return params;
	}

	static Map<String, Object> reply(List<Object> response) {
		Map<String, Object> reply = new LinkedHashMap<String, Object>();
		reply.put("response", response);
		return reply;
	}

	static void sendJson(HttpExchange exchange, Object value) throws IOException {
		StringBuilder json = new StringBuilder();
		writeJson(value, json);
		byte[] bytes = json.toString().getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(200, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	/** Writes maps as objects, lists as arrays and anything else as a string. */
	static void writeJson(Object value, StringBuilder json) {
		if (value instanceof Map) {
			String separator = "{";
			for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
				json.append(separator);
				separator = ",";
				writeJson(entry.getKey(), json);
				json.append(':');
				writeJson(entry.getValue(), json);
			}
			json.append(separator.equals("{") ? "{}" : "}");
		} else if (value instanceof List) {
			String separator = "[";
			for (Object element : (List<?>) value) {
				json.append(separator);
				separator = ",";
				writeJson(element, json);
			}
			json.append(separator.equals("[") ? "[]" : "]");
		} else {
			json.append('"');
			for (char c : value.toString().toCharArray()) {
				if (c == '"' || c == '\\') {
					json.append('\\').append(c);
				} else if (c < 0x20) {
					json.append(String.format("\\u%04x", (int) c));
				} else {
					json.append(c);
				}
			}
			json.append('"');
		}
	}
}
