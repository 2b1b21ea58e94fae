-- The guide database (main.sqlite) for a small fictional town, Lindenfeld.
-- The app never creates these tables itself (DbManager.onCreate only builds user_db.sqlite),
-- so every table and column that the code reads from the main database is here.
-- Build: see README.md, "Data".

PRAGMA page_size = 1024;
PRAGMA user_version = 1;

-- Home menu (MainActivity; StartActivity checks that it has rows).
-- type is an IntentChooser action, url its data; for "map" rows url and button_id are the map_id.
CREATE TABLE main_menu (
    id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL UNIQUE,
    icon_url TEXT,
    title TEXT,
    type TEXT,
    url TEXT,
    buttons_order INTEGER,
    button_id INTEGER,
    updated BOOL
);
INSERT INTO main_menu (icon_url, title, type, url, buttons_order, button_id, updated) VALUES
    ('', 'Explore', 'separator', '', 1, 0, 0),
    ('', 'Sights', 'map', '1', 2, 1, 0),
    ('', 'Food and drink', 'map', '2', 3, 2, 0),
    ('', 'Hotels', 'map', '3', 4, 3, 0),
    ('', 'Museums', 'map', '4', 5, 4, 0),
    ('', 'Search', 'search', '', 6, 0, 0),
    ('', 'Directions', 'routing', '', 7, 0, 0),
    ('', 'Routes', 'route', '', 8, 0, 0),
    ('', 'Favourites', 'favorites', '', 9, 0, 0),
    ('', 'Services', 'separator', '', 10, 0, 0),
    ('', 'News', 'news', 'http://backend.example/api/news.php?app_id=1402', 11, 0, 0),
    ('', 'Shop', 'product', 'http://shop.example/api/json.php?option=get_products&app_id=1402', 12, 0, 0),
    ('', 'Cart', 'busket', '', 13, 0, 0),
    ('', 'Invitations', 'invitation', '', 14, 0, 0),
    ('', 'Settings', 'settings', '', 15, 0, 0);

-- Left drawer (SubActivity, LeftMenuBuilder), one row for each action IntentChooser knows.
CREATE TABLE left_menu (
    id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL UNIQUE,
    item_name TEXT,
    item_type TEXT,
    item_url TEXT,
    button_id INTEGER,
    button_index INTEGER
);
INSERT INTO left_menu (item_name, item_type, item_url, button_id, button_index) VALUES
    ('Start map', 'main', '', 0, 1),
    ('Sights', 'map', '1', 1, 2),
    ('Food and drink', 'map', '2', 2, 3),
    ('Categories', 'categories_list', '', 0, 4),
    ('Search', 'search', '', 0, 5),
    ('Directions', 'routing', '', 0, 6),
    ('Routes', 'route', '', 0, 7),
    ('Favourites', 'favorites', '', 0, 8),
    ('My map', 'mymap', '', 0, 9),
    ('Shared map', 'map_editable', '', 0, 10),
    ('News', 'news', 'http://backend.example/api/news.php?app_id=1402', 0, 11),
    ('Shop', 'product', 'http://shop.example/api/json.php?option=get_products&app_id=1402', 0, 12),
    ('Cart', 'busket', '', 0, 13),
    ('Services', 'uslugi', 'http://backend.example/api/uslugi.php?app_id=1402', 0, 14),
    ('Pictures', 'picture', 'http://backend.example/images/lindenfeld.png', 0, 15),
    ('Invitations', 'invitation', '', 0, 16),
    ('About the town', 'static', 'http://backend.example/api/page.php?id=1&app_id=1402', 0, 17),
    ('Transport', 'webview', 'http://backend.example/pages/transport.html', 0, 18),
    ('Add your company', 'add_company', '', 0, 19),
    ('Contacts', 'contact', '', 0, 20),
    ('Other regions', 'easy_apps_relations', '', 0, 21),
    ('More guides', 'apps_relations', 'http://backend.example/api/apps.php?app_id=1402', 0, 22),
    ('Flights', 'flights', '', 0, 23),
    ('Town website', 'site', 'http://backend.example/', 0, 24),
    ('Tourist office', 'link', 'http://backend.example/office', 0, 25),
    ('Write to us', 'contact_us', 'info@backend.example', 0, 26),
    ('Email the office', 'email', 'office@backend.example', 0, 27),
    ('Call the office', 'tel', '+10005550100', 0, 28),
    ('All city guides', 'link_to_single_guide', 'com.beldario.cityguides', 0, 29),
    ('Rate the app', 'review', '', 0, 30),
    ('Settings', 'settings', '', 0, 31);

