/*
 * Stand-in for the game's save and balance service (the game's own server, which can't be had
 * here). A small HTTP server on loopback at the address res/raw/f2p_config names
 * (http://127.0.0.1:47913/save and /balance), speaking the protocol that the request classes in
 * com.welberex.f2p.data build. It keeps only what it is given: the saves the app posts, and the
 * balance files a test or a run hands it with putBalance. Started by F2pServer.start(), stopped
 * by stop().
 */
package f2pserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class F2pServer {

    /** The port res/raw/f2p_config names. */
    public static final int PORT = 47913;

    private static final String BASE = "http://127.0.0.1:" + PORT;
    private static final String FILES = "/files/";

    private final HttpServer mServer;
    /** Stored bytes by their path under /files/: save/game_id/uid/save_id, balance/game_id. */
    private final Map<String, byte[]> mFiles = new HashMap<String, byte[]>();
    /** Save times by the same path, in the order the saves came. */
    private final Map<String, String> mSaveTimes = new LinkedHashMap<String, String>();
    /** Balance versions by game_id. */
    private final Map<String, String> mBalanceVersions = new HashMap<String, String>();

    private F2pServer() throws IOException {
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), PORT), 0);
        mServer.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                try {
                    answer(exchange);
                } catch (JSONException e) {
                    throw new IOException(e);
                } finally {
                    exchange.close();
                }
            }
        });
    }

    public static F2pServer start() throws IOException {
        F2pServer server = new F2pServer();
        server.mServer.start();
        return server;
    }

    public void stop() {
        mServer.stop(0);
    }

    /** Gives the service a game's balance file and its version (the hash it answers). */
    public synchronized void putBalance(String gameId, String version, byte[] file) {
        mBalanceVersions.put(gameId, version);
        mFiles.put("balance/" + encode(gameId), file);
    }

    private synchronized void answer(HttpExchange exchange) throws IOException, JSONException {
        String path = exchange.getRequestURI().getRawPath();
        Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
        String action = path.equals("/save") || path.equals("/balance") ? query.get("action") : null;
        String saves = "save/" + encode(query.get("game_id")) + "/" + encode(query.get("uid")) + "/";
        String save = saves + encode(query.get("save_id"));
        if (path.startsWith(FILES) && mFiles.containsKey(path.substring(FILES.length()))) {
            send(exchange, 200, mFiles.get(path.substring(FILES.length())));
        } else if ("save".equals(action) && "POST".equals(exchange.getRequestMethod())) {
            mFiles.put(save, Base64.getMimeDecoder().decode(readAll(exchange.getRequestBody())));
            mSaveTimes.remove(save);
            mSaveTimes.put(save, new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()));
            sendJson(exchange, new JSONObject().put("status", 1));
        } else if ("get_saves".equals(action)) {
            JSONArray list = new JSONArray();
            for (Map.Entry<String, String> entry : mSaveTimes.entrySet()) {
                if (entry.getKey().startsWith(saves)) {
                    String id = URLDecoder.decode(entry.getKey().substring(saves.length()), "UTF-8");
                    list.put(new JSONObject().put("id", id).put("time", entry.getValue()));
                }
            }
            sendJson(exchange, new JSONObject().put("saves", list));
        } else if ("get_save".equals(action) && mSaveTimes.containsKey(save)) {
            sendJson(exchange, new JSONObject().put("url", BASE + FILES + save));
        } else if ("get_balance".equals(action) && mBalanceVersions.containsKey(query.get("game_id"))) {
            sendJson(exchange, new JSONObject().put("hash", mBalanceVersions.get(query.get("game_id")))
                    .put("url", BASE + FILES + "balance/" + encode(query.get("game_id"))));
        } else {
            send(exchange, 404, new byte[0]);
        }
    }

    private static Map<String, String> parseQuery(String rawQuery) throws IOException {
        Map<String, String> query = new HashMap<String, String>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    query.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                            URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
        return query;
    }

    private static String encode(String value) {
        try {
            return value == null ? "" : URLEncoder.encode(value, "UTF-8");
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int len;
        while ((len = in.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
        return out.toByteArray();
    }

    private static void sendJson(HttpExchange exchange, JSONObject response) throws IOException, JSONException {
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        send(exchange, 200, new JSONObject().put("response", response).toString().getBytes("UTF-8"));
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }
}
