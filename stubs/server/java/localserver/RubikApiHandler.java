/*
 * Part of the local replacement server (stubs/server), the stand-in for the app's servers.
 * The rubik app API: {@code POST /rubik_appserver/<path>.htm}, the app's 40 transcoded calls
 * (9001-9016, 9101-9125). Opens each sealed request (see RubikCrypto), answers from the server's state, and seals
 * the reply data under the request's key. ret_code "0000" success, "8001" missing/expired/unknown token on a
 * call that needs login, "1001" a refused request (ret_msg says why), "1000" a request that does not open.
 */
package localserver;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import localserver.RubikState.Article;
import localserver.RubikState.BankCard;
import localserver.RubikState.Comment;
import localserver.RubikState.Income;
import localserver.RubikState.Label;
import localserver.RubikState.SmsCode;
import localserver.RubikState.TaskDef;
import localserver.RubikState.User;
import localserver.RubikState.Video;
import localserver.RubikState.Withdrawal;

final class RubikApiHandler implements HttpHandler {

    static final String PREFIX = "/rubik_appserver/";

    /** Whether a call needs a signed-in user. */
    enum Auth { NONE, OPTIONAL, REQUIRED }

    interface Endpoint {
        Object call(Call c) throws Refusal;
    }

    /** A refused request: answered with ret_code/ret_msg and no data. */
    static final class Refusal extends Exception {
        final String code;

        Refusal(String code, String msg) {
            super(msg, null, false, false);
            this.code = code;
        }
    }

    /** One call being answered: its request fields, the signed-in user (if any) and the client's base address. */
    static final class Call {
        final JsonObject req;
        final User user;
        final String base;

        Call(JsonObject req, User user, String base) {
            this.req = req;
            this.user = user;
            this.base = base;
        }

        String s(String key) {
            String v = Json.str(req, key);
            return v == null ? null : v.trim();
        }

        int page() {
            return (int) Math.max(1, Json.num(req, "page", 1));
        }

        int pageSize(int def, int max) {
            long n = Json.num(req, "pageSize", def);
            return (int) Math.min(max, n <= 0 ? def : n);
        }
    }

    private static final class Route {
        final String code;
        final Auth auth;
        final Endpoint endpoint;

        Route(String code, Auth auth, Endpoint endpoint) {
            this.code = code;
            this.auth = auth;
            this.endpoint = endpoint;
        }
    }

    private static final Object NO_DATA = new Object();

    private final RubikState st;
    private final RubikCrypto crypto;
    private final LocalServer server;
    private final Map<String, Route> routes = new HashMap<>();

    RubikApiHandler(LocalServer server, RubikState state, RubikCrypto crypto) {
        this.server = server;
        this.st = state;
        this.crypto = crypto;
        route("9001", "login/smsLogin", Auth.NONE, this::smsLogin);
        route("9002", "user/feedBack", Auth.REQUIRED, this::feedBack);
        route("9003", "user/checkUpdate", Auth.NONE, this::checkUpdate);
        route("9004", "common/smsSend", Auth.NONE, this::smsSend);
        route("9005", "rubikUser/rubikUserInfoUpdate", Auth.REQUIRED, this::updatePersonalInfo);
        route("9006", "user/collectionHistoryAdd", Auth.REQUIRED, this::collectionHistoryAdd);
        route("9007", "user/commentAdd", Auth.REQUIRED, this::commentAdd);
        route("9008", "user/userOnlineRecord", Auth.REQUIRED, this::onlineRecord);
        route("9009", "user/userAdvRecordAdd", Auth.REQUIRED, this::advRecordAdd);
        route("9010", "user/userBankAdd", Auth.REQUIRED, this::bankAdd);
        route("9011", "user/userWithdraw", Auth.REQUIRED, this::withdraw);
        route("9012", "user/apprentice", Auth.REQUIRED, this::apprentice);
        route("9013", "user/userWxBind", Auth.REQUIRED, this::wxBind);
        route("9014", "user/userDoTask", Auth.REQUIRED, this::doTask);
        route("9015", "category/updateUserLabel", Auth.REQUIRED, this::updateUserLabel);
        route("9016", "article/articleRecordUpload", Auth.OPTIONAL, this::articleRecordUpload);
        route("9101", "config/bannerQuery", Auth.OPTIONAL, this::bannerQuery);
        route("9102", "config/globalConfigQuery", Auth.NONE, this::globalConfig);
        route("9103", "config/getAdvertiseConfig", Auth.NONE, this::advertiseConfig);
        route("9104", "rubikUser/rubikUserInfoQuery", Auth.REQUIRED, this::personalInfo);
        route("9105", "category/getIndexCategory", Auth.NONE, this::indexCategory);
        route("9106", "user/collectionHistoryQuery", Auth.REQUIRED, this::collectionHistoryQuery);
        route("9107", "index/articleAdvQuery", Auth.NONE, this::articleQuery);
        route("9108", "article/articleDetailQuery", Auth.OPTIONAL, this::articleDetail);
        route("9109", "comment/commentQueryAll", Auth.NONE, this::commentQuery);
        route("9110", "user/getUserIncomeDetails", Auth.REQUIRED, this::incomeDetails);
        route("9111", "user/getUserPrenticeDetails", Auth.REQUIRED, this::prenticeDetails);
        route("9112", "user/getUserPrenticeRank", Auth.REQUIRED, this::prenticeRank);
        route("9113", "user/getUserWithdrawRecords", Auth.REQUIRED, this::withdrawRecords);
        route("9114", "user/getUserWithdrawBanks", Auth.REQUIRED, this::withdrawBanks);
        route("9115", "task/getTaskConfig", Auth.NONE, this::taskConfig);
        route("9117", "member/getMemberInfo", Auth.REQUIRED, this::memberInfo);
        route("9118", "task/getOnceTask", Auth.REQUIRED, this::onceTask);
        route("9119", "task/getHallTask", Auth.REQUIRED, this::hallTask);
        route("9120", "video/getRubikVideoList", Auth.NONE, this::videoList);
        route("9121", "task/getRegistRedPacket", Auth.REQUIRED, this::redPacket);
        route("9122", "category/getSurplusLabel", Auth.REQUIRED, this::surplusLabel);
        route("9123", "category/getUserLabel", Auth.REQUIRED, this::userLabel);
        route("9124", "config/getWithDrawConfig", Auth.NONE, this::withdrawConfig);
        route("9125", "article/getCollectionStatus", Auth.OPTIONAL, this::collectionStatus);
    }

    private void route(String code, String path, Auth auth, Endpoint e) {
        routes.put(path, new Route(code, auth, e));
    }

    // ================================================================= transport

