// Stand-in for the guide's config server (api.backend.example, and api.mt.mapservice.example for the
// RoboSpice path below API 21): the main config (GET /api.php?action=getMainMenu&lang=<lang>&appId=<id>)
// and the guide database it points to. The config is the app's file stubs/server/data/config/<appId>.json
// plus the database's URL, size and MD5 hash, computed from the bundled database
// src/main/assets/<lang>/main.sqlite (en when that language has none), which /files/<lang>/main.sqlite serves.
package stubserver;

import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

final class ConfigRoutes {

    private ConfigRoutes() {
    }

    static void register() {
        for (String host : new String[] {"api.backend.example", "api.mt.mapservice.example"}) {
            StubServer.route(host, "/api.php", ConfigRoutes::config);
        }
        StubServer.route("api.backend.example", "/files/", ConfigRoutes::file);
    }

    /** The main config of the asked app, with its database for the asked language. */
    private static StubServer.Reply config(StubServer.Request request) throws IOException {
        String appId = request.param("appId");
        if (!"getMainMenu".equals(request.param("action")) || appId == null || !appId.matches("\\d+")) {
            return null;
        }
        byte[] file;
        try {
            file = StubServer.data("config/" + appId + ".json");
        } catch (IOException e) {
            return null;
        }
        String lang = language(request.param("lang"));
        byte[] db = Files.readAllBytes(database(lang));
        String hash;
        try {
            hash = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(db)));
        } catch (NoSuchAlgorithmException e) {
            throw new IOException(e);
        }
        String json = new String(file, StandardCharsets.UTF_8).trim();
        json = json.substring(0, json.lastIndexOf('}')).replaceAll("\\s+$", "")
                + ",\n  \"sqlite_hash\": \"" + hash + "\",\n  \"sqlite_size\": " + db.length
                + ",\n  \"sqlite_url\": \"http://api.backend.example/files/" + lang + "/main.sqlite\"\n}\n";
        return StubServer.Reply.json(json);
    }

    /** /files/<lang>/main.sqlite: the database; /files/<name>: a file of data/config (the banner). */
    private static StubServer.Reply file(StubServer.Request request) throws IOException {
        String[] parts = request.path.substring("/files/".length()).split("/");
        if (parts.length == 2 && parts[1].equals("main.sqlite") && parts[0].equals(language(parts[0]))) {
            return StubServer.Reply.file("application/octet-stream", Files.readAllBytes(database(parts[0])));
        }
        if (parts.length == 1 && parts[0].matches("[\\w-]+\\.png")) {
            try {
                return StubServer.Reply.file("image/png", StubServer.data("config/" + parts[0]));
            } catch (IOException e) {
                return null;
            }
        }
        return null;
    }

    /** The language itself when the app bundles a database for it, else en. */
    private static String language(String lang) {
        return lang != null && lang.matches("[a-z]{2}") && Files.exists(database(lang)) ? lang : "en";
    }

    private static Path database(String lang) {
        return Paths.get(System.getProperty("stub.dir", "stubs")).toAbsolutePath().getParent()
                .resolve(Paths.get("src", "main", "assets", lang, "main.sqlite"));
    }
}
