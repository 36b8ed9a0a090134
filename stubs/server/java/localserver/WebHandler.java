/*
 * Part of the local replacement server (stubs/server), the stand-in for the app's servers.
 * Everything else the server hands out links to: the article and video pages the app opens in its web views
 * (speaking to the app's NativeBridge), share and information pages, the sign-in and search task pages with the
 * sign-in page's own small JSON calls, generated pictures (/img/...png), uploaded avatars (/avatar/...), the
 * videos (/files/video/<id>.mp4), the upgrade package (/files/rubik-upgrade.apk) and the video SDK's cloud config
 * (/<bid>_android_<version>.conf from data.json's cloud_config).
 */
package localserver;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import localserver.RubikState.Article;
import localserver.RubikState.Comment;
import localserver.RubikState.TaskDef;
import localserver.RubikState.User;
import localserver.RubikState.Video;

final class WebHandler implements HttpHandler {

    private static final String HTML = "text/html;charset=UTF-8";

    private final LocalServer server;
    private final RubikState st;
    private final Map<String, AvatarHandler.Picture> uploads;
    private final Map<String, byte[]> generated = new ConcurrentHashMap<>();

    WebHandler(LocalServer server, RubikState st, Map<String, AvatarHandler.Picture> uploads) {
        this.server = server;
        this.st = st;
        this.uploads = uploads;
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String base = Http.base(ex);
        Map<String, String> q = Http.query(ex);
        try {
            if (path.startsWith("/avatar_support_server/sign/")) {
                signCall(ex, path, q);
                return;
            }
            if (!"GET".equals(ex.getRequestMethod()) && !"HEAD".equals(ex.getRequestMethod())) {
                Http.text(ex, 405, "text/plain;charset=UTF-8", "method not allowed");
                return;
            }
            if (path.startsWith("/img/") && path.endsWith(".png")) {
                Http.send(ex, 200, "image/png", picture(path));
            } else if (path.startsWith("/avatar/")) {
                AvatarHandler.Picture p = uploads.get(path.substring("/avatar/".length()));
                if (p == null) {
                    notFound(ex, path);
                } else {
                    Http.send(ex, 200, p.contentType, p.bytes);
                }
            } else if (path.matches("/(share/)?article/[^/]+\\.html")) {
                String id = path.substring(path.lastIndexOf('/') + 1, path.length() - 5);
                String page;
                synchronized (st) {
                    page = articlePage(base, id, q.get("font_size"));
                }
                send(ex, path, page);
            } else if (path.matches("/video/[^/]+\\.html")) {
                String id = path.substring(7, path.length() - 5);
                String page;
                synchronized (st) {
                    page = videoPage(base, id);
                }
                send(ex, path, page);
            } else if (path.matches("/files/video/[^/]+\\.mp4")) {
                String id = path.substring(13, path.length() - 4);
                if (st.videos.containsKey(id)) {
                    Http.send(ex, 200, "video/mp4", Media.emptyMp4());
                } else {
                    notFound(ex, path);
                }
            } else if (path.equals("/files/" + Json.str(Json.objAt(st.data, "upgrade"), "file", "rubik-upgrade.apk"))) {
                Http.send(ex, 200, "application/vnd.android.package-archive",
                        Media.upgradePackage(Json.str(Json.objAt(st.data, "upgrade"), "ver_name", "")));
            } else if (path.matches("/page/[^/]+\\.html")) {
                send(ex, path, infoPage(path.substring(6, path.length() - 5)));
            } else if (path.equals("/avatar_support_server/page/app/protocol/rubik-register.html")) {
                send(ex, path, infoPage("protocol"));
            } else if (path.equals("/share/invite.html")) {
                String page;
                synchronized (st) {
                    page = invitePage(base, q.get("param"));
                }
                send(ex, path, page);
            } else if (path.equals("/avatar_support_server/page/mofang/function/money_tree.html")) {
                send(ex, path, infoPage("money_tree"));
            } else if (path.equals("/avatar_support_server/page/mofang/mine/sign_in.html")) {
                send(ex, path, signInPage());
            } else if (path.equals("/avatar_support_server/page/mofang/function/search.html")) {
                send(ex, path, searchTaskPage(base));
            } else if (path.equals("/search.html")) {
                send(ex, path, searchResultPage(base, q.get("q")));
            } else if (path.endsWith(".conf") && Json.objAt(st.data, "cloud_config").has(path.substring(1))) {
                Http.text(ex, 200, "application/json;charset=UTF-8",
                        Json.objAt(st.data, "cloud_config").get(path.substring(1)).toString());
            } else if (path.equals("/")) {
                Http.text(ex, 200, "text/plain;charset=UTF-8", "local rubik server\n"
                        + "POST /rubik_appserver/<path>.htm (sealed API), POST /avatar_appserver/common/uploadPic.htm,\n"
                        + "GET /sns/oauth2/access_token, GET /sns/userinfo, pages under /article/ /video/ /page/ /share/.\n");
            } else {
                notFound(ex, path);
            }
        } catch (RuntimeException e) {
            server.log("error on " + path + ": " + e);
            Http.text(ex, 500, "text/plain;charset=UTF-8", "server error");
        }
    }

