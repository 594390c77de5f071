/*
 * Drives the timetable page of MainActivity through Robolectric. Each test pins the clock with
 * pinClock, stores lines through the content provider with insertLine, and launches the activity
 * with a stored week. It then reads the first pager page's list, day spinner and week indicator.
 * Lines load after each change, so results are awaited with waitFor rather than read straight
 * after a click. Other tests cover the long-press edit dialog, that dialog surviving recreation, a
 * German locale, and the bell-times PDF served by a local web server.
 */
package au.edu.pelvedex.schools.girraweenh.android;

import static au.edu.pelvedex.schools.girraweenh.android.TestSupport.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;


@RunWith(RobolectricTestRunner.class)
public class TimetableTest {

    /**
     * Needed because pinClock replaces the JVM-wide default time zone; without the rule a pinned
     * offset would carry into later tests.
     */
    @Rule
    public final RestoresClock clock = new RestoresClock();

    /**
     * Finds the first page of R.id.pager by the fragment tag "android:switcher:" plus the pager's
     * id plus position 0; this gives null until that page has been added.
     */
    private static TimetableFragment timetable(MainActivity activity) {
        return (TimetableFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.pager + ":0");
    }

    /**
     * Builds the row straight from the adapter with no recycled view, so its text can be read even
     * before the list lays out any children; id must name a TextView in the row layout.
     */
    private static String rowText(TimetableFragment fragment, int position, int id) {
        ListView list = fragment.getListView();
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void pageShowsTodaysLinesOfTheWeekInOrderWithTimeLeft() {
        // Monday 11:20 is pinned. The two week A Monday lines go in out of line order, and the
        // week B and Tuesday lines must be left out.
        pinClock("2026-12-14T11:20:00");
        insertLine("3", "Monday", "A", "Maths", "B12");
        insertLine("1", "Monday", "A", "English", "C3");
        insertLine("2", "Monday", "B", "Art", "D1");
        insertLine("1", "Tuesday", "A", "Music", "M1");
        TimetableFragment fragment = timetable(launchMain("A"));
        waitFor(() -> fragment.getListAdapter().getCount() == 2);
        assertEquals("English", rowText(fragment, 0, R.id.subject));
        assertEquals("Room C3", rowText(fragment, 0, R.id.room));
        assertEquals("", rowText(fragment, 0, R.id.timeleft));
        assertEquals("Maths", rowText(fragment, 1, R.id.subject));
        assertTrue(rowText(fragment, 1, R.id.timeleft).matches("\\d\\d:\\d\\d"));
        View page = fragment.getView();
        assertEquals("Week A", ((TextView) page.findViewById(R.id.timetable_indicator_week)).getText().toString());
        // Position 0 of the day spinner is Monday, the pinned day.
        assertEquals(0, ((Spinner) page.findViewById(R.id.timetable_indicator_day)).getSelectedItemPosition());
    }

    @Test
    public void daySpinnerWeekIndicatorAndTodayMenuChooseTheLines() {
        pinClock("2026-12-14T11:20:00");
        insertLine("1", "Monday", "A", "English", "C3");
        insertLine("1", "Tuesday", "A", "Music", "M1");
        insertLine("2", "Tuesday", "B", "Art", "D1");
        MainActivity activity = launchMain("A");
        TimetableFragment fragment = timetable(activity);
        waitFor(() -> fragment.getListAdapter().getCount() == 1);
        Spinner day = (Spinner) fragment.getView().findViewById(R.id.timetable_indicator_day);
        // Choosing position 1, Tuesday, reloads the list to Tuesday's one week A line.
        day.setSelection(1);
        waitFor(() -> fragment.getListAdapter().getCount() == 1 && "Music".equals(rowText(fragment, 0, R.id.subject)));
        // Tapping the week indicator swaps week A for B and stores B, so Tuesday now shows only
        // the week B line.
        fragment.getView().findViewById(R.id.timetable_indicator_week).performClick();
        waitFor(() -> fragment.getListAdapter().getCount() == 1 && "Art".equals(rowText(fragment, 0, R.id.subject)));
        assertEquals("B", app().getSharedPreferences("TimetablePrefs", 0).getString("theWeek", null));
        // The Today item moves the spinner back to Monday and stores that day; Monday has no week
        // B line here, so the list empties.
        select(activity, R.id.menu_today);
        waitFor(() -> day.getSelectedItemPosition() == 0 && fragment.getListAdapter().getCount() == 0);
        assertEquals("Monday", app().getSharedPreferences("TimetablePrefs", 0).getString("theDay", null));
    }

    @Test
    public void tappingTheWeekIndicatorWithNoWeekPickedSwapsNothing() {
        // With no stored week the week dialog opens; pressing back dismisses it without a choice.
        MainActivity activity = launchMain(null);
        ShadowDialog.getLatestDialog().onBackPressed();
        idle();
        TextView week = (TextView) timetable(activity).getView().findViewById(R.id.timetable_indicator_week);
        week.performClick();
        idle();
        // The indicator keeps its empty week and none is stored, because there is no week to swap.
        assertEquals("Week ", week.getText().toString());
        assertNull(app().getSharedPreferences(MainActivity.TT_PREFS_NAME, 0).getString("theWeek", null));
    }

    @Test
    @Config(qualifiers = "de")
    public void aDeviceInAnotherLanguageStillShowsTodaysLines() {
        pinClock("2026-12-14T11:20:00");
        insertLine("1", "Monday", "A", "English", "C3");
        TimetableFragment fragment = timetable(launchMain("A"));
        waitFor(() -> fragment.getListAdapter().getCount() == 1);
        // Under a German locale the stored day is still the English name, which matches the day
        // column of the inserted lines.
        assertEquals("Monday", app().getSharedPreferences("TimetablePrefs", 0).getString("theDay", null));
    }

    /** Long-presses the only row of Monday 11:20's timetable and picks Edit Line from its menu. */
    private static ActivityController<MainActivity> editTheOnlyLine() {
        pinClock("2026-12-14T11:20:00");
        insertLine("1", "Monday", "A", "English", "C3");
        ActivityController<MainActivity> controller = launchMainController("A");
        TimetableFragment fragment = timetable(controller.get());
        // Unlike rowText, a long press needs a laid-out child view, so this waits until the list
        // has laid one out.
        waitFor(() -> fragment.getListView().getChildCount() == 1);
        fragment.getListView().getChildAt(0).performLongClick();
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Edit Line", menu.getListView().getAdapter().getItem(0).toString());
        // Picks item 0, Edit Line, then waits until a different dialog, the edit form, becomes the
        // latest one.
        menu.getListView().performItemClick(null, 0, 0);
        waitFor(() -> ShadowDialog.getLatestDialog() != menu);
        return controller;
    }

    @Test
    public void longPressEditLineSavesLineSubjectAndRoom() {
        TimetableFragment fragment = timetable(editTheOnlyLine().get());
        AlertDialog edit = (AlertDialog) ShadowDialog.getLatestDialog();
        View form = edit.getWindow().getDecorView();
        assertEquals("English", byHint(form, "Subject Name").getText().toString());
        // The form's fields are found by their hints within the dialog's decor view.
        byHint(form, "Line").setText("4");
        byHint(form, "Subject Name").setText("History");
        byHint(form, "Room").setText("H2");
        edit.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> "History".equals(rowText(fragment, 0, R.id.subject)));
        assertEquals("4", rowText(fragment, 0, R.id.line));
        assertEquals("Room H2", rowText(fragment, 0, R.id.room));
    }

