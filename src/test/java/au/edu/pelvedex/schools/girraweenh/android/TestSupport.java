package au.edu.pelvedex.schools.girraweenh.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.actionbarsherlock.internal.view.menu.MenuBuilder;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.sun.net.httpserver.HttpServer;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.time.ZoneOffset;
import java.time.temporal.ChronoUnit;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.function.BooleanSupplier;

/** Shared test helpers: the app's context, the clock, the main looper and a local web server. */
final class TestSupport {

    private TestSupport() {
    }

    static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Makes Calendar's "now" the given local time, through a default time zone whose offset is the
     * difference. A time more than 20 days from now moves by whole weeks towards now, keeping its
     * weekday and time, since an offset must stay within 24 days. Returns the time pinned.
     */
    static LocalDateTime pinClock(String localDateTime) {
        LocalDateTime wanted = LocalDateTime.parse(localDateTime);
        long days = ChronoUnit.DAYS.between(wanted, LocalDateTime.now(ZoneOffset.UTC));
        if (Math.abs(days) > 20) {
            wanted = wanted.plusWeeks(Math.round(days / 7.0));
        }
        long offset = wanted.toEpochSecond(ZoneOffset.UTC) * 1000L - System.currentTimeMillis();
        TimeZone.setDefault(new SimpleTimeZone((int) offset, "Pinned"));
        return wanted;
    }

    /** A rule that puts back the default time zone which pinClock replaces. */
    static final class RestoresClock extends ExternalResource {
        private TimeZone zone;

        @Override
        protected void before() {
            zone = TimeZone.getDefault();
        }

        @Override
        protected void after() {
            TimeZone.setDefault(zone);
        }
    }

    static void idle() {
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds, while background tasks finish. */
    static void waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 500; i++) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertTrue("condition not reached", condition.getAsBoolean());
    }

    /**
     * Launches MainActivity from the launcher intent, past the Dropbox offer, in the given week; with
     * a null week none is stored and the week dialog shows.
     */
    static MainActivity launchMain(String week) {
        return launchMainController(week).get();
    }

    /** As launchMain, returning the controller that moves the activity through its life. */
    static ActivityController<MainActivity> launchMainController(String week) {
        app().getSharedPreferences(MainActivity.TT_PREFS_NAME, 0).edit()
                .putBoolean("firstRun", false).putString("theWeek", week).commit();
        Intent launch = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, launch).setup();
        idle();
        return controller;
    }

    /** Starts, as the system does, the activity that from asked for last, which must be of class next. */
    static <T extends Activity> T started(Activity from, Class<T> next) {
        Intent intent = Shadows.shadowOf(from).getNextStartedActivity();
        assertEquals(next.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(next, intent).setup().get();
        idle();
        return activity;
    }

    /** The ActionBarSherlock options menu that the activity builds now. */
    static Menu optionsMenu(Activity activity) {
        Menu menu = new MenuBuilder(activity);
        try {
            activity.getClass().getMethod("onCreateOptionsMenu", Menu.class).invoke(activity, menu);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        return menu;
    }

    /** Taps the item of the activity's options menu, or the action bar's up button for android.R.id.home. */
    static void select(Activity activity, int itemId) {
        Menu menu = optionsMenu(activity);
        MenuItem item = itemId == android.R.id.home ? menu.add(0, itemId, 0, "Up") : menu.findItem(itemId);
        try {
            assertEquals(true, activity.getClass().getMethod("onOptionsItemSelected", MenuItem.class)
                    .invoke(activity, item));
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Each row of the table in _id order, its columns joined by "|". */
    static List<String> rows(Uri table, String... columns) {
        List<String> rows = new ArrayList<String>();
        Cursor c = app().getContentResolver().query(table, columns, null, null, "_id");
        while (c.moveToNext()) {
            StringBuilder row = new StringBuilder(c.getString(0));
            for (int i = 1; i < columns.length; i++) {
                row.append('|').append(c.getString(i));
            }
            rows.add(row.toString());
        }
        c.close();
        return rows;
    }

    static void insertLine(String line, String day, String week, String subject, String room) {
        ContentValues values = new ContentValues();
        values.put("line", line);
        values.put("day", day);
        values.put("week", week);
        values.put("subject", subject);
        values.put("room", room);
        app().getContentResolver().insert(MainProvider.LINES_URI, values);
    }

    /**
     * Starts a web server on this machine that serves pages (path to body; .pdf as a PDF, the rest
     * as HTML, 404 when missing) and points the JVM's HTTP proxy at it, so the app's URLs reach it
     * unchanged.
     */
    static HttpServer serve(Map<String, byte[]> pages) throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            byte[] body = pages.get(path);
            exchange.getResponseHeaders().add("Content-Type", path.endsWith(".pdf") ? "application/pdf" : "text/html");
            exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                if (body != null) {
                    out.write(body);
                }
            }
        });
        server.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
        return server;
    }

    /** The text field under root whose hint is the given text, or null. */
    static TextView byHint(View root, String hint) {
        if (root instanceof TextView && hint.equals(String.valueOf(((TextView) root).getHint()))) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = byHint(((ViewGroup) root).getChildAt(i), hint);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
