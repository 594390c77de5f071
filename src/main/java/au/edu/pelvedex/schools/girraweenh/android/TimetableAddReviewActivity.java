/*
 * Shows a summary of a subject being added: its name, room and the lines chosen for week A and
 * week B, all read from intent extras. A custom action bar offers Back and Done. Back reopens the
 * lines step with the same extras. Done checks the name, room and lines again, writes one lines
 * row per chosen line and one subjects row through the content resolver, then returns to
 * MainActivity. Line keys are read as a day prefix, an underscore and a line number, both for
 * display and for storage.
 */
package au.edu.pelvedex.schools.girraweenh.android;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;

import java.util.ArrayList;

public class TimetableAddReviewActivity extends SherlockActivity {

	static final String[] SUBJECTS = new String[] { "Roll Call", "Lunch", "Recess", "Short Break", "Study Period", "Free Period", "Agriculture",
		"Ancient History", "Biology", "Business Studies", "Chemistry",
		"Design and Tech", "Drama", "Earth and Environmental Science",
		"Economics", "English", "Engineering", "Food Technology", "French",
		"German", "Geography", "History", "Industrial Tech", "IPT",
		"Japanese", "Legal Studies", "Maths", "Maths Ext 1", "Maths Ext 2",
		"Modern History", "Music", "PDHPE", "Physics", "Science",  
		"Software Design", "Religion", "Visual Arts"};
	
