/*
 * Small working replacement for the tracking server, which cannot be had here, and a plain
 * stand-in for Google's static-map image server. It answers the app's SOAP calls with the JSON
 * its screens read, worked out from a plain data file (see tracking-data.txt), and answers a
 * thumbnail request with a plain image. JDK only:
 *
 *   java stubs/server/TrackingServer.java <port> <data file>
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class TrackingServer {

	static final String SOAP_NS = "http://schemas.xmlsoap.org/soap/envelope/";
	static final String[] VEHICLE_KEYS = { "id", "name", "address", "latitude", "longitude",
			"altitude", "speed", "heading", "imei", "status", "UTC", "deviceActivity", "lastUpdated" };

	/** The data file's rows by kind: user, vehicle, record and message; each row's fields. */
	final Map<String, List<String[]>> rows = new HashMap<>();
	/** Open sessions: session id to the user's row. */
	final Map<String, String[]> sessions = new ConcurrentHashMap<>();

	public static void main(String[] args) throws Exception {
		TrackingServer server = new TrackingServer();
		for (String line : Files.readAllLines(Path.of(args[1]))) {
			if (line.isBlank() || line.startsWith("#")) continue;
			String[] f = line.split("\\|", -1);
			server.rows.computeIfAbsent(f[0], k -> new ArrayList<>()).add(Arrays.copyOfRange(f, 1, f.length));
		}
		HttpServer http = HttpServer.create(new InetSocketAddress(Integer.parseInt(args[0])), 0);
		http.createContext("/", server::handle);
		http.setExecutor(Executors.newCachedThreadPool());
		http.start();
		System.out.println("Tracking server listening on port " + args[0]);
	}

	void handle(HttpExchange ex) throws IOException {
		try {
			if (ex.getRequestURI().getPath().equals("/maps/api/staticmap")) {
				send(ex, 200, "image/png", staticMap(ex.getRequestURI().getQuery()));
				return;
			}
			Element op = operation(ex);
			Map<String, String> p = new HashMap<>();
			for (Node n = op.getFirstChild(); n != null; n = n.getNextSibling())
				if (n instanceof Element) p.put(n.getLocalName(), n.getTextContent());
			String json = json(answer(op.getLocalName(), p, ex.getRequestHeaders().getFirst("Host")));
			String xml = "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"" + SOAP_NS
					+ "\"><soap:Body><" + op.getLocalName() + "Response xmlns=\"http://tempuri.org/\"><"
					+ op.getLocalName() + "Result>" + json.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
					+ "</" + op.getLocalName() + "Result></" + op.getLocalName() + "Response></soap:Body></soap:Envelope>";
			send(ex, 200, "text/xml; charset=utf-8", xml.getBytes(StandardCharsets.UTF_8));
		} catch (Exception e) {
			send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}

	static Element operation(HttpExchange ex) throws Exception {
		DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
		f.setNamespaceAware(true);
		Node body = f.newDocumentBuilder().parse(ex.getRequestBody()).getElementsByTagNameNS(SOAP_NS, "Body").item(0);
		Node n = body.getFirstChild();
		while (!(n instanceof Element)) n = n.getNextSibling();
		return (Element) n;
	}

	Object answer(String op, Map<String, String> p, String host) {
		if (op.equals("Login")) {
			for (String[] u : rows("user"))
				if (u[0].equals(p.get("loginId")) && u[1].equals(p.get("password"))) {
					String session = UUID.randomUUID().toString();
					sessions.put(session, u);
					return map("SessionId", session, "ServerName", host, "AppId", u[2]);
				}
			return message("Invalid login id or password");
		}
		if (op.equals("GetVehicleInboxMessages")) {
			String[] vehicle = vehicle(p.get("vehicleId"), null);
			return vehicle == null ? message("Vehicle not found") : map("VehicleInboxMessages", inbox(vehicle));
		}
		// every other call needs the session that the login opened, for the company it names
		String[] user = sessions.get(String.valueOf(p.get("sessionId")));
		if (user == null || !user[2].equals(p.get("appId")))
			return message("Session expired, please login again");
		switch (op) {
		case "GetCompanyDetails":
			return map("Name", user[3], "Detail", user[4]);
		case "GetVehicleList":
			List<Object> list = new ArrayList<>();
			for (String[] v : rows("vehicle"))
				if (v[0].equals(user[2])) list.add(vehicleJson(v));
			return map("vehicleList", list);
		case "GetVehicleListByVehicleId":
		case "GetVehicleMessageList":
			String[] vehicle = vehicle(p.get("vehicleId"), user[2]);
			if (vehicle == null) return message("Vehicle not found");
			Map<String, Object> json = vehicleJson(vehicle);
			if (op.equals("GetVehicleListByVehicleId")) return json;
			List<Object> records = new ArrayList<>();
			for (String[] r : rows("record"))
				if (r[0].equals(vehicle[1])) records.add(map("recordName", r[1], "recordValue", r[2], "recordUpdateTime", r[3]));
			json.put("vehicleMessageList", records);
			return json;
		default:
			return message("Unknown operation " + op);
		}
	}

	List<String[]> rows(String kind) {
		return rows.getOrDefault(kind, List.of());
	}

	/** The vehicle with this id, of the given company, or of any where appId is null. */
	String[] vehicle(String id, String appId) {
		for (String[] v : rows("vehicle"))
			if (v[1].equals(id) && (appId == null || v[0].equals(appId))) return v;
		return null;
	}

	List<String[]> messages(String vehicleId) {
		List<String[]> list = new ArrayList<>();
		for (String[] m : rows("message"))
			if (m[0].equals(vehicleId)) list.add(m);
		return list;
	}

	Map<String, Object> vehicleJson(String[] v) {
		Map<String, Object> json = new LinkedHashMap<>();
		for (int i = 0; i < VEHICLE_KEYS.length; i++) json.put(VEHICLE_KEYS[i], v[i + 1]);
		json.put("messageCount", String.valueOf(messages(v[1]).size()));
		return json;
	}

	/** The vehicle's messages, newest first, grouped under the date each was sent. */
	List<Object> inbox(String[] vehicle) {
		List<String[]> messages = messages(vehicle[1]);
		messages.sort(Comparator.comparing((String[] m) -> m[2]).reversed());
		Map<String, List<Object>> byDate = new LinkedHashMap<>();
		for (String[] m : messages) {
			String date = LocalDateTime.parse(m[2]).format(DateTimeFormatter.ofPattern("M/dd/yyyy"));
			byDate.computeIfAbsent(date, k -> new ArrayList<>()).add(map("MessageId", m[1], "VehicleNumber",
					vehicle[2], "PositionAddress", m[5], "MessageText", m[6], "Latitude", m[3], "Longitude", m[4],
					"MessageSentDateTime", m[2]));
		}
		List<Object> groups = new ArrayList<>();
		byDate.forEach((date, list) -> groups.add(map("MessageDate", date, "Messages", list)));
		return groups;
	}

	static Map<String, Object> message(String text) {
		return map("Message", text);
	}

	static Map<String, Object> map(Object... keysAndValues) {
		Map<String, Object> m = new LinkedHashMap<>();
		for (int i = 0; i < keysAndValues.length; i += 2) m.put((String) keysAndValues[i], keysAndValues[i + 1]);
		return m;
	}

	static String json(Object o) {
		if (o instanceof Map<?, ?> m) {
			StringBuilder s = new StringBuilder("{");
			m.forEach((k, v) -> s.append(s.length() > 1 ? "," : "").append(json(k)).append(':').append(json(v)));
			return s.append('}').toString();
		}
		if (o instanceof List<?> l) {
			StringBuilder s = new StringBuilder("[");
			l.forEach(v -> s.append(s.length() > 1 ? "," : "").append(json(v)));
			return s.append(']').toString();
		}
		StringBuilder s = new StringBuilder("\"");
		for (char c : String.valueOf(o).toCharArray())
			s.append(c == '"' || c == '\\' ? "\\" + c : c < 0x20 ? String.format("\\u%04x", (int) c) : String.valueOf(c));
		return s.append('"').toString();
	}

	/** A plain image of the asked size ("size=800x300"), one solid colour. */
	static byte[] staticMap(String query) throws IOException {
		// Only the size parameter is read, and every pixel gets one colour; Google's static-map
		// service instead draws a map for the centre, zoom and markers given in the query, which
		// this stub ignores.
		int w = 400, h = 200;
		for (String kv : String.valueOf(query).split("&"))
			if (kv.startsWith("size=")) {
				String[] wh = kv.substring(5).split("x");
				w = Integer.parseInt(wh[0]);
				h = Integer.parseInt(wh[1]);
			}
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < h; y++)
			for (int x = 0; x < w; x++) img.setRGB(x, y, 0xC8E6C9);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}

	static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}
}
