/*
 * Exercises the events page against a local HTTP server: the news fetch, its cache file twig.html,
 * push registration and update, pull-to-refresh, and the calendar PDF download. Each test fills
 * the pages map, which startServer passes to serve as the server's content keyed by path, next to
 * a "/register" handler that records posted bodies. The app is then launched and the test waits
 * for the rendered text. Pushes are simulated by running the service that the push library's
 * receiver started. The last test holds two responses on a latch across an activity recreation, to
 * check that both downloads still finish.
 */
package au.edu.pelvedex.schools.girraweenh.android;

import static au.edu.pelvedex.schools.girraweenh.android.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.google.android.gcm.GCMRegistrar;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;

@RunWith(RobolectricTestRunner.class)
public class EventsTest {

    /**
     * Path of the news page; the app's request for it is answered from pages.
     */
    private static final String TWIG = "/administration/twig";
    /**
     * A concurrent map, because server threads read it while the test thread replaces pages
     * between steps.
     */
    private final Map<String, byte[]> pages = new ConcurrentHashMap<String, byte[]>();
    private HttpServer server;
    /** The bodies posted to the school's server's "register", and its answer to them. */
    private final List<String> registrations = new CopyOnWriteArrayList<String>();
    /**
     * Volatile, so a value set by the test is seen by the server thread that answers the next
     * registration.
     */
    private volatile int registrationAnswer = 200;

    @Before
    public void startServer() throws Exception {
        server = serve(pages);
        server.createContext("/register", exchange -> {
            registrations.add(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            // A length of -1 sends the status with no body, so only the status code matters to
            // GCMIntentService.register.
            exchange.sendResponseHeaders(registrationAnswer, -1);
            exchange.close();
        });
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private void twigPage(String article) {
        // The nav div outside the jsn-article-content div lets a test check that only the article
        // is shown and cached.
        pages.put(TWIG, ("<html><body><div class=\"nav\">Menu</div><div class=\"jsn-article-content\">" + article
                + "</div></body></html>").getBytes(StandardCharsets.UTF_8));
    }

    private static EventsFragment events(MainActivity activity) {
        // This is the tag the support FragmentPagerAdapter gives its page at position 1, which is
        // the events page while homework is off.
        return (EventsFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.pager + ":1");
    }

    private static String shown(MainActivity activity) {
        return ((TextView) events(activity).getView().findViewById(R.id.twigText)).getText().toString();
    }

    private static String cached() throws Exception {
        return new String(Files.readAllBytes(app().getFileStreamPath("twig.html").toPath()),
                StandardCharsets.UTF_8);
    }

    /** A finger pulling the view down from its top, as far as the screen goes. */
    private static void pullDown(View view) {
        long now = SystemClock.uptimeMillis();
        // Down at y 10, then sixteen moves in 50-pixel steps to y 800, then up. All events share
        // one timestamp.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 10, 0));
        for (int y = 50; y <= 800; y += 50) {
            view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 100, 800, 0));
    }

    @Test
    public void firstOpenFetchesCachesAndRendersTheArticle() throws Exception {
        twigPage("<p>Swimming carnival</p><table><tr><td>Mon</td><td>Assembly</td></tr>"
                + "<tr><td>Fri</td><td>Sport</td></tr></table><hr><ul><li>Bring a hat</li></ul>");
        MainActivity activity = launchMain("A");
        waitFor(() -> shown(activity).contains("Swimming carnival"));
        // Each closing cell tag adds a tab and each row starts a new line, so the two rows read
        // "Mon, tab, Assembly, tab, newline, Fri, tab, Sport, tab".
        assertTrue(shown(activity).contains("Mon\tAssembly\t\nFri\tSport\t"));
        assertTrue(shown(activity).contains("Bring a hat"));
        assertFalse(shown(activity).contains("Menu"));
        // The cache holds the article's inner HTML, not the whole page.
        assertTrue(cached().startsWith("<p>Swimming carnival</p>"));
    }

    /** Runs, as the system would, the push service that the push library's receiver started. */
    private static void runStartedPushService() {
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        // Runs the service's handling on the test thread, so the registration POST has finished
        // when this returns.
        Robolectric.buildIntentService(GCMIntentService.class, started).create().handleIntent();
    }

    @Test
    public void laterOpensReadTheCacheUntilAPushedTwigUpdate() throws Exception {
        twigPage("<p>Old news</p>");
        // A paragraph renders with two trailing newlines, hence the exact match.
        waitFor(() -> shown(launchMain("A")).equals("Old news\n\n"));
        runStartedPushService();
        // The posted body is form-encoded, so the server sees "regId=" followed by the id.
        assertEquals(Arrays.asList("regId=" + GCMRegistrar.getRegistrationId(app())), registrations);
        twigPage("<p>New news</p>");
        MainActivity second = launchMain("A");
        // The server now has New news, yet the second launch shows the cached Old news instead of
        // fetching.
        waitFor(() -> shown(second).contains("Old news"));

        // Delivers a push message on the action the push library's receiver listens for; the
        // receiver starts the service, which runs two lines below.
        app().sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("message", "TWIG updated"));
        idle();
        runStartedPushService();
        // Handling the pushed message sets twigUpdateAvail. The next launch fetches because of it,
        // then clears it.
        waitFor(() -> app().getSharedPreferences(MainActivity.EV_PREFS_NAME, 0).getBoolean("twigUpdateAvail", false));
        MainActivity third = launchMain("A");
        waitFor(() -> shown(third).contains("New news"));
        assertFalse(app().getSharedPreferences(MainActivity.EV_PREFS_NAME, 0).getBoolean("twigUpdateAvail", true));
    }