    @Override
    public void handle(HttpExchange ex) throws IOException {
        try {
            String p = ex.getRequestURI().getPath();
            String path = p.startsWith(PREFIX) ? p.substring(PREFIX.length()) : p;
            if (path.endsWith(".htm")) {
                path = path.substring(0, path.length() - 4);
            }
            Route route = routes.get(path);
            if (route == null) {
                server.log("POST " + p + " -> 404");
                Http.json(ex, 404, Json.obj("ret_code", "9404", "ret_msg", "接口不存在"));
                return;
            }
            if (!"POST".equals(ex.getRequestMethod())) {
                Http.json(ex, 405, Json.obj("ret_code", "9405", "ret_msg", "请使用POST请求"));
                return;
            }
            RubikCrypto.Opened opened;
            JsonObject req;
            try {
                JsonObject body = Json.parse(new String(Http.body(ex), StandardCharsets.UTF_8));
                opened = crypto.open(Json.str(body, "payload"), Json.str(body, "ver_sdk"));
                req = Json.parse(opened.json);
            } catch (GeneralSecurityException | RuntimeException e) {
                server.log(route.code + " " + path + " -> 1000 (request does not open: " + e.getMessage() + ")");
                Http.json(ex, 200, Json.obj("ret_code", "1000", "ret_msg", "请求数据异常"));
                return;
            }
            String code;
            String msg;
            String data = null;
            Object result;
            synchronized (st) {
                result = answer(route, req, Http.base(ex));
            }
            if (result instanceof Refusal) {
                code = ((Refusal) result).code;
                msg = ((Refusal) result).getMessage();
            } else {
                code = "0000";
                msg = "";
                if (result != NO_DATA && result != null) {
                    data = crypto.seal(opened.key, Json.write(result));
                }
            }
            server.log(route.code + " " + path + " -> " + code + (msg.isEmpty() ? "" : " " + msg));
            Map<String, Object> reply = new LinkedHashMap<>();
            reply.put("ret_code", code);
            reply.put("ret_msg", msg);
            reply.put("data", data);
            Http.json(ex, 200, reply);
        } catch (RuntimeException e) {
            server.log("error: " + e);
            e.printStackTrace(System.out);
            Http.json(ex, 500, Json.obj("ret_code", "9999", "ret_msg", "系统繁忙，请稍后重试"));
        }
    }

    private Object answer(Route route, JsonObject req, String base) {
        String transcode = Json.str(req, "transcode");
        if (transcode != null && !transcode.equals(route.code)) {
            return new Refusal("1001", "交易码与接口不符");
        }
        User user = null;
        if (route.auth != Auth.NONE) {
            String token = Json.str(req, "token");
            user = st.signedIn(token, Json.str(req, "oid_userno"));
            if (user == null && route.auth == Auth.REQUIRED) {
                return new Refusal("8001", token == null || token.isEmpty() ? "请先登录" : "登录已过期，请重新登录");
            }
        }
        try {
            Object r = route.endpoint.call(new Call(req, user, base));
            return r == null ? NO_DATA : r;
        } catch (Refusal r) {
            return r;
        }
    }

    private static Refusal refuse(String msg) {
        return new Refusal("1001", msg);
    }

    static String abs(String base, String url) {
        if (url == null || url.isEmpty() || url.startsWith("http://") || url.startsWith("https://")) {
            return url;
        }
        return base + (url.startsWith("/") ? url : "/" + url);
    }

    private static boolean isPhone(String s) {
        return s != null && s.matches("1[3-9]\\d{9}");
    }

    private static <T> List<T> page(List<T> all, int page, int size) {
        int from = (page - 1) * size;
        if (from >= all.size()) {
            return new ArrayList<>();
        }
        return new ArrayList<>(all.subList(from, Math.min(all.size(), from + size)));
    }

    private static Map<String, Object> taskBack(String alert, String desc, long gold) {
        return Json.obj("gold_num", String.valueOf(Math.max(0, gold)), "task_desc", desc, "alert_flag", alert);
    }

    // ================================================================= login, SMS, user

    /** 9004: issues a 6-digit code for the phone; the server stands in for the SMS service and logs the code. */
    private Object smsSend(Call c) throws Refusal {
        String phone = c.s("user_login");
        if (!isPhone(phone)) {
            throw refuse("手机号格式不正确");
        }
        String type = c.s("sms_type");
        if (type != null && !type.isEmpty() && !"0".equals(type) && !"1".equals(type)) {
            throw refuse("短信类型错误");
        }
        JsonObject sms = Json.objAt(st.data, "sms");
        long now = System.currentTimeMillis();
        SmsCode old = st.smsCodes.get(phone);
        long resend = Json.num(sms, "resend_seconds", 60) * 1000L;
        if (old != null && !old.used && now - old.issuedAt < resend) {
            throw refuse("验证码发送过于频繁，请" + ((resend - (now - old.issuedAt)) / 1000 + 1) + "秒后再试");
        }
        SmsCode code = new SmsCode();
        code.code = String.format(Locale.ROOT, "%06d", st.random.nextInt(1000000));
        code.issuedAt = now;
        st.smsCodes.put(phone, code);
        server.log("[sms] to " + phone + ": 验证码 " + code.code + "，" + Json.num(sms, "valid_seconds", 300) / 60 + "分钟内有效");
        return null;
    }

    /** 9001: signs in with phone + SMS code; a new phone makes a new user. Answers UserInfo with a fresh token. */
    private Object smsLogin(Call c) throws Refusal {
        String phone = c.s("user_login");
        if (!isPhone(phone)) {
            throw refuse("手机号格式不正确");
        }
        String verify = c.s("verify_code");
        if (verify == null || verify.isEmpty()) {
            throw refuse("请输入验证码");
        }
        JsonObject sms = Json.objAt(st.data, "sms");
        long now = System.currentTimeMillis();
        SmsCode code = st.smsCodes.get(phone);
        if (code == null || code.used) {
            throw refuse("请先获取验证码");
        }
        if (now - code.issuedAt > Json.num(sms, "valid_seconds", 300) * 1000L) {
            throw refuse("验证码已过期，请重新获取");
        }
        if (code.attempts >= Json.num(sms, "max_attempts", 5)) {
            throw refuse("验证码错误次数过多，请重新获取");
        }
        if (!code.code.equals(verify)) {
            code.attempts++;
            throw refuse("验证码错误");
        }
        code.used = true;
        User u = st.usersByPhone.get(phone);
        boolean first = u == null;
        if (first) {
            u = st.createUser(phone, now);
        }
        u.logins++;
        if (c.s("client_id") != null) {
            u.clientId = c.s("client_id");
        }
        if (c.s("chnl_no") != null) {
            u.channel = c.s("chnl_no");
        }
        st.settle(u);
        RubikState.Session s = st.newSession(u, now);
        server.log("[login] " + phone + " oid " + u.oid + (first ? " (new user)" : ""));
        Map<String, Object> r = userInfo(c, u);
        r.put("token", s.token);
        r.put("label_flag", first ? "1" : "0");
        r.put("regist_money_flag", u.redPacketOpened ? "1" : "2");
        return r;
    }

