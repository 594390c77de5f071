package au.edu.pelvedex.schools.girraweenh.android;

import static au.edu.pelvedex.schools.girraweenh.android.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAppWidgetManager;


@RunWith(RobolectricTestRunner.class)
public class WidgetTest {

    @Rule
    public final RestoresClock clock = new RestoresClock();
    /**
     * Shadow of the app's widget manager. createWidget places a widget and returns its id.
     */
    private ShadowAppWidgetManager widgets;

    @Before
    public void timetableOfWeekA() {
        widgets = shadowOf(AppWidgetManager.getInstance(app()));
        app().getSharedPreferences("TimetablePrefs", 0).edit().putString("theWeek", "A").commit();
        insertLine("1", "Monday", "A", "English", "C3");
        insertLine("2", "Monday", "A", "History", "H1");
        insertLine("3", "Monday", "A", "Maths", "B12");
        insertLine("4", "Monday", "A", "Study Period", "");
        insertLine("6", "Monday", "A", "Art", "A1");
        insertLine("3", "Monday", "B", "Music", "M1");
        insertLine("1", "Friday", "A", "Drama", "D2");
    }

    private static String text(View widget, int id) {
        return ((TextView) widget.findViewById(id)).getText().toString();
    }

    /** Sets the clock, taps the widget's refresh button and returns "current / next". */
    private String refreshAt(int widgetId, String localDateTime) {
        pinClock(localDateTime);
        // The click runs the widget update, which can replace the widget's view, so the view is
        // fetched again after idle rather than reused.
        widgets.getViewFor(widgetId).findViewById(R.id.refresh_info).performClick();
        idle();
        View widget = widgets.getViewFor(widgetId);
        return text(widget, R.id.current_info) + " / " + text(widget, R.id.next_info);
    }

    @Test
    public void everyPlacedWidgetShowsTheSlotsAndTappingOpensTheApp() {
        pinClock("2026-12-14T11:20:00");
        int first = widgets.createWidget(TimetableWidget.class, R.layout.timetable_widget_layout);
        int second = widgets.createWidget(TimetableWidget.class, R.layout.timetable_widget_layout);
        assertEquals("Maths in B12", text(widgets.getViewFor(first), R.id.current_info));
        assertEquals("Study Period", text(widgets.getViewFor(second), R.id.next_info));
        // Only the second widget is refreshed at 10:30, yet the first then shows History as well,
        // so one refresh updates every placed widget.
        assertEquals("History in H1 / Recess", refreshAt(second, "2026-12-14T10:30:00"));
        assertEquals("History in H1", text(widgets.getViewFor(first), R.id.current_info));

        widgets.getViewFor(first).findViewById(R.id.layout).performClick();
        assertEquals(MainActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    @Config(qualifiers = "de")
    public void aDeviceInAnotherLanguageStillFindsTheDaysLines() {
        pinClock("2026-12-14T11:20:00");
        int id = widgets.createWidget(TimetableWidget.class, R.layout.timetable_widget_layout);
        assertEquals("Maths in B12", text(widgets.getViewFor(id), R.id.current_info));
    }

    @Test
    public void currentAndNextFollowTheDaysSlots() {
        int id = widgets.createWidget(TimetableWidget.class, R.layout.timetable_widget_layout);
        assertEquals("Roll Call / English in C3", refreshAt(id, "2026-12-14T08:50:00"));
        assertEquals("English in C3 / History in H1", refreshAt(id, "2026-12-14T09:10:00"));
        assertEquals("Recess / Maths in B12", refreshAt(id, "2026-12-14T10:50:00"));
        assertEquals("Art in A1 / End of school!", refreshAt(id, "2026-12-14T14:30:00"));
        assertEquals("Non school hours / English in C3", refreshAt(id, "2026-12-14T07:00:00"));
        assertEquals("Non school hours / Non school hours", refreshAt(id, "2026-12-14T16:00:00"));
        assertEquals("Assembly / Drama in D2", refreshAt(id, "2026-12-18T08:50:00"));
        assertEquals("The weekend! / More of the weekend!", refreshAt(id, "2026-12-19T11:00:00"));
    }
}
