/*
 * Runs the home screen under Robolectric against a local HTTP server that stands in for the data
 * server, serving files from stubs and recording each requested path. Tests start MainActivity,
 * click views and check the intents started, the texts bound and the requests made. Downloads run
 * on real background threads, so tests poll with await while they idle the main looper to deliver
 * broadcasts.
 */
package gr.brivetia.ccta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import gr.brivetia.ccta.Activities.BrowserActivity;
import gr.brivetia.ccta.Activities.MainActivity;
import gr.brivetia.ccta.Activities.SocialActivity;
import gr.brivetia.ccta.Database.DataBaseHelper;
import gr.brivetia.ccta.Fragments.HomeFragment;

import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Date;
import java.util.List;
import java.util.Vector;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {

    /**
     * A Vector, because the server's handler thread appends to it while the test thread reads it.
     */
    private final List<String> requests = new Vector<>();
    private HttpServer server;

    // stubs/ served on a free port; a fresh stamp stops version checks.
    @Before
    public void setUp() throws Exception {
        // else LocalBroadcastManager keeps the first test's application
        Field instance = LocalBroadcastManager.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        // Port 0 lets the system pick a free port, which is read back below to build the
        // data_server address.
        server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/", exchange -> {
            requests.add(exchange.getRequestURI().getPath());
            // The request path maps to a file under stubs, relative to the working directory, so
            // /version.json reads stubs/version.json.
            byte[] body = Files.readAllBytes(Paths.get("stubs", exchange.getRequestURI().getPath()));
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        // commit writes synchronously, so the preferences are in place before any activity starts;
        // the trailing slash matches how Manager appends file names.
        prefs().edit().putString("data_server", "http://localhost:" + server.getAddress().getPort() + "/")
                .putString("time_passed_home", new Date().toGMTString()).commit();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    @Test
    public void firstStartFillsTheDatabaseAndShowsEvent8() {
        // Expects event 8 and three profiles from the bundled data, with the date range formatted
        // from the stored dates.
        MainActivity activity = start();
        assertEquals("CCTA 2018", text(activity, R.id.conf_title));
        assertEquals("12 Jun 2018 - 14 Jun 2018", text(activity, R.id.conf_date));
        assertTrue(text(activity, R.id.conf_intro).startsWith("Welcome to CCTA 2018, the conference"));
        assertEquals(3, new DataBaseHelper(activity).getProfiles().size());
    }

    @Test
    public void eventLinksOpenTheirPagesInTheBrowser() {
        MainActivity activity = start();
        assertEquals("https://ccta.example.org/committee", open(activity, R.id.commite_link, BrowserActivity.class));
        assertEquals("https://ccta.example.org/venue", open(activity, R.id.venue_link, BrowserActivity.class));
        assertEquals("https://ccta.example.org", open(activity, R.id.event_link, BrowserActivity.class));
        // Builds the browser from the last link's intent to check that the WebView really loads
        // the url extra; the WebView is the only child of the content frame.
        Activity browser = Robolectric.buildActivity(BrowserActivity.class, lastStarted()).setup().get();
        WebView webView = (WebView) ((ViewGroup) browser.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("https://ccta.example.org", shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void resourceLinksOpenTheirPagesInTheBrowser() {
        MainActivity activity = start();
        int[] ids = {R.id.sponsors_label, R.id.exhibitors_link, R.id.forums_link, R.id.workshop_link, R.id.ras_link,
                R.id.social_label, R.id.tech_link, R.id.awards_link, R.id.tutorial_link, R.id.industrial_link,
                R.id.competitions_link};
        int[] urls = {R.string.sponsor, R.string.exhibitor, R.string.forums, R.string.workshops, R.string.ras,
                R.string.social, R.string.tours, R.string.awards, R.string.tutorials, R.string.industrial,
                R.string.competitions};
        // ids and urls pair up by index, so both arrays must keep the same length and order.
        for (int i = 0; i < ids.length; i++)
            assertEquals(activity.getString(urls[i]), open(activity, ids[i], BrowserActivity.class));
    }

    @Test
    public void socialMediaListsThePagesAndOpensOne() {
        open(start(), R.id.social_media_link, SocialActivity.class);
        ListView list = Robolectric.buildActivity(SocialActivity.class, lastStarted()).setup().get().getListView();
        assertEquals(3, list.getCount());
        // Clicking the second row must start BrowserActivity with that row's own text as its url.
        shadowOf(list).performItemClick(1);
        assertEquals(BrowserActivity.class.getName(), lastStarted().getComponent().getClassName());
        assertEquals(list.getItemAtPosition(1), lastStarted().getStringExtra("url"));
    }

    @Test
    public void aBadDateStillBindsTheTitleAndLinks() throws Exception {
        save("{\"id\": 8, \"title\": \"CCTA\", \"header_info\": \"\", \"start_date\": \"soon\", \"end_date\": \"\", "
                + "\"website\": \"\", \"website_organizing_committee\": \"\", \"venue_url\": \"v.org\"}");
        MainActivity activity = start();
        assertEquals("", text(activity, R.id.conf_date));
        assertEquals("CCTA", text(activity, R.id.conf_title));
        assertEquals("https://v.org", open(activity, R.id.venue_link, BrowserActivity.class));
    }

    @Test(expected = RuntimeException.class)
    public void attachingToAHostThatIsNotAListenerThrows() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(new HomeFragment(), "home").commitNow();
    }

    @Test
    public void resumingWithoutAStampDownloadsTheNewerDataAndShowsIt() throws Exception {
        // Without a stamp, resuming asks the server for version.json and then, because the served
        // version is newer than the stored one, for data.json.
        prefs().edit().remove("time_passed_home").commit();
        MainActivity activity = start();
        await(() -> text(activity, R.id.conf_intro).endsWith("programme is online."));
        assertEquals("Welcome to CCTA 2018. The final programme is online.", text(activity, R.id.conf_intro));
        assertEquals(List.of("/version.json", "/data.json"), requests);
        // The renewed stamp is parsed back with new Date(String) and must be less than a minute
        // old.
        long stamp = new Date(prefs().getString("time_passed_home", "")).getTime();
        assertTrue(System.currentTimeMillis() - stamp < 60000);
    }

    @Test
    public void theStampDecidesWhetherTheVersionIsAsked() throws Exception {
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        // A stamp ten minutes old and an unparseable stamp are both left alone, while one two
        // hours old is renewed and triggers a request.
        assertFalse(asks(home, new Date(System.currentTimeMillis() - 10 * 60000).toGMTString()));
        assertFalse(asks(home, "not a date"));
        assertTrue(asks(home, new Date(System.currentTimeMillis() - 2 * 3600000).toGMTString()));
        // The request is made on Manager's background thread, so the test waits until the server
        // has recorded it.
        await(() -> requests.contains("/version.json"));
        assertTrue(requests.contains("/version.json"));
    }

    @Test
    public void aVersionThatIsNotNewerDownloadsNothing() throws Exception {
        save("{\"id\": 8}");
        // With version 2 stored, the server's version is not newer, so only version.json may be
        // requested.
        prefs().edit().remove("time_passed_home").putInt("data_version", 2).commit();
        start();
        // This waits the full five seconds, since /data.json should never arrive, which gives a
        // late download time to show up.
        await(() -> requests.contains("/data.json"));
        assertEquals(List.of("/version.json"), requests);
    }

    @Test
    public void theUpdateHomeBroadcastRebindsTheShownHomeScreen() throws Exception {
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = home.get();
        // Changes event 8 behind the screen, so only the rebind that the broadcast triggers can
        // show the new title.
        save("{\"id\": 8, \"title\": \"CCTA 2018 updated\"}");
        activity.sendBroadcast(new Intent("gr.infovaya.updateHome"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("CCTA 2018 updated", text(activity, R.id.conf_title));
        // Destroying the activity must unregister every receiver that the home screen registered.
        home.destroy();
        assertTrue(shadowOf(activity.getApplication()).getRegisteredReceivers().isEmpty());
    }

    // Whether resuming after that stamp asks for the version, renewing the stamp.
    private boolean asks(ActivityController<MainActivity> home, String stamp) {
        prefs().edit().putString("time_passed_home", stamp).commit();
        home.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        // Manager renews the stamp synchronously before its thread starts, so a changed value
        // means the version was asked for.
        return !stamp.equals(prefs().getString("time_passed_home", ""));
    }

    private static MainActivity start() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static void save(String event) throws Exception {
        // Wraps one JSON object in a one-element array for the events table; its keys must be
        // column names.
        new DataBaseHelper(RuntimeEnvironment.getApplication()).save("events", new JSONArray("[" + event + "]"));
    }

    private static String open(Activity activity, int id, Class<?> opened) {
        activity.findViewById(id).performClick();
        assertEquals(opened.getName(), lastStarted().getComponent().getClassName());
        return lastStarted().getStringExtra("url");
    }

    private static Intent lastStarted() {
        // Returns the most recently started intent without removing it.
        return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    // Runs the main looper until done holds, for five seconds at most.
    private static void await(BooleanSupplier done) throws InterruptedException {
        // Runs at most 100 rounds of a 50 ms sleep and a looper idle; on timeout it returns
        // quietly, so the caller's own assertion reports the failure.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
