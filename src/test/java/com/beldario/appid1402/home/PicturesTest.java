/*
 * Checks the picture screens and the tip screens. The picture test follows one image URL through
 * the stub server and the default shared preferences. It also covers a product button's icon load,
 * after which an opened picture shows without its progress bar. The grid test builds
 * ImagesGridViewActivity from four parallel string arrays and follows a thumbnail tap into the
 * gallery pager and its license dialog. The tip test shows that each tip screen's button finishes
 * it and stores a preference flag.
 */
package com.beldario.appid1402.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.beldario.appid1402.Device;
import com.beldario.appid1402.MainActivity;
import com.beldario.appid1402.R;
import com.beldario.appid1402.catalog_module.ProductPageBottomButton;
import com.beldario.appid1402.helper.IntentChooser;
import com.beldario.appid1402.helper.TipRightCornerActivity;
import com.beldario.appid1402.helper.TipTabActivity;
import com.beldario.appid1402.images.ImageActivity;
import com.beldario.appid1402.images.ImagesGridViewActivity;
import com.beldario.appid1402.map_module.MapGalleryActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import stubserver.StubServer;

/** The picture screens (zoomable picture, thumbnail grid, gallery pages) and the tip screens. */
@RunWith(RobolectricTestRunner.class)
public class PicturesTest {

    /**
     * One picture URL shared by the router call, the preference check and the product button.
     */
    private static final String PIC = "http://backend.example/images/lindenfeld.png";

    @Before
    public void setUp() throws Exception {
        StubServer.start();
        // No other apps are installed here, unlike the pages tests; only the guide database is
        // needed.
        Device.installGuideDatabase();
    }

    @Test
    public void pictureIsLoadedFromItsUrlAndKeptForTheNextOpening() throws Exception {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The "picture" type routes to ImageActivity with PIC as its URL.
        new IntentChooser(home, "picture", PIC, "Pictures");
        Intent intent = shadowOf(home).getNextStartedActivity();
        final ImageActivity picture = Robolectric.buildActivity(ImageActivity.class, intent).setup().get();
        // The progress bar turning GONE is the sign that the picture load finished.
        Device.idleUntil(() -> picture.findViewById(R.id.image_progress_bar).getVisibility() == View.GONE);

        // A recorded request for the picture path proves the image came from the server.
        assertTrue(StubServer.last("backend.example", "/images/lindenfeld.png") != null);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        // The shown URL is stored under image_activity_pic_url, with "" as the default when
        // absent.
        assertEquals(PIC, prefs.getString("image_activity_pic_url", ""));

        // Built with no intent at all, so the picture can only come from the URL saved in
        // preferences.
        final ImageActivity again = Robolectric.buildActivity(ImageActivity.class).setup().get();
        Device.idleUntil(() -> again.findViewById(R.id.image_progress_bar).getVisibility() == View.GONE);
        assertTrue(((ImageView) again.findViewById(R.id.image_image)).getDrawable() != null);

        // a product button with the picture as its icon keeps it in memory; it then opens at once
        final ImageView icon = (ImageView) new ProductPageBottomButton(home, "Map", PIC, "product_info").getChildAt(0);
        // The button loads its icon after construction; polling for a drawable waits for that
        // load.
        Device.idleUntil(() -> icon.getDrawable() != null);
        ImageActivity cached = Robolectric.buildActivity(ImageActivity.class, intent).setup().get();
        // No idle here: right after setup the progress bar is already GONE, so the picture was
        // found without a new load.
        assertEquals(View.GONE, cached.findViewById(R.id.image_progress_bar).getVisibility());
    }

    @Test
    public void thumbnailTapOpensTheGalleryAtThatPicture() throws Exception {
        // The four arrays are index-aligned, so index 1 is the missing.png picture, its author "B.
        // Example", its name "Bridge" and its license "CC0".
        Intent grid = new Intent(RuntimeEnvironment.getApplication(), ImagesGridViewActivity.class)
                .putExtra("pics_urls", new String[] {PIC, "http://backend.example/images/missing.png"})
                .putExtra("pics_authors", new String[] {"A. Example", "B. Example"})
                .putExtra("pics_names", new String[] {"Market square", "Bridge"})
                .putExtra("pics_licenses", new String[] {"CC BY 4.0", "CC0"});
        ImagesGridViewActivity activity = Robolectric.buildActivity(ImagesGridViewActivity.class, grid).setup().get();
        GridView gridView = (GridView) activity.findViewById(R.id.images_grid_activity_grid);
        // One grid cell per URL.
        assertEquals(2, gridView.getAdapter().getCount());

        // Tapping the second cell, a picture the server does not have, still opens the gallery.
        gridView.getAdapter().getView(1, null, gridView).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(MapGalleryActivity.class.getName(), intent.getComponent().getClassName());
        // The tapped index travels as pic_position; -1 would mean the extra is absent.
        assertEquals(1, intent.getIntExtra("pic_position", -1));

        MapGalleryActivity gallery = Robolectric.buildActivity(MapGalleryActivity.class, intent).setup().get();
        // The pager's pages are built on the main looper after setup, so one idle is needed before
        // reading them.
        shadowOf(Looper.getMainLooper()).idle();
        ViewPager pager = (ViewPager) gallery.findViewById(R.id.map_gallery_activity_pager);
        // The gallery shows every picture passed to the grid, opened at position 1.
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        View info = pager.findViewById(R.id.license_imageview_info);
        assertEquals(View.VISIBLE, info.getVisibility());
        info.performClick();
        // The info tap opens an AlertDialog whose custom view holds the author and license for
        // position 1.
        View alert = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
        assertEquals("B. Example", ((TextView) alert.findViewById(R.id.license_imageview_alert_author)).getText().toString());
        assertEquals("CC0", ((TextView) alert.findViewById(R.id.license_imageview_alert_license)).getText().toString());
    }

    @Test
    public void tipScreensShowTheirTextAndGotItRemembersThem() {
        // tip_key 1 selects the search tip text on the tab tip screen.
        Intent search = new Intent(RuntimeEnvironment.getApplication(), TipTabActivity.class).putExtra("tip_key", 1);
        TipTabActivity tab = Robolectric.buildActivity(TipTabActivity.class, search).setup().get();
        assertEquals(tab.getString(R.string.tip_search), ((TextView) tab.findViewById(R.id.tip_three_tab_text)).getText().toString());
        // Pressing the button both finishes the screen and, as checked below, records the tip as
        // seen.
        tab.findViewById(R.id.tip_three_tab_button).performClick();
        assertTrue(tab.isFinishing());

        // tip_key 2 on the corner tip screen selects the route tip text.
        Intent route = new Intent(RuntimeEnvironment.getApplication(), TipRightCornerActivity.class).putExtra("tip_key", 2);
        TipRightCornerActivity corner = Robolectric.buildActivity(TipRightCornerActivity.class, route).setup().get();
        assertEquals(corner.getString(R.string.show_route_between_points), ((TextView) corner.findViewById(R.id.tip_right_coner_text)).getText().toString());
        corner.findViewById(R.id.tip_right_coner_button).performClick();
        assertTrue(corner.isFinishing());

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        // Each seen tip is stored as int 1 under its own key; 0 is the default when never set.
        assertEquals(1, prefs.getInt("tip_tab_key_search", 0));
        assertEquals(1, prefs.getInt("tip_routes_draw_offline", 0));
    }
}
