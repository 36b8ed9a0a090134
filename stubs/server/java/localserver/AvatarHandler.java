/*
 * Part of the local replacement server (stubs/server), the stand-in for the app's servers.
 * The avatar upload: {@code POST /avatar_appserver/common/uploadPic.htm}, multipart/form-data with one file part.
 * Not sealed: the reply's data is the plain JSON text {"picName": "<address of the stored
 * picture>"}, which the server then serves under /avatar/.
 */
package localserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;

final class AvatarHandler implements HttpHandler {

    static final String PREFIX = "/avatar_appserver/";
    private static final int MAX_BYTES = 5 * 1024 * 1024;

    /** A stored upload, served back by WebHandler. */
    static final class Picture {
        final String contentType;
        final byte[] bytes;

        Picture(String contentType, byte[] bytes) {
            this.contentType = contentType;
            this.bytes = bytes;
        }
    }

    private final LocalServer server;
    private final RubikState st;
    private final Map<String, Picture> pictures;

    AvatarHandler(LocalServer server, RubikState st, Map<String, Picture> pictures) {
        this.server = server;
        this.st = st;
        this.pictures = pictures;
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        if (!"/avatar_appserver/common/uploadPic.htm".equals(path)) {
            Http.json(ex, 404, Json.obj("ret_code", "9404", "ret_msg", "接口不存在"));
            return;
        }
        if (!"POST".equals(ex.getRequestMethod())) {
            Http.json(ex, 405, Json.obj("ret_code", "9405", "ret_msg", "请使用POST请求"));
            return;
        }
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        byte[] body = Http.body(ex);
        String boundary = boundary(type);
        Part part = boundary == null ? null : filePart(body, boundary);
        String code = "0000";
        String msg = "";
        String data = null;
        if (part == null || part.data.length == 0) {
            code = "1001";
            msg = "未收到图片";
        } else if (part.data.length > MAX_BYTES) {
            code = "1001";
            msg = "图片不能超过5M";
        } else {
            String ext = imageExt(part.data);
            if (ext == null) {
                code = "1001";
                msg = "只能上传图片";
            } else {
                String name;
                synchronized (st) {
                    name = "pic" + System.currentTimeMillis() + st.nextSeq() + "." + ext;
                }
                pictures.put(name, new Picture("image/" + ("jpg".equals(ext) ? "jpeg" : ext), part.data));
                data = Json.write(Json.obj("picName", Http.base(ex) + "/avatar/" + name));
            }
        }
        server.log("upload " + path + " -> " + code + (msg.isEmpty() ? " " + data : " " + msg));
        Map<String, Object> reply = Json.obj("ret_code", code, "ret_msg", msg);
        reply.put("data", data);
        Http.json(ex, 200, reply);
    }

    private static String boundary(String contentType) {
        if (contentType == null || !contentType.toLowerCase().startsWith("multipart/form-data")) {
            return null;
        }
        for (String p : contentType.split(";")) {
            p = p.trim();
            if (p.toLowerCase().startsWith("boundary=")) {
                String b = p.substring(9);
                if (b.startsWith("\"") && b.endsWith("\"") && b.length() > 1) {
                    b = b.substring(1, b.length() - 1);
                }
                return b;
            }
        }
        return null;
    }

    private static final class Part {
        final String headers;
        final byte[] data;

        Part(String headers, byte[] data) {
            this.headers = headers;
            this.data = data;
        }
    }

    /** The first part carrying a file (filename=...), or else the first part. */
    private static Part filePart(byte[] body, String boundary) {
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        Part first = null;
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                break;
            }
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int next = indexOf(body, ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1), start);
            if (headEnd < 0 || next < 0 || headEnd > next) {
                break;
            }
            String headers = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            byte[] data = new byte[next - (headEnd + 4)];
            System.arraycopy(body, headEnd + 4, data, 0, data.length);
            Part p = new Part(headers, data);
            if (headers.toLowerCase().contains("filename=")) {
                return p;
            }
            if (first == null) {
                first = p;
            }
            pos = next + 2;
        }
        return first;
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(0, from); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) {
                if (hay[i + j] != needle[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    /** The picture format by its first bytes (JPEG, PNG, GIF, WebP), or null. */
    private static String imageExt(byte[] b) {
        if (b.length > 3 && (b[0] & 0xff) == 0xff && (b[1] & 0xff) == 0xd8) {
            return "jpg";
        }
        if (b.length > 8 && (b[0] & 0xff) == 0x89 && b[1] == 'P' && b[2] == 'N' && b[3] == 'G') {
            return "png";
        }
        if (b.length > 6 && b[0] == 'G' && b[1] == 'I' && b[2] == 'F') {
            return "gif";
        }
        if (b.length > 12 && b[0] == 'R' && b[1] == 'I' && b[2] == 'F' && b[3] == 'F' && b[8] == 'W' && b[9] == 'E') {
            return "webp";
        }
        return null;
    }
}
