/*
 * Local replacement server: stands in for the rubik app's backend on this machine, so that the app (run under
 * Robolectric with -Drubik.server=http://127.0.0.1:<port>) can do its jobs without the real hosts. It answers
 *  - the rubik app API, POST /rubik_appserver/<path>.htm (sealed, see RubikCrypto),
 *  - the avatar upload, POST /avatar_appserver/common/uploadPic.htm,
 *  - a plain stand-in of WeChat's sign-in server, GET /sns/oauth2/access_token and GET /sns/userinfo,
 *  - the video part's API: /api/sdk/..., /k2/..., /hotrizon2/..., /comment/...,
 *  - the stats agent's uploads: POST /sdk/init and /sdk/report,
 *  - the live cloud SDK's plugin downloads: GET /livecloud/plugin/<tag>/<version>, and its cloud config,
 *    GET /<bid>_android_<version>.conf,
 *  - the pages, pictures and files its answers link to (article/video pages, banners, upgrade package, ...).
 * Its starting content comes from resources/localserver/data.json; everything else is computed from its state.
 * Not part of the app: a program of its own (JDK com.sun.net.httpserver, Gson).
 */
package localserver;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The server: one instance per {@link #start(int)}, each with its own state freshly loaded from data.json, bound to
 * 127.0.0.1 only. Each part of the protocol is its own handler on its own path prefixes (rubik API, avatar upload,
 * WeChat, video API, stats uploads, plugin downloads, web pages/files), registered in {@link #LocalServer(int)}.
 */
public final class LocalServer {

    private final HttpServer http;
    private final ExecutorService pool;
    private final RubikState state;
    private final VideoHandler video;
    private final StatsHandler stats;
    private final int port;

    private LocalServer(int requestedPort) throws IOException {
        state = new RubikState();
        RubikCrypto crypto = new RubikCrypto();
        Map<String, AvatarHandler.Picture> uploads = new ConcurrentHashMap<>();
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), requestedPort), 0);
        port = http.getAddress().getPort();
        http.createContext(RubikApiHandler.PREFIX, new RubikApiHandler(this, state, crypto));
        http.createContext(AvatarHandler.PREFIX, new AvatarHandler(this, state, uploads));
        http.createContext(WeChatHandler.PREFIX, new WeChatHandler(this));
        video = new VideoHandler(this, state.data);
        for (String prefix : VideoHandler.PREFIXES) {
            http.createContext(prefix, video);
        }
        stats = new StatsHandler(this);
        http.createContext(StatsHandler.PREFIX, stats);
        http.createContext(PluginHandler.PREFIX, new PluginHandler(this));
        http.createContext("/", new WebHandler(this, state, uploads));
        final AtomicInteger n = new AtomicInteger();
        pool = Executors.newFixedThreadPool(8, r -> {
            Thread t = new Thread(r, "localserver-" + port + "-" + n.incrementAndGet());
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
    }

    /** Starts a server on the port (0 = any free port) of 127.0.0.1. */
    public static LocalServer start(int port) {
        try {
            LocalServer s = new LocalServer(port);
            s.http.start();
            s.log("listening on " + s.baseUrl());
            return s;
        } catch (IOException e) {
            throw new UncheckedIOException("cannot start the local server on port " + port, e);
        }
    }

    public int port() {
        return port;
    }

    /** "http://127.0.0.1:<port>", the value for the rubik.server system property. */
    public String baseUrl() {
        return "http://127.0.0.1:" + port;
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
        try {
            pool.awaitTermination(2, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        log("stopped");
    }

    // ---------------------------------------------------------------- test hooks

    /** The last SMS code the server issued for the phone (it stands in for the SMS service), or null. */
    public String lastSmsCode(String phone) {
        synchronized (state) {
            RubikState.SmsCode c = state.smsCodes.get(phone);
            return c == null ? null : c.code;
        }
    }

    /** Ends the phone's sessions, as an expired token would: its next call that needs login answers "8001". */
    public void expireSessions(String phone) {
        synchronized (state) {
            RubikState.User u = state.usersByPhone.get(phone);
            if (u != null) {
                state.endSessions(u);
            }
        }
    }

    /** The push client id the phone's last login sent (9001 client_id), or null. */
    public String clientId(String phone) {
        synchronized (state) {
            RubikState.User u = state.usersByPhone.get(phone);
            return u == null ? null : u.clientId;
        }
    }

    /** The phone's ad clicks today (9009) and the coins it holds: {clicks, gold}, or null. */
    public long[] adClicks(String phone) {
        synchronized (state) {
            RubikState.User u = state.usersByPhone.get(phone);
            Integer n = u == null ? null : u.adClicksByDay.get(RubikState.today());
            return u == null ? null : new long[]{n == null ? 0 : n, u.gold};
        }
    }

    /** The phone's last online-time report (9008): {dt_first_login, dt_last_logout, login_num, online_time}, or null. */
    public String[] onlineRecord(String phone) {
        synchronized (state) {
            RubikState.User u = state.usersByPhone.get(phone);
            return u == null || u.dtFirstLogin == null ? null : new String[]{u.dtFirstLogin, u.dtLastLogout,
                    String.valueOf(u.loginNum), String.valueOf(u.onlineTime)};
        }
    }

    /** The ids of the articles and videos the phone has saved (9006 add_type "1", removed by "3"), oldest first. */
    public java.util.List<String> savedArticles(String phone) {
        synchronized (state) {
            RubikState.User u = state.usersByPhone.get(phone);
            return u == null ? null : new java.util.ArrayList<>(u.collections.keySet());
        }
    }

    /** The reading time (ms) the phone reported today (9016), or -1 for an unknown phone. */
    public long readMillisToday(String phone) {
        synchronized (state) {
            RubikState.User u = state.usersByPhone.get(phone);
            return u == null ? -1 : u.readMillisToday;
        }
    }

    /** The texts of the comments on an article or video, newest first (as 9109 lists them). */
    public java.util.List<String> commentTexts(String parentId) {
        synchronized (state) {
            java.util.List<String> out = new java.util.ArrayList<>();
            for (RubikState.Comment c : state.commentsOf(parentId)) {
                out.add(c.content);
            }
            return out;
        }
    }

    /** Takes a video of the video part offline (its play request answers 200000, lists leave it out) or back. */
    public void setVideoOffline(String id, boolean offline) {
        video.setOffline(id, offline);
    }

    /** The events the stats agent uploaded so far (/sdk/init, /sdk/report), oldest first: id, label and ext entries. */
    public java.util.List<java.util.Map<String, String>> statsEvents() {
        return stats.events();
    }

    /** The stats agent's uploads so far, oldest first: each its path ("/sdk/init", "/sdk/report") and header fields. */
    public java.util.List<java.util.Map<String, String>> statsUploads() {
        return stats.uploads();
    }

    /** Puts a path of the video part's API out of service (it answers 503) or back. */
    public void setVideoPathDown(String path, boolean down) {
        video.setDown(path, down);
    }

    /** Forgets the feed rows the video part's API sent to each device, so the next start's feeds begin afresh. */
    public void forgetVideoFeeds() {
        video.forgetFeeds();
    }

    /** The queries (with any form fields) the video part's API answered on the path (e.g. "/api/sdk/video/play"). */
    public java.util.List<java.util.Map<String, String>> videoCalls(String path) {
        return video.calls(path);
    }

    // ----------------------------------------------------------------

    void log(String line) {
        System.out.println("[localserver:" + port + "] " + line);
    }

    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 18080;
        final LocalServer s = start(port);
        Runtime.getRuntime().addShutdownHook(new Thread(s::stop));
        System.out.println("Run the app with -Drubik.server=" + s.baseUrl() + " ; Ctrl-C stops the server.");
    }
}
