/*
 * Drives PreferencesActivity by tapping its list rows, then checks the effects on the provider's
 * three tables, the default SharedPreferences, a backup file on external storage and a temporary
 * folder. The dropbox.appFolder system property points at that folder, and the sync tests treat it
 * as the remote app folder. Before each test, external storage is marked mounted and the property
 * is set; after each test, the property is cleared. The helpers tap, confirm and waitForToast
 * press a row, press the positive button of the latest dialog, and then poll until the expected
 * toast appears. The backup test spells out the file format: section headers, fields joined by
 * pipes, and empty text written as null.
 */
package au.edu.pelvedex.schools.girraweenh.android;

import static au.edu.pelvedex.schools.girraweenh.android.TestSupport.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Environment;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PreferencesTest {

    /**
     * JUnit creates a new folder for each test and deletes it afterwards, so remote files never
     * carry over from one test to the next.
     */
    @Rule
    public TemporaryFolder dropbox = new TemporaryFolder();

    @Before
    public void mountStorageAndPointDropboxAtAFolder() {
        // Backup and restore need mounted storage; one test switches it to unmounted partway
        // through.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        System.setProperty("dropbox.appFolder", dropbox.getRoot().getPath());
    }

    @After
    public void forgetDropboxFolder() {
        // Clears the property so that no later test in the same JVM sees the path of a folder that
        // has already been deleted.
        System.clearProperty("dropbox.appFolder");
    }

    private static SharedPreferences settings() {
        return PreferenceManager.getDefaultSharedPreferences(app());
    }

    private static File backupFile() {
        // The fixed location that backup writes to and restore and the sync actions read from,
        // relative to the external storage directory.
        return new File(Environment.getExternalStorageDirectory(), "GHS Android/backup.txt");
    }

    /**
     * Reaches the screen the way a user does, through the home screen's preferences menu item, and
     * returns the activity that was started.
     */
    private static PreferencesActivity open() {
        MainActivity main = launchMain("A");
        select(main, R.id.menu_preferences);
        return started(main, PreferencesActivity.class);
    }

    /** Taps the preference's row on the screen, as a finger does. */
    private static void tap(PreferencesActivity activity, String key) {
        Preference preference = activity.findPreference(key);
        ListView list = activity.getListView();
        ListAdapter adapter = list.getAdapter();
        // Finds the row whose adapter item is this very Preference object, then clicks it and
        // idles the looper so that posted work runs before the caller asserts.
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i) == preference) {
                list.performItemClick(null, i, adapter.getItemId(i));
                idle();
                return;
            }
        }
        throw new AssertionError("no row for " + key);
    }

    private static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    private static void waitForToast(String text) {
        // Polls through TestSupport.waitFor until the text of the latest toast equals the expected
        // text.
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * Uses the same pairing as elsewhere: an even-length list of alternating column names and
     * values.
     */
    private static void insert(Uri uri, String... pairs) {
        ContentValues values = new ContentValues();
        for (int i = 0; i < pairs.length; i += 2) {
            values.put(pairs[i], pairs[i + 1]);
        }
        app().getContentResolver().insert(uri, values);
    }

    /** Every row of the three tables, without ids. */
    private static List<String> data() {
        // Rows come in a fixed order (lines, then subjects, then homework) so that two snapshots
        // can be compared with equals.
        List<String> rows = new ArrayList<String>();
        rows.addAll(rows(MainProvider.LINES_URI, "line", "day", "week", "subject", "room"));
        rows.addAll(rows(MainProvider.SUBJECTS_URI, "name"));
        rows.addAll(rows(MainProvider.HOMEWORK_URI, "task", "note", "subject", "due_date", "important", "done"));
        return rows;
    }

    private static void insertSomeData() {
        insertLine("3", "Monday", "A", "Maths", "B12");
        // A study-period line with an empty room; the expected backup text shows this room, and
        // the empty homework note, written as null.
        insertLine("5", "Friday", "B", "Study Period", "");
        insert(MainProvider.SUBJECTS_URI, "name", "Maths");
        insert(MainProvider.HOMEWORK_URI, "task", "Essay", "note", "", "subject", "English",
                "due_date", "2026-12-18", "important", "1", "done", "0");
    }

    @Test
    public void screenHoldsEveryEntryWithVersionChangeLogAndDeveloperLinks() {
        PreferencesActivity activity = open();
        for (String key : new String[] {"toggleHomework", "toggleDropboxLogin", "syncToDB", "syncFromDB", "backup",
                "restore", "clearData", "subjects", "version", "developer"}) {
            assertNotNull(key, activity.findPreference(key));
        }
        // The version entry's title carries the app version shown here.
        assertEquals("Version 1.0", activity.findPreference("version").getTitle().toString());

        // Tapping the checkbox row stores true under its key in the default preferences.
        tap(activity, "toggleHomework");
        assertTrue(settings().getBoolean("toggleHomework", false));

        tap(activity, "version");
        AlertDialog log = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(log.isShowing());
        // Tapping the version row opens a change-log dialog whose message begins with the same
        // version text.
        assertTrue(((TextView) log.findViewById(android.R.id.message)).getText().toString().startsWith("Version 1.0"));

        tap(activity, "developer");
        Intent market = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals("market://search?q=pub:Example+Publisher", market.getDataString());
    }

    @Test
    public void backupThenRestoreGivesBackTheSameRowsAndHomeworkToggle() throws Exception {
        insertSomeData();
        // commit writes synchronously, so the backup that runs next sees the toggle as on.
        settings().edit().putBoolean("toggleHomework", true).commit();
        List<String> before = data();
        PreferencesActivity activity = open();
        tap(activity, "backup");
        waitForToast("Backup to SD successful!");
        String file = new String(Files.readAllBytes(backupFile().toPath()), StandardCharsets.UTF_8);
        // Sections appear in the order timetable, subjects, homework, preferences. Timetable rows
        // are line|day|week|subject|room and end with a pipe, a homework row has six fields and no
        // trailing pipe, and the preferences section holds the homework toggle followed by a pipe.
        assertEquals("#![TIMETABLE]\n3|Monday|A|Maths|B12|\n5|Friday|B|Study Period|null|\n#![SUBJECTS]\nMaths\n"
                + "#![HOMEWORK]\nEssay|null|English|2026-12-18|1|0\n#![PREFERENCES]\ntrue|\n", file);

        // The state is changed in three ways (lines deleted, a subject added, the toggle turned
        // off), so an exact match after restore shows that restore replaces the data rather than
        // merging into it.
        app().getContentResolver().delete(MainProvider.LINES_URI, null, null);
        insert(MainProvider.SUBJECTS_URI, "name", "Art");
        settings().edit().putBoolean("toggleHomework", false).commit();
        tap(activity, "restore");
        confirm();
        waitForToast("Restore from SD successful!");
        assertEquals(before, data());
        assertTrue(settings().getBoolean("toggleHomework", false));
    }

    @Test
    public void restoreOfAnOffHomeworkToggleTurnsItOff() {
        // There is no data, and the toggle still has its default of false when the backup is
        // written, so the file records it as off.
        PreferencesActivity activity = open();
        tap(activity, "backup");
        waitForToast("Backup to SD successful!");
        settings().edit().putBoolean("toggleHomework", true).commit();
        tap(activity, "restore");
        confirm();
        waitForToast("Restore from SD successful!");
        assertFalse(settings().getBoolean("toggleHomework", true));
    }

    @Test
    public void missingBackupOrUnmountedStorageFailWithAToast() {
        PreferencesActivity activity = open();
        // No backup file exists yet, so restore reports that the card could not be read.
        tap(activity, "restore");
        confirm();
        waitForToast("Restore failed - Your SD card couldn't be read from");

        // With storage unmounted, backup must fail and must not create the file.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        tap(activity, "backup");
        waitForToast("Backup failed - Could not write to SD");
        assertFalse(backupFile().exists());
    }

    @Test
    public void aFailedRestoreLeavesTheDataAsItWas() {
        insertSomeData();
        List<String> before = data();
        PreferencesActivity activity = open();
        tap(activity, "restore");
        confirm();
        waitForToast("Restore failed - Your SD card couldn't be read from");
        // The failed restore must leave all three tables exactly as they were.
        assertEquals(before, data());
    }

    @Test
    public void dropboxToggleLinksOnReturnAndUnlinks() {
        // Built with a controller rather than opened from the home screen, so that the test can
        // pause and resume it.
        ActivityController<PreferencesActivity> controller =
                Robolectric.buildActivity(PreferencesActivity.class).setup();
        PreferencesActivity activity = controller.get();
        tap(activity, "toggleDropboxLogin");
        assertTrue(settings().getBoolean("toggleDropboxLogin", false));
        // Right after the tap, the preference is on but no keys are stored yet; keys appear only
        // once the screen is paused and resumed.
        assertNull(DropboxUtils.getKeys(app()));
        controller.pause().resume();
        assertNotNull(DropboxUtils.getKeys(app()));
        assertTrue(DropboxUtils.buildSession(app()).isLinked());

        // A second tap on the same row unlinks the account and removes the stored keys.
        tap(activity, "toggleDropboxLogin");
        assertNull(DropboxUtils.getKeys(app()));
        assertFalse(DropboxUtils.buildSession(app()).isLinked());
    }

    @Test
    public void syncToAndFromDropboxCopyTheBackupThroughTheAppFolder() throws Exception {
        insertSomeData();
        PreferencesActivity activity = open();
        // With no stored keys, both sync directions stop with the same disabled toast, before and
        // after a backup exists.
        tap(activity, "syncFromDB");
        waitForToast("Dropbox disabled.");
        tap(activity, "backup");
        waitForToast("Backup to SD successful!");
        tap(activity, "syncToDB");
        waitForToast("Dropbox disabled.");

        // A fresh screen is opened after storing the keys, and the sync runs on that screen.
        DropboxUtils.storeKeys(app(), "key", "secret");
        activity = open();
        tap(activity, "syncToDB");
        // The progress dialog is captured right after the tap, and its progress must reach 100 by
        // the time the success toast appears.
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        waitForToast("Sync to Dropbox successful!");
        assertEquals(100, progress.getProgress());
        File remote = new File(dropbox.getRoot(), "backup.txt");
        // Sync-to copies the local backup into the folder as backup.txt, byte for byte.
        assertArrayEquals(Files.readAllBytes(backupFile().toPath()), Files.readAllBytes(remote.toPath()));

        // Replaces the remote copy with a one-section backup; sync-from must then overwrite the
        // local file with exactly these bytes.
        Files.write(remote.toPath(), "#![SUBJECTS]\nDrama\n".getBytes(StandardCharsets.UTF_8));
        tap(activity, "syncFromDB");
        waitForToast("Sync from Dropbox successful!");
        byte[] local = Files.readAllBytes(backupFile().toPath());
        assertEquals("#![SUBJECTS]\nDrama\n", new String(local, StandardCharsets.UTF_8));
    }

    @Test
    public void aFailedSyncFromDropboxKeepsTheLocalBackup() throws Exception {
        insertSomeData();
        // Keys are stored but the remote folder holds no backup.txt, so sync-from fails and the
        // local backup stays as it was.
        DropboxUtils.storeKeys(app(), "key", "secret");
        PreferencesActivity activity = open();
        tap(activity, "backup");
        waitForToast("Backup to SD successful!");
        byte[] before = Files.readAllBytes(backupFile().toPath());
        tap(activity, "syncFromDB");
        waitForToast("Something went wrong while syncing.");
        assertArrayEquals(before, Files.readAllBytes(backupFile().toPath()));
    }

    @Test
    public void clearAllDataEmptiesTheTablesLogsOutOfDropboxAndGoesHome() {
        insertSomeData();
        DropboxUtils.storeKeys(app(), "key", "secret");
        settings().edit().putBoolean("toggleHomework", true).putBoolean("toggleDropboxLogin", true).commit();
        PreferencesActivity activity = open();
        // After confirmation, every table is empty, both toggles are off, the stored keys are gone
        // and MainActivity is started.
        tap(activity, "clearData");
        confirm();
        assertTrue(data().isEmpty());
        assertFalse(settings().getBoolean("toggleHomework", true));
        assertFalse(settings().getBoolean("toggleDropboxLogin", true));
        assertNull(DropboxUtils.getKeys(app()));
        assertEquals(MainActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