    @Test
    public void anIdTheServerRefusedIsSentAgainAtTheNextLaunch() {
        // A 500 answer leaves the id marked as not registered on the server.
        registrationAnswer = 500;
        launchMain("A");
        runStartedPushService();
        assertFalse(GCMRegistrar.isRegisteredOnServer(app()));
        registrationAnswer = 200;
        MainActivity next = launchMain("A");
        // mRegisterTask goes null once this launch's registration task is done, so the checks
        // below see its result.
        waitFor(() -> next.mRegisterTask == null);
        assertTrue(GCMRegistrar.isRegisteredOnServer(app()));
        assertEquals(2, registrations.size());
        // The two bodies are equal, so the same id was sent again rather than a new one.
        assertEquals(registrations.get(0), registrations.get(1));
    }

    @Test
    public void aPageWithoutTheArticleShowsTheFailureAndKeepsTheCachedCopy() throws Exception {
        MainActivity activity = launchShowingMonday();
        // The replacement page has no jsn-article-content div, so the fetch counts as failed.
        pages.put(TWIG, "<html><body><p>Maintenance</p></body></html>".getBytes(StandardCharsets.UTF_8));
        pullDown(pullView(activity));
        waitFor(() -> shown(activity).startsWith("Unable to retrieve TWIG, due to internet connection problems."));
        // The failed fetch leaves the earlier cache in place.
        assertTrue(cached().contains("Monday"));
    }

    /** Launches the app with "Monday" fetched and shown on the events page. */
    private MainActivity launchShowingMonday() {
        twigPage("<p>Monday</p>");
        MainActivity activity = launchMain("A");
        waitFor(() -> shown(activity).contains("Monday"));
        return activity;
    }

    private static PullToRefreshScrollView pullView(MainActivity activity) {
        return (PullToRefreshScrollView) events(activity).getView().findViewById(R.id.pull_to_refresh_scrollview);
    }

