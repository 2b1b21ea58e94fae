// Stand-in for the guide's offline map files on maps.example/offline/: the vector map archive
// <name>-v2.zip (the folder stubs/server/data/maps/<name>-gh/, zipped on request, so it unzips into
// <name>-gh/<name>.map and whatever else that folder holds) and the raster map <name>.mbtiles.
// The files are made by stubs/server/data/maps/make_maps.py. Any other name is not found.
package stubserver;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

final class OfflineMapRoutes {

    private OfflineMapRoutes() {
    }

    static void register() {
        StubServer.route("maps.example", "/offline/", request -> {
            String file = request.path.substring("/offline/".length());
            if (file.contains("/") || file.contains("..")) {
                return StubServer.Reply.notFound();
            }
            Path maps = Paths.get(System.getProperty("stub.dir", "stubs"), "server", "data", "maps");
            if (file.endsWith("-v2.zip")) {
                Path folder = maps.resolve(file.substring(0, file.length() - "-v2.zip".length()) + "-gh");
                return Files.isDirectory(folder) ? StubServer.Reply.file("application/zip", zip(folder))
                        : StubServer.Reply.notFound();
            }
            if (file.endsWith(".mbtiles") && Files.isRegularFile(maps.resolve(file))) {
                return StubServer.Reply.file("application/vnd.sqlite3", StubServer.data("maps/" + file));
            }
            return StubServer.Reply.notFound();
        });
    }

    /** The folder and everything in it, under the folder's own name, with fixed entry times. */
    private static byte[] zip(Path folder) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ZipOutputStream zip = new ZipOutputStream(bytes);
        List<Path> paths;
        try (Stream<Path> walk = Files.walk(folder)) {
            paths = walk.sorted().collect(Collectors.toList());
        }
        for (Path path : paths) {
            String name = folder.getParent().relativize(path).toString().replace('\\', '/');
            ZipEntry entry = new ZipEntry(Files.isDirectory(path) ? name + "/" : name);
            entry.setTime(1500000000000L);
            zip.putNextEntry(entry);
            if (!Files.isDirectory(path)) {
                zip.write(Files.readAllBytes(path));
            }
            zip.closeEntry();
        }
        zip.close();
        return bytes.toByteArray();
    }
}