    private void send(HttpExchange ex, String path, String page) throws IOException {
        if (page == null) {
            notFound(ex, path);
        } else {
            Http.text(ex, 200, HTML, page);
        }
    }

    private void notFound(HttpExchange ex, String path) throws IOException {
        server.log("GET " + path + " -> 404");
        Http.text(ex, 404, "text/plain;charset=UTF-8", "not found: " + path);
    }

    // ---------------------------------------------------------------- pictures

    private byte[] picture(String path) {
        byte[] b = generated.get(path);
        if (b == null) {
            String kind = path.split("/").length > 2 ? path.split("/")[2] : "";
            int w = 160;
            int h = 160;
            switch (kind) {
                case "article": w = 240; h = 180; break;
                case "video": case "qv": case "qvsubject": case "qvtopic": w = 320; h = 180; break;
                case "banner": w = 750; h = 315; break;
                case "adver": w = path.contains("splash") ? 360 : 300; h = path.contains("splash") ? 640 : 400; break;
                case "bg": w = 360; h = 200; break;
                case "avatar": case "wx": case "qvauthor": case "qvuser": w = 120; h = 120; break;
                case "bank": case "task": w = 96; h = 96; break;
                default: break;
            }
            b = Media.png(w, h, Media.colorFor(path));
            generated.put(path, b);
        }
        return b;
    }

    // ---------------------------------------------------------------- pages

