#!/usr/bin/env python3
# Makes the stand-in server's offline maps of the fictional town Lindenfeld (52.0 N, 12.0 E):
#   lindenfeld-gh/lindenfeld.map  a mapsforge binary map, file format version 3 (what mapsforge 0.5 reads):
#                                 one sub-file (base zoom 14, zoom 0-21), a few POIs and one street
#   lindenfeld.mbtiles            an MBTiles (SQLite) raster map: one plain 256 px PNG tile per zoom 12-14
# The server zips the lindenfeld-gh folder on request (lindenfeld-v2.zip), with the GraphHopper graphs that it
# builds from lindenfeld.osm. Run: python3 make_maps.py
import math, os, sqlite3, struct, zlib

HERE = os.path.dirname(os.path.abspath(__file__))
MIN_LAT, MIN_LON, MAX_LAT, MAX_LON = 51.99, 11.99, 52.01, 12.01
BASE_ZOOM, ZOOM_MIN, ZOOM_MAX = 14, 0, 21
POI_TAGS = ["amenity=townhall", "amenity=cafe", "leisure=park"]
WAY_TAGS = ["highway=residential"]
POIS = [(52.0001, 12.0002, 0, "Town Hall"), (52.0006, 12.0011, 1, "Cafe Linde"), (52.0042, 11.9965, 2, "Linden Park")]
STREET = ("Market Street", [(52.0001, 11.9990), (52.0001, 12.0015), (52.0010, 12.0030)])


def vbe_u(n):  # variable byte encoding, unsigned
    out = bytearray()
    while n > 0x7F:
        out.append((n & 0x7F) | 0x80)
        n >>= 7
    return bytes(out + bytes([n]))


def vbe_s(n):  # variable byte encoding, signed: the last byte holds 6 bits and the sign (0x40)
    sign, n, out = (0x40 if n < 0 else 0), abs(n), bytearray()
    while n > 0x3F:
        out.append((n & 0x7F) | 0x80)
        n >>= 7
    return bytes(out + bytes([n | sign]))


def text(s):
    b = s.encode("utf-8")
    return vbe_u(len(b)) + b


def micro(deg):
    return int(round(deg * 1e6))


def tile_x(lon, z):
    return int((lon + 180) / 360 * (1 << z))


def tile_y(lat, z):
    s = math.sin(math.radians(lat))
    return int((0.5 - math.log((1 + s) / (1 - s)) / (4 * math.pi)) * (1 << z))


def tile_lat(y, z):  # latitude of a tile's top edge
    return math.degrees(math.atan(math.sinh(math.pi * (1 - 2 * y / (1 << z)))))


def tile_lon(x, z):
    return x / (1 << z) * 360 - 180


def block(x, y):
    """One tile of the sub-file: zoom table, POIs and ways of that tile (all shown from zoom 0)."""
    top, left = tile_lat(y, BASE_ZOOM), tile_lon(x, BASE_ZOOM)
    inside = lambda lat, lon: tile_x(lon, BASE_ZOOM) == x and tile_y(lat, BASE_ZOOM) == y
    pois = b"".join(vbe_s(micro(lat - top)) + vbe_s(micro(lon - left)) + bytes([0x50 | 1]) + vbe_u(tag)
                    + bytes([0x80]) + text(name) for lat, lon, tag, name in POIS if inside(lat, lon))
    npois = sum(1 for lat, lon, _, _ in POIS if inside(lat, lon))
    ways, nways = b"", 0
    name, nodes = STREET
    if inside(*nodes[0]):
        coords, prev = b"", (top, left)
        for lat, lon in nodes:  # single delta: the first node from the tile corner, then from the node before
            coords += vbe_s(micro(lat) - micro(prev[0])) + vbe_s(micro(lon) - micro(prev[1]))
            prev = (lat, lon)
        body = struct.pack(">H", 0xFFFF) + bytes([0x50 | 1]) + vbe_u(0) + bytes([0x80]) + text(name) \
            + vbe_u(1) + vbe_u(len(nodes)) + coords
        ways, nways = vbe_u(len(body)) + body, 1
    zoom_table = (vbe_u(npois) + vbe_u(nways)) + (vbe_u(0) + vbe_u(0)) * (ZOOM_MAX - ZOOM_MIN)
    return zoom_table + vbe_u(len(pois)) + pois + ways


