// Stand-in for the region list server (regions.example, and mt.mapservice.example for the older
// RoboSpice path: /appsRelations/api/getList/...) and for the related-apps list
// (backend.example/api/apps.php). Answers from stubs/server/data/regions/.
package stubserver;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

final class RegionsRoutes {

    private RegionsRoutes() {
    }

    static void register() {
        StubServer.Route regions = request -> {
            String lang = request.param("lang");
            JSONArray answer = new JSONArray();
            for (Object o : read("regions.json")) {
                JSONObject region = (JSONObject) o;
                JSONObject names = (JSONObject) region.get("name");
                JSONArray box = (JSONArray) region.get("box");
                JSONObject item = new JSONObject();
                item.put("id", region.get("id"));
                item.put("name", names.containsKey(lang) ? names.get(lang) : names.get("en"));
                for (int i = 0; i < 4; i++) {
                    item.put("coordinate_" + (i + 1), box.get(i));
                }
                answer.add(item);
            }
            return StubServer.Reply.json(answer.toJSONString());
        };
        StubServer.route("regions.example", "/appsRelations/api/getList/", regions);
        StubServer.route("mt.mapservice.example", "/appsRelations/api/getList/", regions);
        StubServer.route("backend.example", "/api/apps.php", request -> {
            JSONArray answer = new JSONArray();
            for (Object o : read("apps.json")) {
                JSONObject app = (JSONObject) o;
                if (!app.get("app_id").equals(request.param("app_id"))) {
                    JSONObject item = new JSONObject();
                    item.put("name", app.get("name"));
                    item.put("package", app.get("package"));
                    answer.add(item);
                }
            }
            return StubServer.Reply.json(answer.toJSONString());
        });
    }

    private static JSONArray read(String name) throws IOException {
        try {
            return (JSONArray) new JSONParser().parse(new String(StubServer.data("regions/" + name), StandardCharsets.UTF_8));
        } catch (org.json.simple.parser.ParseException e) {
            throw new IOException(e);
        }
    }
}