    private static String head(String title, String extraStyle) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width,initial-scale=1\">"
                + "<title>" + Http.html(title) + "</title><style>"
                + "body{font-family:sans-serif;margin:16px;color:#222;font-size:17px;line-height:1.6}"
                + "h1{font-size:1.3em}.meta{color:#888;font-size:.8em}img{width:100%;margin:6px 0}"
                + ".c{border-top:1px solid #eee;padding:6px 0}.c b{color:#555}button{padding:8px 14px}"
                + extraStyle + "</style></head><body>";
    }

    private String articlePage(String base, String id, String fontSize) {
        Article a = st.articles.get(id);
        if (a == null) {
            return null;
        }
        String font = "1".equals(fontSize) ? "small" : "3".equals(fontSize) ? "big" : "middle";
        String img = a.images > 0 ? base + "/img/article/" + a.id + "_1.png" : "";
        StringBuilder b = new StringBuilder(head(a.title,
                "body.small{font-size:15px}body.middle{font-size:17px}body.big{font-size:21px}"));
        b.append("<script>document.body.className=").append(Http.js(font)).append(";</script>");
        b.append("<h1>").append(Http.html(a.title)).append("</h1><div class=\"meta\">")
                .append(Http.html(a.source)).append(" · ").append(Http.html(a.dtCreate)).append("</div>");
        for (int i = 0; i < a.paragraphs.size(); i++) {
            if (i < a.images) {
                b.append("<img src=\"").append(base).append("/img/article/").append(a.id).append('_').append(i + 1)
                        .append(".png\">");
            }
            b.append("<p>").append(Http.html(a.paragraphs.get(i))).append("</p>");
        }
        appendComments(b, a.id);
        b.append("<p><input id=\"ci\" placeholder=\"写评论...\"> <button onclick=\"sendComment()\">发表</button></p>");
        b.append("<script>var ART={id:").append(Http.js(a.id)).append(",title:").append(Http.js(a.title))
                .append(",share:").append(Http.js(base + "/share/article/" + a.id + ".html?article_id=" + a.id))
                .append(",img:").append(Http.js(img)).append(",source:").append(Http.js(a.source))
                .append(",tag:").append(Http.js(a.tag)).append("};\n")
                .append("function nb(){return window.NativeBridge;}\n")
                .append("window.onload=function(){var b=nb();if(!b)return;")
                .append("try{b.changeShare(ART.id,ART.title,ART.share,ART.img,'');}catch(e){}")
                .append("var d=20;try{d=Number(b.getDelayTime())||20;}catch(e){}")
                .append("setTimeout(function(){try{b.traceTask();}catch(e){}},d*1000);};\n")
                .append("function sendComment(){var t=document.getElementById('ci').value;var b=nb();")
                .append("if(t&&b&&b.addComment){b.addComment(ART.id,t);}}\n")
                .append("function initComment(){location.reload();}function publishComment(){location.reload();}\n")
                .append("function backShare(){history.back();}function needLogin(){}function shareSuccessCallback(){}\n")
                .append("function saveArticle(){document.title='已收藏';}function cancelCollect(){document.title=ART.title;}\n")
                .append("function font_size_small(){document.body.className='small';}")
                .append("function font_size_middle(){document.body.className='middle';}")
                .append("function font_size_big(){document.body.className='big';}\n</script></body></html>");
        return b.toString();
    }

    private void appendComments(StringBuilder b, String parentId) {
        List<Comment> cs = st.commentsOf(parentId);
        b.append("<h3>评论（").append(cs.size()).append("）</h3><div id=\"comments\">");
        for (Comment c : cs) {
            b.append("<div class=\"c\"><b>").append(Http.html(c.userName)).append("</b> <span class=\"meta\">")
                    .append(Http.html(c.dtCreate)).append("</span><br>").append(Http.html(c.content)).append("</div>");
        }
        b.append("</div>");
    }

    private String videoPage(String base, String id) {
        Video v = st.videos.get(id);
        if (v == null) {
            return null;
        }
        StringBuilder b = new StringBuilder(head(v.title, ""));
        b.append("<h1>").append(Http.html(v.title)).append("</h1><div class=\"meta\">").append(Http.html(v.source))
                .append(" · ").append(v.pageView).append("次播放</div>")
                .append("<video controls width=\"100%\" poster=\"").append(base).append("/img/video/").append(v.id)
                .append(".png\" src=\"").append(base).append("/files/video/").append(v.id).append(".mp4\"></video>")
                .append("<p>").append(Http.html(v.desc)).append("</p>");
        appendComments(b, v.id);
        return b.append("</body></html>").toString();
    }

    private String infoPage(String slug) {
        JsonObject p = Json.objAt(Json.objAt(st.data, "pages"), slug);
        if (!p.has("title")) {
            return null;
        }
        StringBuilder b = new StringBuilder(head(Json.str(p, "title"), ""));
        b.append("<h1>").append(Http.html(Json.str(p, "title"))).append("</h1>");
        for (String s : Json.strings(p, "paragraphs")) {
            b.append("<p>").append(Http.html(s)).append("</p>");
        }
        if (p.has("download")) {
            // a link to a file the server holds (the app package): the app's WebView hands it to its DownloadListener
            b.append("<p><a href=\"/files/").append(Json.str(p, "download")).append("\"><button>立即下载</button></a></p>");
        }
        return b.append("</body></html>").toString();
    }

    private String invitePage(String base, String code) {
        User inviter = code == null ? null : st.usersByInvite.get(code.toUpperCase(Locale.ROOT));
        StringBuilder b = new StringBuilder(head("邀请你一起看资讯赚零花", ""));
        b.append("<h1>看资讯，赚零花</h1>");
        if (inviter != null) {
            b.append("<p>你的好友 <b>").append(Http.html(inviter.nickName)).append("</b> 邀请你加入。</p>")
                    .append("<p>安装后在任务大厅填写邀请码 <b>").append(Http.html(inviter.inviteCode))
                    .append("</b>，即可领取拜师奖励。</p>");
        } else {
            b.append("<p>阅读资讯、观看视频就能赚金币。</p>");
        }
        b.append("<p><a href=\"").append(base).append("/files/")
                .append(Json.str(Json.objAt(st.data, "upgrade"), "file", "rubik-upgrade.apk"))
                .append("\"><button>立即下载</button></a></p>");
        return b.append("</body></html>").toString();
    }

    private String signInPage() {
        return head("每日签到", "#s{font-size:1.2em;margin:20px 0}")
                + "<h1>每日签到</h1><div id=\"s\">正在查询签到状态...</div>"
                + "<button id=\"btn\" onclick=\"signIn()\">立即签到</button>"
                + "<script>\n"
                + "function nb(){return window.NativeBridge;}\n"
                + "function cred(){var b=nb();return b?'token='+encodeURIComponent(b.getToken()||'')"
                + "+'&oid_userno='+encodeURIComponent(b.getUserNo()||''):'';}\n"
                + "function call(m,u,f){var x=new XMLHttpRequest();x.open(m,u);x.onload=function(){"
                + "try{f(JSON.parse(x.responseText));}catch(e){}};"
                + "if(m=='POST'){x.setRequestHeader('Content-Type','application/x-www-form-urlencoded');x.send(cred());}"
                + "else{x.send();}}\n"
                + "function show(r){var s=document.getElementById('s');"
                + "if(r.ret_code=='8001'){s.innerHTML='请先登录';var b=nb();if(b&&b.retryLogin)b.retryLogin();return;}"
                + "if(r.ret_code!='0000'){s.innerHTML=r.ret_msg;return;}"
                + "s.innerHTML=r.data.signed=='1'?'今天已签到，明天再来':'签到可得'+r.data.gold_num+'金币';"
                + "document.getElementById('btn').disabled=r.data.signed=='1';}\n"
                + "function signIn(){call('POST','/avatar_support_server/sign/signIn.htm',function(r){"
                + "if(r.ret_code=='0000'){document.getElementById('s').innerHTML='签到成功，获得'+r.data.gold_num+'金币';"
                + "document.getElementById('btn').disabled=true;}else{show(r);}});}\n"
                + "call('GET','/avatar_support_server/sign/status.htm?'+cred(),show);\n"
                + "</script></body></html>";
    }

    private String searchTaskPage(String base) {
        StringBuilder b = new StringBuilder(head("搜索任务", ""));
        b.append("<h1>搜索任务</h1><p id=\"p\">点击下面的关键词，浏览搜索结果即可完成任务。</p><ul>");
        int n = 0;
        for (Article a : st.articles.values()) {
            String k = a.keywords.split(",")[0];
            if (k.isEmpty() || n++ >= 6) {
                continue;
            }
            b.append("<li><a href=\"javascript:go(").append(Http.html(Http.js(k))).append(")\">")
                    .append(Http.html(k)).append("</a></li>");
        }
        b.append("</ul><script>\nfunction go(k){var u=").append(Http.js(base + "/search.html?q="))
                .append("+encodeURIComponent(k);var b=window.NativeBridge;if(b&&b.linkToSearchResult)")
                .append("{b.linkToSearchResult(u);}else{location.href=u;}}\n")
                .append("function getSearchTaskResult(t){document.getElementById('p').innerHTML=")
                .append("t.finish_status=='2'?'今天的搜索任务已完成':'已完成'+(t.finish_percent||0)+'%，每次得'+t.gold_num+'金币';}\n")
                .append("window.onload=function(){var b=window.NativeBridge;if(b&&b.getSearchTask)b.getSearchTask();};\n")
                .append("</script></body></html>");
        return b.toString();
    }

    private String searchResultPage(String base, String keyword) {
        String k = keyword == null ? "" : keyword.trim();
        StringBuilder b = new StringBuilder(head("搜索：" + k, ""));
        b.append("<h1>“").append(Http.html(k)).append("”的搜索结果</h1>");
        int n = 0;
        synchronized (st) {
            for (Article a : st.articles.values()) {
                if (!k.isEmpty() && (a.title.contains(k) || a.keywords.contains(k))) {
                    n++;
                    b.append("<div class=\"c\"><a href=\"").append(base).append("/article/").append(a.id)
                            .append(".html?article_id=").append(a.id).append("\">").append(Http.html(a.title))
                            .append("</a><br><span class=\"meta\">").append(Http.html(a.source)).append("</span></div>");
                }
            }
        }
        if (n == 0) {
            b.append("<p>没有找到相关内容</p>");
        }
        return b.append("</body></html>").toString();
    }

    // ---------------------------------------------------------------- the sign-in page's JSON calls

    /** status.htm (GET) and signIn.htm (POST, form token/oid_userno): plain JSON {ret_code, ret_msg, data}. */
    private void signCall(HttpExchange ex, String path, Map<String, String> q) throws IOException {
        if ("POST".equals(ex.getRequestMethod())) {
            q.putAll(Http.parseForm(new String(Http.body(ex), StandardCharsets.UTF_8)));
        }
        Map<String, Object> reply;
        synchronized (st) {
            User u = st.signedIn(q.get("token"), q.get("oid_userno"));
            TaskDef d = st.tasks.get("sign_in");
            if (u == null) {
                reply = Json.obj("ret_code", "8001", "ret_msg", "请先登录");
            } else if (d == null) {
                reply = Json.obj("ret_code", "1001", "ret_msg", "签到活动未开放");
            } else if (path.equals("/avatar_support_server/sign/status.htm")) {
                boolean signed = st.countToday(u, d.id) >= d.limit;
                reply = Json.obj("ret_code", "0000", "ret_msg", "",
                        "data", Json.obj("signed", signed ? "1" : "0", "gold_num", String.valueOf(d.gold)));
            } else if (path.equals("/avatar_support_server/sign/signIn.htm") && "POST".equals(ex.getRequestMethod())) {
                long gold = st.doDaily(u, d, null);
                reply = gold > 0
                        ? Json.obj("ret_code", "0000", "ret_msg", "", "data", Json.obj("gold_num", String.valueOf(gold)))
                        : Json.obj("ret_code", "1001", "ret_msg", "今天已签到，明天再来");
            } else {
                reply = Json.obj("ret_code", "9404", "ret_msg", "接口不存在");
            }
        }
        server.log(ex.getRequestMethod() + " " + path + " -> " + reply.get("ret_code"));
        Http.json(ex, 200, reply);
    }
}
