/*
 * Checks the bell schedule lookup in CurrentPeriod against a pinned clock, and the home screen
 * status line built from it. Each assertSlot call pins one local time and compares four values:
 * the slot label, seconds left, slot length in seconds, and end time as minutes after midnight.
 * Monday, Wednesday and Thursday share one schedule, Tuesday and Friday each have their own, and
 * the weekend has no slots. The last two tests drive the main looper to show the status refreshing
 * each second and every scheduled refresh stopping once the activity is destroyed.
 */
package au.edu.pelvedex.schools.girraweenh.android;

import static au.edu.pelvedex.schools.girraweenh.android.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class CurrentPeriodTest {

    @Rule
    public final RestoresClock clock = new RestoresClock();

    /** Pins the clock and checks the slot's label, seconds left, length and end minute. */
    private static void assertSlot(String localDateTime, String label, int left, int length, int end) {
        pinClock(localDateTime);
        assertEquals(label, CurrentPeriod.TheCurrentPeriod());
        // Seconds left may differ from the expected value by up to 5.
        assertEquals(left, CurrentPeriod.TimeLeftInPeriod(), 5);
        assertEquals(length, CurrentPeriod.TimeLengthOfPeriod());
        assertEquals(end, CurrentPeriod.TimeAtEndOfPeriod());
    }

    @Test
    public void mondayWednesdayAndThursdayFollowScheduleOne() {
        assertSlot("2026-12-14T08:46:30", "non school hours.", 0, 0, 0);
        // Roll call ends at minute 540, 09:00, so at 08:48 it has 12 minutes, 720 seconds, left of
        // its 13-minute (780-second) length. That means it began at 08:47, just after the 08:46:30
        // check above that found no slot.
        assertSlot("2026-12-16T08:48:00", "roll call", 720, 780, 540);
        assertSlot("2026-12-16T08:55:00", "roll call", 300, 780, 540);
        assertSlot("2026-12-17T09:51:00", "period 1", 60, 3120, 592);
        assertSlot("2026-12-14T10:44:00", "recess", 1140, 1140, 663);
        assertSlot("2026-12-14T12:50:00", "lunch", 2160, 2340, 806);
        // One second before 15:10 (minute 910), period 6 has 1 second left; at 15:10:00 the day
        // has ended, so a slot's end minute is not part of the slot.
        assertSlot("2026-12-14T15:09:59", "period 6", 1, 3120, 910);
        assertSlot("2026-12-14T15:10:00", "non school hours.", 0, 0, 0);
    }

    @Test
    public void tuesdayFollowsScheduleTwo() {
        assertSlot("2026-12-15T08:45:00", "assembly", 1200, 1200, 545);
        assertSlot("2026-12-15T12:20:00", "lunch", 2700, 2700, 785);
        // Tuesday's period 6 ends at minute 884, 14:44, which is 26 minutes before the other days'
        // last period ends.
        assertSlot("2026-12-15T14:43:00", "period 6", 60, 2940, 884);
        assertSlot("2026-12-15T14:44:00", "non school hours.", 0, 0, 0);
    }

    @Test
    public void fridayFollowsScheduleThreeAndTheWeekendHasNoSlots() {
        assertSlot("2026-12-18T09:10:00", "period 1", 3000, 3000, 600);
        assertSlot("2026-12-18T10:50:00", "recess", 1320, 1320, 672);
        assertSlot("2026-12-18T15:09:00", "period 6", 60, 3000, 910);
        assertSlot("2026-12-19T11:00:00", "the weekend!", 0, 0, 0);
        assertSlot("2026-12-20T11:00:00", "the weekend!", 0, 0, 0);
    }

    @Test
    public void homeScreenStatusShowsThePeriodWithTimeLeftAndRefreshesEverySecond() {
        pinClock("2026-12-14T11:20:00");
        MainActivity activity = launchMain("A");
        TextView status = (TextView) activity.findViewById(R.id.current_line_status);
        // The countdown digits are matched only by pattern, while the end time 11:55 is matched
        // exactly.
        assertTrue(status.getText().toString(), status.getText().toString()
                .matches("Currently period 3\n\\d\\d:\\d\\d \\(Ends at 11:55\\)"));

        pinClock("2026-12-14T16:00:00");
        // One second of looper time is enough for the text to follow the new clock, and unlike
        // TheCurrentPeriod the status drops the trailing full stop.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("Currently non school hours", status.getText().toString());
        pinClock("2026-12-19T11:00:00");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("Currently the weekend!", status.getText().toString());
    }

    @Test
    public void closingTheHomeScreenStopsTheStatusAndTimetableCountdowns() {
        pinClock("2026-12-14T11:20:00");
        launchMainController("A").pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // A next scheduled task time of zero means nothing is left queued on the main looper, so
        // neither countdown reschedules itself after destroy.
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
    }
}
