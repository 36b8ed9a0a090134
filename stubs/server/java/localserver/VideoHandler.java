/*
 * Part of the local replacement server (stubs/server), the stand-in for the app's servers.
 * The video part's server, content from data.json "qvideo":
 * OPEN {@code /api/sdk/channel}, {@code /api/sdk/video/list|relate|search|protal|detail|play|dislike};
 * MAIN {@code /k2/api/app/suggest}, {@code /hotrizon2/special/detail|topic/detail|topic/relate|dislikeVideo2|
 * watchtime|report}; CMT {@code /comment/lists|like|post|count}; plus the video pages ({@code /qv/<id>.html}) and
 * files ({@code /files/qv/<id>.mp4}) its answers link to. Answers are {"errno":0,"data":..}; the play answer is
 * DES-sealed under the request's session key when the request carries psw. sign is not checked.
 * Per-device state (keyed by the m2 parameter): the feed rows sent per channel, dislikes; per-user (uid): comment
 * likes. Test hooks: videos taken offline, paths out of service (503), the queries answered per path, the feed rows
 * sent forgotten.
 */
package localserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

final class VideoHandler implements HttpHandler {

    static final String[] PREFIXES = {"/api/sdk/", "/k2/", "/hotrizon2/", "/comment/", "/qv/", "/files/qv/"};
    private static final String TRANSPORT_KEY = "qvsdkpsw";
    private static final int ERR_OFFLINE = 200000;
    private static final int ERR_NOT_FOUND = 200001;
    private static final int ERR_NO_RESULT = 200002;
    private static final int ERR_LAST_PAGE = 200004;
    /** A comment's pdate as the client reads it (CommentsDecodeBean, DateUtils2). */
    private static final java.text.SimpleDateFormat PDATE = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT);
    private static final Pattern SUBJECT_URL = Pattern.compile(".*/qv/subject_([^/?#]+)\\.html");
    private static final Pattern PAGE_URL = Pattern.compile(".*/(?:qv/([^/?#]+)\\.html|video/detail/([^/?#]+)).*");

    private static final class Author {
        String id, name, description;
        int verified;
        long fans;
    }

    private static final class Video {
        String id, title, desc, authorId, topicId;
        int channel, duration;
        long playCnt, zan, cai, shareCnt, publicTime, watchSeconds;
    }

    private static final class Comment {
        String id, key, uid, userName, message, pid;
        String replyToName;
        long pdate;
        int likes;
        final Set<String> likedBy = new HashSet<>();
    }

    private static final class Device {
        final Map<Integer, Set<String>> sent = new HashMap<>();
        final Set<String> dislikedVideos = new HashSet<>();
        final Set<String> dislikedAuthors = new HashSet<>();
    }

    private final LocalServer server;
    private final JsonObject cfg;
    private final Map<String, Author> authors = new LinkedHashMap<>();
    private final Map<String, Video> videos = new LinkedHashMap<>();
    private final List<Comment> comments = new ArrayList<>();
    private final Map<String, Device> devices = new HashMap<>();
    private final List<String> reports = new ArrayList<>();
    /** Test hooks' state: the video ids taken offline, and the queries answered on each path. */
    private final Set<String> offline = new HashSet<>();
    private final Set<String> down = new HashSet<>();
    private final Map<String, List<Map<String, String>>> calls = new HashMap<>();
    private long lastPdate;
    private long seq;
    /** The client's base address of the call being answered (set under the lock). */
    private String base = "";

    VideoHandler(LocalServer server, JsonObject data) {
        this.server = server;
        this.cfg = Json.objAt(data, "qvideo");
        for (JsonObject a : Json.objects(cfg, "authors")) {
            Author x = new Author();
            x.id = Json.str(a, "userId");
            x.name = Json.str(a, "name", "");
            x.description = Json.str(a, "description", "");
            x.verified = (int) Json.num(a, "verified", 0);
            x.fans = Json.num(a, "fansCount", 0);
            authors.put(x.id, x);
        }
        long now = System.currentTimeMillis();
        for (JsonObject v : Json.objects(cfg, "videos")) {
            Video x = new Video();
            x.id = Json.str(v, "id");
            x.title = Json.str(v, "title", "");
            x.desc = Json.str(v, "desc", "");
            x.authorId = Json.str(v, "author");
            x.topicId = Json.str(v, "topic");
            x.channel = (int) Json.num(v, "channel", 1);
            x.duration = (int) Json.num(v, "duration", 60);
            x.playCnt = Json.num(v, "playCnt", 0);
            x.zan = Json.num(v, "zan", 0);
            x.publicTime = RubikState.parseTime(Json.str(v, "publicTime", ""), now) / 1000;
            videos.put(x.id, x);
        }
        long t = now / 1000 - 3600;
        for (JsonObject c : Json.objects(cfg, "comments")) {
            Comment x = new Comment();
            x.id = "vc" + (++seq);
            x.key = Json.str(c, "video");
            x.uid = "seed" + seq;
            x.userName = Json.str(c, "user", "");
            x.message = Json.str(c, "message", "");
            x.likes = (int) Json.num(c, "likes", 0);
            x.pdate = t++;
            comments.add(x);
            for (JsonObject r : Json.objects(c, "replies")) {
                Comment y = new Comment();
                y.id = "vc" + (++seq);
                y.key = x.key;
                y.pid = x.id;
                y.uid = "seed" + seq;
                y.userName = Json.str(r, "user", "");
                y.message = Json.str(r, "message", "");
                y.likes = (int) Json.num(r, "likes", 0);
                y.pdate = t++;
                comments.add(y);
            }
        }
        lastPdate = t;
    }

    // ================================================================= transport

    @Override
    public void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().replaceAll("/{2,}", "/");
        Map<String, String> q = Http.query(ex);
        String base = Http.base(ex);
        try {
            synchronized (this) {
                if (down.contains(path)) {
                    server.log(ex.getRequestMethod() + " " + path + " -> 503 (down)");
                    Http.text(ex, 503, "text/plain;charset=UTF-8", "service unavailable");
                    return;
                }
            }
            if (path.startsWith("/files/qv/") && path.endsWith(".mp4")) {
                if (videos.containsKey(path.substring(10, path.length() - 4))) {
                    Http.send(ex, 200, "video/mp4", Media.emptyMp4());
                } else {
                    Http.text(ex, 404, "text/plain;charset=UTF-8", "not found");
                }
                return;
            }
            if ("POST".equals(ex.getRequestMethod())) {
                q.putAll(Http.parseForm(new String(Http.body(ex), StandardCharsets.UTF_8)));
            }
            String page = null;
            Object reply;
            synchronized (this) {
                if (path.matches("/qv/[^/]+\\.html")) {
                    page = videoPage(base, path.substring(4, path.length() - 5));
                    reply = null;
                } else if (path.equals("/hotrizon2/report") && "GET".equals(ex.getRequestMethod())) {
                    page = reportPage(q.get("vid"));
                    reply = null;
                } else {
                    this.base = base;
                    calls.computeIfAbsent(path, k -> new ArrayList<>()).add(new HashMap<>(q));
                    reply = answer(path, q, base);
                }
            }
            if (reply == null && page == null) {
                server.log(ex.getRequestMethod() + " " + path + " -> 404");
                Http.text(ex, 404, "text/plain;charset=UTF-8", "not found: " + path);
                return;
            }
            if (page != null) {
                Http.text(ex, 200, "text/html;charset=UTF-8", page);
                return;
            }
            String json = Json.write(reply);
            String psw = q.get("psw");
            if (path.equals("/api/sdk/video/play") && psw != null && !psw.isEmpty()) {
                try {
                    String sealed = desSeal(psw, json);
                    server.log("GET " + path + " -> " + errnoOf(reply) + " (sealed)");
                    Http.text(ex, 200, "text/plain;charset=UTF-8", sealed);
                    return;
                } catch (GeneralSecurityException | IllegalArgumentException e) {
                    server.log("GET " + path + " -> psw does not open (" + e.getMessage() + "), plain answer");
                }
            }
            server.log(ex.getRequestMethod() + " " + path + " -> " + errnoOf(reply));
            Http.text(ex, 200, "application/json;charset=UTF-8", json);
        } catch (RuntimeException e) {
            server.log("error on " + path + ": " + e);
            e.printStackTrace(System.out);
            Http.json(ex, 500, Json.obj("errno", -1, "errmsg", "server error"));
        }
    }

    /** Test hook: takes the video offline (play answers 200000, lists leave it out) or back online. */
    synchronized void setOffline(String id, boolean isOffline) {
        if (isOffline) {
            offline.add(id);
        } else {
            offline.remove(id);
        }
    }

    /** Test hook: the path answers 503 (as a server out of service) while down. */
    synchronized void setDown(String path, boolean isDown) {
        if (isDown) {
            down.add(path);
        } else {
            down.remove(path);
        }
    }

    /** Test hook: every device's feeds start afresh, as on a new install (the test device's id never changes). */
    synchronized void forgetFeeds() {
        for (Device d : devices.values()) {
            d.sent.clear();
        }
    }

    /** Test hook: the queries (and form fields) answered on the path so far, oldest first. */
    synchronized List<Map<String, String>> calls(String path) {
        List<Map<String, String>> out = new ArrayList<>();
        for (Map<String, String> q : calls.getOrDefault(path, Collections.<Map<String, String>>emptyList())) {
            out.add(new HashMap<>(q));
        }
        return out;
    }

    private static Object errnoOf(Object reply) {
        return reply instanceof Map ? ((Map<?, ?>) reply).get("errno") : "";
    }

    /** psw = base64url(DES-ECB("qvsdkpsw", session key)); the answer is base64(DES-ECB(session key, JSON)). */
    static String desSeal(String psw, String json) throws GeneralSecurityException {
        Cipher unwrap = Cipher.getInstance("DES/ECB/PKCS5Padding");
        unwrap.init(Cipher.DECRYPT_MODE, desKey(TRANSPORT_KEY.getBytes(StandardCharsets.US_ASCII)));
        byte[] sessionKey = unwrap.doFinal(Base64.getUrlDecoder().decode(psw.trim()));
        if (sessionKey.length != 8) {
            throw new GeneralSecurityException("session key is not 8 bytes");
        }
        Cipher seal = Cipher.getInstance("DES/ECB/PKCS5Padding");
        seal.init(Cipher.ENCRYPT_MODE, desKey(sessionKey));
        return Base64.getEncoder().encodeToString(seal.doFinal(json.getBytes(StandardCharsets.UTF_8)));
    }

    private static javax.crypto.SecretKey desKey(byte[] key) throws GeneralSecurityException {
        return SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(key));
    }

    private Object answer(String path, Map<String, String> q, String base) {
        switch (path) {
            case "/api/sdk/channel": return channels(base);
            case "/api/sdk/video/list": return feed(q, base);
            case "/api/sdk/video/detail": return detail(q, base);
            case "/api/sdk/video/relate": return relate(q, base);
            case "/api/sdk/video/search": return search(q, base);
            case "/api/sdk/video/protal": return portal(q, base);
            case "/api/sdk/video/play": return play(q, base);
            case "/api/sdk/video/dislike":
            case "/hotrizon2/dislikeVideo2": return dislike(q);
            case "/k2/api/app/suggest": return suggest(q);
            case "/hotrizon2/special/detail": return special(q, base);
            case "/hotrizon2/topic/detail": return topicDetail(q, base);
            case "/hotrizon2/topic/relate": return topicRelate(q, base);
            case "/hotrizon2/watchtime": return watchTime(q);
            case "/hotrizon2/report": return report(q);
            case "/comment/lists": return commentList(q);
            case "/comment/like": return commentLike(q);
            case "/comment/post": return commentPost(q);
            case "/comment/count": return commentCount(q);
            default: return null;
        }
    }

    private static Map<String, Object> ok(Object data) {
        return Json.obj("errno", 0, "errmsg", "", "data", data);
    }

    private static Map<String, Object> err(int errno, String msg) {
        return Json.obj("errno", errno, "errmsg", msg, "message", msg);
    }

    private Device device(Map<String, String> q) {
        String id = q.get("m2");
        if (id == null || id.isEmpty()) {
            id = q.get("m") == null ? "" : q.get("m");
        }
        Device d = devices.get(id);
        if (d == null) {
            d = new Device();
            devices.put(id, d);
        }
        return d;
    }

    private static int intParam(Map<String, String> q, String key, int def) {
        try {
            return Integer.parseInt(q.get(key).trim());
        } catch (RuntimeException e) {
            return def;
        }
    }

    private static Set<String> idList(String s) {
        Set<String> out = new LinkedHashSet<>();
        if (s != null) {
            for (String x : s.split(",")) {
                if (!x.trim().isEmpty()) {
                    out.add(x.trim());
                }
            }
        }
        return out;
    }

    // ================================================================= items

    private Map<String, Object> authorRow(String base, Author a) {
        int count = 0;
        for (Video v : videos.values()) {
            if (a.id.equals(v.authorId)) {
                count++;
            }
        }
        return Json.obj("userId", a.id, "uid", a.id, "name", a.name, "nickname", a.name,
                "avatar", base + "/img/qvauthor/" + a.id + ".png", "description", a.description,
                "verified", a.verified, "verifiedFlag", a.verified, "fansCount", a.fans, "videoCount", count,
                "following", false, "followStatus", 0, "status", 1);
    }

    private Map<String, Object> resource(String base, Video v, int width, int height) {
        String url = base + "/files/qv/" + v.id + ".mp4";
        return Json.obj("extension", "mp4", "width", String.valueOf(width), "height", String.valueOf(height),
                "size", Media.emptyMp4().length, "widthHeightRatio", 16.0 / 9.0, "expire", 3600,
                "cdn_url", url, "cdn_url_hash", md5(url));
    }

    private Map<String, Object> videoRow(String base, Video v) {
        List<Map<String, Object>> reasons = new ArrayList<>();
        int n = 0;
        for (String caption : Json.strings(cfg, "dislike_reasons")) {
            Map<String, Object> postfix = Json.obj("vid", v.id, "type", 6, "dislike", Collections.singletonList(caption));
            reasons.add(Json.obj("caption", caption, "id", v.id + ":r" + (++n), "postfix", Json.write(postfix)));
        }
        Author a = authors.get(v.authorId);
        if (a != null) {
            Map<String, Object> postfix = Json.obj("vid", v.id, "type", 11, "author", Collections.singletonList(a.id));
            reasons.add(Json.obj("caption", "不想看：" + a.name, "id", v.id + ":r" + (++n), "postfix", Json.write(postfix)));
        }
        String page = base + "/qv/" + v.id + ".html";
        Map<String, Object> resources = new LinkedHashMap<>();
        resources.put("wifi", resource(base, v, 1280, 720));
        resources.put("4g", resource(base, v, 854, 480));
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("id", v.id);
        row.put("title", v.title);
        row.put("cover", base + "/img/qv/" + v.id + ".png");
        row.put("cover_bak", base + "/img/qv/" + v.id + "_bak.png");
        row.put("durationStr", String.format(Locale.ROOT, "%02d:%02d", v.duration / 60, v.duration % 60));
        row.put("shareUrl", page);
        row.put("ext", "mp4");
        row.put("postfix", "src=qv&cid=" + v.channel);
        row.put("playCnt", v.playCnt);
        row.put("descriptionStr", v.desc);
        row.put("coverInfoExt", Json.obj("widthHeightRatio", 16.0 / 9.0));
        row.put("wapurl", page);
        row.put("authorInfo", a == null ? null : authorRow(base, a));
        row.put("resources", resources);
        row.put("cnts", Json.obj("zcData", Json.obj("zan", v.zan, "cai", v.cai), "shareCnt", v.shareCnt,
                "fansCnt", a == null ? 0 : a.fans, "favorCnt", 0, "commentCnt", commentsOf(v.id, null).size(),
                "authorsIsWatched", false, "isFavored", 0));
        row.put("favTime", 0);
        row.put("publicTime", v.publicTime);
        row.put("showtime", v.publicTime);
        row.put("vtime", v.publicTime); // the release time (s) the details page shows
        row.put("tagType", "");
        row.put("status", 1);
        row.put("auditRemark", "");
        row.put("ts_rp_play", 0);
        row.put("videoFrom", "local");
        row.put("dislike_reasons", reasons);
        return row;
    }

    private List<Map<String, Object>> rows(String base, List<Video> vs) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Video v : vs) {
            out.add(videoRow(base, v));
        }
        return out;
    }

    private Map<String, Object> topicRow(String base, JsonObject t) {
        String id = Json.str(t, "id");
        int count = 0;
        for (Video v : videos.values()) {
            if (id.equals(v.topicId)) {
                count++;
            }
        }
        return Json.obj("id", id, "title", Json.str(t, "title"), "description", Json.str(t, "description"),
                "cover", base + "/img/qvtopic/" + id + ".png", "shareUrl", base + "/qv/topic_" + id + ".html",
                "type", Json.str(t, "type", "1"), "videoCount", count, "textColor", Json.str(t, "textColor"),
                "bgColor", Json.str(t, "bgColor"));
    }

    private JsonObject topic(String id) {
        for (JsonObject t : Json.objects(cfg, "topics")) {
            if (Json.str(t, "id", "").equals(id)) {
                return t;
            }
        }
        return null;
    }

    private Map<String, Object> subjectRow(String base, JsonObject s) {
        String id = Json.str(s, "id");
        return Json.obj("id", id, "subjectId", id, "title", Json.str(s, "title"), "desc", Json.str(s, "desc"),
                "cover", base + "/img/qvsubject/" + id + ".png", "coverFallback", base + "/img/qvsubject/" + id + "_bak.png",
                "url", base + "/qv/subject_" + id + ".html", "linkUrl", base + "/qv/subject_" + id + ".html",
                "updateAt", Json.str(s, "updateAt", ""), "updateDesc", Json.str(s, "updateDesc", ""),
                "position", (int) Json.num(s, "position", 0), "timelineId", "tl_" + id);
    }

    /** Newest first, without what the device said it does not want to see. */
    private List<Video> visible(Device d) {
        List<Video> out = new ArrayList<>();
        for (Video v : videos.values()) {
            if (!offline.contains(v.id)
                    && (d == null || (!d.dislikedVideos.contains(v.id) && !d.dislikedAuthors.contains(v.authorId)))) {
                out.add(v);
            }
        }
        Collections.sort(out, (a, b) -> Long.compare(b.publicTime, a.publicTime));
        return out;
    }

    private <T> Object paged(List<T> all, Map<String, String> q, int defSize, PageWriter<T> w) {
        int pageNo = Math.max(0, intParam(q, "pageNo", 0));
        int size = Math.max(1, Math.min(50, intParam(q, "pageSize", defSize)));
        int from = pageNo * size;
        if (from >= all.size() && from > 0) {
            return Json.obj("errno", ERR_LAST_PAGE, "errmsg", "no more", "data",
                    Json.obj("videoList", new ArrayList<Object>(), "pageInfo", Json.obj("pageNo", pageNo, "pageSize", size)));
        }
        List<T> page = new ArrayList<>(all.subList(Math.min(from, all.size()), Math.min(all.size(), from + size)));
        Map<String, Object> data = w.write(page);
        data.put("pageInfo", Json.obj("pageNo", pageNo, "pageSize", size));
        data.put("listNum", all.size());
        return ok(data);
    }

    private interface PageWriter<T> {
        Map<String, Object> write(List<T> page);
    }

    // ================================================================= OPEN api/sdk

    private Object channels(String base) {
        List<Map<String, Object>> out = new ArrayList<>();
        long now = System.currentTimeMillis() / 1000;
        for (JsonObject c : Json.objects(cfg, "channels")) {
            List<Map<String, Object>> topics = new ArrayList<>();
            for (String tid : Json.strings(c, "topics")) {
                JsonObject t = topic(tid);
                if (t != null) {
                    topics.add(topicRow(base, t));
                }
            }
            out.add(Json.obj("id", (int) Json.num(c, "id", 0), "name", Json.str(c, "name"),
                    "cornerMark", (int) Json.num(c, "cornerMark", -1), "cornerShowType", (int) Json.num(c, "cornerShowType", 0),
                    "cornerEndTime", c.has("cornerDays") ? now + Json.num(c, "cornerDays", 0) * 86400 : 0,
                    "topics", topics));
        }
        return ok(out);
    }

    private List<Video> ofChannel(Device d, int channel) {
        List<Video> out = new ArrayList<>();
        for (Video v : visible(d)) {
            if (channel == 1 || v.channel == channel) {
                out.add(v);
            }
        }
        return out;
    }

    /**
     * The channel feed. Both directions answer only videos not sent to the device yet: "up" (pull to refresh) the
     * newest of them, the ids the device opened (listids, relatedids) last, none when there is nothing new; "down"
     * the next ones in the list's order. interest moves videos matching the chosen hot word first. pageNo (tabs that
     * send it) pages plainly.
     */
    private Object feed(Map<String, String> q, String base) {
        int channel = intParam(q, "channel_id", -1);
        boolean known = false;
        for (JsonObject c : Json.objects(cfg, "channels")) {
            known |= Json.num(c, "id", -2) == channel;
        }
        if (!known) {
            return err(ERR_NOT_FOUND, "channel not found");
        }
        Device d = device(q);
        List<Video> all = ofChannel(d, channel);
        int size = (int) Json.num(cfg, "feed_size", 6);
        String interest = q.get("interest");
        String word = "";
        for (String w : interest == null ? new String[0] : interest.split("[|,]")) {
            word = word.isEmpty() ? w.trim() : word; // the first chosen word, else the first levelled one
        }
        List<Video> batch = new ArrayList<>();
        if (q.containsKey("pageNo")) {
            int pageNo = Math.max(1, intParam(q, "pageNo", 1));
            int from = (pageNo - 1) * size;
            if (from < all.size()) {
                batch.addAll(all.subList(from, Math.min(all.size(), from + size)));
            }
        } else {
            Set<String> sent = d.sent.computeIfAbsent(channel, k -> new HashSet<>());
            List<Video> fresh = new ArrayList<>();
            for (Video v : all) {
                if (!sent.contains(v.id)) {
                    fresh.add(v);
                }
            }
            if (!"down".equals(q.get("direction"))) {
                Set<String> seen = idList(q.get("listids"));
                seen.addAll(idList(q.get("relatedids")));
                List<Video> rest = new ArrayList<>();
                for (Video v : fresh) {
                    if (seen.contains(v.id)) {
                        rest.add(v);
                    }
                }
                fresh.removeAll(rest);
                fresh.addAll(rest);
                if (!word.isEmpty()) { // a pull with an interest brings the channel's videos of the word in first
                    List<Video> matching = new ArrayList<>();
                    for (Video v : fresh) {
                        if (v.title.contains(word) || v.desc.contains(word)) {
                            matching.add(v);
                        }
                    }
                    fresh.removeAll(matching);
                    fresh.addAll(0, matching);
                }
            }
            batch.addAll(fresh.subList(0, Math.min(size, fresh.size())));
            for (Video v : batch) {
                sent.add(v.id);
            }
        }
        if (!word.isEmpty()) {
            List<Video> first = new ArrayList<>();
            List<Video> others = new ArrayList<>();
            for (Video v : batch) {
                (v.title.contains(word) || v.desc.contains(word) ? first : others).add(v);
            }
            first.addAll(others);
            batch = first;
        }
        Map<String, Object> data = Json.obj("videoList", rows(base, batch), "listNum", all.size());
        List<Map<String, Object>> specials = new ArrayList<>();
        for (JsonObject s : Json.objects(cfg, "subjects")) {
            if (Json.num(s, "channel", 1) == channel) {
                specials.add(subjectRow(base, s));
            }
        }
        data.put("specialList", specials);
        if ("1".equals(q.get("detection"))) {
            List<Map<String, Object>> words = new ArrayList<>();
            for (String w : Json.strings(cfg, "hot_words")) {
                words.add(Json.obj("keyword", w));
            }
            data.put("detection", Json.obj("keywords", words));
        }
        return ok(data);
    }

    private Object detail(Map<String, String> q, String base) {
        Video v = videos.get(q.get("id"));
        if (v == null || offline.contains(v.id)) {
            return err(ERR_OFFLINE, "video offline");
        }
        return ok(Json.obj("videoInfo", videoRow(base, v)));
    }

    /** Same author or same channel first, without the video itself and the ids already shown (relatedids). */
    private Object relate(Map<String, String> q, final String base) {
        Video v = videos.get(q.get("id"));
        if (v == null) {
            return err(ERR_OFFLINE, "video offline");
        }
        Set<String> shown = idList(q.get("relatedids"));
        List<Video> near = new ArrayList<>();
        List<Video> far = new ArrayList<>();
        for (Video x : visible(device(q))) {
            if (x != v && !shown.contains(x.id)) {
                (x.authorId != null && x.authorId.equals(v.authorId) || x.channel == v.channel ? near : far).add(x);
            }
        }
        near.addAll(far);
        return paged(near, q, 20, page -> Json.obj("videoList", rows(base, page)));
    }

    private Object search(Map<String, String> q, final String base) {
        String title = q.get("title") == null ? "" : q.get("title").trim().toLowerCase(Locale.ROOT);
        List<Video> found = new ArrayList<>();
        if (!title.isEmpty()) {
            for (Video v : visible(device(q))) {
                Author a = authors.get(v.authorId);
                if (v.title.toLowerCase(Locale.ROOT).contains(title) || v.desc.toLowerCase(Locale.ROOT).contains(title)
                        || a != null && a.name.toLowerCase(Locale.ROOT).contains(title)) {
                    found.add(v);
                }
            }
        }
        if (found.isEmpty()) {
            return Json.obj("errno", ERR_NO_RESULT, "errmsg", "no result", "data", Json.obj("videoList", new ArrayList<Object>()));
        }
        return paged(found, q, 10, page -> Json.obj("videoList", rows(base, page)));
    }

    private Object portal(Map<String, String> q, final String base) {
        final Author a = authors.get(q.get("authorQid"));
        if (a == null) {
            return err(ERR_NOT_FOUND, "author not found");
        }
        List<Video> list = new ArrayList<>();
        for (Video v : visible(null)) {
            if (a.id.equals(v.authorId)) {
                list.add(v);
            }
        }
        return paged(list, q, 10, page -> Json.obj("authorInfo", authorRow(base, a), "videoList", rows(base, page)));
    }

    /** The play addresses; a user's click (userclick=1) counts a play. Unknown ids are offline (200000). */
    private Object play(Map<String, String> q, String base) {
        Video v = videos.get(q.get("id"));
        if (v == null || offline.contains(v.id)) {
            return err(ERR_OFFLINE, "video offline");
        }
        if ("1".equals(q.get("userclick"))) {
            v.playCnt++;
        }
        Map<String, Object> resources = new LinkedHashMap<>();
        resources.put("wifi", resource(base, v, 1280, 720));
        resources.put("4g", resource(base, v, 854, 480));
        return ok(Json.obj("resources", resources));
    }

    /**
     * reasons = a JSON list of reason ids (OPEN: "<vid>:r<n>", as videoRow hands them out) or of reason postfixes
     * (MAIN: {"vid":..,"type":6|11,..}); type 11 names authors. The device sees neither the video nor (type 11) the
     * author's videos again.
     */
    private Object dislike(Map<String, String> q) {
        Device d = device(q);
        String reasons = q.get("reasons");
        if (reasons == null || reasons.trim().isEmpty()) {
            return err(1, "reasons missing");
        }
        try {
            for (JsonElement e : Json.GSON.fromJson(reasons, JsonArray.class)) {
                String text = e.isJsonPrimitive() ? e.getAsString() : e.toString();
                if (text.trim().startsWith("{")) {
                    JsonObject p = Json.parse(text);
                    String vid = Json.str(p, "vid");
                    if (vid != null) {
                        d.dislikedVideos.add(vid);
                    }
                    if (Json.num(p, "type", 6) == 11) {
                        d.dislikedAuthors.addAll(Json.strings(p, "author"));
                    }
                } else if (text.contains(":")) {
                    d.dislikedVideos.add(text.substring(0, text.lastIndexOf(':'))); // a reason id names its video
                } else if (q.get("vid") != null) {
                    d.dislikedVideos.add(q.get("vid"));
                } else if (q.get("id") != null) {
                    d.dislikedVideos.add(q.get("id"));
                }
            }
        } catch (RuntimeException e) {
            return err(1, "reasons not readable");
        }
        return ok(null);
    }

    // ================================================================= MAIN k2 / hotrizon2

    private Object suggest(Map<String, String> q) {
        String query = q.get("query") == null ? "" : q.get("query").trim().toLowerCase(Locale.ROOT);
        Set<String> out = new LinkedHashSet<>();
        List<String> pool = new ArrayList<>(Json.strings(cfg, "hot_words"));
        for (Video v : videos.values()) {
            pool.add(v.title);
        }
        for (Author a : authors.values()) {
            pool.add(a.name);
        }
        for (String s : pool) {
            if (out.size() >= 10) {
                break;
            }
            if (query.isEmpty() || s.toLowerCase(Locale.ROOT).contains(query)) {
                out.add(s);
            }
        }
        return ok(new ArrayList<>(out));
    }

    /** id = the subject's id, or its url as subjectRow hands it out (the feed's subject card opens the page with it). */
    private Object special(Map<String, String> q, String base) {
        String sid = q.get("id") == null ? "" : q.get("id");
        Matcher page = SUBJECT_URL.matcher(sid);
        if (page.matches()) {
            sid = page.group(1);
        }
        for (JsonObject s : Json.objects(cfg, "subjects")) {
            if (Json.str(s, "id", "").equals(sid)) {
                List<Video> list = new ArrayList<>();
                for (String id : Json.strings(s, "videos")) {
                    if (videos.containsKey(id)) {
                        list.add(videos.get(id));
                    }
                }
                return ok(Json.obj("specialList", Collections.singletonList(subjectRow(base, s)),
                        "videoList", rows(base, list)));
            }
        }
        return err(ERR_NOT_FOUND, "subject not found");
    }

    private Object topicDetail(Map<String, String> q, final String base) {
        String tid = q.get("topic_id");
        if ((tid == null || tid.isEmpty()) && videos.containsKey(q.get("id"))) {
            tid = videos.get(q.get("id")).topicId;
        }
        final JsonObject t = tid == null ? null : topic(tid);
        if (t == null) {
            return err(ERR_NOT_FOUND, "topic not found");
        }
        List<Video> list = new ArrayList<>();
        for (Video v : visible(device(q))) {
            if (tid.equals(v.topicId)) {
                list.add(v);
            }
        }
        return paged(list, q, 10, page -> Json.obj("topicInfo", topicRow(base, t), "videoList", rows(base, page)));
    }

    private Object topicRelate(Map<String, String> q, String base) {
        Video v = videos.get(q.get("id"));
        if (v == null) {
            return err(ERR_OFFLINE, "video offline");
        }
        Set<String> shown = idList(q.get("relatedids"));
        List<Video> list = new ArrayList<>();
        for (Video x : visible(device(q))) {
            if (x != v && !shown.contains(x.id) && (v.topicId != null ? v.topicId.equals(x.topicId) : x.channel == v.channel)) {
                list.add(x);
            }
        }
        return ok(Json.obj("videoList", rows(base, list)));
    }

    /** data = one watch record (JSON); the seconds watched are added to the video. */
    private Object watchTime(Map<String, String> q) {
        String data = q.get("data");
        if (data == null || data.trim().isEmpty()) {
            return err(1, "data missing");
        }
        try {
            JsonObject r = Json.parse(data);
            String vid = Json.str(r, "vid", Json.str(r, "id"));
            Video v = vid == null ? null : videos.get(vid);
            if (v != null) {
                long secs = Json.num(r, "watch_time", Json.num(r, "duration", Json.num(r, "playtime", 0)));
                v.watchSeconds += Math.max(0, secs > 100000 ? secs / 1000 : secs);
            }
        } catch (RuntimeException e) {
            return err(1, "data not readable");
        }
        return ok(null);
    }

    private Object report(Map<String, String> q) {
        String vid = q.get("vid");
        String reason = q.get("reason");
        if (vid == null || !videos.containsKey(vid) || reason == null || reason.isEmpty()) {
            return err(1, "请选择举报原因");
        }
        reports.add(vid + ":" + reason);
        return ok(null);
    }

    // ================================================================= CMT comments

    /** The comment key of a page url: the video id for this server's video pages, else the url itself. */
    private static String keyOf(String url) {
        if (url == null) {
            return "";
        }
        Matcher m = PAGE_URL.matcher(url);
        if (m.matches()) {
            return m.group(1) != null ? m.group(1) : m.group(2);
        }
        return url;
    }

    private List<Comment> commentsOf(String key, String pid) {
        List<Comment> out = new ArrayList<>();
        for (Comment c : comments) {
            boolean sameParent = pid == null || pid.isEmpty() ? c.pid == null : pid.equals(c.pid);
            if (c.key.equals(key) && sameParent) {
                out.add(c);
            }
        }
        Collections.sort(out, (a, b) -> Long.compare(b.pdate, a.pdate));
        return out;
    }

    private Map<String, Object> commentRow(Comment c, int subLimit) {
        List<Comment> replies = commentsOf(c.key, c.id);
        List<Map<String, Object>> sub = new ArrayList<>();
        for (Comment r : replies.subList(0, Math.min(subLimit, replies.size()))) {
            sub.add(commentRow(r, 0));
        }
        Object replyTo = c.replyToName == null ? "[]"
                : Json.obj("user_name", c.replyToName, "nick_name", c.replyToName, "img_url", "");
        return Json.obj("id", c.id, "uid", c.uid, "message", c.message, "likes", String.valueOf(c.likes),
                "pdate", PDATE.format(new java.util.Date(c.pdate * 1000)),
                "user_info", Json.obj("user_name", c.userName, "nick_name", c.userName,
                        "img_url", base + "/img/qvuser/" + c.uid + ".png"),
                "reply_to", replyTo, "ext", Json.write(Json.obj("sub_num", replies.size())), "sub_comment", sub);
    }

    /**
     * type 1 newest first, type 2 most liked first; paged by the cursor start_date = the pdate of the last comment
     * the client has ("0" = from the start); next = the cursor of the next page, 0 at the end.
     */
    private Object commentList(Map<String, String> q) {
        String url = q.get("url");
        if (url == null || url.isEmpty()) {
            return err(1, "url missing");
        }
        List<Comment> all = commentsOf(keyOf(url), q.get("pid"));
        if ("2".equals(q.get("type"))) {
            Collections.sort(all, (a, b) -> b.likes != a.likes ? Integer.compare(b.likes, a.likes) : Long.compare(b.pdate, a.pdate));
        }
        int num = Math.max(1, Math.min(50, intParam(q, "num", 10)));
        int subLimit = Math.max(0, intParam(q, "sub_limit", 5));
        long cursor = 0;
        try {
            cursor = Long.parseLong(q.get("start_date") == null ? "0" : q.get("start_date").trim());
        } catch (NumberFormatException notNumber) {
            try { // the client sends the pdate it was given: "yyyy-MM-dd HH:mm:ss"
                cursor = PDATE.parse(q.get("start_date").trim()).getTime() / 1000;
            } catch (java.text.ParseException ignored) {
                // from the newest
            }
        }
        List<Comment> rest = new ArrayList<>(all);
        if (cursor > 0) {
            int at = -1;
            for (int i = 0; i < all.size(); i++) {
                if (all.get(i).pdate == cursor) {
                    at = i;
                }
            }
            if (at >= 0) {
                rest = new ArrayList<>(all.subList(at + 1, all.size()));
            } else if (!"2".equals(q.get("type"))) {
                rest.clear();
                for (Comment c : all) {
                    if (c.pdate < cursor) {
                        rest.add(c);
                    }
                }
            }
        }
        List<Comment> page = rest.subList(0, Math.min(num, rest.size()));
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Comment c : page) {
            rows.add(commentRow(c, subLimit));
        }
        long next = rest.size() > page.size() && !page.isEmpty() ? page.get(page.size() - 1).pdate : 0;
        return ok(Json.obj("next", next, "pages", (all.size() + num - 1) / num, "total", all.size(), "comments", rows));
    }

    private Object commentLike(Map<String, String> q) {
        String id = q.get("comment_id");
        String uid = q.get("uid") == null ? "" : q.get("uid");
        for (Comment c : comments) {
            if (c.id.equals(id)) {
                if (!c.likedBy.add(uid)) {
                    return err(1, "已经赞过了");
                }
                c.likes++;
                return Json.obj("errno", 0, "errmsg", "");
            }
        }
        return err(2, "评论不存在");
    }

    /** url, uid, [pid, reply_to] and the form's message; answers the new comment. */
    private Object commentPost(Map<String, String> q) {
        String url = q.get("url");
        String message = q.get("message") == null ? "" : q.get("message").trim();
        String uid = q.get("uid");
        if (url == null || url.isEmpty() || uid == null || uid.isEmpty()) {
            return err(1, "参数错误");
        }
        if (message.isEmpty()) {
            return err(3, "评论内容不能为空");
        }
        if (message.length() > 300) {
            return err(4, "评论内容不能超过300字");
        }
        Comment parent = null;
        String pid = q.get("pid");
        if (pid != null && !pid.isEmpty()) {
            for (Comment c : comments) {
                if (c.id.equals(pid)) {
                    parent = c;
                }
            }
            if (parent == null) {
                return err(2, "评论不存在");
            }
        }
        Comment c = new Comment();
        c.id = "vc" + (++seq);
        c.key = parent != null ? parent.key : keyOf(url);
        c.uid = uid;
        c.userName = "用户" + (uid.length() > 6 ? uid.substring(uid.length() - 6) : uid);
        c.message = message;
        c.pid = parent == null ? null : parent.id;
        String replyTo = q.get("reply_to");
        if (replyTo != null && !replyTo.isEmpty()) {
            for (Comment x : comments) {
                if (x.id.equals(replyTo) || x.uid.equals(replyTo)) {
                    c.replyToName = x.userName;
                }
            }
        }
        lastPdate = Math.max(System.currentTimeMillis() / 1000, lastPdate + 1);
        c.pdate = lastPdate;
        comments.add(c);
        return ok(commentRow(c, 0));
    }

    /** urls = [{"page_key":..} or {"url":..}, ...]: the count of comments of each page. */
    private Object commentCount(Map<String, String> q) {
        List<Map<String, Object>> out = new ArrayList<>();
        try {
            for (JsonElement e : Json.GSON.fromJson(q.get("urls"), JsonArray.class)) {
                JsonObject o = e.getAsJsonObject();
                String url = Json.str(o, "url");
                String key = url != null ? keyOf(url) : null;
                if (key == null) {
                    String pageKey = Json.str(o, "page_key");
                    for (Video v : videos.values()) {
                        if (pageKey != null && pageKey.equals(md5page(v.id))) {
                            key = v.id;
                        }
                    }
                }
                Map<String, Object> row = new LinkedHashMap<>();
                for (Map.Entry<String, JsonElement> x : o.entrySet()) {
                    row.put(x.getKey(), x.getValue().getAsString());
                }
                row.put("count", key == null ? 0 : commentsOf(key, null).size());
                out.add(row);
            }
        } catch (RuntimeException e) {
            return err(1, "urls not readable");
        }
        return ok(out);
    }

    /** page_key of a video's page: the lower-case MD5 of its address as handed out (wapurl). */
    private String md5page(String id) {
        return md5(base + "/qv/" + id + ".html");
    }

    static String md5(String s) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            StringBuilder b = new StringBuilder();
            for (byte x : d) {
                b.append(String.format("%02x", x & 0xff));
            }
            return b.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    // ================================================================= pages

    private String videoPage(String base, String id) {
        if (id.startsWith("topic_") || id.startsWith("subject_")) {
            return listPage(base, id);
        }
        Video v = videos.get(id);
        if (v == null) {
            return null;
        }
        Author a = authors.get(v.authorId);
        StringBuilder b = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width,initial-scale=1\"><title>")
                .append(Http.html(v.title)).append("</title><style>body{font-family:sans-serif;margin:16px}"
                        + ".meta{color:#888;font-size:.8em}.c{border-top:1px solid #eee;padding:6px 0}</style></head><body>")
                .append("<h1>").append(Http.html(v.title)).append("</h1><div class=\"meta\">")
                .append(a == null ? "" : Http.html(a.name)).append(" · ").append(v.playCnt).append("次播放</div>")
                .append("<video controls width=\"100%\" poster=\"").append(base).append("/img/qv/").append(v.id)
                .append(".png\" src=\"").append(base).append("/files/qv/").append(v.id).append(".mp4\"></video>")
                .append("<p>").append(Http.html(v.desc)).append("</p>");
        List<Comment> cs = commentsOf(v.id, null);
        b.append("<h3>评论（").append(cs.size()).append("）</h3>");
        for (Comment c : cs) {
            b.append("<div class=\"c\"><b>").append(Http.html(c.userName)).append("</b><br>")
                    .append(Http.html(c.message)).append("</div>");
        }
        return b.append("</body></html>").toString();
    }

    /** The share page of a topic (topic_<id>) or subject (subject_<id>): its videos, linked. */
    private String listPage(String base, String id) {
        String title = null;
        String desc = "";
        List<Video> list = new ArrayList<>();
        if (id.startsWith("topic_")) {
            JsonObject t = topic(id.substring(6));
            if (t != null) {
                title = Json.str(t, "title");
                desc = Json.str(t, "description", "");
                for (Video v : visible(null)) {
                    if (Json.str(t, "id").equals(v.topicId)) {
                        list.add(v);
                    }
                }
            }
        } else {
            for (JsonObject s : Json.objects(cfg, "subjects")) {
                if (Json.str(s, "id", "").equals(id.substring(8))) {
                    title = Json.str(s, "title");
                    desc = Json.str(s, "desc", "");
                    for (String vid : Json.strings(s, "videos")) {
                        if (videos.containsKey(vid)) {
                            list.add(videos.get(vid));
                        }
                    }
                }
            }
        }
        if (title == null) {
            return null;
        }
        StringBuilder b = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width,initial-scale=1\"><title>")
                .append(Http.html(title)).append("</title></head><body style=\"font-family:sans-serif;margin:16px\"><h1>")
                .append(Http.html(title)).append("</h1><p>").append(Http.html(desc)).append("</p>");
        for (Video v : list) {
            b.append("<p><a href=\"").append(base).append("/qv/").append(v.id).append(".html\">")
                    .append(Http.html(v.title)).append("</a></p>");
        }
        return b.append("</body></html>").toString();
    }

    private String reportPage(String vid) {
        Video v = vid == null ? null : videos.get(vid);
        if (v == null) {
            return null;
        }
        StringBuilder b = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width,initial-scale=1\"><title>举报</title></head>"
                + "<body style=\"font-family:sans-serif;margin:16px\"><h1>举报：").append(Http.html(v.title))
                .append("</h1><p id=\"r\">请选择举报原因：</p>");
        for (String reason : new String[]{"低俗色情", "标题党", "内容不实", "侵犯权益", "其他"}) {
            b.append("<p><button onclick=\"send(").append(Http.html(Http.js(reason))).append(")\">")
                    .append(Http.html(reason)).append("</button></p>");
        }
        b.append("<script>function send(r){var x=new XMLHttpRequest();x.open('POST','/hotrizon2/report');")
                .append("x.setRequestHeader('Content-Type','application/x-www-form-urlencoded');")
                .append("x.onload=function(){document.getElementById('r').innerHTML='举报已提交，感谢你的反馈';};")
                .append("x.send('vid=").append(Http.html(v.id)).append("&reason='+encodeURIComponent(r));}</script>")
                .append("</body></html>");
        return b.toString();
    }
}