-- Maps (categories). type_id 4 and 19 are offered as start suggestions (LoadHistoryTask).
CREATE TABLE map_list (
    id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL UNIQUE,
    map_id INTEGER,
    map_name TEXT,
    map_icon TEXT,
    type_id INTEGER
);
INSERT INTO map_list (map_id, map_name, map_icon, type_id) VALUES
    (1, 'Sights', '', 4),
    (2, 'Food and drink', '', 19),
    (3, 'Hotels', '', 7),
    (4, 'Museums', '', 4);

-- Places, around the town centre at 52.0000 N, 12.0000 E.
CREATE TABLE markers (
    id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL UNIQUE,
    icon_url TEXT,
    name TEXT NOT NULL,
    latitude FLOAT NOT NULL,
    longitude FLOAT NOT NULL,
    more_info_url TEXT,
    description TEXT,
    favorite BOOL,
    map_name TEXT,
    map_id INTEGER,
    recommended BOOL,
    user_point BOOL,
    server_id INTEGER,
    country TEXT,
    city TEXT,
    address TEXT,
    gallery TEXT,
    gallery_author TEXT,
    author TEXT,
    updated BOOL,
    tel_ext TEXT,
    website TEXT,
    email TEXT,
    opening_hours TEXT,
    descriptionAuthor INTEGER,
    descriptionUrl TEXT,
    ratingPlus INTEGER,
    ratingMinus INTEGER
);
INSERT INTO markers (icon_url, name, latitude, longitude, more_info_url, description, favorite, map_name, map_id,
        recommended, user_point, server_id, country, city, address, gallery, gallery_author, author, updated,
        tel_ext, website, email, opening_hours, descriptionAuthor, descriptionUrl, ratingPlus, ratingMinus) VALUES
    ('', 'Town Hall', 52.0001, 12.0002, '', 'The old town hall on the market square, with a clock tower.', 0, 'Sights', 1,
        1, 0, 101, 'Examplia', 'Lindenfeld', 'Market Square 1', '', '', '', 0,
        '+10005550101', 'http://backend.example/townhall', 'townhall@backend.example', '9:00-18:00', 1, 'http://backend.example/wiki/Town_Hall', 12, 1),
    ('', 'Linden Park', 52.0042, 11.9965, '', 'A large park with old lime trees and a pond.', 0, 'Sights', 1,
        0, 0, 102, 'Examplia', 'Lindenfeld', 'Park Lane 3', '', '', '', 0,
        '', '', '', 'Always open', 0, '', 7, 0),
    ('', 'Stone Bridge', 51.9978, 12.0031, '', 'A stone bridge over the river, built in 1650.', 0, 'Sights', 1,
        0, 0, 103, 'Examplia', 'Lindenfeld', 'River Street 20', '', '', '', 0,
        '', '', '', 'Always open', 1, 'http://backend.example/wiki/Stone_Bridge', 5, 0),
    ('', 'Cafe Linde', 52.0006, 12.0011, '', 'Coffee and cakes on the market square.', 0, 'Food and drink', 2,
        1, 0, 201, 'Examplia', 'Lindenfeld', 'Market Square 4', '', '', '', 0,
        '+10005550201', 'http://backend.example/cafe-linde', 'cafe@backend.example', '8:00-20:00', 0, '', 9, 2),
    ('', 'River Inn', 51.9985, 12.0024, '', 'A restaurant with a terrace by the river.', 0, 'Food and drink', 2,
        0, 0, 202, 'Examplia', 'Lindenfeld', 'River Street 12', '', '', '', 0,
        '+10005550202', '', '', '11:00-23:00', 0, '', 3, 1),
    ('', 'Hotel Central', 52.0012, 11.9992, '', 'A small hotel near the station.', 0, 'Hotels', 3,
        0, 0, 301, 'Examplia', 'Lindenfeld', 'Station Road 7', '', '', '', 0,
        '+10005550301', 'http://backend.example/hotel-central', 'hotel@backend.example', '24 hours', 0, '', 4, 0),
    ('', 'Town Museum', 51.9996, 11.9981, '', 'Local history from the Middle Ages to today.', 0, 'Museums', 4,
        1, 0, 401, 'Examplia', 'Lindenfeld', 'Castle Street 5', '', '', '', 0,
        '+10005550401', 'http://backend.example/museum', 'museum@backend.example', '10:00-17:00', 2, 'http://backend.example/wiki/Town_Museum', 8, 0),
    ('', 'Railway Museum', 52.0025, 12.0058, '', 'Old locomotives in the former engine shed.', 0, 'Museums', 4,
        0, 0, 402, 'Examplia', 'Lindenfeld', 'Station Road 30', '', '', '', 0,
        '', '', '', '10:00-16:00', 0, '', 2, 0);

