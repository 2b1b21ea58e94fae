// Stand-in for the guide's offline map files on maps.example/offline/: the vector map archive
// <name>-v2.zip (the folder stubs/server/data/maps/<name>-gh/, zipped on request, so it unzips into
// <name>-gh/<name>.map and whatever else that folder holds, with the GraphHopper graphs that the
// app routes on: car in <name>-gh/, foot in <name>-gh/<name>-gh/, built by the project's GraphHopper
// 0.3 from the OSM extract maps/<name>.osm once per run) and the raster map <name>.mbtiles.
// The .map and .mbtiles files are made by stubs/server/data/maps/make_maps.py. Any other name is not found.
package stubserver;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import com.graphhopper.GraphHopper;
import com.graphhopper.routing.util.EncodingManager;

final class OfflineMapRoutes {

    /** The vector map archives made so far, by map name. */
    private static final Map<String, byte[]> ARCHIVES = new HashMap<String, byte[]>();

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
                String name = file.substring(0, file.length() - "-v2.zip".length());
                return Files.isDirectory(maps.resolve(name + "-gh")) ? StubServer.Reply.file("application/zip", archive(maps, name))
                        : StubServer.Reply.notFound();
            }
            return file.endsWith(".mbtiles") ? StubServer.dataFile("maps", file, "application/vnd.sqlite3")
                    : StubServer.Reply.notFound();
        });
    }

    /** The folder <name>-gh zipped with the graphs of <name>.osm where there is one; made once. */
    private static synchronized byte[] archive(Path maps, String name) throws IOException {
        byte[] archive = ARCHIVES.get(name);
        if (archive == null) {
            Path work = Files.createTempDirectory("stub-maps");
            Path folder = work.resolve(name + "-gh");
            Files.createDirectory(folder);
            try (Stream<Path> files = Files.list(maps.resolve(name + "-gh"))) {
                for (Path path : files.collect(Collectors.toList())) {
                    Files.copy(path, folder.resolve(path.getFileName().toString()));
                }
            }
            Path osm = maps.resolve(name + ".osm");
            if (Files.isRegularFile(osm)) {
                buildGraph("FOOT", folder.resolve(name + "-gh"), osm);
                buildGraph("CAR", folder, osm);
            }
            archive = zip(folder);
            ARCHIVES.put(name, archive);
            try (Stream<Path> walk = Files.walk(work)) {
                for (Path path : walk.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) {
                    Files.delete(path);
                }
            }
        }
        return archive;
    }

    /** Imports the OSM extract into a GraphHopper graph for the vehicle (CAR or FOOT) in the folder. */
    private static void buildGraph(String vehicle, Path folder, Path osm) {
        GraphHopper hopper = new GraphHopper().setGraphHopperLocation(folder.toString())
                .setEncodingManager(new EncodingManager(vehicle)).setOSMFile(osm.toString()).setCHShortcuts("fastest");
        hopper.importOrLoad();
        hopper.close();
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