	String name;
	String room;
    String[] weeka;
    String[] weekb;
    /**
     * Keys of the chosen lines for each week; onCreate replaces these empty lists with the lists
     * from the intent.
     */
    ArrayList<String> weeka_checked = new ArrayList<String>();
	ArrayList<String> weekb_checked = new ArrayList<String>();


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_review_fragment);
		
		Intent intent = getIntent();
		name = intent.getStringExtra("name");
		room = intent.getStringExtra("room");
		
		weeka_checked = intent.getStringArrayListExtra("weeka");
		weekb_checked = intent.getStringArrayListExtra("weekb");
		
		TextView introTV = (TextView) findViewById(R.id.review_intro);
		TextView nameTV = (TextView) findViewById(R.id.review_subject_name);
		TextView roomTV = (TextView) findViewById(R.id.review_room_number);
		TextView linesATV = (TextView) findViewById(R.id.review_weeka_lines);
		TextView linesBTV = (TextView) findViewById(R.id.review_weekb_lines);
		
		// The summary is filled only when the intent carried extras; otherwise the text views keep
		// their layout contents.
		if(intent.getExtras() != null) {
			introTV.setText(getString(R.string.make_sure, name));
			nameTV.setText(name);
			roomTV.setText(room);
			for(String line : weeka_checked) {
				int index = weeka_checked.indexOf(line);
				if(line.contains("mon")) {
					line = line.replace("mon_", "Monday - Line ");
				}
				else if (line.contains("tues")) {
					line = line.replace("tues_", "Tuesday - Line ");
				}
				else if(line.contains("wed")) {
					line = line.replace("wed_", "Wednesday - Line ");
				} else if (line.contains("thurs")) {
					line = line.replace("thurs_", "Thursday - Line ");
				} else if(line.contains("fri")) {
					line = line.replace("fri_", "Friday - Line ");
				}
				linesATV.append(line);
				if (index != (weeka_checked.size() - 1)){
					linesATV.append(", ");
				}
			}
			// Same conversion for week B, written into its own text view.
			for(String line : weekb_checked) {
				int index = weekb_checked.indexOf(line);
				if(line.contains("mon")) {
					line = line.replace("mon_", "Monday - Line ");
				}
				else if (line.contains("tues")) {
					line = line.replace("tues_", "Tuesday - Line ");
				}
				else if(line.contains("wed")) {
					line = line.replace("wed_", "Wednesday - Line ");
				} else if (line.contains("thurs")) {
					line = line.replace("thurs_", "Thursday - Line ");
				} else if(line.contains("fri")) {
					line = line.replace("fri_", "Friday - Line ");
				}
				linesBTV.append(line);
				if (index != (weekb_checked.size() - 1)){
					linesBTV.append(", ");
				}
			}

		}
		
		ActionBar actionBar = getSupportActionBar();
		
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The custom bar replaces the title and home icon (see setDisplayOptions below), so it
		// holds the screen's Back and Done controls.
		View customActionBarView = inflater.inflate(R.layout.done_prev_custom_menu, null);
		View backMenuItem = customActionBarView.findViewById(R.id.back_menu_item);
		backMenuItem.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Starts the lines step as a new activity rather than finishing, passing all four
				// values so that screen receives the current selections; the animation slides in
				// from the left to read as going back.
				Intent i = new Intent(TimetableAddReviewActivity.this, TimetableAddLinesActivity.class);
				i.putExtra("name", name);
				i.putExtra("room", room);
				i.putStringArrayListExtra("weeka", weeka_checked);
				i.putStringArrayListExtra("weekb", weekb_checked);
				startActivity(i);
				overridePendingTransition (R.anim.pull_in_from_left, R.anim.push_out_to_right);
			}
		});
		View doneMenuItem = customActionBarView.findViewById(R.id.done_menu_item);
		doneMenuItem.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// Repeats the entry rules: a name is required, a room is required unless the name
				// is exactly "Study Period" or "Free Period", and at least one line in either week
				// is needed before anything is written.
				if (name.equals("")) {
				    Toast.makeText(TimetableAddReviewActivity.this, "You have not entered a subject name.", Toast.LENGTH_SHORT).show();
				} else if (room.equals("") && !name.equals("Study Period") && !name.equals("Free Period")) {
					Toast.makeText(TimetableAddReviewActivity.this, "You have not entered a room number.", Toast.LENGTH_SHORT).show();
				} else if (weeka_checked.size() != 0 || weekb_checked.size() != 0) {
					ContentResolver cr = getContentResolver();
                    
                    ContentValues subjectValues = new ContentValues();
                    // One ContentValues is reused for every line row; each put overwrites the same
                    // keys before the next insert.
                    ContentValues lineValues = new ContentValues();
					
					for (String line : weeka_checked) {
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
						lineValues.put("subject", name);
						lineValues.put("room", room);
						// The line number is the text after the last underscore, so "fri_5" stores
						// day "Friday", line "5" and week "A".
						lineValues.put("line", line.substring(line.lastIndexOf("_") + 1));
						lineValues.put("week", "A");
						cr.insert(MainProvider.LINES_URI, lineValues);
					}
					for (String line : weekb_checked) {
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
						lineValues.put("subject", name);
						lineValues.put("room", room);  
						lineValues.put("line", line.substring(line.lastIndexOf("_") + 1));
						lineValues.put("week", "B");
						cr.insert(MainProvider.LINES_URI, lineValues);
					}
					// The subject row is written once, after all of its line rows.
					subjectValues.put("name", name);
					cr.insert(MainProvider.SUBJECTS_URI, subjectValues);
					Intent parentActivityIntent = new Intent(TimetableAddReviewActivity.this, MainActivity.class);
			        // CLEAR_TOP returns to an existing MainActivity and drops the add screens
			        // above it, and finish removes this screen as well.
			        parentActivityIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | 
			                Intent.FLAG_ACTIVITY_NEW_TASK);
			        startActivity(parentActivityIntent);
			        finish();
				} else {
                    Toast.makeText(TimetableAddReviewActivity.this, "You have not selected any lines.", Toast.LENGTH_SHORT).show();
                }
			}
		});
		// The mask covers custom, title and home, but only custom is set, so the title and home
		// icon are hidden.
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM, ActionBar.DISPLAY_SHOW_CUSTOM | ActionBar.DISPLAY_SHOW_TITLE | ActionBar.DISPLAY_SHOW_HOME);
		actionBar.setCustomView(customActionBarView);
	}

	/**
	 * Divides px by densityDpi over the 160 dpi baseline and truncates the result; at 320 dpi, 96
	 * gives 96 / 2.0 = 48.
	 */
	private static int dp(int px, Context c) {
		final float scale = c.getResources().getDisplayMetrics().densityDpi;
		int dp = (int) (px / (scale / DisplayMetrics.DENSITY_DEFAULT));
		return dp;
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Uses the same leftward slide as the Back control when the system back key is pressed.
		overridePendingTransition (R.anim.pull_in_from_left, R.anim.push_out_to_right);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		boolean retValue;

		switch (item.getItemId()) {
		// The home item goes straight to MainActivity without saving, clearing the stack the same
		// way Done does.
		case android.R.id.home:
			Intent parentActivityIntent = new Intent(this, MainActivity.class);
			parentActivityIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | 
			        Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(parentActivityIntent);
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