    @Test
    public void theEditDialogOutlivesARotation() {
        ActivityController<MainActivity> controller = editTheOnlyLine();
        // recreate destroys the activity and builds a new one from saved state. The dialog shown
        // afterwards must be the restored edit form, and the fragment is looked up again from the
        // new activity, whose row must show the saved room.
        controller.recreate();
        idle();
        AlertDialog edit = (AlertDialog) ShadowDialog.getLatestDialog();
        byHint(edit.getWindow().getDecorView(), "Room").setText("H2");
        edit.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TimetableFragment rebuilt = timetable(controller.get());
        waitFor(() -> "Room H2".equals(rowText(rebuilt, 0, R.id.room)));
    }

    @Test
    public void bellTimesAreDownloadedAndOpenedInAPdfViewer() throws Exception {
        byte[] pdf = "%PDF-1.4 bell times".getBytes("UTF-8");
        // serve points the JVM's HTTP proxy at a local server, so the app's bell-times URL gets
        // this body unchanged.
        HttpServer server = serve(Map.of("/uploads/staff/other_policies/Bell_Times.pdf", pdf));
        try {
            // The PDF is saved to external storage under GHS Android, so storage is marked mounted
            // first.
            ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
            MainActivity activity = launchMain("A");
            select(activity, R.id.menu_bell_times);
            waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
            Intent viewer = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, viewer.getAction());
            assertEquals("application/pdf", viewer.getType());
            File file = new File(Environment.getExternalStorageDirectory(), "GHS Android/Bell_Times.pdf");
            assertEquals(Uri.fromFile(file), viewer.getData());
            assertArrayEquals(pdf, Files.readAllBytes(file.toPath()));

            // With activity checking on, Robolectric only starts intents that resolve to a
            // registered activity. No PDF viewer is registered, so the second tap must end in the
            // toast rather than a started activity.
            shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
            select(activity, R.id.menu_bell_times);
            waitFor(() -> "No Application Available to View PDF".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            // Stopped in finally so a failed assertion does not leave the server listening.
            server.stop(0);
        }
    }
}
