/*
 * Second step of a timetable-entry flow: for Week A and Week B separately, the user picks which of
 * 30 day-and-line slots a subject takes, and that choice travels forward or back with the subject
 * name and room. The activity holds the two lists of slot tags as its state, filled from the
 * incoming Intent. Two buttons open the same dialog fragment, and the fragment tag decides which
 * list the dialog edits. The custom action-bar view's back item returns to the subject screen and
 * its next item goes on to the review screen. Both send the name, the room and both lists as
 * extras, so each screen rebuilds its state from its Intent.
 */
package au.edu.pelvedex.schools.girraweenh.android;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;

import java.util.ArrayList;
import java.util.List;

public class TimetableAddLinesActivity extends SherlockFragmentActivity {
	
	/**
	 * Converts pixels to density-independent units by dividing by densityDpi/160. The division is
	 * done in float because scale is a float, and the cast truncates. Example: 300 px at
	 * densityDpi 240 gives 300 / 1.5 = 200.
	 */
	private static int dp(int px, Context c) {
		float scale = c.getResources().getDisplayMetrics().densityDpi;
		int dp = (int) (px / (scale / DisplayMetrics.DENSITY_DEFAULT));
		return dp;
	}
	
	//Save state
	ArrayList<String> weeka_checked = new ArrayList<String>();
	/**
	 * Each list holds the tags of the checked boxes for one week, such as "mon_1". Both start
	 * empty, so the size checks on Next still work when no extras arrive.
	 */
	ArrayList<String> weekb_checked = new ArrayList<String>();
	String room, name;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_lines_fragment);
		
		Intent extras = getIntent();
		
		//Get previous screen data
		name = extras.getStringExtra("name");
		room = extras.getStringExtra("room");
		// Extras replace the empty defaults only when present, so a first visit keeps empty lists
		// and a return from another screen brings back the earlier picks.
		if(extras.hasExtra("weeka"))
			weeka_checked = extras.getStringArrayListExtra("weeka");
		if(extras.hasExtra("weekb"))
			weekb_checked = extras.getStringArrayListExtra("weekb");

		Button weeka = (Button) findViewById(R.id.lines_weeka);
		weeka.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				showWeekADialog();
			}
		});

		Button weekb = (Button) findViewById(R.id.lines_weekb);
		weekb.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				showWeekBDialog();
			}
		});

		//Inflate custom action bar view for next_prev_menu_item
		ActionBar actionBar = getSupportActionBar();
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View actionBarCustomView = inflater.inflate(R.layout.next_prev_custom_menu, null);	     
		
		View addSubjectButton = actionBarCustomView.findViewById(R.id.back_menu_item);
		// Goes back to the subject screen with the current state. FLAG_ACTIVITY_CLEAR_TOP removes
		// the activities above an existing instance of that screen in the task. The animation call
		// must follow startActivity to take effect.
		addSubjectButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent i = new Intent(TimetableAddLinesActivity.this, TimetableAddSubjectActivity.class);
				i.putExtra("name", name);
				i.putExtra("room", room);
				i.putStringArrayListExtra("weeka", weeka_checked);
				i.putStringArrayListExtra("weekb", weekb_checked);
				i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(i);
				overridePendingTransition(R.anim.pull_in_from_left, R.anim.push_out_to_right);
			}
		});
		View nextButton = actionBarCustomView.findViewById(R.id.next_menu_item);
		nextButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Next is blocked only when both weeks are empty. One slot in either week is
				// enough: Week A empty with Week B ["mon_1"] goes on to review.
				if(weeka_checked.size() ==0 && weekb_checked.size() == 0) {
					Toast.makeText(TimetableAddLinesActivity.this, "You have not selected any lines.", Toast.LENGTH_SHORT).show();
				} else {
					Intent i = new Intent(TimetableAddLinesActivity.this, TimetableAddReviewActivity.class);
					i.putExtra("name", name);
					i.putExtra("room", room);
					i.putStringArrayListExtra("weeka", weeka_checked);
					i.putStringArrayListExtra("weekb", weekb_checked);
					startActivity(i);
					overridePendingTransition(R.anim.pull_in_from_right, R.anim.push_out_to_left);
				}
			}

		});

		// The mask covers custom, home and title but the options set only custom, so the custom
		// view is shown and home and title are hidden.
		actionBar.setDisplayOptions(
				ActionBar.DISPLAY_SHOW_CUSTOM, 
				ActionBar.DISPLAY_SHOW_CUSTOM | ActionBar.DISPLAY_SHOW_HOME 
				| ActionBar.DISPLAY_SHOW_TITLE);
		actionBar.setCustomView(actionBarCustomView);	    
	}



	/**
	 * onCreateView reads the tag passed to show() with getTag() to pick the week, so it must stay
	 * "weeka" or "weekb".
	 */
	void showWeekADialog() {
		// Create the fragment and show it as a dialog.
		DialogFragment newFragment = new WeekDialogFragment();
		newFragment.show(getSupportFragmentManager(), "weeka");
	}
	void showWeekBDialog() {
		// Create the fragment and show it as a dialog.
		DialogFragment newFragment = new WeekDialogFragment();
		newFragment.show(getSupportFragmentManager(), "weekb");
	}

	//Dialog for picking the lines of one week, chosen by the fragment tag
	@SuppressLint({"ValidFragment", "ValidFragment"}) public static class WeekDialogFragment extends DialogFragment{

		// This dialog reads and writes its activity's lists directly. Apply and Clear are
		// therefore seen by the Next and back buttons without any callback.
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			// The casts make TimetableAddLinesActivity the required host. The locals are final so
			// the click listeners can capture the same list objects the activity holds.
			final ArrayList<String> weeka_checked = ((TimetableAddLinesActivity) getActivity()).weeka_checked;
			final ArrayList<String> weekb_checked = ((TimetableAddLinesActivity) getActivity()).weekb_checked;
			View v = inflater.inflate(R.layout.add_lines_week_fragment, container);

			//Hide the title, dialog takes it over.
			TextView title = (TextView) v.findViewById(R.id.title);
			title.setVisibility(View.GONE);

			//just directly create some clear and set buttons
			LinearLayout buttonLayout = (LinearLayout) v.findViewById(R.id.clear_set_layout);
			Button clear = new Button(getActivity());
			clear.setText("Clear");
			buttonLayout.addView(clear, 0);
			Button done = new Button(getActivity());
			done.setText("Apply");
			buttonLayout.addView(done, 1);

			//Initialise all the checkboxes
			View[] checkboxesArray = {v.findViewWithTag("mon_1"), v.findViewWithTag("tues_1"), v.findViewWithTag("wed_1"), v.findViewWithTag("thurs_1"), v.findViewWithTag("fri_1"), 
					v.findViewWithTag("mon_2"), v.findViewWithTag("tues_2"), v.findViewWithTag("wed_2"), v.findViewWithTag("thurs_2"), v.findViewWithTag("fri_2"),
					v.findViewWithTag("mon_3"), v.findViewWithTag("tues_3"), v.findViewWithTag("wed_3"), v.findViewWithTag("thurs_3"), v.findViewWithTag("fri_3"),
					v.findViewWithTag("mon_4"), v.findViewWithTag("tues_4"), v.findViewWithTag("wed_4"), v.findViewWithTag("thurs_4"), v.findViewWithTag("fri_4"),
					v.findViewWithTag("mon_5"), v.findViewWithTag("tues_5"), v.findViewWithTag("wed_5"), v.findViewWithTag("thurs_5"), v.findViewWithTag("fri_5"),
					v.findViewWithTag("mon_6"), v.findViewWithTag("tues_6"), v.findViewWithTag("wed_6"), v.findViewWithTag("thurs_6"), v.findViewWithTag("fri_6")};

			//I will only be using a List with a checkboxList object
			final List<CheckBox> checkboxes = new ArrayList<CheckBox>();
			// The thirty slots are six lines of five weekdays, ordered line by line from Monday to
			// Friday. Each tagged view must be a CheckBox for the cast to succeed.
			for(int j=0; j<30; j++) {
				checkboxes.add((CheckBox) checkboxesArray[j]);
			}

			//Week A
			if(getTag().equals("weeka")) {
				
				//Set the dialog title
				getDialog().setTitle("Week A");
				
				//Check the saved values
				for(String str : weeka_checked) {
					// Restores saved picks by matching each saved string against every box's tag.
					// A saved string with no matching tag checks nothing.
					for(CheckBox cb : checkboxes) {
						Object obj = cb.getTag();
						if(str.equals(obj.toString())) {
							cb.setChecked(true);
						}
					}
				}
				
				// Apply rebuilds the list in checkbox order, not click order: ticking mon_2 before
				// fri_1 still gives ["fri_1", "mon_2"]. Clearing in place, rather than assigning a
				// new list, keeps the activity's field pointing at the edited list. The log call
				// runs once per checked box.
				done.setOnClickListener(new OnClickListener(){

					public void onClick(View v) {
						weeka_checked.clear();

						for(CheckBox cb : checkboxes) {
							if(cb.isChecked()) {
								weeka_checked.add(cb.getTag().toString());
								Log.i("CBTEST", weeka_checked.toString());
							}
						}

						getDialog().dismiss();
					}
				});

				//clear all checks for week a
				clear.setOnClickListener(new OnClickListener() {
					// Clear empties the saved list and unchecks every box before closing, so
					// reopening this week shows nothing checked.
					public void onClick(View v) {
						weeka_checked.clear();

						for(CheckBox cb : checkboxes) {
							if(cb.isChecked()) {
								cb.setChecked(false);
							}
						}
						
						getDialog().dismiss();
					}
				});

				return v;
			} else if(getTag().equals("weekb")) {
				
				//Set the dialog title
				getDialog().setTitle("Week B");
				
				//Check the saved values
				for(String str : weekb_checked) {
					for(CheckBox cb : checkboxes) {
						Object obj = cb.getTag();
						if(str.equals(obj.toString())) {
							cb.setChecked(true);
						}
					}
				}
				
				done.setOnClickListener(new OnClickListener(){

					public void onClick(View v) {
						weekb_checked.clear();

						for(CheckBox cb : checkboxes) {
							if(cb.isChecked()) {
								weekb_checked.add(cb.getTag().toString());
								Log.i("CBTEST", weekb_checked.toString());
							}
						}

						getDialog().dismiss();
					}
				});

				//clear all checks for week b
				clear.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						weekb_checked.clear();

						for(CheckBox cb : checkboxes) {
							if(cb.isChecked()) {
								cb.setChecked(false);
							}
						}
						
						getDialog().dismiss();
					}
				});

				return v;
			} else {
				// Any other tag returns the layout with no title set, and with Clear and Apply
				// doing nothing.
				return v;
			}
		}

	}


	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// The transition is set after super.onBackPressed() finishes this activity, and it uses
		// the same animation pair as the back item.
		overridePendingTransition(R.anim.pull_in_from_left, R.anim.push_out_to_right);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		switch (item.getItemId()) {
		case android.R.id.home: {
		// This is called when the Home (Up) button is pressed
		// in the Action Bar.
		Intent parentActivityIntent = new Intent(this, MainActivity.class);
		// Up starts MainActivity after clearing everything above it in the task, then finishes
		// this screen. The line picks are not passed on.
		parentActivityIntent.addFlags(
		Intent.FLAG_ACTIVITY_CLEAR_TOP |
		Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(parentActivityIntent);
		finish();
		result = true;
		break; }
		default: {
		result = super.onOptionsItemSelected(item);
		break; } }
		return result; }
}