    private Map<String, Object> userInfo(Call c, User u) {
        return Json.obj(
                "user_login", u.phone,
                "oid_userno", u.oid,
                "backgroud_url", abs(c.base, "/img/bg/mine.png"),
                "invite_code", u.inviteCode,
                "nick_name", u.nickName,
                "pic_url", abs(c.base, u.picUrl),
                "share_url", abs(c.base, "/share/invite.html"),
                "apprentice_flag", u.master != null ? "1" : "0");
    }

    /** 9002 */
    private Object feedBack(Call c) throws Refusal {
        String text = c.s("feedback_content");
        if (text == null || text.isEmpty()) {
            throw refuse("请输入反馈内容");
        }
        if (text.length() > 500) {
            throw refuse("反馈内容不能超过500字");
        }
        st.feedback.add(Json.obj("oid_userno", c.user.oid, "feedback_content", text,
                "dt_create", RubikState.formatTime(System.currentTimeMillis())));
        server.log("[feedback] " + c.user.phone + ": " + text);
        return null;
    }

    /** 9003: offers the newer version of data.json's "upgrade" (flag_update "1") or says none (flag_update "0"). */
    private Object checkUpdate(Call c) {
        JsonObject up = Json.objAt(st.data, "upgrade");
        String current = c.s("app_version");
        String latest = Json.str(up, "ver_name", "");
        boolean newer = current == null || compareVersions(latest, current) > 0;
        Map<String, Object> r = Json.obj(
                "name_app", Json.str(up, "name_app"),
                "code_app", Json.str(up, "code_app"),
                "flag_chnl", c.s("channel") == null ? "" : c.s("channel"));
        if (newer) {
            r.put("ver_name", latest);
            r.put("ver_app", Json.str(up, "ver_app"));
            r.put("url_app", abs(c.base, "/files/" + Json.str(up, "file", "rubik-upgrade.apk")));
            r.put("memo_app", Json.str(up, "memo_app"));
            r.put("flag_update", "1");
        } else {
            r.put("ver_name", current);
            r.put("ver_app", current.replace(".", ""));
            r.put("url_app", "");
            r.put("memo_app", "当前已是最新版本");
            r.put("flag_update", "0");
        }
        return r;
    }

