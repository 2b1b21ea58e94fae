// Stand-in for the trip routes server (routes.example): the ready-made routes of a language
// (GET /gid/api/getRouters/lang/<lang>/appId/<id>: [{title, description, points: [[server_id...] per day]}])
// and the upload of a user's route (POST /gid/api/saveNewRouter/lang/<lang>/appId/<id>, form "json"),
// which is checked, stored and served with the ready-made routes of its language.
package stubserver;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

final class TripRoutes {

    /** The routes: {lang, app, title, description, points}. */
    static final JSONArray ROUTES = new JSONArray();

    static {
        add("en", "1402", "Old town in a day", "The town hall, the bridge and a coffee on the square.", "[[\"101\",\"103\",\"201\"]]");
        add("en", "1402", "Two museum days", "History and railways, with lunch by the river.", "[[\"401\",\"202\"],[\"402\",\"102\"]]");
        add("de", "1402", "Altstadt an einem Tag", "Rathaus, Brücke und Kaffee am Markt.", "[[\"101\",\"103\",\"201\"]]");
    }

    private TripRoutes() {
    }

    static synchronized void add(String lang, String app, String title, String description, String points) {
        JSONObject route = new JSONObject();
        route.put("lang", lang);
        route.put("app", app);
        route.put("title", title);
        route.put("description", description);
        try {
            route.put("points", new JSONParser().parse(points));
        } catch (Exception e) {
            throw new IllegalArgumentException(e);
        }
        ROUTES.add(route);
    }

    static void register() {
        StubServer.route("routes.example", "/gid/api/getRouters/", request -> {
            String[] key = langAndApp(request.path);
            JSONArray answer = new JSONArray();
            synchronized (TripRoutes.class) {
                for (Object o : ROUTES) {
                    JSONObject route = (JSONObject) o;
                    if (route.get("lang").equals(key[0]) && route.get("app").equals(key[1])) {
                        JSONObject item = new JSONObject();
                        item.put("title", route.get("title"));
                        item.put("description", route.get("description"));
                        item.put("points", route.get("points"));
                        answer.add(item);
                    }
                }
            }
            return StubServer.Reply.json(answer.toJSONString());
        });
        StubServer.route("routes.example", "/gid/api/saveNewRouter/", request -> {
            String[] key = langAndApp(request.path);
            Object parsed = null;
            try {
                parsed = new JSONParser().parse(String.valueOf(request.param("json")));
            } catch (Exception e) {
                parsed = null;
            }
            String error = check(parsed);
            if (error != null || key[0] == null) {
                return new StubServer.Reply(400, "text/plain", String.valueOf(error).getBytes());
            }
            JSONObject route = (JSONObject) parsed;
            add(key[0], key[1], route.get("title").toString(), route.get("description").toString(),
                    ((JSONArray) route.get("points")).toJSONString());
            return StubServer.Reply.json("{\"status\":\"success\"}");
        });
    }

    /** Why an uploaded route is refused, or null: title, description and days with points. */
    static String check(Object parsed) {
        if (!(parsed instanceof JSONObject)) {
            return "json is not an object";
        }
        JSONObject route = (JSONObject) parsed;
        if (route.get("title") == null || route.get("title").toString().isEmpty()
                || route.get("description") == null || route.get("description").toString().isEmpty()) {
            return "title and description are required";
        }
        if (!(route.get("points") instanceof JSONArray) || ((JSONArray) route.get("points")).isEmpty()) {
            return "no days";
        }
        for (Object day : (JSONArray) route.get("points")) {
            if (!(day instanceof JSONArray) || ((JSONArray) day).isEmpty()) {
                return "a day without points";
            }
        }
        return null;
    }

    static String[] langAndApp(String path) {
        Matcher m = Pattern.compile("/lang/([^/]+)/appId/([^/]+)").matcher(path);
        return m.find() ? new String[] {m.group(1), m.group(2)} : new String[] {null, null};
    }
}
