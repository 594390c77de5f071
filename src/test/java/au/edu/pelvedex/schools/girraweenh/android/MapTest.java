/*
 * Opens the school map from the home screen's menu and checks which asset page the WebView last
 * loaded. The lower floor comes first, and the two level buttons switch between the lower and
 * upper pages. Pressing home starts MainActivity with FLAG_ACTIVITY_CLEAR_TOP.
 */
package au.edu.pelvedex.schools.girraweenh.android;

import static au.edu.pelvedex.schools.girraweenh.android.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MapTest {

    @Test
    public void mapShowsTheLowerFloorSwitchesFloorsAndGoesUpHome() throws Exception {
        MainActivity main = launchMain("A");
        select(main, R.id.menu_school_map);
        MapActivity map = started(main, MapActivity.class);
        WebView view = (WebView) map.findViewById(R.id.map);
        assertEquals("file:///android_asset/lower_map.html", shadowOf(view).getLastLoadedUrl());
        // Reads the bundled asset directly to confirm that the page which loads first is the lower
        // floor.
        byte[] page = app().getAssets().open("lower_map.html").readAllBytes();
        assertTrue(new String(page, "UTF-8").contains("Lower floor"));
        map.findViewById(R.id.level_two).performClick();
        assertEquals("file:///android_asset/upper_map.html", shadowOf(view).getLastLoadedUrl());
        map.findViewById(R.id.level_one).performClick();
        assertEquals("file:///android_asset/lower_map.html", shadowOf(view).getLastLoadedUrl());

        select(map, android.R.id.home);
        Intent home = shadowOf(map).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        // Masking out the one bit checks that CLEAR_TOP is set, whatever other flags the intent
        // carries.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
    }
}
