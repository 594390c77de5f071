package au.edu.pelvedex.schools.girraweenh.android;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;

/**
 * Map activity that allows the user to view a map of the school.
 * Contains two Buttons which switch the map to the level shown on it;
 * i.e <i>LOWER</i> corresponds to the first floor and <i> UPPER </i> corresponds
 * to the second floor.
 * 
 *
 */
public class MapActivity extends SherlockFragmentActivity {
    
    static final int LOWER = 0;
    static final int UPPER = 1;
    
    /**
     * Starts at LOWER because onCreate always loads the lower map first. Each button compares
     * against it, so pressing the floor already shown does not reload the page.
     */
    int mapType = LOWER;
    
    @Override
    @SuppressLint("NewApi")
	   public void onCreate(Bundle savedInstanceState) {
           
           super.onCreate(savedInstanceState);
           setContentView(R.layout.map);
           
           // Declared final so both click listeners can capture the same WebView.
           final WebView map = (WebView) findViewById(R.id.map);
           map.getSettings().setBuiltInZoomControls(true);
           // setDisplayZoomControls exists only from API 11. The check keeps older devices from
           // calling it, and pinch zoom still works with the on-screen buttons hidden.
           if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
           	map.getSettings().setDisplayZoomControls(false);
           }
    
           map.loadUrl("file:///android_asset/lower_map.html");
          
           Button lvlOne = (Button) findViewById(R.id.level_one);
           Button lvlTwo = (Button) findViewById(R.id.level_two);
    
           lvlOne.setOnClickListener(new View.OnClickListener() {
                  
                   @Override
                   public void onClick(View v) {
                          
                           if(mapType != LOWER) {
                                  map.loadUrl("file:///android_asset/lower_map.html");
                      		mapType = LOWER;
                           }
                          
                   }
           });
          
           lvlTwo.setOnClickListener(new View.OnClickListener() {
                  
                   @Override
                   public void onClick(View v) {
                          
                           if(mapType != UPPER) {
                                  map.loadUrl("file:///android_asset/upper_map.html");
                                  mapType = UPPER;
                           }
                          
                   }
           });
           
        // Show back button in ActionBar and set the title 'Map'.
           getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Map");
   }
        
   @Override
   public boolean onOptionsItemSelected(MenuItem item) {
           boolean consume = false;
           switch(item.getItemId()) {
           case(android.R.id.home):

                   // When back button in Action Bar pressed, go to the main screen.
                   Intent intent = new Intent(MapActivity.this, MainActivity.class);
                   // CLEAR_TOP brings back an existing MainActivity and finishes the screens above
                   // it, instead of stacking a new main screen.
                   intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                   startActivity(intent);
                   consume = true;
                   break;
           default: consume = super.onOptionsItemSelected(item);
           }
           return consume;
   }
}
