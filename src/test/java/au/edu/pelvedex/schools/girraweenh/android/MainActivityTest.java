package au.edu.pelvedex.schools.girraweenh.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;

import com.actionbarsherlock.app.ActionBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private static MainActivity launch() {
        Context app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return Robolectric.buildActivity(MainActivity.class, launch).setup().get();
    }

    @Test
    public void firstLaunchShowsTimetableAndEventsTabsAndWeekPicker() {
        ActionBar bar = launch().getSupportActionBar();
        assertEquals(2, bar.getTabCount());
        assertEquals("Timetable", bar.getTabAt(0).getText());
        assertEquals("Events", bar.getTabAt(1).getText());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Week A", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
    }

    @Test
    public void homeworkPreferenceAddsHomeworkTab() {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("toggleHomework", true).commit();
        ActionBar bar = launch().getSupportActionBar();
        assertEquals(3, bar.getTabCount());
        assertEquals("Homework", bar.getTabAt(1).getText());
    }
}
