// Stand-in for the guide backend's simple pages (backend.example: news list, text pages, services
// list, pictures, web pages) and for the weather API (api.worldweatheronline.com). Answers from
// stubs/server/data/home/ and, for the weather, from the coordinates asked.
package stubserver;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

/**
 * Every route rereads its JSON file from home/ on each request, so data edits take effect without
 * a restart; the routes share no state.
 */
final class HomeRoutes {

    private HomeRoutes() {
    }

    static void register() {
        // [{"value":{"title","cite","news_image","url"}}] for the app asked; each item's url is its page
        StubServer.route("backend.example", "/api/news.php", request -> {
            JSONArray answer = new JSONArray();
            for (Object o : (JSONArray) read("news.json")) {
                JSONObject news = (JSONObject) o;
                // The file's app_id must be a JSON string: a number such as 7 parses as a Long and
                // never equals the query's "7". A missing app_id query matches nothing.
                if (news.get("app_id").equals(request.param("app_id"))) {
                    JSONObject value = new JSONObject();
                    value.put("title", news.get("title"));
                    value.put("cite", news.get("cite"));
                    value.put("news_image", news.get("news_image"));
                    // The url points back at page.php on this host with the item's id, so opening
                    // a news item reaches the pages.json entry under that id.
                    value.put("url", "http://backend.example/api/page.php?id=" + news.get("id") + "&app_id=" + news.get("app_id"));
                    JSONObject item = new JSONObject();
                    item.put("value", value);
                    answer.add(item);
                }
            }
            return StubServer.Reply.json(answer.toJSONString());
        });
        // {"title","text","image"} of the page id asked
        StubServer.route("backend.example", "/api/page.php", request -> {
            // pages.json is one object keyed by id, and the id query is looked up as a string key.
            // An unknown or missing id gets notFound.
            Object page = ((JSONObject) read("pages.json")).get(request.param("id"));
            return page == null ? StubServer.Reply.notFound() : StubServer.Reply.json(((JSONObject) page).toJSONString());
        });
        // {"items":[{"title","type","url"}]} for the app asked
        StubServer.route("backend.example", "/api/uslugi.php", request -> {
            JSONArray items = new JSONArray();
            for (Object o : (JSONArray) read("services.json")) {
                JSONObject service = (JSONObject) o;
                if (service.get("app_id").equals(request.param("app_id"))) {
                    // The copy carries every field of the service except app_id, so whatever else
                    // services.json holds for an item reaches the app.
                    JSONObject item = new JSONObject(service);
                    item.remove("app_id");
                    items.add(item);
                }
            }
            JSONObject answer = new JSONObject();
            answer.put("items", items);
            return StubServer.Reply.json(answer.toJSONString());
        });
        // Both file routes hand the rest of the path after their prefix to StubServer.dataFile
        // under home. /images/ always replies as PNG and /pages/ as UTF-8 HTML, whatever the file.
        StubServer.route("backend.example", "/images/", request -> StubServer.dataFile("home", request.path.substring("/images/".length()), "image/png"));
        StubServer.route("backend.example", "/pages/", request -> StubServer.dataFile("home", request.path.substring("/pages/".length()), "text/html; charset=utf-8"));
        // current temperature and num_of_days forecast days for q=<lat>,<lon>: colder further from the equator
        StubServer.route("api.worldweatheronline.com", "/free/v2/weather.ashx", request -> {
            JSONObject data = new JSONObject();
            // String.valueOf turns a missing q into the text "null", which fails to parse as a
            // number and so gets the error reply.
            String[] q = String.valueOf(request.param("q")).split(",");
            try {
                // The temperature falls by 0.4 degrees per degree of latitude from 30 at the
                // equator: for q=52.5,13.4 it is 30 - 21 = 9.
                long temp = Math.round(30 - Math.abs(Double.parseDouble(q[0])) * 0.4);
                // This parse only rejects a non-numeric longitude. A q with a single part throws
                // ArrayIndexOutOfBoundsException here, which is also caught below.
                Double.parseDouble(q[1]);
                JSONObject current = new JSONObject();
                current.put("temp_C", String.valueOf(temp));
                // The multiplication by 9 and division by 5.0 are done in double, so 9 °C gives
                // 48.2, which rounds to 48.
                current.put("temp_F", String.valueOf(Math.round(temp * 9 / 5.0 + 32)));
                JSONArray currentList = new JSONArray();
                currentList.add(current);
                data.put("current_condition", currentList);
                JSONArray days = new JSONArray();
                // A non-numeric num_of_days throws NumberFormatException and gets the error reply.
                // Zero or a negative count gives an empty weather array.
                int count = request.param("num_of_days") == null ? 1 : Integer.parseInt(request.param("num_of_days"));
                for (int i = 0; i < count; i++) {
                    JSONObject day = new JSONObject();
                    // Day i's maximum is 4 to 6 above the current temperature and its minimum 3 or
                    // 4 below, cycling. With temp 9, days 0 to 3 give maxima 13, 14, 15, 13 and
                    // minima 6, 5, 6, 5.
                    day.put("maxtempC", String.valueOf(temp + 4 + i % 3));
                    day.put("mintempC", String.valueOf(temp - 3 - i % 2));
                    days.add(day);
                }
                data.put("weather", days);
            } catch (RuntimeException e) {
                JSONObject error = new JSONObject();
                error.put("msg", "Unable to find any matching weather location to the query submitted!");
                JSONArray errors = new JSONArray();
                errors.add(error);
                data.put("error", errors);
            }
            JSONObject answer = new JSONObject();
            answer.put("data", data);
            return StubServer.Reply.json(answer.toJSONString());
        });
    }

    /**
     * Returns the parsed JSON of home/<name>; each caller casts it to an array or an object
     * according to that file.
     */
    private static Object read(String name) throws IOException {
        try {
            return new JSONParser().parse(new String(StubServer.data("home/" + name), StandardCharsets.UTF_8));
        } catch (org.json.simple.parser.ParseException e) {
            throw new IOException(e);
        }
    }
}
