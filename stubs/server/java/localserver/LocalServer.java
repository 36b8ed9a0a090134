/*
 * Local replacement server: stands in for the rubik app's backend on this machine, so that the app (run under
 * Robolectric with -Drubik.server=http://127.0.0.1:<port>) can do its jobs without the real hosts. It answers
 *  - the rubik app API, POST /rubik_appserver/<path>.htm (sealed as /work/coord/protocol.md says),
 *  - the avatar upload, POST /avatar_appserver/common/uploadPic.htm,
 *  - a plain stand-in of WeChat's sign-in server, GET /sns/oauth2/access_token and GET /sns/userinfo,
 *  - the video part's API (/work/coord/video-protocol.md): /api/sdk/..., /k2/..., /hotrizon2/..., /comment/...,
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
 * WeChat, video API, web pages/files); the stats endpoint, when it comes, is a further handler registered the same
 * way in {@link #LocalServer(int)}.
 */
public final class LocalServer {

    private final HttpServer http;
    private final ExecutorService pool;
    private final RubikState state;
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
        VideoHandler video = new VideoHandler(this, state.data);
        for (String prefix : VideoHandler.PREFIXES) {
            http.createContext(prefix, video);
        }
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
