/*
 * Drives MainProvider through the application's ContentResolver and checks insert, query, update,
 * delete and getType on each of the three table URIs. It also checks what a null projection
 * returns, that unknown paths and single-row paths are refused, and which change notifications
 * observers receive. The helper values turns alternating key/value strings into ContentValues, and
 * column runs a query and collects one column as strings. The assertions assume the tables start
 * empty in each test; for example, exactly three sorted names are expected after three inserts.
 */
package au.edu.pelvedex.schools.girraweenh.android;

import static au.edu.pelvedex.schools.girraweenh.android.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainProviderTest {

    /**
     * Created with each test instance from the application returned by TestSupport.app(), so every
     * test queries the same provider that the app uses.
     */
    private final ContentResolver resolver = app().getContentResolver();

    /**
     * Reads pairs two at a time as key then value, so values("name", "Maths") holds one entry; an
     * odd count runs past the end of the array at pairs[i + 1].
     */
    private static ContentValues values(String... pairs) {
        ContentValues values = new ContentValues();
        for (int i = 0; i < pairs.length; i += 2) {
            values.put(pairs[i], pairs[i + 1]);
        }
        return values;
    }

    /**
     * The projection always puts _id first, so the wanted column is read at index 1; the cursor is
     * closed once every row has been read.
     */
    private List<String> column(Uri uri, String column, String selection, String[] args, String sort) {
        List<String> found = new ArrayList<String>();
        Cursor c = resolver.query(uri, new String[] {"_id", column}, selection, args, sort);
        while (c.moveToNext()) {
            found.add(c.getString(1));
        }
        c.close();
        return found;
    }

    @Test
    public void eachTableTakesInsertQueryUpdateDeleteAndHasItsType() {
        // Parallel arrays: index t picks a table URI, the text column used for its rows, and the
        // MIME type getType must return for it.
        Uri[] uris = {MainProvider.LINES_URI, MainProvider.SUBJECTS_URI, MainProvider.HOMEWORK_URI};
        String[] columns = {"subject", "name", "task"};
        String[] types = {MainProvider.LINES_TYPE, MainProvider.SUBJECTS_TYPE, MainProvider.HOMEWORK_TYPE};
        for (int t = 0; t < uris.length; t++) {
            for (String value : new String[] {"Maths", "Art", "English"}) {
                ContentValues values = values(columns[t], value);
                // Only homework rows are given a due_date in addition to their text column.
                if (uris[t] == MainProvider.HOMEWORK_URI) {
                    values.put("due_date", "2026-12-18");
                }
                Uri row = resolver.insert(uris[t], values);
                // The returned row URI must be the table URI followed by one more path segment, so
                // cutting at the last slash gives the table URI back.
                assertEquals(uris[t].toString(), row.toString().substring(0, row.toString().lastIndexOf('/')));
            }
            // Sorting by the column puts the rows in the order Art, English, Maths, whatever their
            // insert order.
            assertEquals(List.of("Art", "English", "Maths"), column(uris[t], columns[t], null, null, columns[t]));
            String where = columns[t] + " = ?";
            assertEquals(List.of("Maths"), column(uris[t], columns[t], where, new String[] {"Maths"}, null));
            // Only the Art row matches the selection, so one row is renamed to Music and the count
            // is 1.
            assertEquals(1, resolver.update(uris[t], values(columns[t], "Music"), where, new String[] {"Art"}));
            // The rows are now Maths, Music and English, so the two that are not Music are
            // deleted.
            assertEquals(2, resolver.delete(uris[t], columns[t] + " != ?", new String[] {"Music"}));
            assertEquals(List.of("Music"), column(uris[t], columns[t], null, null, null));
            assertEquals(types[t], resolver.getType(uris[t]));
        }
    }

    @Test
    public void aNullProjectionGivesEveryColumnOfTheTable() {
        resolver.insert(MainProvider.SUBJECTS_URI, values("name", "Maths"));
        Cursor c = resolver.query(MainProvider.SUBJECTS_URI, null, null, null, null);
        // A null projection yields the table's own columns in order, which for subjects is _id
        // then name.
        assertEquals(List.of("_id", "name"), Arrays.asList(c.getColumnNames()));
        c.close();
    }

    @Test
    public void unknownUrisAndRowUrisAreRefused() {
        // Two kinds of URI are refused: a path the provider does not know, and a table URI with a
        // row id appended. Each of the five operations must throw IllegalArgumentException for
        // both. fail throws AssertionError, which the catch clauses do not catch.
        Uri[] refused = {Uri.parse("content://" + MainProvider.AUTHORITY + "/exams"),
            Uri.withAppendedPath(MainProvider.LINES_URI, "5")};
        for (Uri uri : refused) {
            try {
                resolver.query(uri, null, null, null, null);
                fail(uri.toString());
            } catch (IllegalArgumentException expected) {
            }
            try {
                resolver.insert(uri, values("name", "x"));
                fail(uri.toString());
            } catch (IllegalArgumentException expected) {
            }
            try {
                resolver.update(uri, values("name", "x"), null, null);
                fail(uri.toString());
            } catch (IllegalArgumentException expected) {
            }
            try {
                resolver.delete(uri, null, null);
                fail(uri.toString());
            } catch (IllegalArgumentException expected) {
            }
            try {
                resolver.getType(uri);
                fail(uri.toString());
            } catch (IllegalArgumentException expected) {
            }
        }
    }

    @Test
    public void observersOfATableHearOfEachChange() {
        List<Uri> heard = new ArrayList<Uri>();
        Handler main = new Handler(Looper.getMainLooper());
        // notifyForDescendants is true, so changes notified on a row URI under subjects reach this
        // observer as well.
        resolver.registerContentObserver(MainProvider.SUBJECTS_URI, true, new ContentObserver(main) {
            @Override
            public void onChange(boolean selfChange, Uri uri) {
                heard.add(uri);
            }
        });
        Uri row = resolver.insert(MainProvider.SUBJECTS_URI, values("name", "Maths"));
        resolver.update(MainProvider.SUBJECTS_URI, values("name", "Art"), null, null);
        resolver.delete(MainProvider.SUBJECTS_URI, null, null);
        // A change to the lines table must not reach an observer registered on subjects.
        resolver.insert(MainProvider.LINES_URI, values("subject", "Maths"));
        // The observer posts its callbacks through the main-looper Handler, so the looper must be
        // idled before heard is checked.
        idle();
        // An insert notifies with the new row's URI, while update and delete notify with the table
        // URI.
        assertEquals(List.of(row, MainProvider.SUBJECTS_URI, MainProvider.SUBJECTS_URI), heard);
    }
}
