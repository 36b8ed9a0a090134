/*
 * Part of the local replacement server (stubs/server), the stand-in for the app's servers.
 * The stats agent's upload endpoint: {@code POST /sdk/init} (until the first
 * success of a process) and {@code POST /sdk/report}, form body {@code p=sdk&content=<C>} where C is the standard
 * Base64 of a JSON package ({"header":{..},"event":[..],"activity":{..},"exception":{..},"social":[..],"type":..}).
 * C is read raw (not form-decoded: '+' is Base64). Any 2xx is a success for the client, which does not read the body;
 * a body that is not such a package answers 400. The packages received are kept, in order.
 */
package localserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class StatsHandler implements HttpHandler {

    static final String PREFIX = "/sdk/";

    private final LocalServer server;
    private final List<JsonObject> packages = new ArrayList<>();
    private final List<String> paths = new ArrayList<>();

    StatsHandler(LocalServer server) {
        this.server = server;
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        if (!"POST".equals(ex.getRequestMethod()) || !("/sdk/init".equals(path) || "/sdk/report".equals(path))) {
            server.log(ex.getRequestMethod() + " " + path + " -> 404");
            Http.text(ex, 404, "text/plain;charset=UTF-8", "not found: " + path);
            return;
        }
        String body = new String(Http.body(ex), StandardCharsets.UTF_8);
        JsonObject pkg = null;
        for (String part : body.split("&")) {
            if (part.startsWith("content=")) {
                try {
                    String json = new String(Base64.getDecoder().decode(part.substring(8).trim()), StandardCharsets.UTF_8);
                    pkg = Json.parse(json);
                } catch (RuntimeException e) {
                    pkg = null;
                }
            }
        }
        if (pkg == null || !body.startsWith("p=sdk&") && !body.contains("&p=sdk")) {
            server.log("POST " + path + " -> 400 (not a stats package)");
            Http.text(ex, 400, "text/plain;charset=UTF-8", "bad package");
            return;
        }
        int events;
        synchronized (this) {
            packages.add(pkg);
            paths.add(path);
            events = pkg.has("event") && pkg.get("event").isJsonArray() ? pkg.getAsJsonArray("event").size() : 0;
        }
        server.log("POST " + path + " -> 200 (" + events + " events)");
        Http.text(ex, 200, "text/plain;charset=UTF-8", "ok");
    }

    /** The events received so far, oldest first: each its "id", "label" and the entries of its "ext". */
    synchronized List<Map<String, String>> events() {
        List<Map<String, String>> out = new ArrayList<>();
        for (JsonObject pkg : packages) {
            JsonElement list = pkg.get("event");
            if (list == null || !list.isJsonArray()) {
                continue;
            }
            for (JsonElement e : (JsonArray) list) {
                if (!e.isJsonObject()) {
                    continue;
                }
                JsonObject o = e.getAsJsonObject();
                Map<String, String> row = new LinkedHashMap<>();
                row.put("id", Json.str(o, "id"));
                row.put("label", Json.str(o, "label"));
                putFields(row, o.get("ext"));
                out.add(row);
            }
        }
        return out;
    }

    /** The uploads received so far, oldest first: each its "path" ("/sdk/init" or "/sdk/report") and its header's fields. */
    synchronized List<Map<String, String>> uploads() {
        List<Map<String, String>> out = new ArrayList<>();
        for (int i = 0; i < packages.size(); i++) {
            Map<String, String> row = new LinkedHashMap<>();
            row.put("path", paths.get(i));
            putFields(row, packages.get(i).get("header"));
            out.add(row);
        }
        return out;
    }

    /** Each field of the object, if it is one, as text: a plain value as it is, any other as its JSON. */
    private static void putFields(Map<String, String> row, JsonElement object) {
        if (object != null && object.isJsonObject()) {
            for (Map.Entry<String, JsonElement> x : object.getAsJsonObject().entrySet()) {
                row.put(x.getKey(), x.getValue().isJsonPrimitive() ? x.getValue().getAsString() : x.getValue().toString());
            }
        }
    }
}
