/*
 * Checks that three home tiles open web screens at the expected address, and that the address
 * actually serves a page. loadedPage takes the WebView's last loaded URL, fetches it over HTTP and
 * asserts a 200 response whose body holds the given text, so each check covers both what the
 * screen loaded and what is served there. The configured tile's address comes from the tile table;
 * the other two are fixed paths under the server's www address.
 */
package com.drarodor.cloud2.activity.medicalwisdom;

import static com.drarodor.cloud2.activity.medicalwisdom.Screens.start;
import static com.drarodor.cloud2.activity.medicalwisdom.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;

import com.alibaba.fastjson.JSONObject;
import com.drarodor.cloud2.Backend;
import com.drarodor.cloud2.R;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Home tiles that open web pages: a configured page (CommenActivity) and the news and training pages (JyzdHosWebActivity). */
@RunWith(RobolectricTestRunner.class)
public class WebPagesTest {
    @Rule
    public Backend backend = new Backend();

    /** The address the page's WebView loaded, after checking the replacement serves a page there holding the text. */
    private static String loadedPage(Activity page, int webView, String text) throws IOException {
        // Under Robolectric the WebView renders nothing; its shadow only records the URL passed to
        // it.
        String url = shadowOf((WebView) page.findViewById(webView)).getLastLoadedUrl();
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        assertEquals(200, connection.getResponseCode());
        // readAllBytes needs Java 9 or later; the body is decoded as UTF-8 before the text is
        // searched for.
        try (InputStream in = connection.getInputStream()) {
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains(text));
        }
        return url;
    }

    @Test
    public void tilesOpenTheServersPages() throws IOException {
        HomepageActivityGrid home = Screens.home();
        // get() throws if the table holds no ANDROIDXT019 row, which fails the test before any
        // screen opens.
        JSONObject tile = backend.server.table("tile").stream()
                .filter(t -> t.getString("functionCode").equals("ANDROIDXT019")).findFirst().get();
        // The tile's functionType and url are passed on as given, and that same url is what
        // CommenActivity must load.
        home.handleFunction("ANDROIDXT019", tile.getString("functionType"), tile.getString("url"), "健康宣教", "1");
        CommenActivity configured = start(home, CommenActivity.class);
        assertEquals(tile.getString("url"), loadedPage(configured, R.id.comment_webView, "医院资讯"));

        // An empty url is passed, so the news.htm address checked below cannot come from this
        // call.
        home.handleFunction("ANDROIDXT018", "1", "", "新闻中心", "1"); // NEWS_CENTER_URL
        JyzdHosWebActivity news = start(home, JyzdHosWebActivity.class);
        assertEquals("新闻中心", text(news, R.id.tv_titlebar));
        assertEquals(backend.server.wwwUrl() + "jsp/news.htm", loadedPage(news, R.id.site_view, "医院资讯"));

        home.handleFunction("ANDROIDXT017", "1", "", "学术推广", "1"); // CLINIC_TRAIN_URL
        JyzdHosWebActivity training = start(home, JyzdHosWebActivity.class);
        // This is the same screen class as the news page; only the function code differs, and it
        // selects guide.htm instead.
        assertEquals(backend.server.wwwUrl() + "jsp/guide.htm", loadedPage(training, R.id.site_view, "就医指南"));
    }
}
