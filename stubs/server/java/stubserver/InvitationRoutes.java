// Stand-in for the invitations server (https://api.invitations.example/api.php?action=invitation&lang=..&appId=..).
// Answers from stubs/server/data/invitations/: the offers of the app asked, grouped under their
// category keys (cars, events, medicine, travels, finance, animals, cinema, tourism, clothes, food, beauty).
package stubserver;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

final class InvitationRoutes {

    private InvitationRoutes() {
    }

    static void register() {
        StubServer.route("api.invitations.example", "/api.php", request -> {
            // An action other than invitation, or none at all, gets notFound. The lang query is
            // never read.
            if (!"invitation".equals(request.param("action"))) {
                return StubServer.Reply.notFound();
            }
            JSONObject answer = new JSONObject();
            // Offers keep the file's order within each category. A category appears in the answer
            // only if some offer of the app has it, so an app with no offers gets {}.
            for (Object o : read()) {
                JSONObject offer = (JSONObject) o;
                // The file's app_id values must be strings equal to the appId query text.
                if (offer.get("app_id").equals(request.param("appId"))) {
                    JSONObject item = new JSONObject(offer);
                    item.remove("app_id");
                    // remove returns the value it takes out, so each item ends up with neither
                    // app_id nor category.
                    String category = (String) item.remove("category");
                    if (!answer.containsKey(category)) {
                        answer.put(category, new JSONArray());
                    }
                    ((JSONArray) answer.get(category)).add(item);
                }
            }
            return StubServer.Reply.json(answer.toJSONString());
        });
    }

    /**
     * The whole file is parsed on every request, and its top level must be an array of offers.
     */
    private static JSONArray read() throws IOException {
        try {
            return (JSONArray) new JSONParser().parse(new String(StubServer.data("invitations/invitations.json"), StandardCharsets.UTF_8));
        } catch (org.json.simple.parser.ParseException e) {
            throw new IOException(e);
        }
    }
}
