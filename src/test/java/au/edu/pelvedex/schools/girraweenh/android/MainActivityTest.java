/*
 * Covers the main screen's launch behaviour on phone and tablet. It checks the tabs and per-page
 * menus, the first-run Dropbox and week questions, and the A/B week swap that follows the
 * calendar's week number. Settings live in two stores, the timetable preferences under
 * TT_PREFS_NAME and the default preferences. launcher builds the activity from the package's
 * launch intent, as the home screen would, and takes it through setup to a visible state.
 */
package au.edu.pelvedex.schools.girraweenh.android;

import static au.edu.pelvedex.schools.girraweenh.android.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDateTime;
import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Rule
    public final RestoresClock clock = new RestoresClock();

    private static ActivityController<MainActivity> launcher() {
        Intent launch = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        return Robolectric.buildActivity(MainActivity.class, launch).setup();
    }

    private static SharedPreferences timetablePrefs() {
        return app().getSharedPreferences(MainActivity.TT_PREFS_NAME, 0);
    }

    private static SharedPreferences defaultPrefs() {
        return PreferenceManager.getDefaultSharedPreferences(app());
    }

    private static void assertItems(Menu menu, int... ids) {
        assertEquals(ids.length, menu.size());
        for (int id : ids) {
            assertNotNull(menu.findItem(id));
        }
    }

    @Test
    public void firstLaunchShowsTimetableAndEventsTabsAndWeekPicker() {
        ActionBar bar = launcher().get().getSupportActionBar();
        // Without the homework setting there are only two tabs.
        assertEquals(2, bar.getTabCount());
        assertEquals("Timetable", bar.getTabAt(0).getText());
        assertEquals("Events", bar.getTabAt(1).getText());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The week dialog's positive button offers Week A.
        assertEquals("Week A", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
    }

    @Test
    public void phoneTabsFollowSwipesAndEachPageHasItsMenu() {
        defaultPrefs().edit().putBoolean("toggleHomework", true).commit();
        MainActivity activity = launchMain("A");
        ActionBar bar = activity.getSupportActionBar();
        assertEquals(3, bar.getTabCount());
        assertEquals("Homework", bar.getTabAt(1).getText());
        TextView status = (TextView) activity.findViewById(R.id.current_line_status);
        assertTrue(status.getText().toString().startsWith("Currently "));
        // These are the timetable page's menu items.
        assertItems(optionsMenu(activity), R.id.menu_today, R.id.menu_add_subject, R.id.menu_bell_times,
                R.id.menu_school_map, R.id.menu_preferences);

        ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
        pager.setCurrentItem(2);
        // Swiping the pager moves the tab selection with it, and the next step shows that picking
        // a tab moves the pager.
        assertEquals(2, bar.getSelectedNavigationIndex());
        assertItems(optionsMenu(activity), R.id.menu_refresh_events, R.id.menu_school_map, R.id.menu_preferences);

        bar.selectTab(bar.getTabAt(1));
        assertEquals(1, pager.getCurrentItem());
        assertItems(optionsMenu(activity), R.id.menu_add_homework, R.id.menu_school_map, R.id.menu_preferences);
    }

    @Test
    public void withoutHomeworkTheEventsPageIsSecond() {
        MainActivity activity = launchMain("A");
        ((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(1);
        assertItems(optionsMenu(activity), R.id.menu_refresh_events, R.id.menu_school_map, R.id.menu_preferences);
    }

    @Test
    @Config(qualifiers = "xlarge-land")
    public void tabletShowsThePagesSideBySideWithTheHomeworkPanelWhenEnabled() {
        MainActivity activity = launchMain("A");
        // The xlarge-land layout has no pager. The pages are fragments side by side, and the
        // options menu joins all their items.
        assertNull(activity.findViewById(R.id.pager));
        assertNotNull(activity.getSupportFragmentManager().findFragmentById(R.id.fragment_timetable));
        assertNotNull(activity.getSupportFragmentManager().findFragmentById(R.id.fragment_events));
        // The homework panel is hidden while homework is off, and shown at the next launch once
        // the setting is on.
        assertEquals(View.GONE, activity.findViewById(R.id.homework_fragment_layout).getVisibility());
        assertItems(optionsMenu(activity), R.id.menu_today, R.id.menu_add_subject, R.id.menu_bell_times,
                R.id.menu_add_homework, R.id.menu_refresh_events, R.id.menu_school_map, R.id.menu_preferences);

        defaultPrefs().edit().putBoolean("toggleHomework", true).commit();
        MainActivity withHomework = launchMain("A");
        assertEquals(View.VISIBLE, withHomework.findViewById(R.id.homework_fragment_layout).getVisibility());
    }

    @Test
    public void firstRunStoresThePickedWeekAndOffersDropboxOnce() {
        launcher();
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        // Dialogs are listed in the order shown, Dropbox first and the week picker second, so the
        // week picker is on top.
        AlertDialog dropbox = (AlertDialog) dialogs.get(0);
        AlertDialog week = (AlertDialog) dialogs.get(1);
        week.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        // The week picker's negative button chooses week B.
        assertEquals("B", timetablePrefs().getString("theWeek", null));
        dropbox.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        // Declining Dropbox stores the setting as false.
        assertFalse(defaultPrefs().getBoolean("toggleDropboxLogin", true));

        ShadowDialog.reset();
        launcher();
        // Once both answers are stored, a second launch shows no dialog.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void theWeekPickedOnTheFirstRunShowsOnTheTimetableAtOnce() {
        MainActivity activity = launcher().get();
        idle();
        ((AlertDialog) ShadowDialog.getShownDialogs().get(1)).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        // The timetable's week indicator updates without a relaunch.
        assertEquals("Week B", ((TextView) activity.findViewById(R.id.timetable_indicator_week)).getText().toString());
    }

    @Test
    public void dropboxOfferYesLogsInAndStoresTheKeysOnReturn() {
        ActivityController<MainActivity> controller = launcher();
        AlertDialog dropbox = (AlertDialog) ShadowDialog.getShownDialogs().get(0);
        dropbox.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(defaultPrefs().getBoolean("toggleDropboxLogin", false));
        // The keys are stored on the resume that follows the login screen.
        controller.pause().resume();
        assertNotNull(DropboxUtils.getKeys(app()));
    }

    @Test
    public void aLaterWeekSwapsTheWeekOnceAndTheFirstLaunchOnlyRecordsIt() {
        LocalDateTime wednesday = pinClock("2026-06-10T08:00:00");
        // Moves on a week if the week number is 1, so that week - 1 below is still a valid week
        // number.
        if (Calendar.getInstance().get(Calendar.WEEK_OF_YEAR) == 1) {
            pinClock(wednesday.plusWeeks(1).toString());
        }
        timetablePrefs().edit().putString("theWeek", "A").putBoolean("firstRun", false).commit();
        launcher();
        // With firstRun false and no stored week number, the launch only records the current week
        // and leaves the week as A.
        assertEquals("A", timetablePrefs().getString("theWeek", null));
        int week = timetablePrefs().getInt("previousWeek", 0);
        assertEquals(Calendar.getInstance().get(Calendar.WEEK_OF_YEAR), week);

        timetablePrefs().edit().putInt("previousWeek", week - 1).commit();
        launcher();
        // A stored week one lower than now swaps A to B and records the current week.
        assertEquals("B", timetablePrefs().getString("theWeek", null));
        assertEquals(week, timetablePrefs().getInt("previousWeek", 0));
        launcher();
        // The same week again does not swap back.
        assertEquals("B", timetablePrefs().getString("theWeek", null));
    }

    @Test
    public void aWeekNumberBelowTheStoredOneAsAtTheNewYearSwapsTheWeek() {
        int week = Calendar.getInstance().get(Calendar.WEEK_OF_YEAR);
        // A stored number above the current one, as happens when week numbers restart at the new
        // year, also counts as a new week.
        timetablePrefs().edit().putInt("previousWeek", week + 1).commit();
        launchMain("A");
        assertEquals("B", timetablePrefs().getString("theWeek", null));
        assertEquals(week, timetablePrefs().getInt("previousWeek", 0));
    }
}
