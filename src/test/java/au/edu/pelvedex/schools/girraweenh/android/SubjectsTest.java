/*
 * Covers adding a subject on a phone, where three screens take the subject and room, then the
 * lines per week, then a review. It also covers the tablet layout (xlarge-land), where one screen
 * holds the form and both week panels as fragments tagged weeka and weekb. Other tests check that
 * an open week dialog survives recreation, that a study period needs no room, and that a subject
 * can be deleted from the list. The helpers find action-bar items inside the bar's custom view,
 * tick checkboxes by tag and press Apply, and read the lines table as day|line|week|subject|room.
 */
package au.edu.pelvedex.schools.girraweenh.android;

import static au.edu.pelvedex.schools.girraweenh.android.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.preference.Preference;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.app.SherlockFragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SubjectsTest {

    private static View barItem(Activity activity, int id) {
        // Only the two action-bar activity types are handled; any other activity fails the cast.
        View bar = activity instanceof SherlockActivity
                ? ((SherlockActivity) activity).getSupportActionBar().getCustomView()
                : ((SherlockFragmentActivity) activity).getSupportActionBar().getCustomView();
        return bar.findViewById(id);
    }

    private static void assertToastAndNothingStarted(Activity activity, String toast) {
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
        // peek leaves the queue untouched, so it checks that nothing started without consuming an
        // intent.
        assertNull(shadowOf(activity).peekNextStartedActivity());
    }

    /** Checks the boxes of the week panel's view and presses its Apply button. */
    private static void apply(View week, String... tags) {
        // The second child of clear_set_layout is Apply; the first child, used once in the phone
        // test, is the other button.
        for (String tag : tags) {
            ((CheckBox) week.findViewWithTag(tag)).setChecked(true);
        }
        ((ViewGroup) week.findViewById(R.id.clear_set_layout)).getChildAt(1).performClick();
    }

    private static View weekDialog(FragmentActivity activity, int button, String tag) {
        activity.findViewById(button).performClick();
        // The fragment is added asynchronously, so the test waits until the manager can find it by
        // its tag.
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag(tag) != null);
        return activity.getSupportFragmentManager().findFragmentByTag(tag).getView();
    }

    private static List<String> lines() {
        // The column order here differs from insertLine's argument order, so the strings read as
        // day|line|week|subject|room.
        return rows(MainProvider.LINES_URI, "day", "line", "week", "subject", "room");
    }

    @Test
    public void phoneFlowWritesOneLineRowPerPickThenTheSubject() {
        MainActivity main = launchMain("A");
        select(main, R.id.menu_add_subject);
        TimetableAddSubjectActivity subject = started(main, TimetableAddSubjectActivity.class);
        View next = barItem(subject, R.id.next_menu_item);
        next.performClick();
        // The name is checked before the room, and each refusal shows a toast without starting the
        // next screen.
        assertToastAndNothingStarted(subject, "You have not entered a subject name.");
        ((TextView) subject.findViewById(R.id.name_autocomplete)).setText("Maths");
        next.performClick();
        assertToastAndNothingStarted(subject, "You have not entered a room number.");
        ((TextView) subject.findViewById(R.id.room_edit)).setText("B12");
        next.performClick();

        TimetableAddLinesActivity lines = started(subject, TimetableAddLinesActivity.class);
        barItem(lines, R.id.next_menu_item).performClick();
        assertToastAndNothingStarted(lines, "You have not selected any lines.");
        View weekA = weekDialog(lines, R.id.lines_weeka, "weeka");
        ((CheckBox) weekA.findViewWithTag("tues_5")).setChecked(true);
        ((ViewGroup) weekA.findViewById(R.id.clear_set_layout)).getChildAt(0).performClick();
        // Week A is reopened after the first button was pressed instead of Apply, and tues_5 is
        // absent from the saved lines, so only mon_1 and wed_3 count.
        apply(weekDialog(lines, R.id.lines_weeka, "weeka"), "mon_1", "wed_3");
        apply(weekDialog(lines, R.id.lines_weekb, "weekb"), "fri_6");
        barItem(lines, R.id.next_menu_item).performClick();

        TimetableAddReviewActivity review = started(lines, TimetableAddReviewActivity.class);
        assertEquals("Maths", ((TextView) review.findViewById(R.id.review_subject_name)).getText().toString());
        assertEquals("Monday - Line 1, Wednesday - Line 3",
                ((TextView) review.findViewById(R.id.review_weeka_lines)).getText().toString());
        assertEquals("Friday - Line 6", ((TextView) review.findViewById(R.id.review_weekb_lines)).getText().toString());
        // Nothing is written before Done; the review screen only shows the chosen lines.
        assertTrue(lines().isEmpty());
        barItem(review, R.id.done_menu_item).performClick();

        // Done writes one line row per ticked box, week A before week B, and adds the subject name
        // once.
        assertEquals(List.of("Monday|1|A|Maths|B12", "Wednesday|3|A|Maths|B12", "Friday|6|B|Maths|B12"), lines());
        assertEquals(List.of("Maths"), rows(MainProvider.SUBJECTS_URI, "name"));
        assertEquals(MainActivity.class.getName(),
                shadowOf(review).getNextStartedActivity().getComponent().getClassName());
        assertTrue(review.isFinishing());
    }

    @Test
    public void theWeekDialogOutlivesARotation() {
        // Starts the lines screen directly, with the name and room extras it reads.
        Intent intent = new Intent(app(), TimetableAddLinesActivity.class).putExtra("name", "Maths").putExtra("room", "B12");
        ActivityController<TimetableAddLinesActivity> controller =
                Robolectric.buildActivity(TimetableAddLinesActivity.class, intent).setup();
        weekDialog(controller.get(), R.id.lines_weeka, "weeka");
        // After recreation, the fragment tagged weeka is still there, and applying in it updates
        // the new activity's weeka_checked.
        controller.recreate();
        TimetableAddLinesActivity lines = controller.get();
        apply(lines.getSupportFragmentManager().findFragmentByTag("weeka").getView(), "mon_1");
        assertEquals(List.of("mon_1"), lines.weeka_checked);
    }

    @Test
    public void studyPeriodNeedsNoRoom() {
        MainActivity main = launchMain("A");
        select(main, R.id.menu_add_subject);
        TimetableAddSubjectActivity subject = started(main, TimetableAddSubjectActivity.class);
        ((TextView) subject.findViewById(R.id.name_autocomplete)).setText("Study Period");
        barItem(subject, R.id.next_menu_item).performClick();
        TimetableAddLinesActivity lines = started(subject, TimetableAddLinesActivity.class);
        assertEquals("Study Period", lines.name);
        // For Study Period, the subject screen moves on without room text and passes an empty
        // room.
        assertEquals("", lines.room);
    }

    /** Opens add-subject from the home screen's menu and types the name Physics and the room S4. */
    private static TimetableAddSubjectActivity tabletFormForPhysicsInS4() {
        MainActivity main = launchMain("A");
        select(main, R.id.menu_add_subject);
        TimetableAddSubjectActivity subject = started(main, TimetableAddSubjectActivity.class);
        ((TextView) subject.findViewById(R.id.name_autocomplete)).setText("Physics");
        ((TextView) subject.findViewById(R.id.room_edit)).setText("S4");
        return subject;
    }

    /**
     * The xlarge-land qualifiers select the tablet layout, where the subject screen holds both
     * week fragments and a save item.
     */
    @Test
    @Config(qualifiers = "xlarge-land")
    public void tabletScreenSavesTheFormAndBothWeekPanels() {
        TimetableAddSubjectActivity subject = tabletFormForPhysicsInS4();
        Fragment weekA = subject.getSupportFragmentManager().findFragmentByTag("weeka");
        Fragment weekB = subject.getSupportFragmentManager().findFragmentByTag("weekb");
        apply(weekA.getView(), "thurs_2");
        apply(weekB.getView(), "mon_4", "tues_4");
        barItem(subject, R.id.save_menu_item).performClick();

        assertEquals(List.of("Thursday|2|A|Physics|S4", "Monday|4|B|Physics|S4", "Tuesday|4|B|Physics|S4"), lines());
        assertEquals(List.of("Physics"), rows(MainProvider.SUBJECTS_URI, "name"));
        assertTrue(subject.isFinishing());
    }

    @Test
    @Config(qualifiers = "xlarge-land")
    public void tabletSaveNeedsALineAndTakesOneWeekAlone() {
        TimetableAddSubjectActivity subject = tabletFormForPhysicsInS4();
        // Saving with no ticked lines shows the lines toast; a single box ticked in week B is then
        // enough to save.
        barItem(subject, R.id.save_menu_item).performClick();
        assertEquals("You have not selected any lines.", ShadowToast.getTextOfLatestToast());

        apply(subject.getSupportFragmentManager().findFragmentByTag("weekb").getView(), "mon_4");
        barItem(subject, R.id.save_menu_item).performClick();
        assertEquals(List.of("Monday|4|B|Physics|S4"), lines());
    }

    @Test
    public void subjectListLongPressDeleteRemovesTheSubjectAndItsLines() {
        insertLine("1", "Monday", "A", "Maths", "B12");
        insertLine("2", "Monday", "A", "Art", "D1");
        for (String name : new String[] {"Maths", "Art"}) {
            ContentValues values = new ContentValues();
            values.put("name", name);
            app().getContentResolver().insert(MainProvider.SUBJECTS_URI, values);
        }
        // The list is started by calling the entry's click listener directly instead of tapping
        // the row.
        PreferencesActivity preferences = Robolectric.buildActivity(PreferencesActivity.class).setup().get();
        Preference entry = preferences.findPreference("subjects");
        entry.getOnPreferenceClickListener().onPreferenceClick(entry);
        TimetableSubjectListActivity list = started(preferences, TimetableSubjectListActivity.class);
        ListView view = (ListView) list.findViewById(android.R.id.list);
        // The list fills asynchronously, so the test waits until both rows are shown; Maths comes
        // first.
        waitFor(() -> view.getChildCount() == 2);
        assertEquals("Maths", ((TextView) view.getChildAt(0)).getText().toString());
        // A long press starts the action mode, whose delete item removes the pressed subject.
        view.getChildAt(0).performLongClick();
        assertTrue(list.actionmode.getMenu().performIdentifierAction(R.id.menu_delete_subject, 0));
        waitFor(() -> view.getChildCount() == 1);
        assertEquals(List.of("Art"), rows(MainProvider.SUBJECTS_URI, "name"));
        // Deleting Maths also removes its line, and the Art subject and its line are kept.
        assertEquals(List.of("Monday|2|A|Art|D1"), lines());
    }
}