    static int compareVersions(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length ? parseInt(x[i]) : 0;
            int q = i < y.length ? parseInt(y[i]) : 0;
            if (p != q) {
                return Integer.compare(p, q);
            }
        }
        return 0;
    }

    private static int parseInt(String s) {
        try {
            return Integer.parseInt(s.replaceAll("\\D", ""));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** 9104 */
    private Object personalInfo(Call c) {
        User u = c.user;
        Map<String, Object> r = new LinkedHashMap<>();
        for (String k : new String[]{"id_card", "birthday", "gender", "profession", "have_creditCard", "real_name",
                "province", "city", "area"}) {
            r.put(k, u.personal.get(k));
        }
        r.put("pic_url", abs(c.base, u.picUrl));
        r.put("nick_name", u.nickName);
        r.put("oid_userno", u.oid);
        return r;
    }

    /** 9005: saves the given fields; a complete profile finishes the "perfected_information" task once. */
    private Object updatePersonalInfo(Call c) throws Refusal {
        User u = c.user;
        String gender = c.s("gender");
        if (gender != null && !gender.isEmpty() && !"0".equals(gender) && !"1".equals(gender)) {
            throw refuse("性别填写有误");
        }
        String credit = c.s("have_creditCard");
        if (credit != null && !credit.isEmpty() && !"0".equals(credit) && !"1".equals(credit)) {
            throw refuse("信用卡选项有误");
        }
        String idCard = c.s("id_card");
        if (idCard != null && !idCard.isEmpty() && !idCard.matches("\\d{15}|\\d{17}[\\dXx]")) {
            throw refuse("身份证号格式不正确");
        }
        String birthday = c.s("birthday");
        if (birthday != null && !birthday.isEmpty()) {
            long at = RubikState.parseTime(birthday + " 00:00:00", -1);
            if (!birthday.matches("\\d{4}-\\d{2}-\\d{2}") || at == -1 || at > System.currentTimeMillis()) {
                throw refuse("生日填写有误");
            }
        }
        String nick = c.s("nick_name");
        if (nick != null && nick.length() > 20) {
            throw refuse("昵称不能超过20个字");
        }
        for (String k : new String[]{"real_name", "gender", "profession", "province", "city", "area", "id_card",
                "birthday", "have_creditCard"}) {
            String v = c.s(k);
            if (v != null) {
                u.personal.put(k, v);
            }
        }
        if (nick != null && !nick.isEmpty()) {
            u.nickName = nick;
            u.nickSetByUser = true;
        }
        String pic = c.s("pic_url");
        if (pic != null && !pic.isEmpty()) {
            u.picUrl = pic;
        }
        boolean complete = u.nickSetByUser;
        for (String k : new String[]{"gender", "birthday", "profession", "province"}) {
            String v = u.personal.get(k);
            complete &= v != null && !v.isEmpty();
        }
        if (complete) {
            long gold = st.doOnce(u, "perfected_information");
            if (gold > 0) {
                return taskBack("1", st.tasks.get("perfected_information").name, gold);
            }
        }
        return taskBack("0", "", 0);
    }

    // ================================================================= labels

    private List<Map<String, Object>> labelList(List<Label> ls) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Label l : ls) {
            out.add(Json.obj("label_id", l.id, "label_name", l.name));
        }
        return out;
    }

    /** 9105: the home label strip: "推荐" then the user's labels (by oid_userno), or the default ones. */
    private Object indexCategory(Call c) {
        User u = c.s("oid_userno") == null ? null : st.usersByOid.get(c.s("oid_userno"));
        List<String> ids = u != null && u.labels != null ? u.labels : st.defaultLabels;
        List<Label> ls = new ArrayList<>();
        if (!"1".equals(c.s("label_location"))) {
            ls.add(st.recommend);
        }
        ls.addAll(st.labelsOf(ids));
        return Json.obj("category_label_list", labelList(ls));
    }

    /** 9123 */
    private Object userLabel(Call c) {
        return Json.obj("category_label_list", labelList(st.labelsOf(c.user.labels)));
    }

    /** 9122: the labels the user has not chosen. */
    private Object surplusLabel(Call c) {
        List<Label> ls = new ArrayList<>();
        for (Label l : st.labels) {
            if (c.user.labels == null || !c.user.labels.contains(l.id)) {
                ls.add(l);
            }
        }
        return Json.obj("category_label_list", labelList(ls));
    }

    /** 9015: replaces the user's labels with label_ids ("3,7,12"). */
    private Object updateUserLabel(Call c) throws Refusal {
        String ids = c.s("label_ids");
        List<String> list = new ArrayList<>();
        if (ids != null) {
            for (String id : ids.split(",")) {
                id = id.trim();
                if (id.isEmpty() || list.contains(id)) {
                    continue;
                }
                if (st.label(id) == null) {
                    throw refuse("标签不存在：" + id);
                }
                list.add(id);
            }
        }
        if (list.isEmpty()) {
            throw refuse("请选择您喜欢的标签！");
        }
        c.user.labels = list;
        return null;
    }

    // ================================================================= articles, videos, comments

    Map<String, Object> articleRow(String base, Article a) {
        List<Map<String, Object>> imgs = new ArrayList<>();
        for (int i = 1; i <= a.images; i++) {
            imgs.add(Json.obj("url", base + "/img/article/" + a.id + "_" + i + ".png"));
        }
        int comments = st.commentCount(a.id);
        return Json.obj(
                "type", "1",
                "article_id", a.id,
                "article_title", a.title,
                "article_desc", a.paragraphs.isEmpty() ? "" : a.paragraphs.get(0),
                "article_author", a.source,
                "article_keywords", a.keywords,
                "article_tag", a.tag,
                "article_type", 1,
                "article_style", a.style,
                "original_comment_count", comments,
                "comment_count", comments,
                "article_source", a.source,
                "real_source_name", a.source,
                "real_source_url", "",
                "dt_create", a.dtCreate,
                "article_detail_url", base + "/article/" + a.id + ".html?article_id=" + a.id,
                "share_url", base + "/share/article/" + a.id + ".html?article_id=" + a.id,
                "img_lists", imgs,
                "item_type", "article",
                "channel_id", a.labelId,
                "recoid", "rec" + a.id);
    }

    Map<String, Object> videoRow(String base, Video v) {
        List<Map<String, Object>> imgs = new ArrayList<>();
        imgs.add(Json.obj("url", base + "/img/video/" + v.id + ".png"));
        String comments = String.valueOf(st.commentCount(v.id));
        return Json.obj(
                "article_id", v.id,
                "article_title", v.title,
                "article_desc", v.desc,
                "article_author", v.author,
                "article_type", "2",
                "article_tag", "video",
                "article_source", v.source,
                "real_source_name", v.source,
                "real_source_url", base + "/files/video/" + v.id + ".mp4",
                "article_detail_url", base + "/video/" + v.id + ".html?article_id=" + v.id,
                "article_keywords", "",
                "img_lists", imgs,
                "page_view", String.valueOf(v.pageView),
                "dt_create", v.dtCreate,
                "comment_count", comments,
                "original_comment_count", comments);
    }

    /** The detail of an article or own video in ArticleAdInfo form (9108). */
    private Map<String, Object> detailRow(String base, String id) throws Refusal {
        Article a = id == null ? null : st.articles.get(id);
        if (a != null) {
            return articleRow(base, a);
        }
        Video v = id == null ? null : st.videos.get(id);
        if (v != null) {
            Map<String, Object> r = videoRow(base, v);
            r.put("type", "1");
            r.put("article_type", 2);
            r.put("article_style", "2");
            r.put("share_url", r.get("article_detail_url"));
            r.put("item_type", "video");
            r.put("channel_id", "video");
            r.put("recoid", "rec" + v.id);
            r.remove("page_view");
            r.put("comment_count", st.commentCount(v.id));
            r.put("original_comment_count", st.commentCount(v.id));
            return r;
        }
        throw refuse("文章不存在");
    }

    /**
     * 9107: articles by keyword, "hot", label, or all ("推荐"), newest first, paged (20 by default). The home
     * feed (a label's listing) has its ad rows (data.json feed_ads) among them, each after the article it names.
     */
    private Object articleQuery(Call c) {
        String keyword = c.s("article_keywords");
        String type = c.s("type");
        String label = c.s("label_id");
        List<Article> found = new ArrayList<>();
        for (Article a : st.articles.values()) {
            if (keyword != null && !keyword.isEmpty()) {
                String k = keyword.toLowerCase(Locale.ROOT);
                if (a.title.toLowerCase(Locale.ROOT).contains(k) || a.keywords.toLowerCase(Locale.ROOT).contains(k)
                        || String.join("", a.paragraphs).toLowerCase(Locale.ROOT).contains(k)) {
                    found.add(a);
                }
            } else if ("hot".equals(type) || label == null || label.isEmpty() || st.recommend.id.equals(label)) {
                found.add(a);
            } else if (label.equals(a.labelId)) {
                found.add(a);
            }
        }
        Collections.sort(found, (x, y) -> y.dtCreate.compareTo(x.dtCreate));
        if ("hot".equals(type) && (keyword == null || keyword.isEmpty())) {
            Collections.sort(found, (x, y) -> Long.compare(y.pageView, x.pageView));
        }
        List<Map<String, Object>> rows = new ArrayList<>();
        int shown = (c.page() - 1) * c.pageSize(20, 50);
        for (Article a : page(found, c.page(), c.pageSize(20, 50))) {
            rows.add(articleRow(c.base, a));
            shown++;
            if (label != null) {
                rows.addAll(adRows(c.base, shown));
            }
        }
        return Json.obj("article_count", found.size(), "article_adv_list", rows);
    }

    /** The feed's ad rows that go after the listing's n-th article, in ArticleAdInfo's ad fields (type "2"). */
    private List<Map<String, Object>> adRows(String base, int n) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (JsonObject ad : Json.objects(st.data, "feed_ads")) {
            if (Json.num(ad, "after", 0) != n) {
                continue;
            }
            List<String> imgs = new ArrayList<>();
            List<Map<String, Object>> imgList = new ArrayList<>();
            for (String img : Json.strings(ad, "images")) {
                imgs.add(abs(base, img));
                imgList.add(Json.obj("url", abs(base, img)));
            }
            rows.add(Json.obj("type", "2", "adv_id", Json.str(ad, "adv_id"), "adv_type", Json.str(ad, "adv_type"),
                    "adv_title", Json.str(ad, "adv_title"), "adv_source", Json.str(ad, "adv_source"),
                    "adv_url", abs(base, Json.str(ad, "adv_url")), "adv_imgs", imgs, "adv_img_list", imgList,
                    "dt_create", Json.str(ad, "dt_create")));
        }
        return rows;
    }

    /** 9108 */
    private Object articleDetail(Call c) throws Refusal {
        return detailRow(c.base, c.s("article_id"));
    }

    /** 9125 */
    private Object collectionStatus(Call c) throws Refusal {
        String id = c.s("article_id");
        detailRow(c.base, id);
        boolean saved = c.user != null && c.user.collections.containsKey(id);
        return Json.obj("is_collection", saved ? "1" : "0");
    }

    /** 9006: add_type "1" save, "3" unsave, "2" read (reading/watching rewards, history, page views). */
    private Object collectionHistoryAdd(Call c) throws Refusal {
        User u = c.user;
        String id = c.s("article_id");
        String addType = c.s("add_type");
        boolean known = id != null && (st.articles.containsKey(id) || st.videos.containsKey(id));
        if ("1".equals(addType)) {
            if (!known) {
                throw refuse("文章不存在");
            }
            u.collections.remove(id);
            u.collections.put(id, System.currentTimeMillis());
            return taskBack("0", "收藏成功", 0);
        }
        if ("3".equals(addType)) {
            if (id == null || id.isEmpty()) {
                throw refuse("文章不存在");
            }
            u.collections.remove(id);
            return taskBack("0", "取消收藏", 0);
        }
        if (!"2".equals(addType)) {
            throw refuse("add_type错误");
        }
        if (id == null || id.isEmpty()) {
            throw refuse("文章不存在");
        }
        boolean video = "video".equals(c.s("article_tag")) || st.videos.containsKey(id);
        if (!video && !known) {
            throw refuse("文章不存在");
        }
        if (known) {
            u.history.remove(id);
            u.history.put(id, System.currentTimeMillis());
        }
        if (st.articles.containsKey(id)) {
            st.articles.get(id).pageView++;
        } else if (st.videos.containsKey(id)) {
            st.videos.get(id).pageView++;
        }
        TaskDef d = st.dailyBy(video ? "video" : "read");
        if (d == null) {
            return taskBack("0", "", 0);
        }
        long gold = st.doDaily(u, d, id);
        if (gold > 0) {
            return taskBack("1", video ? "观看视频奖励" : "阅读奖励", gold);
        }
        return taskBack("0", gold < 0 ? "今天已领过这篇的奖励" : "今日" + d.name + "奖励已领完", 0);
    }

    /** 9016: read time (ms) of an article or video; adds to its totals and the user's reading time today. */
    private Object articleRecordUpload(Call c) throws Refusal {
        String id = c.s("article_id");
        long ms = Math.max(0, Json.num(c.req, "duration", 0));
        Article a = id == null ? null : st.articles.get(id);
        if (a == null && (id == null || !st.videos.containsKey(id))) {
            throw refuse("文章不存在");
        }
        if (a != null) {
            a.readMillis += ms;
            a.readCount++;
        }
        if (c.user != null) {
            c.user.readMillisToday += ms;
        }
        return null;
    }

    /** 9106: type "1" saved articles, "2" read history, most recent first. */
    private Object collectionHistoryQuery(Call c) throws Refusal {
        String type = c.s("type");
        Map<String, Long> source;
        if ("1".equals(type)) {
            source = c.user.collections;
        } else if ("2".equals(type)) {
            source = c.user.history;
        } else {
            throw refuse("查询类型错误");
        }
        List<String> ids = new ArrayList<>(source.keySet());
        Collections.reverse(ids);
        List<Map<String, Object>> rows = new ArrayList<>();
        for (String id : page(ids, c.page(), c.pageSize(20, 100))) {
            rows.add(detailRow(c.base, id));
        }
        return Json.obj("article_list", rows);
    }

    /** 9109: comments of an article/video, newest first, paged (10 by default). */
    private Object commentQuery(Call c) throws Refusal {
        String parent = c.s("parent_id");
        if (parent == null || parent.isEmpty()) {
            throw refuse("parent_id不能为空");
        }
        List<Comment> all = st.commentsOf(parent);
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Comment x : page(all, c.page(), c.pageSize(10, 100))) {
            rows.add(Json.obj("comment_id", x.id, "comment_content", x.content, "pic_url", abs(c.base, x.picUrl),
                    "user_name", x.userName, "dt_create", x.dtCreate));
        }
        return Json.obj("comment_count", all.size(), "comment_list", rows);
    }

    /** 9007 */
    private Object commentAdd(Call c) throws Refusal {
        String parent = c.s("parent_id");
        if (parent == null || !(st.articles.containsKey(parent) || st.videos.containsKey(parent))) {
            throw refuse("评论的文章不存在");
        }
        String text = c.s("comment_content");
        if (text == null || text.isEmpty()) {
            throw refuse("请输入评论内容");
        }
        if (text.length() > 200) {
            throw refuse("评论内容不能超过200字");
        }
        Comment x = new Comment();
        x.id = "C" + st.nextSeq();
        x.parentId = parent;
        x.parentType = c.s("parent_type");
        x.userName = c.user.nickName;
        x.picUrl = c.user.picUrl;
        x.content = text;
        x.at = System.currentTimeMillis();
        x.dtCreate = RubikState.formatTime(x.at);
        st.comments.add(x);
        return null;
    }

    /** 9120: the app's own videos, paged; article_keywords filters by title. */
    private Object videoList(Call c) {
        String keyword = c.s("article_keywords");
        List<Video> found = new ArrayList<>();
        for (Video v : st.videos.values()) {
            if (keyword == null || keyword.isEmpty() || v.title.contains(keyword)) {
                found.add(v);
            }
        }
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Video v : page(found, c.page(), c.pageSize(20, 50))) {
            rows.add(videoRow(c.base, v));
        }
        return Json.obj("article_adv_list", rows);
    }

    // ================================================================= configuration

    /** 9101 */
    private Object bannerQuery(Call c) {
        List<Map<String, Object>> rows = new ArrayList<>();
        String type = c.s("banner_type");
        for (JsonObject b : Json.objects(Json.objAt(st.data, "banners"), type == null ? "" : type)) {
            rows.add(Json.obj("image", abs(c.base, Json.str(b, "image")), "url", abs(c.base, Json.str(b, "url")),
                    "topic", Json.str(b, "topic"), "pre_action", Json.str(b, "pre_action", "")));
        }
        return Json.obj("banner_list", rows);
    }

    /** 9102 */
    private Object globalConfig(Call c) {
        JsonObject g = Json.objAt(st.data, "global_config");
        List<Map<String, Object>> hide = new ArrayList<>();
        for (JsonObject h : Json.objects(g, "hide_icon_list")) {
            hide.add(Json.obj("hide_icon", Json.str(h, "hide_icon"), "is_hide", Json.str(h, "is_hide")));
        }
        return Json.obj("weixin", Json.str(g, "weixin"), "qq", Json.str(g, "qq"),
                "amt_withdraw_cashlift", Json.dbl(g, "amt_withdraw_cashlift", 0), "support", Json.str(g, "support"),
                "contact_us", Json.str(g, "contact_us"),
                "customer_service_hotline", Json.str(g, "customer_service_hotline"), "hide_icon_list", hide);
    }

    /** 9103: the ad of a page_flag ("1" splash, "2" home pop-up). */
    private Object advertiseConfig(Call c) throws Refusal {
        String flag = c.s("page_flag");
        JsonObject all = Json.objAt(st.data, "advertise");
        if (flag == null || !all.has(flag)) {
            throw refuse("该广告位暂无广告");
        }
        JsonObject a = Json.objAt(all, flag);
        return Json.obj("image", abs(c.base, Json.str(a, "image")), "url", abs(c.base, Json.str(a, "url")),
                "pre_action", Json.str(a, "pre_action", ""), "interval", Json.dbl(a, "interval", 0),
                "currtime", System.currentTimeMillis());
    }

    /** 9115: the timing of the reading and search tasks (watch_time = seconds before a read counts). */
    private Object taskConfig(Call c) {
        JsonObject cfg = Json.objAt(Json.objAt(st.data, "tasks"), "config");
        List<Map<String, Object>> rows = new ArrayList<>();
        rows.add(Json.obj("task_id", "read_article", "task_status", "1",
                "watch_time", (int) Json.num(cfg, "watch_time", 20), "online_time", (int) Json.num(cfg, "online_time", 30)));
        rows.add(Json.obj("task_id", "search_keywords", "task_status", "1",
                "watch_time", (int) Json.num(cfg, "search_time", 15), "online_time", (int) Json.num(cfg, "online_time", 30)));
        return Json.obj("task_configs", rows);
    }

    /** 9124 */
    private Object withdrawConfig(Call c) {
        JsonObject w = Json.objAt(st.data, "withdraw");
        return Json.obj("amt_list", Json.strings(w, "amt_list"), "attention_detail", Json.str(w, "attention_detail"));
    }

    // ================================================================= tasks

    /** 9119: the task hall: [0] new-user tasks (once), [1] daily tasks. */
    private Object hallTask(Call c) {
        User u = c.user;
        List<Map<String, Object>> fresh = new ArrayList<>();
        boolean freshDone = true;
        for (TaskDef d : st.newUserTasks) {
            boolean done = u.onceDone.contains(d.id);
            freshDone &= done;
            fresh.add(taskRow(c, d, done ? "3" : "1", null));
        }
        List<Map<String, Object>> daily = new ArrayList<>();
        boolean dailyDone = true;
        long total = 0;
        for (TaskDef d : st.dailyTasks) {
            int n = st.countToday(u, d.id);
            boolean done = n >= d.limit;
            dailyDone &= done;
            total += (long) d.gold * d.limit;
            daily.add(taskRow(c, d, done ? "2" : "1", d.limit > 1 ? String.valueOf(n * 100 / d.limit) : null));
        }
        List<Map<String, Object>> groups = new ArrayList<>();
        groups.add(Json.obj("type", "1", "finish_status", freshDone, "detail_list", fresh));
        groups.add(Json.obj("type", "2", "finish_status", dailyDone, "detail_list", daily));
        return Json.obj("total_gold_num", String.valueOf(total), "daily_finish_status", dailyDone ? "0" : "1",
                "task_lists", groups);
    }

    private Map<String, Object> taskRow(Call c, TaskDef d, String status, String percent) {
        String config = d.doTaskConfig.startsWith("/") ? abs(c.base, d.doTaskConfig) : d.doTaskConfig;
        return Json.obj("task_id", d.id, "task_name", d.name, "task_describe", d.describe,
                "task_type", d.group, "gold_num", String.valueOf(d.gold), "finish_percent", percent,
                "finish_status", status, "do_task_config", config, "task_icon", abs(c.base, d.icon));
    }

    /** 9118: once-in-a-while tasks (the treasure box: hunt_flag "1" = can open now, else hunt_times ms left). */
    private Object onceTask(Call c) {
        long now = System.currentTimeMillis();
        List<Map<String, Object>> rows = new ArrayList<>();
        for (TaskDef d : st.onceTasks) {
            long left = Math.max(0, c.user.boxNextAt - now);
            rows.add(Json.obj("task_id", d.id, "task_name", d.name, "task_describe", d.describe,
                    "task_icon", abs(c.base, d.icon), "task_type", "once", "gold_num", String.valueOf(d.gold),
                    "color", d.color, "hunt_flag", left == 0 ? "1" : "0", "hunt_times", left,
                    "finish_status", left == 0 ? "0" : "1"));
        }
        return Json.obj("oncetask_lists", rows);
    }

    /** 9014: does a task that is done by reporting it (sign-in, shares, search, the treasure box). */
    private Object doTask(Call c) throws Refusal {
        User u = c.user;
        String id = c.s("task_id");
        TaskDef d = id == null ? null : st.tasks.get(id);
        if (d == null) {
            throw refuse("任务不存在");
        }
        if ("once".equals(d.group)) {
            long now = System.currentTimeMillis();
            if (now < u.boxNextAt) {
                return taskBack("0", "宝箱还未到开启时间", 0);
            }
            u.boxNextAt = now + d.intervalMinutes * 60L * 1000L;
            st.grant(u, d.id, d.name, d.gold);
            return taskBack("1", d.name, d.gold);
        }
        if (!"do_task".equals(d.doneBy)) {
            throw refuse("完成“" + d.name + "”后会自动发放奖励");
        }
        String item = null;
        if (d.perArticle) {
            item = c.s("article_id");
            if (item == null || !(st.articles.containsKey(item) || st.videos.containsKey(item))) {
                throw refuse("文章不存在");
            }
        }
        long gold = st.doDaily(u, d, item);
        if (gold > 0) {
            return taskBack("1", d.name, gold);
        }
        return taskBack("0", gold < 0 ? "今天已分享过这篇文章" : "今天的“" + d.name + "”已完成，明天再来", 0);
    }

    /** 9009: an ad click; the first clicks of a day on different ads earn coins. */
    private Object advRecordAdd(Call c) throws Refusal {
        String adv = c.s("adv_id");
        if (adv == null || adv.isEmpty()) {
            throw refuse("adv_id不能为空");
        }
        User u = c.user;
        String today = RubikState.today();
        Integer n = u.adClicksByDay.get(today);
        u.adClicksByDay.put(today, n == null ? 1 : n + 1);
        TaskDef d = st.dailyBy("ad");
        if (d == null) {
            return taskBack("0", "", 0);
        }
        long gold = st.doDaily(u, d, adv);
        return gold > 0 ? taskBack("1", d.name, gold) : taskBack("0", "", 0);
    }

    /** 9008: the app's online-time report, kept on the user. */
    private Object onlineRecord(Call c) {
        User u = c.user;
        u.dtFirstLogin = c.s("dt_first_login");
        u.dtLastLogout = c.s("dt_last_logout");
        u.onlineTime = (int) Json.num(c.req, "online_time", 0);
        u.loginNum = (int) Json.num(c.req, "login_num", 0);
        return null;
    }

    /** 9121: the new user's red packet (cash), once. */
    private Object redPacket(Call c) throws Refusal {
        User u = c.user;
        if (u.redPacketOpened) {
            throw refuse("您已领取过新人红包");
        }
        JsonObject rp = Json.objAt(st.data, "red_packet");
        long min = RubikState.cents(Json.dbl(rp, "min", 1));
        long max = Math.max(min, RubikState.cents(Json.dbl(rp, "max", 2)));
        long cents = min + (max > min ? st.random.nextInt((int) (max - min + 1)) : 0);
        u.redPacketOpened = true;
        st.addCash(u, "regist_red_packet", "新人红包", cents);
        return Json.obj("red_packet_num", RubikState.yuan(cents));
    }

    // ================================================================= masters and apprentices

    /** 9012: binds the user to the master owning invite_code. */
    private Object apprentice(Call c) throws Refusal {
        User u = c.user;
        String code = c.s("invite_code");
        if (code == null || code.isEmpty()) {
            throw refuse("请输入邀请码！");
        }
        if (u.master != null) {
            throw refuse("您已经拜过师了");
        }
        User m = st.usersByInvite.get(code.toUpperCase(Locale.ROOT));
        if (m == null) {
            throw refuse("邀请码不存在，请核对后再试");
        }
        if (m == u) {
            throw refuse("不能填写自己的邀请码");
        }
        for (User x = m.master; x != null; x = x.master) {
            if (x == u) {
                throw refuse("不能拜自己的徒弟为师");
            }
        }
        u.master = m;
        u.masterSince = System.currentTimeMillis();
        st.settle(m);
        long reward = Json.num(st.member(), "master_reward", 0);
        if (reward > 0) {
            st.addGold(m, "master_reward", "收徒奖励（" + u.nickName + "）", reward);
        }
        st.doOnce(u, "prentice");
        return null;
    }

    private List<User> apprenticesOf(User m) {
        List<User> out = new ArrayList<>();
        for (User x : st.usersByPhone.values()) {
            if (x.master == m) {
                out.add(x);
            }
        }
        return out;
    }

    private List<User> disciplesOf(User m) {
        List<User> out = new ArrayList<>();
        for (User a : apprenticesOf(m)) {
            out.addAll(apprenticesOf(a));
        }
        return out;
    }

    /** 9111 */
    private Object prenticeDetails(Call c) {
        int sons = apprenticesOf(c.user).size();
        int grandsons = disciplesOf(c.user).size();
        return Json.obj("prentice_number", String.valueOf(sons), "prentice_total_number", String.valueOf(sons),
                "disciple_number", String.valueOf(grandsons), "disciple_total_number", String.valueOf(grandsons));
    }

    /** 9112: type "1" apprentices, "2" their apprentices, ranked by the coins they brought the user. */
    private Object prenticeRank(Call c) throws Refusal {
        String type = c.s("type");
        final Map<String, Long> tribute;
        List<User> list;
        if ("1".equals(type)) {
            list = apprenticesOf(c.user);
            tribute = c.user.tributeFromApprentice;
        } else if ("2".equals(type)) {
            list = disciplesOf(c.user);
            tribute = c.user.tributeFromDisciple;
        } else {
            throw refuse("排行类型错误");
        }
        Collections.sort(list, (a, b) -> {
            int byGold = Long.compare(tributeOf(tribute, b), tributeOf(tribute, a));
            return byGold != 0 ? byGold : Long.compare(a.masterSince, b.masterSince);
        });
        int page = c.page();
        int size = c.pageSize(20, 100);
        List<Map<String, Object>> rows = new ArrayList<>();
        int rank = (page - 1) * size;
        for (User x : page(list, page, size)) {
            rows.add(Json.obj("rank", ++rank, "nick_name", x.nickName, "gold_number", (int) tributeOf(tribute, x)));
        }
        return Json.obj("prentice_rank_lists", rows);
    }

    private static long tributeOf(Map<String, Long> m, User u) {
        Long v = m.get(u.oid);
        return v == null ? 0 : v;
    }

    // ================================================================= WeChat binding

    /** 9013: binds the WeChat account (openid from the WeChat sign-in) to the user, once per account. */
    private Object wxBind(Call c) throws Refusal {
        User u = c.user;
        String openid = c.s("openid");
        if (openid == null || openid.isEmpty()) {
            throw refuse("微信授权信息缺失，请重新授权");
        }
        for (User x : st.usersByPhone.values()) {
            if (x != u && openid.equals(x.wxOpenid)) {
                throw refuse("该微信已绑定其他账号");
            }
        }
        if (u.wxOpenid != null && !u.wxOpenid.equals(openid)) {
            throw refuse("您已绑定其他微信");
        }
        u.wxOpenid = openid;
        u.wxUnionid = c.s("unionid");
        u.wxName = c.s("name");
        u.wxGender = c.s("gender");
        u.wxIcon = c.s("iconurl");
        if (!u.nickSetByUser && u.wxName != null && !u.wxName.isEmpty()) {
            u.nickName = u.wxName;
        }
        if ("/img/avatar/default.png".equals(u.picUrl) && u.wxIcon != null && !u.wxIcon.isEmpty()) {
            u.picUrl = u.wxIcon;
        }
        st.doOnce(u, "binding_wechat");
        return null;
    }

    // ================================================================= wallet

    /** 9117 */
    private Object memberInfo(Call c) {
        User u = c.user;
        JsonObject m = st.member();
        JsonObject w = Json.objAt(st.data, "withdraw");
        int many = (int) Json.num(m, "ad_many_clicks", 3);
        return Json.obj(
                "gold_num", String.valueOf(u.gold),
                "cash_balance", RubikState.yuan(u.cashCents),
                "cash_total", RubikState.yuan(u.cashTotalCents),
                "teacher_id", u.master == null ? "" : u.master.oid,
                "top_teacher_id", u.master == null || u.master.master == null ? "" : u.master.master.oid,
                "continue_click_few_ad_days", adStreak(u, 1),
                "continue_click_many_ad_days", adStreak(u, many),
                "teacher_gold", String.valueOf(u.tributeToMaster),
                "top_teacher_gold", String.valueOf(u.tributeToTopMaster),
                "cash_yesterday", RubikState.yuan(u.cashYesterdayCents),
                "undertake_amt_fee", Json.str(w, "undertake_amt_fee", "0"),
                "amt_fee_yuan", Json.dbl(w, "amt_fee_yuan", 0),
                "transfer_desc", Json.str(m, "transfer_desc"),
                "exchange_rate", Json.str(m, "exchange_text"),
                "rate_show_flag", "1",
                "gold_today", String.valueOf(u.goldToday),
                "gold_yesterday", String.valueOf(u.goldYesterday),
                "cash_or_gold_flag", "1");
    }

    /** Days in a row, up to today (or yesterday), with at least min ad clicks. */
    private static int adStreak(User u, int min) {
        long day = 24L * 3600 * 1000;
        long t = System.currentTimeMillis();
        Integer today = u.adClicksByDay.get(RubikState.day(t));
        if (today == null || today < min) {
            t -= day;
        }
        int n = 0;
        while (true) {
            Integer k = u.adClicksByDay.get(RubikState.day(t));
            if (k == null || k < min) {
                return n;
            }
            n++;
            t -= day;
        }
    }

    /** 9110: type "1" coin records, "2" cash records, newest first. */
    private Object incomeDetails(Call c) throws Refusal {
        String type = c.s("type");
        List<Income> src;
        if ("1".equals(type)) {
            src = c.user.coinIncomes;
        } else if ("2".equals(type)) {
            src = c.user.cashIncomes;
        } else {
            throw refuse("明细类型错误");
        }
        List<Income> all = new ArrayList<>(src);
        Collections.reverse(all);
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Income i : page(all, c.page(), c.pageSize(20, 100))) {
            rows.add(Json.obj("task_id", i.taskId, "task_name", i.name, "award_number", i.amount, "dt_create", i.time));
        }
        return Json.obj("income_detail_lists", rows);
    }

    private Map<String, Object> cardRow(String base, User u, BankCard k) {
        return Json.obj("id", k.id, "bank_icon", base + "/img/bank/" + k.number.substring(0, 6) + ".png",
                "bank_name", k.bankName, "card_last_number", k.number.substring(k.number.length() - 4),
                "user_name", RubikState.mask(k.holder, 0, 1), "id_card", RubikState.mask(k.idNo, 4, 4),
                "id_card_encrypt", u.idToken, "user_name_encrypt", u.nameToken);
    }

    /** 9114 */
    private Object withdrawBanks(Call c) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (BankCard k : c.user.cards) {
            rows.add(cardRow(c.base, c.user, k));
        }
        return Json.obj("bank_lists", rows);
    }

    /**
     * 9010: adds a bank card. The first card fixes the holder's name and id; later cards must be the holder's
     * (the app passes the masked copies back as user_name_encrypt / id_card_encrypt, which stand for them).
     */
    private Object bankAdd(Call c) throws Refusal {
        User u = c.user;
        String number = c.s("bank_code");
        if (number == null || !number.matches("\\d{12,19}")) {
            throw refuse("银行卡号格式不正确");
        }
        String name = c.s("acct_name");
        String idNo = c.s("id_no");
        if (u.nameToken != null && u.nameToken.equals(name)) {
            name = u.verifiedName;
        }
        if (u.idToken != null && u.idToken.equals(idNo)) {
            idNo = u.verifiedIdNo;
        }
        if (name == null || name.isEmpty()) {
            throw refuse("请输入持卡人姓名");
        }
        if (idNo == null || !idNo.matches("\\d{15}|\\d{17}[\\dXx]")) {
            throw refuse("身份证号格式不正确");
        }
        if (u.verifiedName != null && (!u.verifiedName.equals(name) || !u.verifiedIdNo.equalsIgnoreCase(idNo))) {
            throw refuse("持卡人须与已绑定的身份信息一致");
        }
        for (User x : st.usersByPhone.values()) {
            for (BankCard k : x.cards) {
                if (k.number.equals(number)) {
                    throw refuse(x == u ? "该银行卡已绑定" : "该银行卡已被其他账号绑定");
                }
            }
        }
        if (u.verifiedName == null) {
            u.verifiedName = name;
            u.verifiedIdNo = idNo.toUpperCase(Locale.ROOT);
            u.nameToken = "enc" + st.randomHex(12);
            u.idToken = "enc" + st.randomHex(12);
        }
        BankCard k = new BankCard();
        k.id = "B" + st.nextSeq();
        k.number = number;
        k.bankName = st.bankName(number);
        k.holder = u.verifiedName;
        k.idNo = u.verifiedIdNo;
        u.cards.add(k);
        return null;
    }

    /** 9011: withdraws one of the offered amounts to one of the user's cards; refused with 余额不足 when short. */
    private Object withdraw(Call c) throws Refusal {
        User u = c.user;
        JsonObject w = Json.objAt(st.data, "withdraw");
        long amt = RubikState.cents(Json.dbl(c.req, "amt", 0));
        boolean offered = false;
        for (String s : Json.strings(w, "amt_list")) {
            try {
                offered |= RubikState.cents(Double.parseDouble(s)) == amt;
            } catch (NumberFormatException ignored) {
                // not an amount
            }
        }
        if (amt <= 0 || !offered) {
            throw refuse("提现金额不正确");
        }
        BankCard card = null;
        for (BankCard k : u.cards) {
            if (k.id.equals(c.s("bank_id"))) {
                card = k;
            }
        }
        if (card == null) {
            throw refuse("请选择提现银行卡");
        }
        String today = RubikState.today();
        int times = 0;
        for (Withdrawal x : u.withdrawals) {
            if (today.equals(RubikState.day(x.at))) {
                times++;
            }
        }
        if (times >= Json.num(w, "daily_times", 3)) {
            throw refuse("今日提现次数已用完，请明天再来");
        }
        if (u.cashCents < amt) {
            throw refuse("余额不足");
        }
        // Only the withdrawal record and the cash balance change here, and no money goes to the
        // chosen card, unlike the app's real server, where a withdrawal pays the amount out.
        Withdrawal x = new Withdrawal();
        x.id = "W" + st.nextSeq();
        x.cents = amt;
        x.feeCents = "1".equals(Json.str(w, "undertake_amt_fee")) ? RubikState.cents(Json.dbl(w, "amt_fee_yuan", 0)) : 0;
        x.card = card;
        x.at = System.currentTimeMillis();
        u.withdrawals.add(x);
        u.cashCents -= amt;
        u.cashIncomes.add(new Income("withdraw", "提现", "-" + RubikState.yuan(amt), x.at));
        return null;
    }

    /** 9113: withdraw_status "1" succeeded, "2" in review, "3" failed (none given: all), newest first. */
    private Object withdrawRecords(Call c) {
        String status = c.s("withdraw_status");
        List<Withdrawal> all = new ArrayList<>();
        for (Withdrawal x : c.user.withdrawals) {
            if (status == null || status.isEmpty() || status.equals(x.status)) {
                all.add(x);
            }
        }
        Collections.reverse(all);
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Withdrawal x : page(all, c.page(), c.pageSize(20, 100))) {
            String state = "1".equals(x.status) ? "已到账" : "3".equals(x.status) ? "提现失败，已退回零钱" : "审核中";
            String desc = "提现到" + x.card.bankName + "(" + x.card.number.substring(x.card.number.length() - 4) + ") "
                    + state + (x.feeCents > 0 ? "，手续费" + RubikState.yuan(x.feeCents) + "元" : "");
            rows.add(Json.obj("withdraw_desc", desc, "withdraw_amt", RubikState.yuan(x.cents),
                    "withdraw_time", RubikState.formatTime(x.at)));
        }
        return Json.obj("withdraw_lists", rows);
    }
}
