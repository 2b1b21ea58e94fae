package com.beldario.appid1402.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.beldario.appid1402.MainActivity;
import com.beldario.appid1402.R;
import com.beldario.appid1402.helper.IntentChooser;
import com.beldario.appid1402.news_module.NewsActivity;
import com.beldario.appid1402.services_module.UslugiActivity;
import com.beldario.appid1402.text_module.StaticPageActivity;
import com.beldario.appid1402.web_module.WebActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

/** The simple pages reached from the menus: news and text pages, services, web page. */
@RunWith(RobolectricTestRunner.class)
public class PagesTest {

    private MainActivity home;

    @Before
    public void setUp() throws Exception {
        StubServer.start();
        Device.installGuideDatabase();
        Device.installOtherApps();
        home = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Opens a menu row's screen through the router, as the drawer and the home menu do. */
    private <T extends Activity> T open(Class<T> screen, Activity from, String type, String url, String title) {
        new IntentChooser(from, type, url, title);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void newsListIsLoadedFromItsUrlAndATapOpensTheNewsPage() throws Exception {
        NewsActivity news = open(NewsActivity.class, home, "news", "http://backend.example/api/news.php?app_id=1402", "News");
        final ListView list = (ListView) news.findViewById(R.id.news_listview);
        Device.idleUntil(() -> list.getAdapter() != null);

        assertEquals(2, list.getAdapter().getCount());
        View first = list.getAdapter().getView(0, null, list);
        assertEquals("Linden festival this weekend", text(first, R.id.news_listview_title));
        assertEquals("Music and food stalls on the market square.", text(first, R.id.news_listview_cite));
        assertEquals(View.VISIBLE, first.findViewById(R.id.news_listview_image).getVisibility());
        View second = list.getAdapter().getView(1, null, list);
        assertEquals(View.GONE, second.findViewById(R.id.news_listview_image).getVisibility());

        second.performClick();
        Intent intent = shadowOf(news).getNextStartedActivity();
        assertEquals(StaticPageActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("http://backend.example/api/page.php?id=3&app_id=1402", intent.getStringExtra("url"));
        final StaticPageActivity page = Robolectric.buildActivity(StaticPageActivity.class, intent).setup().get();
        Device.idleUntil(() -> text(page.getWindow().getDecorView(), R.id.static_page_title).length() > 0);

        assertEquals("Stone Bridge reopens", text(page.getWindow().getDecorView(), R.id.static_page_title));
        assertTrue(text(page.getWindow().getDecorView(), R.id.static_page_text).startsWith("After a year of repairs"));
        assertEquals(View.INVISIBLE, page.findViewById(R.id.static_page_progress).getVisibility());
    }

    @Test
    public void aPageOrListTheServerDoesNotHaveLeavesAnErrorTextOrAnEmptyList() throws Exception {
        final StaticPageActivity page = open(StaticPageActivity.class, home, "static", "http://backend.example/api/page.php?id=99&app_id=1402", "");
        Device.idleUntil(() -> text(page.getWindow().getDecorView(), R.id.static_page_text).length() > 0);
        assertEquals(page.getString(R.string.static_page_error), text(page.getWindow().getDecorView(), R.id.static_page_text));

        final NewsActivity news = open(NewsActivity.class, home, "news", "http://backend.example/api/news.php?app_id=7", "News");
        final ListView list = (ListView) news.findViewById(R.id.news_listview);
        Device.idleUntil(() -> StubServer.last("backend.example", "/api/news.php") != null
                && "7".equals(StubServer.last("backend.example", "/api/news.php").param("app_id")));
        Device.idleUntil(() -> list.getAdapter() != null);
        assertEquals(0, list.getAdapter().getCount());

        UslugiActivity services = open(UslugiActivity.class, home, "uslugi", "http://backend.example/api/nothing.php", "Services");
        Device.idleUntil(() -> services.findViewById(R.id.uslugi_progress).getVisibility() == View.INVISIBLE);
        assertNull(((ListView) services.findViewById(R.id.uslugi_listview)).getAdapter());
    }

    @Test
    public void servicesListIsLoadedFromItsUrlAndATapRoutesTheItem() throws Exception {
        UslugiActivity services = open(UslugiActivity.class, home, "uslugi", "http://backend.example/api/uslugi.php?app_id=1402", "Services");
        assertEquals("Services", services.getTitle().toString());
        final ListView list = (ListView) services.findViewById(R.id.uslugi_listview);
        Device.idleUntil(() -> list.getAdapter() != null);

        assertEquals(3, list.getAdapter().getCount());
        assertEquals("Taxi Lindenfeld", list.getAdapter().getItem(0));
        shadowOf(list).performItemClick(0);
        assertEquals("tel:+10005550300", shadowOf(services).getNextStartedActivity().getDataString());
        shadowOf(list).performItemClick(1);
        Intent page = shadowOf(services).getNextStartedActivity();
        assertEquals(StaticPageActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("http://backend.example/api/page.php?id=1&app_id=1402", page.getStringExtra("url"));
        assertEquals("About the town", page.getStringExtra("title"));
    }

    @Test
    public void webPageShowsItsUrlUnderItsTitle() {
        WebActivity web = open(WebActivity.class, home, "webview", "http://backend.example/pages/transport.html", "Transport");
        assertEquals("Transport", web.getTitle().toString());
        WebView view = (WebView) web.findViewById(R.id.web_webview);
        assertEquals("http://backend.example/pages/transport.html", shadowOf(view).getLastLoadedUrl());
        assertTrue(view.getSettings().getJavaScriptEnabled());
    }
}
