package com.g6677.spread.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the spread service (the HTTP server behind the addresses in Constance), which can't
 * be had here: a small HTTP server on 127.0.0.1 that answers each action spread sends, computed
 * from the request and a data file of apps (stubs/spread-apps.json), and records what it is told.
 * Icon URLs in the data that are not absolute are served from here, from the placeholder images of
 * the same name in stubs/icons/ (a square of one colour for each app).
 */
public class SpreadServiceStandIn {

	private static final String ICON_FOLDER = "stubs/icons";

	private final JSONObject data;
	private final List<Map<String, String>> requests = new ArrayList<Map<String, String>>();
	private final Map<String, Set<String>> installedAppsByDevice = new HashMap<String, Set<String>>();
	private HttpServer server;

	public SpreadServiceStandIn(String dataJson) throws JSONException {
		data = new JSONObject(dataJson);
	}

	/** Starts serving on a free port of 127.0.0.1 and returns the address. */
	public String start() throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				respond(exchange);
			}
		});
		server.start();
		return getAddress();
	}

	public String getAddress() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
	}

	public void stop() {
		server.stop(0);
	}

	/** The parameters of each request received with this action, in order. */
	public synchronized List<Map<String, String>> getRequests(String action) {
		List<Map<String, String>> found = new ArrayList<Map<String, String>>();
		for (Map<String, String> request : requests) {
			if (action.equals(request.get("action"))) {
				found.add(request);
			}
		}
		return found;
	}

	private void respond(HttpExchange exchange) throws IOException {
		byte[] body;
		String path = exchange.getRequestURI().getPath();
		if (path.startsWith("/icons/")) {
			exchange.getResponseHeaders().set("Content-Type", "image/png");
			body = Files.readAllBytes(new File(ICON_FOLDER, new File(path).getName()).toPath());
		} else {
			exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
			try {
				body = answer(parseQuery(exchange.getRequestURI().getRawQuery())).toString().getBytes("UTF-8");
			} catch (JSONException e) {
				throw new IOException(e);
			}
		}
		exchange.sendResponseHeaders(200, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	private static Map<String, String> parseQuery(String query) {
		Map<String, String> params = new HashMap<String, String>();
		if (query != null) {
			for (String pair : query.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					params.put(pair.substring(0, eq), pair.substring(eq + 1));
				}
			}
		}
		return params;
	}

	private synchronized JSONObject answer(Map<String, String> request) throws JSONException {
		requests.add(request);
		String action = String.valueOf(request.get("action"));
		String appId = request.get("appId");
		JSONObject answer = new JSONObject().put("status", 1);
		if (action.equals("start")) {
			JSONObject newest = data.getJSONObject("newestVersions").optJSONObject(String.valueOf(appId));
			boolean newer = newest != null
					&& compareVersions(newest.getString("updateVersion"), request.get("appVersion")) > 0;
			answer.put("updateStatus", newer ? 1 : 0);
			if (newer) {
				for (String key : new String[] {"updateVersion", "updateVerDesc", "updateAppUrl"}) {
					answer.put(key, newest.getString(key));
				}
			}
			answer.put("serverTime", new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss").format(new Date()));
			JSONArray others = new JSONArray();
			for (JSONObject app : apps()) {
				if (!app.getString("appID").equals(appId)) {
					others.put(app);
				}
			}
			answer.put("alertList", new JSONArray().put(new JSONObject().put("alertType", 1).put("appList", others)));
		} else if (action.equals("startMore")) {
			List<JSONObject> apps = apps();
			Collections.sort(apps, new Comparator<JSONObject>() {
				@Override
				public int compare(JSONObject a, JSONObject b) {
					return Integer.parseInt(b.optString("appWeight")) - Integer.parseInt(a.optString("appWeight"));
				}
			});
			answer.put("appList", new JSONArray(apps));
		} else if (action.equals("unlockDollar")) {
			JSONArray rewardApps = new JSONArray();
			for (JSONObject app : apps()) {
				if (app.optInt("reward") == 1) {
					rewardApps.put(app);
				}
			}
			JSONArray installed = new JSONArray();
			for (String installedId : installedApps(request.get("deviceID"))) {
				installed.put(new JSONObject().put("appID", installedId));
			}
			answer.put("appList", rewardApps).put("installAppList", installed);
		} else if (action.equals("saveUserAppIn")) {
			// installAppId=['id1','id2']
			for (String id : request.get("installAppId").replaceAll("[\\[\\]']", "").split(",")) {
				if (id.length() > 0) {
					installedApps(request.get("deviceID")).add(id);
				}
			}
		} else if (action.equals("isOpen")) {
			answer.put("rewardOn", data.getInt("rewardOn"));
		} else if (!action.equals("startApp") && !action.equals("adsView") && !action.equals("adsClick")) {
			answer.put("status", 0);
		}
		return answer;
	}

	private Set<String> installedApps(String deviceID) {
		Set<String> installed = installedAppsByDevice.get(deviceID);
		if (installed == null) {
			installed = new LinkedHashSet<String>();
			installedAppsByDevice.put(deviceID, installed);
		}
		return installed;
	}

	/** The apps of the data, with the icon URLs that are not absolute served from here. */
	private List<JSONObject> apps() throws JSONException {
		JSONArray apps = data.getJSONArray("apps");
		List<JSONObject> copies = new ArrayList<JSONObject>();
		for (int i = 0; i < apps.length(); i++) {
			JSONObject app = new JSONObject(apps.getJSONObject(i).toString());
			for (String key : new String[] {"moreIconUrl", "smallIconUrl"}) {
				String url = app.optString(key);
				if (url.length() > 0 && !url.contains("://")) {
					app.put(key, getAddress() + url);
				}
			}
			copies.add(app);
		}
		return copies;
	}

	private static int compareVersions(String a, String b) {
		String[] as = a.split("\\.");
		String[] bs = String.valueOf(b).split("\\.");
		for (int i = 0; i < Math.max(as.length, bs.length); i++) {
			int x = i < as.length ? parseOrZero(as[i]) : 0;
			int y = i < bs.length ? parseOrZero(bs[i]) : 0;
			if (x != y) {
				return x - y;
			}
		}
		return 0;
	}

	private static int parseOrZero(String number) {
		try {
			return Integer.parseInt(number);
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
