/*
 * The constructor reads the whole data file, then serves /tnk/ on a loopback port that the system
 * picks. handle decodes the query, records the request, and sends the JSON from answer. An unknown
 * path, a missing data key or a missing or bad app_id gives a 404 with no body. The rewarded set
 * lasts as long as the server, so each ad is paid once per server.
 */
package adserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the ad service, which is not rebuilt: the JDK's HTTP server on 127.0.0.1 at a free
 * port, answering the ad client's GET requests under /tnk/ from a JSON data file (see
 * sample-ads.json): "ads" (each with app_id), "placements" (id to pub_info and app_ids),
 * "ctype_names", "curation" and "news" (app ids). Answers carry result.ret_cd: 0, or 101 for an
 * unknown placement, 102 for an unknown ad, 103 for a second reward of the same ad.
 */
public final class StandInAdServer implements AutoCloseable {

    private final JSONObject data;
    private final HttpServer server;
    private final Set<Long> rewarded = new HashSet<>();
    /** Each request received, as "path {query}". */
    public final List<String> requests = new CopyOnWriteArrayList<>();

    public StandInAdServer(Path dataFile) throws IOException, JSONException {
        data = new JSONObject(new String(Files.readAllBytes(dataFile), StandardCharsets.UTF_8));
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/tnk/", this::handle);
        server.start();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/tnk/";
    }

    @Override
    public void close() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring("/tnk/".length());
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            String[] kv = pair.split("=", 2);
            query.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
        }
        requests.add(path + " " + query);
        JSONObject body;
        try {
            body = answer(path, query);
        } catch (JSONException | NumberFormatException e) {
            body = null;
        }
        byte[] bytes = body == null ? new byte[0] : body.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(body == null ? 404 : 200, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private JSONObject answer(String path, Map<String, String> query) throws JSONException {
        switch (path) {
            case "ctype":
                return data.getJSONObject("ctype_names");
            case "placement": {
                JSONObject placement = data.getJSONObject("placements").optJSONObject(query.get("placement_id"));
                return placement == null ? result(101)
                        : result(0).put("pub_info", placement.getJSONObject("pub_info")).put("ad_list", ads(placement.getJSONArray("app_ids")));
            }
            case "ad_list":
                return result(0).put("ad_list", data.getJSONArray("ads")).put("curation", data.getJSONArray("curation"));
            case "news":
                return result(0).put("ad_list", ads(data.getJSONArray("news")));
            case "click":
                return result(ad(Long.parseLong(query.get("app_id"))) == null ? 102 : 0);
            case "pay_for_click": {
                long appId = Long.parseLong(query.get("app_id"));
                synchronized (rewarded) {
                    return result(ad(appId) == null ? 102 : rewarded.add(appId) ? 0 : 103);
                }
            }
            case "cps_search":
                return result(query.containsKey("keyword") ? 0 : 102);
            default:
                return null;
        }
    }

    private static JSONObject result(int code) throws JSONException {
        return new JSONObject().put("result", new JSONObject().put("ret_cd", code));
    }

    private JSONObject ad(long appId) throws JSONException {
        JSONArray ads = data.getJSONArray("ads");
        for (int i = 0; i < ads.length(); i++) {
            if (ads.getJSONObject(i).getLong("app_id") == appId) {
                return ads.getJSONObject(i);
            }
        }
        return null;
    }

    private JSONArray ads(JSONArray appIds) throws JSONException {
        JSONArray list = new JSONArray();
        for (int i = 0; i < appIds.length(); i++) {
            JSONObject ad = ad(appIds.getLong(i));
            if (ad != null) {
                list.put(ad);
            }
        }
        return list;
    }
}
