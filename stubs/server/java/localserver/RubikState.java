/*
 * Part of the local replacement server (stubs/server), the stand-in for the app's servers.
 * Everything the local rubik server knows: the starting content read from data.json (labels, articles, videos,
 * tasks, banners, configuration) and what the app's calls change (users and their sessions, SMS codes, coins and
 * cash, labels, saved articles and read history, comments, task progress, masters and apprentices, bank cards,
 * withdrawals, feedback). One instance per server; callers hold the instance's lock (synchronized on it).
 */
package localserver;

import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

final class RubikState {

    static final TimeZone ZONE = TimeZone.getTimeZone("Asia/Shanghai");
    private static final String DATA_RESOURCE = "/localserver/data.json";

    // ---------------------------------------------------------------- starting content (data.json)

    static final class Label {
        final String id;
        final String name;

        Label(String id, String name) {
            this.id = id;
            this.name = name;
        }
    }

    static final class Article {
        String id, labelId, style, source, tag, dtCreate, title, keywords;
        int images;
        List<String> paragraphs = new ArrayList<>();
        long pageView;
        long readMillis;
        int readCount;
    }

    static final class Video {
        String id, title, source, author, dtCreate, desc;
        long pageView;
    }

    static final class TaskDef {
        String id, name, describe, doTaskConfig, doneBy, group, color, icon;
        int gold, limit, intervalMinutes;
        boolean perArticle;
    }

    final JsonObject data;
    final Label recommend;
    final List<Label> labels = new ArrayList<>();
    final List<String> defaultLabels;
    final Map<String, Article> articles = new LinkedHashMap<>();
    final Map<String, Video> videos = new LinkedHashMap<>();
    final List<TaskDef> newUserTasks = new ArrayList<>();
    final List<TaskDef> dailyTasks = new ArrayList<>();
    final List<TaskDef> onceTasks = new ArrayList<>();
    final Map<String, TaskDef> tasks = new HashMap<>();

    // ---------------------------------------------------------------- what the calls change

    static final class Session {
        final String token;
        final User user;
        final long expiresAt;

        Session(String token, User user, long expiresAt) {
            this.token = token;
            this.user = user;
            this.expiresAt = expiresAt;
        }
    }

    static final class SmsCode {
        String code;
        long issuedAt;
        int attempts;
        boolean used;
    }

    static final class Income {
        final String taskId, name, amount, time;
        final long at;

        Income(String taskId, String name, String amount, long at) {
            this.taskId = taskId;
            this.name = name;
            this.amount = amount;
            this.at = at;
            this.time = formatTime(at);
        }
    }

    static final class BankCard {
        String id, number, bankName, holder, idNo;
    }

    static final class Withdrawal {
        String id;
        long cents, feeCents, at;
        BankCard card;
        /** "1" succeeded, "2" in review, "3" failed (the app's tab codes). */
        String status = "2";
    }

    static final class Comment {
        String id, parentId, parentType, userName, picUrl, content, dtCreate;
        long at;
    }

    static final class User {
        String phone, oid, inviteCode, nickName, picUrl;
        boolean nickSetByUser;
        String clientId, channel;
        long createdAt;
        int logins;
        /** The user's labels in order; null = never set. */
        List<String> labels;
        boolean redPacketOpened;
        // coins (gold) and cash (in cents)
        long gold, goldToday, goldYesterday;
        String goldDay, settledDay;
        long cashCents, cashTotalCents, cashYesterdayCents;
        final List<Income> coinIncomes = new ArrayList<>();
        final List<Income> cashIncomes = new ArrayList<>();
        // masters and apprentices
        User master;
        long masterSince;
        long tributeToMaster, tributeToTopMaster;
        final Map<String, Long> tributeFromApprentice = new HashMap<>();
        final Map<String, Long> tributeFromDisciple = new HashMap<>();
        // personal info
        final Map<String, String> personal = new HashMap<>();
        // WeChat binding
        String wxOpenid, wxUnionid, wxName, wxGender, wxIcon;
        // tasks
        final Set<String> onceDone = new HashSet<>();
        String taskDay;
        final Map<String, Integer> taskCounts = new HashMap<>();
        final Set<String> taskItemsToday = new HashSet<>();
        long boxNextAt;
        final Map<String, Integer> adClicksByDay = new HashMap<>();
        // reading
        final LinkedHashMap<String, Long> collections = new LinkedHashMap<>();
        final LinkedHashMap<String, Long> history = new LinkedHashMap<>();
        long readMillisToday;
        String readDay;
        // online record (9008)
        String dtFirstLogin, dtLastLogout;
        int onlineTime, loginNum;
        // cards and withdrawals
        final List<BankCard> cards = new ArrayList<>();
        final List<Withdrawal> withdrawals = new ArrayList<>();
        String verifiedName, verifiedIdNo, nameToken, idToken;
    }

