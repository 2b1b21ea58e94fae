// Stand-in for the guide backend's form endpoint (backend.example/map/api/saveDataFromApp) as the
// "add your company" form uses it: a POST with type=add_company and the company's fields. The request
// is kept (StubServer.received()) and answered {status, message, type}: "success" when it names the
// company and a phone or an email, "error" otherwise. Other types are left to the other areas' routes.
package stubserver;

final class MapScreensRoutes {

    private MapScreensRoutes() {
    }

    static void register() {
        StubServer.route("backend.example", "/map/api/saveDataFromApp", request -> {
            if (!"POST".equals(request.method) || !"add_company".equals(request.param("type"))) {
                return null;
            }
            String name = value(request, "name");
            boolean ok = !name.isEmpty() && !(value(request, "phone").isEmpty() && value(request, "email").isEmpty());
            String message = ok ? "company " + name + " received" : "name and a phone or an email are required";
            return StubServer.Reply.json("{\"status\":\"" + (ok ? "success" : "error") + "\",\"message\":\""
                    + message.replace("\\", "\\\\").replace("\"", "\\\"") + "\",\"type\":\"add_company\"}");
        });
    }

    private static String value(StubServer.Request request, String name) {
        String value = request.param(name);
        return value == null ? "" : value.trim();
    }
}