def make_map(path):
    left, right = tile_x(MIN_LON, BASE_ZOOM), tile_x(MAX_LON, BASE_ZOOM)
    top, bottom = tile_y(MAX_LAT, BASE_ZOOM), tile_y(MIN_LAT, BASE_ZOOM)
    blocks = [block(x, y) for y in range(top, bottom + 1) for x in range(left, right + 1)]
    index, offset = b"", 5 * len(blocks)
    for b in blocks:  # 5-byte offsets from the sub-file start; the water bit stays clear
        index += offset.to_bytes(5, "big")
        offset += len(b)
    subfile = index + b"".join(blocks)
    optional = bytes([0x40 | 0x20 | 0x04]) + struct.pack(">ii", micro(52.0), micro(12.0)) + bytes([15]) \
        + text("stubs/server/data/maps/make_maps.py")
    tags = lambda ts: struct.pack(">h", len(ts)) + b"".join(text(t) for t in ts)

    def header(file_size, start):
        return (struct.pack(">iqq", 3, file_size, 1500000000000)
                + struct.pack(">iiii", micro(MIN_LAT), micro(MIN_LON), micro(MAX_LAT), micro(MAX_LON))
                + struct.pack(">h", 256) + text("Mercator") + optional + tags(POI_TAGS) + tags(WAY_TAGS)
                + bytes([1, BASE_ZOOM, ZOOM_MIN, ZOOM_MAX]) + struct.pack(">qq", start, len(subfile)))

    size = len(header(0, 0))
    start = 20 + 4 + size
    data = b"mapsforge binary OSM" + struct.pack(">i", size) + header(start + len(subfile), start) + subfile
    os.makedirs(os.path.dirname(path), exist_ok=True)
    with open(path, "wb") as f:
        f.write(data)


def png(rgb):
    rows = b"".join(b"\x00" + b"\x00" * 32 for _ in range(256))  # 256x256, 1 bit per pixel, palette of one colour
    chunk = lambda kind, data: struct.pack(">I", len(data)) + kind + data + struct.pack(">I", zlib.crc32(kind + data))
    return (b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", 256, 256, 1, 3, 0, 0, 0))
            + chunk(b"PLTE", bytes(rgb)) + chunk(b"IDAT", zlib.compress(rows, 9)) + chunk(b"IEND", b""))


def make_mbtiles(path):
    if os.path.exists(path):
        os.remove(path)
    db = sqlite3.connect(path)
    db.execute("PRAGMA page_size = 1024")
    db.execute("CREATE TABLE metadata (name TEXT, value TEXT)")
    db.execute("CREATE TABLE tiles (zoom_level INTEGER, tile_column INTEGER, tile_row INTEGER, tile_data BLOB)")
    db.execute("CREATE UNIQUE INDEX tile_index ON tiles (zoom_level, tile_column, tile_row)")
    db.executemany("INSERT INTO metadata VALUES (?, ?)", [
        ("name", "Lindenfeld"), ("type", "baselayer"), ("version", "1"), ("format", "png"),
        ("bounds", "%s,%s,%s,%s" % (MIN_LON, MIN_LAT, MAX_LON, MAX_LAT)), ("minzoom", "12"), ("maxzoom", "14")])
    for z, colour in ((12, (0xE8, 0xE0, 0xD0)), (13, (0xE0, 0xE8, 0xD0)), (14, (0xD0, 0xE0, 0xE8))):
        x, y = tile_x(12.0, z), tile_y(52.0, z)
        db.execute("INSERT INTO tiles VALUES (?, ?, ?, ?)", (z, x, (1 << z) - 1 - y, png(colour)))  # TMS rows
    db.commit()
    db.execute("VACUUM")
    db.close()


make_map(os.path.join(HERE, "lindenfeld-gh", "lindenfeld.map"))
make_mbtiles(os.path.join(HERE, "lindenfeld.mbtiles"))