    final Map<String, User> usersByPhone = new LinkedHashMap<>();
    final Map<String, User> usersByOid = new HashMap<>();
    final Map<String, User> usersByInvite = new HashMap<>();
    final Map<String, Session> sessions = new HashMap<>();
    final Map<String, SmsCode> smsCodes = new HashMap<>();
    final List<Comment> comments = new ArrayList<>();
    final List<Map<String, Object>> feedback = new ArrayList<>();
    final SecureRandom random = new SecureRandom();
    private long seq = 1000;

    RubikState() {
        data = loadData();
        JsonObject rec = Json.objAt(data, "recommend_label");
        recommend = new Label(Json.str(rec, "label_id", "0"), Json.str(rec, "label_name", "推荐"));
        for (JsonObject l : Json.objects(data, "labels")) {
            labels.add(new Label(Json.str(l, "label_id"), Json.str(l, "label_name")));
        }
        defaultLabels = Json.strings(data, "default_labels");
        for (JsonObject a : Json.objects(data, "articles")) {
            Article x = new Article();
            x.id = Json.str(a, "article_id");
            x.labelId = Json.str(a, "label_id");
            x.style = Json.str(a, "style", "1");
            x.images = (int) Json.num(a, "images", 0);
            x.source = Json.str(a, "source", "");
            x.tag = Json.str(a, "tag", "1");
            x.dtCreate = Json.str(a, "dt_create", "");
            x.title = Json.str(a, "title", "");
            x.keywords = Json.str(a, "keywords", "");
            x.paragraphs = Json.strings(a, "paragraphs");
            x.pageView = Json.num(a, "page_view", 0);
            articles.put(x.id, x);
        }
        for (JsonObject v : Json.objects(data, "videos")) {
            Video x = new Video();
            x.id = Json.str(v, "article_id");
            x.title = Json.str(v, "title", "");
            x.source = Json.str(v, "source", "");
            x.author = Json.str(v, "author", x.source);
            x.dtCreate = Json.str(v, "dt_create", "");
            x.desc = Json.str(v, "desc", "");
            x.pageView = Json.num(v, "page_view", 0);
            videos.put(x.id, x);
        }
        JsonObject t = Json.objAt(data, "tasks");
        readTasks(t, "new_user", "1", newUserTasks);
        readTasks(t, "daily", "2", dailyTasks);
        readTasks(t, "hidden", "hidden", new ArrayList<TaskDef>());
        readTasks(t, "once", "once", onceTasks);
        long now = System.currentTimeMillis();
        for (JsonObject c : Json.objects(data, "comments")) {
            Comment x = new Comment();
            x.id = "C" + nextSeq();
            x.parentId = Json.str(c, "parent_id");
            x.userName = Json.str(c, "user_name", "");
            x.picUrl = "/img/avatar/" + Math.abs(x.userName.hashCode()) + ".png";
            x.content = Json.str(c, "comment_content", "");
            x.dtCreate = Json.str(c, "dt_create", formatTime(now));
            x.at = parseTime(x.dtCreate, now);
            comments.add(x);
        }
        for (JsonObject s : Json.objects(data, "seed_users")) {
            User u = createUser(Json.str(s, "user_login"), now);
            String nick = Json.str(s, "nick_name");
            if (nick != null) {
                u.nickName = nick;
                u.nickSetByUser = true;
            }
            String code = Json.str(s, "invite_code");
            if (code != null) {
                usersByInvite.remove(u.inviteCode);
                u.inviteCode = code.toUpperCase(Locale.ROOT);
                usersByInvite.put(u.inviteCode, u);
            }
            u.gold = Json.num(s, "gold", 0);
            long cash = cents(Json.dbl(s, "cash", 0));
            if (cash > 0) {
                addCash(u, "seed", "初始零钱", cash);
            }
            u.labels = new ArrayList<>(defaultLabels);
            u.redPacketOpened = true;
        }
    }