    @Test
    public void pullToRefreshAndTheMenuRefetch() throws Exception {
        MainActivity activity = launchShowingMonday();
        PullToRefreshScrollView pull = pullView(activity);
        twigPage("<p>Tuesday</p>");
        pullDown(pull);
        // Refreshing starts as soon as the pull ends, before the fetch does. The wait then needs
        // both the new text and the end of refreshing.
        assertTrue(pull.isRefreshing());
        waitFor(() -> shown(activity).contains("Tuesday") && !pull.isRefreshing());

        twigPage("<p>Wednesday</p>");
        ((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(1);
        select(activity, R.id.menu_refresh_events);
        waitFor(() -> shown(activity).contains("Wednesday"));
    }

    @Test
    public void anOfflinePullEndsSoALaterPullOnlineFetches() throws Exception {
        MainActivity activity = launchShowingMonday();
        PullToRefreshScrollView pull = pullView(activity);
        ConnectivityManager network = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = network.getActiveNetworkInfo();
        // With no active network, the app sees no connection.
        shadowOf(network).setActiveNetworkInfo(null);
        pullDown(pull);
        assertEquals("Can't refresh - No internet connection found", ShadowToast.getTextOfLatestToast());
        // An offline pull is ended at once, so the view is not left refreshing.
        assertFalse(pull.isRefreshing());
        // Waits for the view to scroll back to the top, so the next pull starts where the first
        // did.
        waitFor(() -> pull.getScrollY() == 0);

        shadowOf(network).setActiveNetworkInfo(online);
        twigPage("<p>Tuesday</p>");
        pullDown(pull);
        waitFor(() -> shown(activity).contains("Tuesday"));
    }

    @Test
    public void calendarButtonDownloadsThePdfAndOpensAViewer() throws Exception {
        twigPage("<p>News</p>");
        byte[] pdf = "%PDF-1.4 calendar".getBytes(StandardCharsets.UTF_8);
        pages.put("/uploads/staff/calendar/2013.pdf", pdf);
        // The download needs mounted external storage, where the file is written under "GHS
        // Android".
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        MainActivity activity = launchMain("A");
        events(activity).getView().findViewById(R.id.btn2013).performClick();
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent viewer = shadowOf(activity).getNextStartedActivity();
        assertEquals("application/pdf", viewer.getType());
        File pdfFile = new File(Environment.getExternalStorageDirectory(), "GHS Android/2013.pdf");
        // The viewer gets the downloaded file's Uri with the PDF MIME type.
        assertEquals(Uri.fromFile(pdfFile), viewer.getData());

        // From here Robolectric starts only activities that something resolves. Nothing handles
        // PDF, so the second click ends in the toast.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        events(activity).getView().findViewById(R.id.btn2013).performClick();
        waitFor(() -> "No Application Available to View PDF".equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Serves body at path once release is counted down. */
    private void holdUntil(CountDownLatch release, String path, byte[] body) {
        server.createContext(path, exchange -> {
            try {
                // Blocks the server thread until the test releases it, which keeps the request in
                // flight.
                release.await();
            } catch (InterruptedException e) {
                // Rethrown so that an interrupt fails the test instead of sending a response.
                throw new AssertionError(e);
            }
            // Declares the exact body length before writing the body.
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
    }

    @Test
    public void downloadsThatEndAfterARotationStillCacheTheNewsAndOpenTheCalendar() throws Exception {
        CountDownLatch release = new CountDownLatch(1);
        holdUntil(release, TWIG, "<html><body><div class=\"jsn-article-content\"><p>Fresh</p></div></body></html>"
                .getBytes(StandardCharsets.UTF_8));
        holdUntil(release, "/uploads/staff/calendar/2013.pdf", "%PDF-1.4 calendar".getBytes(StandardCharsets.UTF_8));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ActivityController<MainActivity> controller = launchMainController("A");
        View before = events(controller.get()).getView();
        // The PDF click goes to the first activity's layout, which recreate then replaces.
        before.findViewById(R.id.btn2013).performClick();
        controller.recreate();
        idle();
        // Both held requests complete only now, after the new activity is up.
        release.countDown();
        // Checked on the application rather than the activity, because the activity that started
        // the download is gone.
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        assertEquals("application/pdf", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getType());
        assertTrue(cached().contains("Fresh"));
        // The cache is read back too, into the layout that the fetch began in.
        waitFor(() -> ((TextView) before.findViewById(R.id.twigText)).getText().toString().contains("Fresh"));
    }
}
