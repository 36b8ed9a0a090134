/*
 * Part of the local replacement server (stubs/server), the stand-in for the app's servers.
 * The live cloud SDK's plugin downloads: {@code GET /livecloud/plugin/<tag>/<version>
 * ?abi=<abi>} answers the plugin file of that tag and version for the ABI. The SDK's plugins carry native libraries,
 * which cannot run here; a plugin file of this server is a small JSON descriptor of the plugin (tag, version, ABI and
 * the libraries it stands for), which the SDK stand-in stores and "loads" by checking it. An unknown tag or version
 * answers 404, a request without the ABI 400.
 */
package localserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

final class PluginHandler implements HttpHandler {

    static final String PREFIX = "/livecloud/plugin/";

    /** tag -> {version, libraries}: the plugins the SDK asks for. */
    private static final Map<String, String[]> PLUGINS = new LinkedHashMap<>();

    static {
        PLUGINS.put("player", new String[]{"2.0.2.0", "transcore,viewer,dvrender,jplayer"});
        PLUGINS.put("player_record", new String[]{"2.0.2.0", "transcore,viewer,dvrender,jplayer,recorder"});
        PLUGINS.put("player_decoder", new String[]{"2.0.2.0", "transcore,viewer,dvrender,jplayer,decoder"});
        PLUGINS.put("player_decoder_record", new String[]{"2.0.2.0", "transcore,viewer,dvrender,jplayer,decoder,recorder"});
        PLUGINS.put("localserver", new String[]{"1.0.0.0", "localserver"});
        PLUGINS.put("tools", new String[]{"2.0.2.0", "livecloudtools"});
        PLUGINS.put("qycodec", new String[]{"2.6.1.18042401", "qycodec"});
        PLUGINS.put("yf_p2p", new String[]{"201804191558", "yfnet_360"});
    }

    private final LocalServer server;

    PluginHandler(LocalServer server) {
        this.server = server;
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String[] parts = path.substring(PREFIX.length()).split("/");
        String[] plugin = parts.length == 2 ? PLUGINS.get(parts[0]) : null;
        if (!"GET".equals(ex.getRequestMethod()) || plugin == null || !plugin[0].equals(parts[1])) {
            server.log(ex.getRequestMethod() + " " + path + " -> 404");
            Http.text(ex, 404, "text/plain;charset=UTF-8", "no such plugin: " + path);
            return;
        }
        String abi = Http.query(ex).get("abi");
        if (abi == null || abi.trim().isEmpty()) {
            server.log("GET " + path + " -> 400 (no abi)");
            Http.text(ex, 400, "text/plain;charset=UTF-8", "abi missing");
            return;
        }
        Map<String, Object> descriptor = new LinkedHashMap<>();
        descriptor.put("tag", parts[0]);
        descriptor.put("version", plugin[0]);
        descriptor.put("abi", abi.trim());
        descriptor.put("libs", plugin[1].split(","));
        server.log("GET " + path + " -> 200 (" + abi.trim() + ")");
        Http.send(ex, 200, "application/octet-stream", Json.write(descriptor).getBytes(StandardCharsets.UTF_8));
    }
}