    private void readTasks(JsonObject t, String key, String group, List<TaskDef> into) {
        for (JsonObject o : Json.objects(t, key)) {
            TaskDef d = new TaskDef();
            d.id = Json.str(o, "task_id");
            d.name = Json.str(o, "task_name", d.id);
            d.describe = Json.str(o, "task_describe", "");
            d.doTaskConfig = Json.str(o, "do_task_config", "");
            d.doneBy = Json.str(o, "done_by", "do_task");
            d.group = group;
            d.gold = (int) Json.num(o, "gold", 0);
            d.limit = (int) Json.num(o, "limit", 1);
            d.intervalMinutes = (int) Json.num(o, "interval_minutes", 0);
            d.perArticle = Json.bool(o, "per_article", false);
            d.color = Json.str(o, "color", "333333");
            d.icon = Json.str(o, "task_icon", "/img/task/" + d.id + ".png");
            into.add(d);
            tasks.put(d.id, d);
        }
    }

    private static JsonObject loadData() {
        try (InputStream in = RubikState.class.getResourceAsStream(DATA_RESOURCE)) {
            if (in == null) {
                throw new IllegalStateException("missing resource " + DATA_RESOURCE);
            }
            return Json.parse(new String(RubikCrypto.readAll(in), StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException("cannot read " + DATA_RESOURCE, e);
        }
    }

    // ---------------------------------------------------------------- time

    static String formatTime(long at) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT);
        f.setTimeZone(ZONE);
        return f.format(new Date(at));
    }

    static long parseTime(String s, long def) {
        for (String p : new String[]{"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm"}) {
            try {
                SimpleDateFormat f = new SimpleDateFormat(p, Locale.ROOT);
                f.setTimeZone(ZONE);
                f.setLenient(false);
                return f.parse(s).getTime();
            } catch (Exception ignored) {
                // next pattern
            }
        }
        return def;
    }

