/*
 * Collects a new subject's name and room in one of two ways, chosen by the screen_xlarge resource.
 * On extra large screens, one layout holds a subject fragment and two line fragments tagged
 * "weeka" and "weekb". There, Save validates their contents and writes the lines and subjects rows
 * directly. On other screens this is the first step of a wizard: Next validates name and room,
 * then starts TimetableAddLinesActivity with them and any line lists carried in. Callbacks from
 * the line fragments record which lists Save will write.
 */
package au.edu.pelvedex.schools.girraweenh.android;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

import java.util.ArrayList;

public class TimetableAddSubjectActivity extends SherlockFragmentActivity implements
		TimetableAddLinesFragment.OnWeekSetPressedListener {
	
	/**
	 * Suggestions for the name field's autocomplete in the wizard layout.
	 */
	static final String[] SUBJECTS = new String[] { "Roll Call", "Lunch", "Recess", "Short Break", "Study Period", "Free Period", "Agriculture",
		"Ancient History", "Biology", "Business Studies", "Chemistry",
		"Design and Tech", "Drama", "Earth and Environmental Science",
		"Economics", "English", "Engineering", "Food Technology", "French",
		"German", "Geography", "History", "Industrial Tech", "IPT",
		"Japanese", "Legal Studies", "Maths", "Maths Ext 1", "Maths Ext 2",
		"Modern History", "Music", "PDHPE", "Physics", "Science",  
		"Software Design", "Religion", "Visual Arts"};
	
	/**
	 * Set only in the extra large layout, where they are looked up after setContentView; on other
	 * screens they stay null.
	 */
	TimetableAddSubjectFragment mTimetableAddSubjectFragment;
	TimetableAddLinesFragment mTimetableAddALinesFragment;
	TimetableAddLinesFragment mTimetableAddBLinesFragment;

	/**
	 * Name and room for the wizard path; filled from the intent, then replaced by the field text
	 * when Next is pressed.
	 */
	String name;
	String room;

	/**
	 * Line keys passed through the wizard path; they stay empty lists when the intent lacks them,
	 * so Next always forwards a list.
	 */
	ArrayList<String> weeka_checked = new ArrayList<String>();
	ArrayList<String> weekb_checked = new ArrayList<String>();
	/**
	 * Lists captured by the week set callbacks; Save writes rows only from these, while its check
	 * reads the fragments' own lists.
	 */
	ArrayList<String> weeka_checked_new = new ArrayList<String>();
	ArrayList<String> weekb_checked_new = new ArrayList<String>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (getResources().getBoolean(R.bool.screen_xlarge)) {
			setContentView(R.layout.timetable_subject_edit);
			FragmentManager fm = this.getSupportFragmentManager();
			// The subject fragment is found by id and the line fragments by tag, so the layout
			// must declare exactly "weeka" and "weekb".
			mTimetableAddSubjectFragment = (TimetableAddSubjectFragment) fm.findFragmentById(R.id.fragment_add_subject);
			mTimetableAddALinesFragment = (TimetableAddLinesFragment) fm.findFragmentByTag("weeka");
			mTimetableAddBLinesFragment = (TimetableAddLinesFragment) fm.findFragmentByTag("weekb");

			ActionBar actionBar = getSupportActionBar();
			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View customActionBarView = inflater.inflate(R.layout.done_discard_custom_menu, null);
			View doneMenuItem = customActionBarView.findViewById(R.id.save_menu_item);
			doneMenuItem.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					ContentResolver cr = getContentResolver();
                    ContentValues subjectValues = new ContentValues();
                    // One ContentValues is reused for all line rows, each put overwriting the
                    // previous row's value.
                    ContentValues lineValues = new ContentValues();
                    
                    // Same rules as the wizard: a name is needed, a room is needed unless the name
                    // is "Study Period" or "Free Period", and at least one line must be ticked in
                    // either fragment.
                    if (mTimetableAddSubjectFragment.nameEdit.getText().toString().equals("")) {
        				Toast.makeText(TimetableAddSubjectActivity.this, "You have not entered a subject name.", Toast.LENGTH_SHORT).show();
        			} else if (mTimetableAddSubjectFragment.roomEdit.getText().toString().equals("") && (!mTimetableAddSubjectFragment.nameEdit.getText().toString().equals("Study Period")) && (!mTimetableAddSubjectFragment.nameEdit.getText().toString().equals("Free Period"))) {
        				Toast.makeText(TimetableAddSubjectActivity.this, "You have not entered a room number.", Toast.LENGTH_SHORT).show();
        			} else if (mTimetableAddALinesFragment.weeka_checked.size() == 0 && mTimetableAddBLinesFragment.weekb_checked.size() == 0) {
        				Toast.makeText(TimetableAddSubjectActivity.this, "You have not selected any lines.", Toast.LENGTH_SHORT).show();
        			} else {
        				// Rows are written from the lists captured by the week set callbacks. A
        				// week whose set button was never pressed adds no rows.
        				if (mTimetableAddSubjectFragment.nameEdit.getText().toString() != null) {
                            
        					for (String line : weeka_checked_new) {
        						if(line.contains("mon")) {
        							lineValues.put("day", "Monday");
        						}
        						else if (line.contains("tues")) {
        							lineValues.put("day", "Tuesday");
        						}
        						else if(line.contains("wed")) {
        							lineValues.put("day", "Wednesday");
        						} else if (line.contains("thurs")) {
        							lineValues.put("day", "Thursday");
        						} else if(line.contains("fri")) {
        							lineValues.put("day", "Friday");
        						}
        						// Stores the text after the last underscore as the line, e.g.
        						// "thurs_2" gives day "Thursday", line "2", week "A"; name and
        						// room are read from the fields at save time.
        						lineValues.put("line", line.substring(line.lastIndexOf("_") + 1));
        						lineValues.put("week", "A");
        						lineValues.put("subject", mTimetableAddSubjectFragment.nameEdit.getText().toString());
        						lineValues.put("room", mTimetableAddSubjectFragment.roomEdit.getText().toString());
        						cr.insert(MainProvider.LINES_URI, lineValues);
        					}
        					for (String line : weekb_checked_new) {
        						if(line.contains("mon")) {
        							lineValues.put("day", "Monday");
        						}
        						else if (line.contains("tues")) {
        							lineValues.put("day", "Tuesday");
        						}
        						else if(line.contains("wed")) {
        							lineValues.put("day", "Wednesday");
        						} else if (line.contains("thurs")) {
        							lineValues.put("day", "Thursday");
        						} else if(line.contains("fri")) {
        							lineValues.put("day", "Friday");
        						}
        						lineValues.put("line", line.substring(line.lastIndexOf("_") + 1));
        						lineValues.put("week", "B");
        						lineValues.put("subject", mTimetableAddSubjectFragment.nameEdit.getText().toString());
        						lineValues.put("room", mTimetableAddSubjectFragment.roomEdit.getText().toString());
        						cr.insert(MainProvider.LINES_URI, lineValues);
        					}
        					
        					// One subjects row per save, written after the line rows.
        					subjectValues.put("name", mTimetableAddSubjectFragment.nameEdit.getText().toString());
        					cr.insert(MainProvider.SUBJECTS_URI, subjectValues);
        					
        					// Only finishes this activity, leaving the screen beneath it in place
        					// rather than restarting MainActivity.
        					finish();
        				}
        			}
				}
			});

			actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM, ActionBar.DISPLAY_SHOW_CUSTOM | ActionBar.DISPLAY_SHOW_TITLE | ActionBar.DISPLAY_SHOW_HOME);
			actionBar.setCustomView(customActionBarView);
		} else {
			setContentView(R.layout.add_subject_fragment);
			
			Intent intent = getIntent();
			name = intent.getStringExtra("name");
			room = intent.getStringExtra("room");
	
			if (intent.hasExtra("weeka")) {
				weeka_checked = intent.getStringArrayListExtra("weeka");
			}
			if (intent.hasExtra("weekb")) {
				weekb_checked = intent.getStringArrayListExtra("weekb");
			}
	
			final AutoCompleteTextView nameEdit = (AutoCompleteTextView) findViewById(R.id.name_autocomplete);
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.autocomplete_item, SUBJECTS);
			nameEdit.setAdapter(adapter);
			final EditText roomEdit = (EditText) findViewById(R.id.room_edit);
			
			// Pre-fills both fields whenever the intent carries any extras.
			if (intent.getExtras() != null) {
				nameEdit.setText(name);
				roomEdit.setText(room);
			}
			
			ActionBar actionBar = getSupportActionBar();
			
			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View customActionBarView = inflater.inflate(R.layout.next_cancel_custom_menu, null);
			View cancelMenuItem = customActionBarView.findViewById(R.id.cancel_menu_item);
			cancelMenuItem.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Cancel closes this step without writing anything.
					finish();
				}
			});
			View nextMenuItem = customActionBarView.findViewById(R.id.next_menu_item);
			nextMenuItem.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Reads the fields into name and room at press time, so the checks and the
					// intent use the latest text.
					name = nameEdit.getText().toString();
					room = roomEdit.getText().toString();
					if (name.equals("")) {
						Toast.makeText(TimetableAddSubjectActivity.this, "You have not entered a subject name.", Toast.LENGTH_SHORT).show();
					} else if (room.equals("") && !name.equals("Study Period") && !name.equals("Free Period")) {
						Toast.makeText(TimetableAddSubjectActivity.this, "You have not entered a room number.", Toast.LENGTH_SHORT).show();
					} else {
						// Forwards the line lists unchanged, so selections made in a later step
						// are carried into the next lines step.
						Intent i = new Intent(TimetableAddSubjectActivity.this, TimetableAddLinesActivity.class);
						i.putExtra("name", name);
						i.putExtra("room", room);
						i.putStringArrayListExtra("weeka", weeka_checked);
						i.putStringArrayListExtra("weekb", weekb_checked);
						startActivity(i);
						overridePendingTransition (R.anim.pull_in_from_right, R.anim.push_out_to_left);
					}
				}
			});
			actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM, ActionBar.DISPLAY_SHOW_CUSTOM | ActionBar.DISPLAY_SHOW_TITLE | ActionBar.DISPLAY_SHOW_HOME);
			actionBar.setCustomView(customActionBarView);
		}
	}
	
	/**
	 * Same conversion as elsewhere: px divided by densityDpi / 160, truncated, so 120 at 240 dpi
	 * gives 80.
	 */
	private static int dp(int px, Context c) {
		final float scale = c.getResources().getDisplayMetrics().densityDpi;
		int dp = (int) (px / (scale / DisplayMetrics.DENSITY_DEFAULT));
		return dp;
	}

	@Override
	public void OnWeekASetPressed(ArrayList<String> week_a) {
		// Takes the A fragment's weeka_checked list object itself rather than the argument; no
		// copy is made, so later changes to that list are what Save writes.
		weeka_checked_new = mTimetableAddALinesFragment.weeka_checked;
	}
	
	@Override
    public void OnWeekBSetPressed(ArrayList<String> week_b) {
		// Same for week B, taken from the B fragment's weekb_checked.
		weekb_checked_new = mTimetableAddBLinesFragment.weekb_checked; 
    }
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.add_edit_menu, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean retValue;

		switch (item.getItemId()) {
		// Discard closes the screen without writing anything.
		case R.id.menu_discard:
			finish();
			retValue = true;
			break;

		default:
			retValue = super.onOptionsItemSelected(item);
			break;
		}
		return retValue;
	}
}
