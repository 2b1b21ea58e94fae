// Stand-in for the Travelpayouts flights API (api.travelpayouts.com): /whereami (the caller's
// IP and nearest airport), POST /v1/flight_search (a search id) and /v1/flight_search_results
// (the proposals of that search). Answers from stubs/server/data/flights/flights.json.
package stubserver;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

/**
 * The only state kept is SEARCHES: a POST to /v1/flight_search stores its body under a random id,
 * and /v1/flight_search_results looks that id up, so results exist only for searches posted to
 * this running server. flights.json is read and parsed again on every request, so edits to it show
 * without a restart.
 */
final class FlightsRoutes {

    /** The searches started, by search id. */
    static final Map<String, JSONObject> SEARCHES = new ConcurrentHashMap<String, JSONObject>();

    private FlightsRoutes() {
    }

    static void register() {
        // Every network entry whose net starts the caller's address overwrites iata and name, so
        // the last match in the list wins. With no match, both stay empty strings.
        StubServer.route("api.travelpayouts.com", "/whereami", request -> {
            JSONObject answer = new JSONObject();
            answer.put("ip", request.remote);
            answer.put("iata", "");
            answer.put("name", "");
            for (Object o : (JSONArray) data().get("networks")) {
                JSONObject net = (JSONObject) o;
                // The match is plain text, so a net of "10.1" also matches an address such as
                // 10.10.0.5.
                if (request.remote.startsWith(net.get("net").toString())) {
                    answer.put("iata", net.get("iata"));
                    answer.put("name", net.get("name"));
                }
            }
            return StubServer.Reply.json(answer.toJSONString());
        });
        StubServer.route("api.travelpayouts.com", "/v1/flight_search_results", request -> {
            String id = request.param("uuid");
            // A missing or unknown uuid still gets a one-element array, whose only chunk holds
            // just search_id (null when absent), with no meta and no proposals.
            JSONObject search = id == null ? null : SEARCHES.get(id);
            JSONObject chunk = new JSONObject();
            chunk.put("search_id", id);
            if (search != null) {
                // Only the first segment is matched, so any later segment, such as a way back, is
                // ignored. get(0) cannot fail because the POST route stores no search with empty
                // segments.
                JSONObject first = (JSONObject) ((JSONArray) search.get("segments")).get(0);
                JSONArray proposals = new JSONArray();
                for (Object o : (JSONArray) data().get("flights")) {
                    JSONObject flight = (JSONObject) o;
                    // This is exact equality of the JSON values, so "MOW" does not match "mow",
                    // and a number never matches a string.
                    if (flight.get("origin").equals(first.get("origin")) && flight.get("destination").equals(first.get("destination"))) {
                        JSONObject term = new JSONObject();
                        term.put("price", flight.get("price"));
                        term.put("currency", flight.get("currency"));
                        JSONObject terms = new JSONObject();
                        // Each proposal has a single term, keyed by the flight's gate, holding its
                        // price and currency.
                        terms.put(flight.get("gate"), term);
                        JSONObject proposal = new JSONObject();
                        proposal.put("validating_carrier", flight.get("carrier"));
                        proposal.put("terms", terms);
                        proposals.add(proposal);
                    }
                }
                JSONObject meta = new JSONObject();
                meta.put("uuid", id);
                chunk.put("meta", meta);
                chunk.put("proposals", proposals);
            }
            JSONArray answer = new JSONArray();
            answer.add(chunk);
            return StubServer.Reply.json(answer.toJSONString());
        });
        StubServer.route("api.travelpayouts.com", "/v1/flight_search", request -> {
            // Any other path or method given to this route gets null from it.
            if (!request.path.equals("/v1/flight_search") || !request.method.equals("POST")) {
                return null;
            }
            // A body that is not JSON makes parse throw IOException. A body of just null parses to
            // null and, like an object without a non-empty segments array, gets the 400 reply.
            JSONObject search = (JSONObject) parse(request.body);
            JSONArray segments = search == null ? null : (JSONArray) search.get("segments");
            if (segments == null || segments.isEmpty()) {
                return new StubServer.Reply(400, "application/json", "{\"error\":\"no segments\"}".getBytes(StandardCharsets.UTF_8));
            }
            // The whole posted object is kept, not just its segments, under a fresh random UUID;
            // entries are never removed.
            String id = UUID.randomUUID().toString();
            SEARCHES.put(id, search);
            JSONObject answer = new JSONObject();
            answer.put("search_id", id);
            return StubServer.Reply.json(answer.toJSONString());
        });
    }

    private static JSONObject data() throws IOException {
        return (JSONObject) parse(new String(StubServer.data("flights/flights.json"), StandardCharsets.UTF_8));
    }

    /**
     * Parse errors are wrapped in IOException, which the route lambdas may throw, so they pass on
     * like read errors of the data file.
     */
    private static Object parse(String json) throws IOException {
        try {
            return new JSONParser().parse(json);
        } catch (org.json.simple.parser.ParseException e) {
            throw new IOException(e);
        }
    }
}
