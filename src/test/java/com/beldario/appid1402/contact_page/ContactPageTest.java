/*
 * Robolectric tests that drive the place page (ContactPageActivity) against the local StubServer
 * and the guide database that setUp installs, covering the shown details, rating, reviews,
 * favourites, sharing, the gallery, photo upload, editing an own point and a place the server does
 * not know. mapPoint reads a marker row with the same columns the map screens use, and openPage
 * turns it into the intent those screens send. openPage runs only create() at first and waits for
 * the background details request, then finishes the lifecycle, so the views are built with the
 * details already there. waitFor keeps pumping the main looper so that results posted by worker
 * threads are delivered. POST counts are always compared with a value read just before the action,
 * so requests the server logged earlier do not change the outcome.
 */
package com.beldario.appid1402.contact_page;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.beldario.appid1402.Device;
import com.beldario.appid1402.R;
import com.beldario.appid1402.database.MarkersTable;
import com.beldario.appid1402.database.UserTable;
import com.beldario.appid1402.map_module.AddReviewActivity;
import com.beldario.appid1402.map_module.AddUserPointActivity;
import com.beldario.appid1402.map_module.BaseMapActivity;
import com.beldario.appid1402.map_module.MapActivity;
import com.beldario.appid1402.map_module.MapGalleryActivity;
import com.beldario.appid1402.map_module.contact_page.ContactPageActivity;
import com.beldario.appid1402.map_module.contact_page.Gallery;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.HashMap;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ContactPageTest {

    /**
     * Rating, review and photo uploads all go to this path; countPosts tells them apart by their
     * "type" parameter.
     */
    static final String POST = "/map/api/saveDataFromApp";

    @Before
    public void setUp() throws Exception {
        // Each test starts with the server running and the guide database in place, because
        // mapPoint and every page read from both.
        StubServer.start();
        Device.installGuideDatabase();
    }

    /** Runs the main looper until done (AsyncTasks on real threads, HTTP to the stand-in server). */
    static void waitFor(Callable<Boolean> done) throws Exception {
        // Gives background work up to 15 seconds; each pass idles the main looper to deliver
        // posted results, then sleeps 20 ms so worker threads can progress.
        long end = System.currentTimeMillis() + 15000;
        while (!done.call() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // One last idle flushes work posted after the final check; the assert fails with "timed
        // out" if the condition never came true.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("timed out", done.call());
    }

    /** A point of the guide as the map screens hold it (BaseMapActivity.MARKER_COLUMNS). */
    static HashMap<String, String> mapPoint(String serverId) throws Exception {
        // The column list is read by reflection: setAccessible allows the read and get(null) works
        // because the field is static, so the row has exactly the keys the map screens pass to the
        // page.
        Field columns = BaseMapActivity.class.getDeclaredField("MARKER_COLUMNS");
        columns.setAccessible(true);
        MarkersTable table = new MarkersTable(RuntimeEnvironment.getApplication(), "main.sqlite");
        // Takes the first row for this server_id, so the tests only use ids present in the
        // installed guide.
        HashMap<String, String> point = table.select((String[]) columns.get(null), "server_id=?", new String[] {serverId}).get(0);
        // The row is already copied into the map, so the table's database can be closed here.
        table.closeDatabase();
        return point;
    }

    /**
     * The page as BaseMapActivity.openContactPage opens it, with the place's details loaded: they
     * come before the page's view is made (the pager makes it at the first layout).
     */
    static ContactPageActivity openPage(HashMap<String, String> point) throws Exception {
        // Carries the same extras as the map screen: the ids, the user_point flag, the name as
        // title and the whole row as "marker".
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ContactPageActivity.class)
                .putExtra("server_id", point.get("server_id")).putExtra("map_id", point.get("map_id"))
                .putExtra("user_point", point.get("user_point")).putExtra("title", point.get("name"))
                .putExtra("marker", point);
        // Only create() runs here; the details request it starts must finish before start() builds
        // the views.
        ActivityController<ContactPageActivity> controller = Robolectric.buildActivity(ContactPageActivity.class, intent).create();
        ContactPageActivity page = controller.get();
        // A point without a server_id, such as an own point, has no details to fetch, so waiting
        // for markerDetails would only time out.
        if (point.get("server_id") != null) {
            waitFor(() -> page.markerDetails != null);
        }
        // The rest of the lifecycle, then an idle so the first layout runs and the pager creates
        // the page's view.
        controller.start().postCreate(null).resume().visible();
        shadowOf(Looper.getMainLooper()).idle();
        return page;
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Walks every request the server has logged and counts the POSTs of one type; callers subtract
     * a count taken beforehand.
     */
    static int countPosts(String type) {
        int n = 0;
        for (StubServer.Request r : StubServer.received()) {
            if (r.path.equals(POST) && type.equals(r.param("type"))) {
                n++;
            }
        }
        return n;
    }

    /**
     * Reads the message of the newest alert dialog, so it is only called after waitFor has seen
     * one appear.
     */
    static String dialogMessage() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void pageShowsThePointWithDetailsAndContacts() throws Exception {
        // A GPS last-known position is set before the page opens, so the page has a position to
        // measure the distance from.
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(52.0);
        here.setLongitude(12.0);
        here.setTime(System.currentTimeMillis());
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);

        ContactPageActivity page = openPage(mapPoint("101"));

        assertEquals("Town Hall", text(page, R.id.contact_page_title));
        assertEquals("Sights", text(page, R.id.contact_page_type));
        assertEquals("Market Square 1", text(page, R.id.contact_page_address));
        // about 16 m away; Robolectric's locale is en-US, so in miles
        assertEquals("0.01 " + page.getString(R.string.default_mills), text(page, R.id.contact_page_location));
        assertEquals("12", text(page, R.id.contact_page_fragment_rating_good));
        assertEquals("1", text(page, R.id.contact_page_fragment_rating_bad));
        assertEquals("9:00-18:00", text(page, R.id.contact_page_fragment_opening_hours_data));
        assertEquals("Town Wiki", text(page, R.id.contact_page_fragment_description_author));
        assertEquals("CC BY-SA 3.0", text(page, R.id.contact_page_fragment_description_license));
        // e-mail and site are links that open their apps
        TextView site = (TextView) page.findViewById(R.id.contact_page_fragment_site_data);
        // The site text carries a URLSpan; calling onClick on it starts a view intent, whose data
        // the next line checks.
        URLSpan[] links = ((Spanned) site.getText()).getSpans(0, site.length(), URLSpan.class);
        links[0].onClick(site);
        assertEquals(Uri.parse("http://backend.example/townhall"), shadowOf(page).getNextStartedActivity().getData());
        TextView mail = (TextView) page.findViewById(R.id.contact_page_fragment_email_data);
        assertEquals("mailto:townhall@backend.example",
                ((Spanned) mail.getText()).getSpans(0, mail.length(), URLSpan.class)[0].getURL());

        // the details came from the server: two pictures, the first one shown
        assertNotNull(StubServer.last("backend.example", "/map/api/getObject/server_id/101/lang/"));
        // The photo counter shows how many pictures the server's details listed for this place.
        assertEquals("2", text(page, R.id.license_imageview_photo_amount));
        ImageView photo = (ImageView) page.findViewById(R.id.license_imageview_image);
        // Picasso hands its results over after a short delay on the clock
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            return photo.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) photo.getDrawable()).getBitmap().getWidth() == 240;
        });
        // Confirms that the shown picture was actually downloaded from the server.
        assertNotNull(StubServer.last("backend.example", "/pics/townhall1.jpg"));
    }

    @Test
    public void rateOnceOnlyAndTheServerIsTold() throws Exception {
        ContactPageActivity page = openPage(mapPoint("201"));
        // The baseline for counting rating posts made by this test.
        int before = countPosts("rating");

        click(page, R.id.contact_page_fragment_rating_good_image);
        // Waits both for the rating POST and for the thank-you dialog that answers it.
        waitFor(() -> countPosts("rating") == before + 1 && ShadowAlertDialog.getLatestAlertDialog() != null);
        StubServer.Request rating = StubServer.last("backend.example", POST);
        // The good button sends add=1 for the point's server_id.
        assertEquals("1", rating.param("add"));
        assertEquals("201", rating.param("server_id"));
        assertEquals(page.getString(R.string.default_thank_you), dialogMessage());
        // After the vote the shown count and the markers table row agree, so the new count has
        // also been written locally.
        assertEquals("10", text(page, R.id.contact_page_fragment_rating_good));
        MarkersTable table = new MarkersTable(page, "main.sqlite");
        assertEquals("10", table.select(new String[] {"ratingPlus"}, "server_id=?", new String[] {"201"}).get(0).get("ratingPlus"));
        table.closeDatabase();

        // a second vote, on this page or after reopening it, is refused and not sent
        click(page, R.id.contact_page_fragment_rating_bad_image);
        // Reopening reads the row from the database again, so the refusal has to come from stored
        // state and not from the first page object.
        ContactPageActivity again = openPage(mapPoint("201"));
        click(again, R.id.contact_page_fragment_rating_bad_image);
        // The 300 ms pause and idle give any request sent by mistake time to reach the server
        // before the count is checked.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(before + 1, countPosts("rating"));
        assertEquals("You have already rated this point.", ShadowToast.getTextOfLatestToast());
        // The bad count keeps its earlier value because neither refused vote changed it.
        assertEquals("2", text(again, R.id.contact_page_fragment_rating_bad));
    }

    @Test
    public void reviewIsSentAndThanked() throws Exception {
        ContactPageActivity page = openPage(mapPoint("102"));
        click(page, R.id.contact_page_fragment_add_review);
        // The add-review button starts AddReviewActivity, which setup() then runs through its
        // whole lifecycle.
        Intent form = shadowOf(page).getNextStartedActivity();
        assertEquals(AddReviewActivity.class.getName(), form.getComponent().getClassName());
        AddReviewActivity review = Robolectric.buildActivity(AddReviewActivity.class, form).setup().get();
        assertEquals("Linden Park", text(review, R.id.add_review_name));

        // an empty review is not sent
        int before = countPosts("review");
        click(review, R.id.add_review_send);
        assertEquals(review.getString(R.string.review_empty), ShadowToast.getTextOfLatestToast());

        ((EditText) review.findViewById(R.id.add_review_text)).setText("Lovely pond.");
        click(review, R.id.add_review_send);
        waitFor(() -> countPosts("review") == before + 1 && ShadowAlertDialog.getLatestAlertDialog() != null);
        StubServer.Request sent = StubServer.last("backend.example", POST);
        assertEquals("102", sent.param("server_id"));
        assertEquals("Lovely pond.", sent.param("text"));
        // The language sent is "en" because Robolectric's default locale is en-US.
        assertEquals("en", sent.param("language"));
        assertEquals(review.getString(R.string.review_thank_you), dialogMessage());
        // Pressing the dialog's positive button finishes the review form.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(review.isFinishing());
        // the page's RateAppModule then asks for a rating of the app
        assertEquals(review.getString(R.string.rate_app_after_review, "Linden Park"), dialogMessage());

        // a place without a name opens the form too
        HashMap<String, String> point = mapPoint("103");
        // Dropping the name puts a null title extra into the intent, and the form must still open.
        point.remove("name");
        ContactPageActivity unnamed = openPage(point);
        click(unnamed, R.id.contact_page_fragment_add_review);
        assertEquals(AddReviewActivity.class.getName(), shadowOf(unnamed).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void favouriteOnAndOff() throws Exception {
        ContactPageActivity page = openPage(mapPoint("103"));
        // Tests compare the drawable resource ids instead of naming fixed icons, so only a change
        // of star is checked.
        int notFavourite = starOf(page);
        click(page, R.id.contact_page_fragment_favorite);
        int favourite = starOf(page);
        assertTrue(favourite != notFavourite);
        UserTable user = new UserTable(page);
        // Marking a favourite writes a row with favorite=1 into the user table for this server_id.
        assertEquals("1", user.select(new String[] {"favorite"}, "server_id=?", new String[] {"103"}).get(0).get("favorite"));
        user.closeDatabase();

        // the page opened again shows the point as a favourite; a tap takes it away
        ContactPageActivity again = openPage(mapPoint("103"));
        assertEquals(favourite, starOf(again));
        click(again, R.id.contact_page_fragment_favorite);
        assertEquals(notFavourite, starOf(again));
        user = new UserTable(page);
        // Turning the favourite off deletes the user row for this server_id instead of setting
        // favorite to 0.
        assertEquals(0, user.select(new String[] {"id"}, "server_id=?", new String[] {"103"}).size());
        user.closeDatabase();
    }

    /**
     * Returns the resource id the star's drawable was created from, as recorded by Robolectric's
     * drawable shadow.
     */
    static int starOf(Activity page) {
        ImageView star = (ImageView) page.findViewById(R.id.contact_page_fragment_favorite);
        return shadowOf(star.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void shareShowOnMapAndGallery() throws Exception {
        ContactPageActivity page = openPage(mapPoint("101"));
        click(page, R.id.contact_page_fragment_share);
        // The share button starts a chooser, and the real ACTION_SEND intent is carried in its
        // EXTRA_INTENT.
        Intent send = shadowOf(page).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("Town Hall", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals(page.getString(R.string.share_url), send.getStringExtra(Intent.EXTRA_TEXT));

        // Tapping the picture opens the gallery with a serializable Gallery holding every picture
        // URL, second picture at index 1.
        click(page, R.id.contact_page_fragment_license_imageview);
        Intent gallery = shadowOf(page).getNextStartedActivity();
        assertEquals(MapGalleryActivity.class.getName(), gallery.getComponent().getClassName());
        assertEquals("http://backend.example/pics/townhall2.jpg", ((Gallery) gallery.getSerializableExtra("gallery")).pictureUrls[1]);
        MapGalleryActivity pictures = Robolectric.buildActivity(MapGalleryActivity.class, gallery).setup().get();
        // The gallery's pager holds one page for each of the two pictures.
        assertEquals(2, ((android.support.v4.view.ViewPager) pictures.findViewById(R.id.map_gallery_activity_pager)).getAdapter().getCount());

        // Show on map opens MapActivity with the point's server_id in online-map mode and closes
        // the page.
        click(page, R.id.contact_page_fragment_show_on_map);
        Intent map = shadowOf(page).getNextStartedActivity();
        assertEquals(MapActivity.class.getName(), map.getComponent().getClassName());
        assertEquals("101", map.getStringExtra("server_id"));
        assertEquals("online_map", map.getStringExtra("map_trigger"));
        assertTrue(page.isFinishing());
    }

    @Test
    public void photoIsPickedAndUploaded() throws Exception {
        ContactPageActivity page = openPage(mapPoint("401"));
        // Add photo starts a chooser, and the page stays open to receive its result.
        click(page, R.id.contact_page_fragment_add_photo);
        Intent pick = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, pick.getAction());
        assertEquals(false, page.isFinishing());

        // Writes a real 96 by 64 JPEG into the cache folder to return as the picked picture.
        File picture = new File(page.getCacheDir(), "picked.jpg");
        FileOutputStream out = new FileOutputStream(picture);
        Bitmap.createBitmap(96, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        int before = countPosts("photo");
        // Delivers RESULT_OK with the file's URI, as the chooser would after the user picked it.
        shadowOf(page).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        // The counter reaches "1" only after the upload is done and the details are loaded again.
        waitFor(() -> "1".equals(text(page, R.id.license_imageview_photo_amount)));
        // ... the multipart POST reached the server, which now lists the photo
        StubServer.Request upload = StubServer.last("backend.example", POST);
        // The upload is multipart: the body holds a server_id field with the id and a file part
        // with the page's fixed file name.
        assertTrue(upload.body.contains("name=\"server_id\"") && upload.body.contains("401"));
        assertTrue(upload.body.contains("filename=\"contact_page_photo.jpg\""));
        // ... and serves it, byte for byte, under the name its details give, so the page shows the user's photo
        byte[] picked = Files.readAllBytes(picture.toPath());
        // Reads the stored photo straight back from the server; readFully plus read() returning -1
        // prove the lengths match exactly.
        DataInputStream served = new DataInputStream(new URL("http://backend.example/pics/401-1.jpg").openStream());
        byte[] received = new byte[picked.length];
        served.readFully(received);
        assertEquals(-1, served.read());
        assertArrayEquals(picked, received);
        ImageView photo = (ImageView) page.findViewById(R.id.license_imageview_image);
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            // The page now shows the uploaded picture, recognised by its 96-pixel width.
            return photo.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) photo.getDrawable()).getBitmap().getWidth() == 96;
        });
    }

    @Test
    public void ownPointIsEdited() throws Exception {
        // Inserts an own point with user_point=1 and no server_id, so openPage does not wait for
        // details.
        UserTable user = new UserTable(RuntimeEnvironment.getApplication());
        ContentValues values = new ContentValues();
        values.put("name", "My bench");
        values.put("description", "");
        values.put("latitude", 52.001);
        values.put("longitude", 12.001);
        values.put("user_point", 1);
        long id = user.insert(values);
        // The row read back with every user column serves as the marker map handed to the page.
        HashMap<String, String> point = user.select(UserTable.allUserColumns, "id=?", new String[] {"" + id}).get(0);
        user.closeDatabase();

        ContactPageActivity page = openPage(point);
        // The edit menu item starts AddUserPointActivity for a result; the form is then run with
        // that same intent.
        shadowOf(page).clickMenuItem(R.id.map_action_edit_point);
        Intent edit = shadowOf(page).getNextStartedActivityForResult().intent;
        assertEquals(AddUserPointActivity.class.getName(), edit.getComponent().getClassName());
        AddUserPointActivity form = Robolectric.buildActivity(AddUserPointActivity.class, edit).setup().get();
        assertEquals("My bench", text(form, R.id.add_user_point_name));
        ((EditText) form.findViewById(R.id.add_user_point_name)).setText("Bench by the pond");
        ((EditText) form.findViewById(R.id.add_user_point_description)).setText("Shady in summer.");
        // Saving writes the new name to the user table and finishes the form.
        click(form, R.id.add_user_point_save);
        assertTrue(form.isFinishing());

        user = new UserTable(page);
        assertEquals("Bench by the pond", user.select(new String[] {"name"}, "id=?", new String[] {"" + id}).get(0).get("name"));
        user.closeDatabase();
        // The page only refreshes once it receives the form's result code and result intent, which
        // are forwarded here by hand.
        shadowOf(page).receiveResult(edit, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Bench by the pond", text(page, R.id.contact_page_title));
        assertEquals("Shady in summer.", text(page, R.id.contact_page_fragment_description));
    }

    @Test
    public void unknownPlaceHasNoDetailsAndItsVoteIsAnsweredWithAnError() throws Exception {
        // a place the server does not know: no details, and the vote is answered with an error
        HashMap<String, String> point = mapPoint("402");
        // The server_id is replaced with 999, an id the test expects the server not to know.
        point.put("server_id", "999");
        // Only the marker extra is set, so the page takes its ids from the row.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ContactPageActivity.class).putExtra("marker", point);
        ContactPageActivity page = Robolectric.buildActivity(ContactPageActivity.class, intent).setup().get();
        // After the details request arrives, the pause and idle let its answer be handled before
        // markerDetails is checked.
        waitFor(() -> StubServer.last("backend.example", "/map/api/getObject/server_id/999/") != null);
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(page.markerDetails);
        click(page, R.id.contact_page_fragment_rating_good_image);
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // A vote for the unknown place gets a dialog with the message "Error".
        assertEquals("Error", dialogMessage());
    }
}