    static String day(long at) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd", Locale.ROOT);
        f.setTimeZone(ZONE);
        return f.format(new Date(at));
    }

    static String today() {
        return day(System.currentTimeMillis());
    }

    static String yesterday() {
        return day(System.currentTimeMillis() - 24L * 3600 * 1000);
    }

    long nextSeq() {
        return ++seq;
    }

    // ---------------------------------------------------------------- users and sessions

    User createUser(String phone, long now) {
        User u = new User();
        u.phone = phone;
        u.createdAt = now;
        u.oid = "2018" + String.format(Locale.ROOT, "%08d", nextSeq());
        u.inviteCode = newInviteCode();
        u.nickName = "用户" + phone.substring(Math.max(0, phone.length() - 4));
        u.picUrl = "/img/avatar/default.png";
        u.goldDay = day(now);
        u.settledDay = day(now);
        u.taskDay = day(now);
        usersByPhone.put(phone, u);
        usersByOid.put(u.oid, u);
        usersByInvite.put(u.inviteCode, u);
        return u;
    }

    private String newInviteCode() {
        String alphabet = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
        while (true) {
            StringBuilder b = new StringBuilder();
            for (int i = 0; i < 6; i++) {
                b.append(alphabet.charAt(random.nextInt(alphabet.length())));
            }
            if (!usersByInvite.containsKey(b.toString())) {
                return b.toString();
            }
        }
    }

    String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder s = new StringBuilder();
        for (byte x : b) {
            s.append(String.format("%02x", x & 0xff));
        }
        return s.toString();
    }

    /** A new session for the user; the user's earlier sessions end (one signed-in device at a time). */
    Session newSession(User u, long now) {
        endSessions(u);
        long ttl = Json.num(data, "token_ttl_hours", 720) * 3600L * 1000L;
        Session s = new Session(randomHex(16), u, now + ttl);
        sessions.put(s.token, s);
        return s;
    }

    /** The signed-in user of a token (and, if given, oid_userno), or null for a missing/unknown/expired token. */
    User signedIn(String token, String oid) {
        if (token == null || token.isEmpty()) {
            return null;
        }
        Session s = sessions.get(token);
        if (s != null && s.expiresAt < System.currentTimeMillis()) {
            sessions.remove(token);
            s = null;
        }
        if (s == null || (oid != null && !oid.isEmpty() && !oid.equals(s.user.oid))) {
            return null;
        }
        settle(s.user);
        return s.user;
    }

    void endSessions(User u) {
        sessions.values().removeIf(s -> s.user == u);
    }

    // ---------------------------------------------------------------- coins, cash, settlement

    JsonObject member() {
        return Json.objAt(data, "member");
    }

    /** Rolls the user's day over: yesterday's coins become cash (exchange_rate coins = 1 yuan), counters reset. */
    void settle(User u) {
        long now = System.currentTimeMillis();
        String today = day(now);
        if (!today.equals(u.goldDay)) {
            u.goldYesterday = yesterday().equals(u.goldDay) ? u.goldToday : 0;
            u.goldToday = 0;
            u.goldDay = today;
        }
        if (!today.equals(u.settledDay)) {
            long rate = Math.max(100, Json.num(member(), "exchange_rate", 1000));
            long coinsPerCent = rate / 100;
            long cents = (u.gold - u.goldToday) / coinsPerCent;
            u.cashYesterdayCents = 0;
            if (cents > 0) {
                u.gold -= cents * coinsPerCent;
                u.cashCents += cents;
                u.cashTotalCents += cents;
                u.cashYesterdayCents = cents;
                u.cashIncomes.add(new Income("exchange", "金币兑换零钱", "+" + yuan(cents), now));
                u.coinIncomes.add(new Income("exchange", "兑换零钱", "-" + cents * coinsPerCent, now));
            }
            u.settledDay = today;
        }
        if (!today.equals(u.taskDay)) {
            u.taskCounts.clear();
            u.taskItemsToday.clear();
            u.taskDay = today;
        }
        if (!today.equals(u.readDay)) {
            u.readMillisToday = 0;
            u.readDay = today;
        }
        settleWithdrawals(u, now);
    }

    /** Adds coins for a task and passes the masters' shares on (teacher_share / top_teacher_share). */
    void grant(User u, String taskId, String name, long gold) {
        if (gold <= 0) {
            return;
        }
        settle(u);
        addGold(u, taskId, name, gold);
        User m = u.master;
        if (m != null) {
            long share = (long) Math.floor(gold * Json.dbl(member(), "teacher_share", 0.1) + 1e-9);
            if (share > 0) {
                settle(m);
                addGold(m, "tribute", "徒弟" + u.nickName + "贡献", share);
                u.tributeToMaster += share;
                add(m.tributeFromApprentice, u.oid, share);
            }
            User top = m.master;
            if (top != null) {
                long topShare = (long) Math.floor(gold * Json.dbl(member(), "top_teacher_share", 0.05) + 1e-9);
                if (topShare > 0) {
                    settle(top);
                    addGold(top, "tribute", "徒孙" + u.nickName + "贡献", topShare);
                    u.tributeToTopMaster += topShare;
                    add(top.tributeFromDisciple, u.oid, topShare);
                }
            }
        }
    }

    void addGold(User u, String taskId, String name, long gold) {
        u.gold += gold;
        u.goldToday += gold;
        u.coinIncomes.add(new Income(taskId, name, "+" + gold, System.currentTimeMillis()));
    }

    void addCash(User u, String taskId, String name, long cents) {
        settle(u);
        u.cashCents += cents;
        u.cashTotalCents += cents;
        u.cashIncomes.add(new Income(taskId, name, "+" + yuan(cents), System.currentTimeMillis()));
    }

    private static void add(Map<String, Long> m, String k, long v) {
        Long old = m.get(k);
        m.put(k, (old == null ? 0 : old) + v);
    }

    static String yuan(long cents) {
        return String.format(Locale.ROOT, "%d.%02d", cents / 100, Math.abs(cents % 100));
    }

    static long cents(double yuan) {
        return Math.round(yuan * 100);
    }

    // ---------------------------------------------------------------- tasks

    int countToday(User u, String taskId) {
        Integer c = u.taskCounts.get(taskId);
        return c == null ? 0 : c;
    }

    /**
     * Counts one doing of a daily-limited task (optionally for one item, e.g. an article, which then counts once a
     * day) and grants its coins. Returns the coins granted, 0 when the day's limit is reached, -1 when the item was
     * already counted today.
     */
    long doDaily(User u, TaskDef d, String item) {
        settle(u);
        if (item != null && !u.taskItemsToday.add(d.id + ":" + item)) {
            return -1;
        }
        int done = countToday(u, d.id);
        if (done >= d.limit) {
            return 0;
        }
        u.taskCounts.put(d.id, done + 1);
        grant(u, d.id, d.name, d.gold);
        return d.gold;
    }

    /** Completes a once-only (new-user) task; returns the coins granted, 0 if it was done before. */
    long doOnce(User u, String taskId) {
        TaskDef d = tasks.get(taskId);
        if (d == null || !u.onceDone.add(taskId)) {
            return 0;
        }
        grant(u, d.id, d.name, d.gold);
        return d.gold;
    }

    /** The daily task counted by a done_by kind ("read", "video", "ad"), or null when there is none. */
    TaskDef dailyBy(String doneBy) {
        for (TaskDef d : tasks.values()) {
            if (doneBy.equals(d.doneBy) && ("2".equals(d.group) || "hidden".equals(d.group))) {
                return d;
            }
        }
        return null;
    }

    // ---------------------------------------------------------------- withdrawals

    /** Withdrawals in review are decided after review_seconds: a card number passing the Luhn check is paid. */
    void settleWithdrawals(User u, long now) {
        long review = Json.num(Json.objAt(data, "withdraw"), "review_seconds", 30) * 1000L;
        for (Withdrawal w : u.withdrawals) {
            if ("2".equals(w.status) && now - w.at >= review) {
                if (luhn(w.card.number)) {
                    w.status = "1";
                } else {
                    w.status = "3";
                    u.cashCents += w.cents;
                    u.cashIncomes.add(new Income("withdraw_back", "提现失败退回", "+" + yuan(w.cents), now));
                }
            }
        }
    }

    static boolean luhn(String number) {
        int sum = 0;
        boolean dbl = false;
        for (int i = number.length() - 1; i >= 0; i--) {
            int d = number.charAt(i) - '0';
            if (d < 0 || d > 9) {
                return false;
            }
            if (dbl) {
                d *= 2;
                if (d > 9) {
                    d -= 9;
                }
            }
            sum += d;
            dbl = !dbl;
        }
        return sum % 10 == 0;
    }

    String bankName(String number) {
        for (JsonObject b : Json.objects(data, "banks")) {
            String bin = Json.str(b, "bin", "");
            if (!bin.isEmpty() && number.startsWith(bin)) {
                return Json.str(b, "bank_name");
            }
        }
        return "银行卡";
    }

    // ---------------------------------------------------------------- labels, articles, comments

    Label label(String id) {
        for (Label l : labels) {
            if (l.id.equals(id)) {
                return l;
            }
        }
        return null;
    }

    List<Label> labelsOf(List<String> ids) {
        List<Label> out = new ArrayList<>();
        if (ids != null) {
            for (String id : ids) {
                Label l = label(id);
                if (l != null) {
                    out.add(l);
                }
            }
        }
        return out;
    }

    List<Comment> commentsOf(String parentId) {
        List<Comment> out = new ArrayList<>();
        for (Comment c : comments) {
            if (c.parentId != null && c.parentId.equals(parentId)) {
                out.add(c);
            }
        }
        Collections.sort(out, (a, b) -> Long.compare(b.at, a.at));
        return out;
    }

    int commentCount(String parentId) {
        int n = 0;
        for (Comment c : comments) {
            if (c.parentId != null && c.parentId.equals(parentId)) {
                n++;
            }
        }
        return n;
    }

    static String mask(String s, int keepStart, int keepEnd) {
        if (s == null) {
            return "";
        }
        if (s.length() <= keepStart + keepEnd) {
            return s.isEmpty() ? s : "*" + s.substring(Math.min(s.length(), 1));
        }
        StringBuilder b = new StringBuilder(s.substring(0, keepStart));
        for (int i = keepStart; i < s.length() - keepEnd; i++) {
            b.append('*');
        }
        return b.append(s.substring(s.length() - keepEnd)).toString();
    }
}
