// Stand-in for the guide backend's place answers (backend.example): the details of a place
// (GET /map/api/getObject/server_id/<id>/...: ratings and gallery) and the POSTs of the place page
// to /map/api/saveDataFromApp (type rating, review, photo), answered {status, message, type}.
// Ratings and photos received are counted into the details. GET /pics/<file> serves an uploaded
// photo's bytes under the name that the details give it, else the pictures of stubs/server/data/pics/.
package stubserver;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

final class PlacePageRoutes {

    /** server_id -> {rating_plus, rating_minus} of the server's own data. */
    static final Map<String, int[]> RATINGS = new HashMap<String, int[]>();
    /** server_id -> pictures {picture_url, author, pictureLicense}. */
    static final Map<String, List<String[]>> PICTURES = new HashMap<String, List<String[]>>();
    /** file name under /pics/ -> the bytes of an uploaded photo. */
    static final Map<String, byte[]> UPLOADED = Collections.synchronizedMap(new HashMap<String, byte[]>());

    static {
        String[][] places = {{"101", "12", "1"}, {"102", "7", "0"}, {"103", "5", "0"}, {"201", "9", "2"},
            {"202", "3", "1"}, {"301", "4", "0"}, {"401", "8", "0"}, {"402", "2", "0"}};
        for (String[] p : places) {
            RATINGS.put(p[0], new int[] {Integer.parseInt(p[1]), Integer.parseInt(p[2])});
            PICTURES.put(p[0], new ArrayList<String[]>());
        }
        PICTURES.get("101").add(new String[] {"http://backend.example/pics/townhall1.jpg", "Town Wiki", "CC BY-SA 3.0"});
        PICTURES.get("101").add(new String[] {"http://backend.example/pics/townhall2.jpg", "A. Visitor", "CC BY 4.0"});
    }

    private PlacePageRoutes() {
    }

    static void register() {
        StubServer.route("backend.example", "/map/api/getObject/", request -> {
            Matcher m = Pattern.compile("/server_id/([^/]+)").matcher(request.path);
            if (!m.find() || !RATINGS.containsKey(m.group(1))) {
                return StubServer.Reply.notFound();
            }
            return StubServer.Reply.json(details(m.group(1)).toJSONString());
        });
        StubServer.route("backend.example", "/pics/", request -> {
            String name = request.path.substring("/pics/".length());
            byte[] uploaded = UPLOADED.get(name);
            return uploaded != null ? StubServer.Reply.file("image/jpeg", uploaded) : StubServer.dataFile("pics", name, "image/jpeg");
        });
        StubServer.route("backend.example", "/map/api/saveDataFromApp", request -> {
            Map<String, String> form = request.body.startsWith("--") ? multipart(request.body) : request.params;
            String type = form.get("type");
            String serverId = form.get("server_id");
            if (!"rating".equals(type) && !"review".equals(type) && !"photo".equals(type)) {
                return null;
            }
            synchronized (PlacePageRoutes.class) {
                String error = null;
                if (serverId == null || !RATINGS.containsKey(serverId)) {
                    error = "unknown place";
                } else if (type.equals("rating")) {
                    if ("1".equals(form.get("add"))) {
                        RATINGS.get(serverId)[0]++;
                    } else if ("-1".equals(form.get("add"))) {
                        RATINGS.get(serverId)[1]++;
                    } else {
                        error = "add must be 1 or -1";
                    }
                } else if (type.equals("review")) {
                    if (form.get("text") == null || form.get("text").trim().isEmpty()) {
                        error = "empty review";
                    }
                } else if (!form.containsKey("image")) {
                    error = "no image";
                } else {
                    List<String[]> pics = PICTURES.get(serverId);
                    String name = serverId + "-" + (pics.size() + 1) + ".jpg";
                    UPLOADED.put(name, filePart(request.bytes, "image"));
                    pics.add(new String[] {"http://backend.example/pics/" + name, "app user", ""});
                }
                JSONObject answer = new JSONObject();
                answer.put("status", error == null ? "success" : "error");
                answer.put("message", error == null ? type + " saved" : error);
                answer.put("type", type);
                return StubServer.Reply.json(answer.toJSONString());
            }
        });
    }

    static synchronized JSONObject details(String serverId) {
        JSONObject details = new JSONObject();
        details.put("id", serverId);
        details.put("rating_plus", RATINGS.get(serverId)[0]);
        details.put("rating_minus", RATINGS.get(serverId)[1]);
        JSONArray gallery = new JSONArray();
        for (String[] p : PICTURES.get(serverId)) {
            JSONObject picture = new JSONObject();
            picture.put("picture_url", p[0]);
            picture.put("author", p[1]);
            picture.put("pictureLicense", p[2]);
            picture.put("authorLink", p[1]);
            picture.put("picLink", p[0]);
            gallery.add(picture);
        }
        details.put("gallery", gallery);
        return details;
    }

    /** The text parts of a multipart body by name; a file part is kept as its file name. */
    static Map<String, String> multipart(String body) {
        Map<String, String> parts = new HashMap<String, String>();
        String boundary = body.substring(0, body.indexOf("\r\n"));
        for (String part : body.split(Pattern.quote(boundary))) {
            Matcher name = Pattern.compile("name=\"([^\"]*)\"(; filename=\"([^\"]*)\")?").matcher(part);
            int start = part.indexOf("\r\n\r\n");
            if (name.find() && start >= 0) {
                String value = part.substring(start + 4).replaceAll("\r\n$", "");
                parts.put(name.group(1), name.group(3) != null ? name.group(3) : value);
            }
        }
        return parts;
    }

    /** The bytes of a multipart body's part by name, as they came (between its header and the next boundary). */
    static byte[] filePart(byte[] body, String name) {
        byte[] crlf = "\r\n".getBytes(StandardCharsets.US_ASCII);
        byte[] boundary = ("\r\n" + new String(body, 0, indexOf(body, crlf, 0), StandardCharsets.US_ASCII)).getBytes(StandardCharsets.US_ASCII);
        int header = indexOf(body, ("name=\"" + name + "\"").getBytes(StandardCharsets.US_ASCII), 0);
        int start = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.US_ASCII), header) + 4;
        return Arrays.copyOfRange(body, start, indexOf(body, boundary, start));
    }

    private static int indexOf(byte[] bytes, byte[] sought, int from) {
        for (int i = from; i + sought.length <= bytes.length; i++) {
            int n = 0;
            while (n < sought.length && bytes[i + n] == sought[n]) {
                n++;
            }
            if (n == sought.length) {
                return i;
            }
        }
        return -1;
    }
}
