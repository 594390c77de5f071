/*
 * Covers the homework feature through its content provider and its screens. That means the list
 * page, quick add, the edit screen's checks and date picker, and the detail screen's important
 * toggle, edit, discard and Up navigation. Rows are written and read directly through
 * MainProvider's URIs, and homework() returns each row as task, subject, due date and important
 * joined by bars. Setup turns homework on, which makes it the second tab, and pins the clock to a
 * Monday afternoon so "tomorrow" is a known day.
 */
package au.edu.pelvedex.schools.girraweenh.android;

import static au.edu.pelvedex.schools.girraweenh.android.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HomeworkTest {

    @Rule
    public final RestoresClock clock = new RestoresClock();
    private LocalDate tomorrow;

    @Before
    public void homeworkOnAndClockPinned() {
        PreferenceManager.getDefaultSharedPreferences(app()).edit().putBoolean("toggleHomework", true).commit();
        // Tomorrow, the day after the pinned Monday, is the default due date for both quick add
        // and the date picker.
        tomorrow = pinClock("2026-12-14T16:00:00").toLocalDate().plusDays(1);
    }

    private static long insertHomework(String task, String subject, String due, int important) {
        ContentValues values = new ContentValues();
        values.put("task", task);
        values.put("note", "Notes on " + task);
        values.put("subject", subject);
        values.put("due_date", due);
        values.put("important", important);
        values.put("done", 0);
        Uri row = app().getContentResolver().insert(MainProvider.HOMEWORK_URI, values);
        // The provider's insert returns the new row's URI, whose last segment is the row id.
        return Long.parseLong(row.getLastPathSegment());
    }

    private static void insertSubject(String name) {
        ContentValues values = new ContentValues();
        values.put("name", name);
        app().getContentResolver().insert(MainProvider.SUBJECTS_URI, values);
    }

    private static List<String> homework() {
        return rows(MainProvider.HOMEWORK_URI, "task", "subject", "due_date", "important");
    }

    private static HomeworkFragment page(MainActivity activity) {
        ((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(1);
        return (HomeworkFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.pager + ":1");
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void pageListsByDueDateThenImportanceAndOpensTheTappedRow() {
        insertHomework("Essay", "English", "2026-12-18", 0);
        insertHomework("Lab report", "Science", "2026-12-16", 0);
        long urgent = insertHomework("Test revision", "Maths", "2026-12-18", 1);
        MainActivity activity = launchMain("A");
        HomeworkFragment fragment = page(activity);
        ListView list = fragment.getListView();
        waitFor(() -> list.getChildCount() == 3);
        // Lab report is due earliest. Test revision and Essay share a due date, and the important
        // one comes first.
        assertEquals("Lab report", ((TextView) list.getChildAt(0).findViewById(R.id.task)).getText().toString());
        assertEquals("Test revision", ((TextView) list.getChildAt(1).findViewById(R.id.task)).getText().toString());
        assertEquals("Essay", ((TextView) list.getChildAt(2).findViewById(R.id.task)).getText().toString());
        // The quick-add subject spinner is hidden while no subject exists.
        assertEquals(View.GONE, fragment.getView().findViewById(R.id.quick_add_subject).getVisibility());

        list.performItemClick(list.getChildAt(1), 1, list.getItemIdAtPosition(1));
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(HomeworkDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The detail screen receives the row id as an int extra, although the provider returns it
        // as a long.
        assertEquals(urgent, detail.getIntExtra("id", -1));
    }

    @Test
    public void quickAddWithDoneAddsTheTaskDueTomorrowForTheChosenSubject() {
        insertSubject("Maths");
        insertSubject("History");
        HomeworkFragment fragment = page(launchMain("A"));
        Spinner subjects = (Spinner) fragment.getView().findViewById(R.id.quick_add_subject);
        assertEquals(View.VISIBLE, subjects.getVisibility());
        waitFor(() -> subjects.getAdapter().getCount() == 2);
        // Position 1 is History, the second subject inserted, so the spinner does not order
        // subjects by name.
        subjects.setSelection(1);
        idle();
        TextView box = (TextView) fragment.getView().findViewById(R.id.quick_add_task);
        box.setText("Read chapter 4");
        // The done action saves at once, with tomorrow's date and important 0, and empties the
        // box.
        box.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals(List.of("Read chapter 4|History|" + tomorrow + "|0"), homework());
        assertEquals("", box.getText().toString());
        waitFor(() -> fragment.getListView().getChildCount() == 1);
    }

    @Test
    public void addHomeworkValidatesThenSavesThePickedDate() {
        insertSubject("Maths");
        MainActivity main = launchMain("A");
        page(main);
        select(main, R.id.menu_add_homework);
        HomeworkEditActivity edit = started(main, HomeworkEditActivity.class);
        View save = edit.getSupportActionBar().getCustomView().findViewById(R.id.save_menu_item);
        save.performClick();
        // The task is checked before the subject, so the first message is about the task.
        assertEquals("You have not entered a task", ShadowToast.getTextOfLatestToast());
        ((TextView) edit.findViewById(R.id.task_edit)).setText("Worksheet");
        save.performClick();
        assertEquals("You have not selected a subject", ShadowToast.getTextOfLatestToast());
        // Neither failed save wrote a row.
        assertTrue(homework().isEmpty());

        ((TextView) edit.findViewById(R.id.task_subject)).setText("Maths");
        edit.findViewById(R.id.pick_date).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The picker opens on tomorrow.
        assertEquals(tomorrow.getDayOfMonth(), picker.getDatePicker().getDayOfMonth());
        // Months are zero-based here, so 11 is December.
        picker.updateDate(2026, 11, 24);
        picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("Thu, Dec 24, 2026", text(edit, R.id.pick_date));
        save.performClick();
        // The edit screen leaves important unset, so it reads back as null rather than 0.
        assertEquals(List.of("Worksheet|Maths|2026-12-24|null"), homework());
        assertTrue(edit.isFinishing());
    }

    @Test
    public void discardOnTheEditScreenWritesNothing() {
        MainActivity main = launchMain("A");
        page(main);
        select(main, R.id.menu_add_homework);
        HomeworkEditActivity edit = started(main, HomeworkEditActivity.class);
        ((TextView) edit.findViewById(R.id.task_edit)).setText("Worksheet");
        ((TextView) edit.findViewById(R.id.task_subject)).setText("Maths");
        select(edit, R.id.menu_discard);
        assertTrue(edit.isFinishing());
        assertTrue(homework().isEmpty());
    }

    @Test
    public void detailShowsTheRowTogglesImportantEditsAndDiscards() {
        long id = insertHomework("Essay", "English", "2026-12-18", 0);
        Intent open = new Intent(app(), HomeworkDetailActivity.class).putExtra("id", (int) id);
        ActivityController<HomeworkDetailActivity> controller =
                Robolectric.buildActivity(HomeworkDetailActivity.class, open).setup();
        HomeworkDetailActivity detail = controller.get();
        assertEquals("Essay", text(detail, R.id.the_task));
        assertEquals("Due: Fri, Dec 18, 2026", text(detail, R.id.the_duedate));
        assertEquals("For: English", text(detail, R.id.the_subject));
        assertEquals("Notes on Essay", text(detail, R.id.the_notes));

        select(detail, R.id.menu_important);
        assertEquals(List.of("Essay|English|2026-12-18|1"), homework());
        // Marking a row important turns the quick info panel's background alert_red.
        assertEquals(detail.getResources().getColor(R.color.alert_red),
                ((ColorDrawable) detail.findViewById(R.id.quick_info_layout).getBackground()).getColor());
        select(detail, R.id.menu_important);
        assertEquals(List.of("Essay|English|2026-12-18|0"), homework());

        select(detail, R.id.menu_edit);
        HomeworkEditActivity edit = started(detail, HomeworkEditActivity.class);
        assertEquals("English", text(edit, R.id.task_subject));
        assertEquals("Fri, Dec 18, 2026", text(edit, R.id.pick_date));
        ((TextView) edit.findViewById(R.id.task_edit)).setText("Essay draft");
        edit.getSupportActionBar().getCustomView().findViewById(R.id.save_menu_item).performClick();
        assertTrue(edit.isFinishing());
        // Pausing and resuming the detail screen reloads the row, so it shows the edited task.
        controller.pause().resume();
        assertEquals("Essay draft", text(detail, R.id.the_task));

        select(detail, R.id.menu_discard);
        assertTrue(homework().isEmpty());
        Intent home = shadowOf(detail).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        // Discarding sends the user to the main screen with tabPosition 1, the homework tab.
        assertEquals(1, home.getIntExtra("tabPosition", 0));
        assertTrue(detail.isFinishing());
    }

    @Test
    public void upFromTheDetailGoesHomeOnTheHomeworkTab() {
        long id = insertHomework("Essay", "English", "2026-12-18", 0);
        HomeworkDetailActivity detail = Robolectric.buildActivity(HomeworkDetailActivity.class,
                new Intent(app(), HomeworkDetailActivity.class).putExtra("id", (int) id)).setup().get();
        select(detail, android.R.id.home);
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                shadowOf(detail).getNextStartedActivity()).setup().get();
        // The Up intent reopens the main screen with Homework, tab 1, selected.
        assertEquals(1, main.getSupportActionBar().getSelectedNavigationIndex());
        assertEquals("Homework", main.getSupportActionBar().getSelectedTab().getText());
    }
}
