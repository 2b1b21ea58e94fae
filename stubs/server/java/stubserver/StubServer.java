// Stand-in for every server the app talks to (the guide's backend, shop, maps, routes, regions and
// invitations hosts, the Yandex and Bing geocoders, the weather and the flights APIs). Not the real
// services: one small HTTP server on port 80 and HTTPS server on port 443 (self-signed certificate in
// stubs/server/stub.jks), bound to the address that the hosts file stubs/hosts gives those names
// (-Djdk.net.hosts.file). Each area's answers are computed by a Route registered below from the
// server's own small data set; every request that reaches it is kept for the tests to read.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StubServer {

    /** One received request. */
    public static final class Request {
        public final String method, host, path, query, body;
        /** The body's bytes as they came. */
        public final byte[] bytes;
        public final Map<String, String> params = new LinkedHashMap<String, String>();
        /** The caller's address. */
        public String remote = "";

        Request(String method, String host, String path, String query, byte[] bytes) {
            this.method = method;
            this.host = host;
            this.path = path;
            this.query = query;
            this.bytes = bytes;
            this.body = new String(bytes, StandardCharsets.UTF_8);
            parse(query);
            if (body.length() > 0 && !body.startsWith("{") && !body.startsWith("[")) {
                parse(body);
            }
        }

        private void parse(String form) {
            if (form == null || form.isEmpty()) {
                return;
            }
            for (String pair : form.split("&")) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                try {
                    params.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
                } catch (Exception e) {
                    params.put(key, value);
                }
            }
        }

        public String param(String name) {
            return params.get(name);
        }
    }

    /** An answer: status, content type and bytes. */
    public static final class Reply {
        final int status;
        final String type;
        final byte[] bytes;

        public Reply(int status, String type, byte[] bytes) {
            this.status = status;
            this.type = type;
            this.bytes = bytes;
        }

        public static Reply json(String json) {
            return new Reply(200, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
        }

        public static Reply file(String type, byte[] bytes) {
            return new Reply(200, type, bytes);
        }

        public static Reply notFound() {
            return new Reply(404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        }
    }

    /** The answers of one host, or of one path on it. */
    public interface Route {
        /** @return the reply, or null when this route does not serve the request */
        Reply answer(Request request) throws IOException;
    }

    private static final List<String[]> KEYS = new ArrayList<String[]>();
    private static final List<Route> ROUTES = new ArrayList<Route>();
    private static final List<Request> RECEIVED = Collections.synchronizedList(new ArrayList<Request>());
    private static final Set<String> DOWN = Collections.synchronizedSet(new HashSet<String>());
    private static boolean started;

    private StubServer() {
    }

    /** Registers a route for a host (and a path prefix, "" for all paths). */
    public static synchronized void route(String host, String pathPrefix, Route route) {
        KEYS.add(new String[] {host, pathPrefix});
        ROUTES.add(route);
    }

    /** Starts the server once per JVM; later calls do nothing. */
    public static synchronized void start() throws Exception {
        if (started) {
            return;
        }
        // each area's answers (one class per area in this package)
        ShopRoutes.register();
        RegionsRoutes.register();
        FlightsRoutes.register();
        ConfigRoutes.register();
        HomeRoutes.register();
        InvitationRoutes.register();
        MapScreensRoutes.register();
        GeocoderRoutes.register();
        OfflineMapRoutes.register();
        PlacePageRoutes.register();
        TripRoutes.register();

        InetAddress address = InetAddress.getByName(hostsFileAddress());
        HttpServer http = HttpServer.create(new InetSocketAddress(address, 80), 50);
        HttpsServer https = HttpsServer.create(new InetSocketAddress(address, 443), 50);
        https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
        for (HttpServer server : new HttpServer[] {http, https}) {
            server.createContext("/", StubServer::handle);
            server.setExecutor(Executors.newCachedThreadPool());
            server.start();
        }
        started = true;
    }

    /** Makes a host unreachable (its connections are closed unanswered and unrecorded), or reachable again. */
    public static void setDown(String host, boolean down) {
        if (down) {
            DOWN.add(host);
        } else {
            DOWN.remove(host);
        }
    }

    /** The requests received so far, oldest first. */
    public static List<Request> received() {
        synchronized (RECEIVED) {
            return new ArrayList<Request>(RECEIVED);
        }
    }

    /** The last request received for a path that starts with the given prefix, or null. */
    public static Request last(String host, String pathPrefix) {
        List<Request> all = received();
        for (int i = all.size() - 1; i >= 0; i--) {
            Request r = all.get(i);
            if (r.host.equals(host) && r.path.startsWith(pathPrefix)) {
                return r;
            }
        }
        return null;
    }

    /** A data file of the server (stubs/server/data/...). */
    public static byte[] data(String name) throws IOException {
        return Files.readAllBytes(Paths.get(System.getProperty("stub.dir", "stubs"), "server", "data", name));
    }

    /** A plain file name's data file in a folder of the server's data (stubs/server/data/<folder>/), or not found. */
    static Reply dataFile(String folder, String name, String type) {
        if (!name.matches("[A-Za-z0-9_-]+\\.[a-z]+")) {
            return Reply.notFound();
        }
        try {
            return Reply.file(type, data(folder + "/" + name));
        } catch (IOException e) {
            return Reply.notFound();
        }
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String host = exchange.getRequestHeaders().getFirst("Host");
        host = host == null ? "" : host.replaceAll(":\\d+$", "");
        if (DOWN.contains(host)) {
            exchange.close();
            return;
        }
        String path = exchange.getRequestURI().getRawPath();
        String query = exchange.getRequestURI().getRawQuery();
        Request request = new Request(exchange.getRequestMethod(), host, path, query, readAll(exchange.getRequestBody()));
        request.remote = exchange.getRemoteAddress().getAddress().getHostAddress();
        RECEIVED.add(request);
        Reply reply = null;
        try {
            List<Route> routes;
            List<String[]> keys;
            synchronized (StubServer.class) {
                routes = new ArrayList<Route>(ROUTES);
                keys = new ArrayList<String[]>(KEYS);
            }
            for (int i = 0; i < routes.size() && reply == null; i++) {
                if (keys.get(i)[0].equals(host) && path.startsWith(keys.get(i)[1])) {
                    reply = routes.get(i).answer(request);
                }
            }
        } catch (Exception e) {
            reply = new Reply(500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
        if (reply == null) {
            reply = Reply.notFound();
        }
        exchange.getResponseHeaders().set("Content-Type", reply.type);
        exchange.sendResponseHeaders(reply.status, reply.bytes.length == 0 ? -1 : reply.bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(reply.bytes);
        out.close();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static String hostsFileAddress() throws IOException {
        String file = System.getProperty("jdk.net.hosts.file");
        if (file != null) {
            for (String line : Files.readAllLines(Paths.get(file))) {
                line = line.trim();
                if (!line.isEmpty() && !line.startsWith("#")) {
                    return line.split("\\s+")[0];
                }
            }
        }
        return "127.0.0.1";
    }

    private static SSLContext sslContext() throws Exception {
        KeyStore store = KeyStore.getInstance("JKS");
        InputStream in = new FileInputStream(Paths.get(System.getProperty("stub.dir", "stubs"), "server", "stub.jks").toFile());
        store.load(in, "changeit".toCharArray());
        in.close();
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(store, "changeit".toCharArray());
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keys.getKeyManagers(), null, null);
        return context;
    }
}