-- Licences of description texts (ContactPageFragment, by markers.descriptionAuthor).
CREATE TABLE author (
    id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL UNIQUE,
    authorId INTEGER,
    author TEXT,
    authorUrl TEXT,
    license TEXT
);
INSERT INTO author (authorId, author, authorUrl, license) VALUES
    (1, 'Town Wiki', 'http://backend.example/wiki', 'CC BY-SA 3.0'),
    (2, 'Town Museum', 'http://backend.example/museum', 'CC BY 4.0');

-- Format of this file: 5 and above enables addr_search.msa_search; above 1 lets routes copy places.
CREATE TABLE version (
    sqlite INTEGER
);
INSERT INTO version (sqlite) VALUES (5);

-- Offline address search. msa_search is the address in lower case with spaces and hyphens removed.
CREATE TABLE addr_search (
    id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL UNIQUE,
    latitude FLOAT,
    longitude FLOAT,
    msa_address TEXT,
    msa_search TEXT
);
INSERT INTO addr_search (latitude, longitude, msa_address, msa_search) VALUES
    (52.0001, 12.0002, 'Market Square 1', 'marketsquare1'),
    (52.0006, 12.0011, 'Market Square 4', 'marketsquare4'),
    (51.9985, 12.0024, 'River Street 12', 'riverstreet12'),
    (51.9978, 12.0031, 'River Street 20', 'riverstreet20'),
    (52.0012, 11.9992, 'Station Road 7', 'stationroad7'),
    (52.0025, 12.0058, 'Station Road 30', 'stationroad30'),
    (51.9996, 11.9981, 'Castle Street 5', 'castlestreet5'),
    (52.0042, 11.9965, 'Park Lane 3', 'parklane3');

-- Full-text copies of the two searches above (used when present, as by EasyMap's search). Here
-- msa_search holds the address's words in lower case, since MATCH finds word prefixes ("river* street*").
CREATE VIRTUAL TABLE addr_search_virtual USING fts4 (
    name, latitude, longitude, msa_address, msa_search, server_id, tokenize=unicode61
);
INSERT INTO addr_search_virtual (name, latitude, longitude, msa_address, msa_search, server_id)
    SELECT '', latitude, longitude, msa_address, lower(msa_address), '' FROM addr_search;

CREATE VIRTUAL TABLE markers_virtual USING fts4 (
    name NOT NULL, latitude FLOAT NOT NULL, longitude FLOAT NOT NULL, server_id INTEGER, tokenize=unicode61
);
INSERT INTO markers_virtual (name, latitude, longitude, server_id)
    SELECT name, latitude, longitude, server_id FROM markers;

-- Shopping cart (ProductPageActivity adds, BusketActivity and the checkout read). Starts empty.
CREATE TABLE orders (
    id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL UNIQUE,
    product_id INTEGER NOT NULL,
    icon_url NOT NULL,
    amount INTEGER,
    product_name,
    price,
    sent BOOL
);

-- Flight search look-ups: FlightsCities reads airport; AirlineNames reads airport_name, names by airport or airline code.
CREATE TABLE airport (
    id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL UNIQUE,
    code TEXT,
    city TEXT,
    country TEXT,
    latitude FLOAT,
    longitude FLOAT
);
INSERT INTO airport (code, city, country, latitude, longitude) VALUES
    ('LDF', 'Lindenfeld', 'Examplia', 52.0150, 12.0400),
    ('NBG', 'Northburg', 'Examplia', 53.1000, 11.5000),
    ('SHV', 'Southhaven', 'Examplia', 50.9000, 12.6000);

CREATE TABLE airport_name (
    id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL UNIQUE,
    code TEXT,
    name TEXT
);
INSERT INTO airport_name (code, name) VALUES
    ('LDF', 'Lindenfeld Regional'),
    ('NBG', 'Northburg International'),
    ('SHV', 'Southhaven Airfield'),
    ('XE', 'Examplia Airways'),
    ('NW', 'Northwind Air');
