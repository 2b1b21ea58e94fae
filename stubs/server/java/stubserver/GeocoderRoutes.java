// Stand-in for the two online geocoders the app asks for addresses: the Yandex geocoder
// (geocode-maps.yandex.ru/1.x/, JSON format) and Bing Maps Locations (dev.virtualearth.net/REST/v1/Locations/).
// Not the real services: both find the query (case-insensitive, anywhere in the text) in the
// server's own small address list and answer in the JSON shape the app's parsers read
// (YandexResultParser, BingResultParser), at most as many results as asked for.
package stubserver;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

final class GeocoderRoutes {

    /** Address, latitude, longitude. */
    private static final Object[][] ADDRESSES = {
            {"Lindenfeld, Mill Lane 8", 52.0031, 12.0047},
            {"Lindenfeld, Mill Street 2", 51.9990, 11.9950},
            {"Lindenfeld, Church Square 1", 52.0008, 11.9996},
            {"Northburg, Harbour Road 3", 53.1000, 11.5000},
            {"Farhaven, Harbour Road 9", 40.0000, 12.0000},
    };

    private GeocoderRoutes() {
    }

    static void register() {
        StubServer.route("geocode-maps.yandex.ru", "/1.x", request -> {
            StringBuilder members = new StringBuilder();
            for (Object[] a : find(request.param("geocode"), request.param("results"))) {
                members.append(members.length() == 0 ? "" : ",")
                        .append("{\"GeoObject\":{\"metaDataProperty\":{\"GeocoderMetaData\":{\"text\":\"").append(a[0])
                        .append("\"}},\"Point\":{\"pos\":\"").append(a[2]).append(' ').append(a[1]).append("\"}}}");
            }
            return StubServer.Reply.json("{\"response\":{\"GeoObjectCollection\":{\"featureMember\":[" + members + "]}}}");
        });
        // The key Bing requires is not checked here.
        StubServer.route("dev.virtualearth.net", "/REST/v1/Locations", request -> {
            StringBuilder resources = new StringBuilder();
            List<Object[]> found = find(request.param("query"), request.param("maxResults"));
            for (Object[] a : found) {
                resources.append(resources.length() == 0 ? "" : ",")
                        .append("{\"name\":\"").append(a[0]).append("\",\"point\":{\"type\":\"Point\",\"coordinates\":[")
                        .append(a[1]).append(',').append(a[2]).append("]}}");
            }
            return StubServer.Reply.json("{\"statusCode\":200,\"resourceSets\":[{\"estimatedTotal\":" + found.size()
                    + ",\"resources\":[" + resources + "]}]}");
        });
    }

    private static List<Object[]> find(String query, String max) {
        List<Object[]> found = new ArrayList<Object[]>();
        int limit = max == null ? 10 : Integer.parseInt(max);
        String q = query == null ? "" : query.trim().toLowerCase(Locale.ROOT);
        for (Object[] a : ADDRESSES) {
            if (!q.isEmpty() && found.size() < limit && ((String) a[0]).toLowerCase(Locale.ROOT).contains(q)) {
                found.add(a);
            }
        }
        return found;
    }
}
