/*
 * Embeddable variant of the week picker: a fragment shows the 30 slot checkboxes for the week
 * named by its fragment tag and reports picks to its host activity. onAttach checks that the host
 * implements OnWeekSetPressedListener. Apply builds a fresh list of checked tags and passes it
 * through the matching callback, while Clear only unchecks the boxes and empties the current list.
 * Check states are never restored from the lists, so boxes start as the layout defines them.
 */
package au.edu.pelvedex.schools.girraweenh.android;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;

import java.util.ArrayList;

public class TimetableAddLinesFragment extends SherlockFragment {
	
	/**
	 * Host callbacks, one per week, each receiving the list of checked slot tags built by Apply.
	 */
	public interface OnWeekSetPressedListener {
		public void OnWeekASetPressed(ArrayList<String> weeka_checked);
		public void OnWeekBSetPressed(ArrayList<String> weekb_checked);
	}
	
	OnWeekSetPressedListener mCallback;
	
	/**
	 * Public fields that start empty. Apply replaces each one with a new list rather than filling
	 * it in place.
	 */
	public ArrayList<String> weeka_checked = new ArrayList<String>();
	public ArrayList<String> weekb_checked = new ArrayList<String>();
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		
		// A host without the interface fails at attach time with a message naming the activity,
		// not later on the first Apply.
		try {
			mCallback = (OnWeekSetPressedListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement interface listeners.");
		}
	}
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment framework adds the returned view to
		// container.
		View v = inflater.inflate(R.layout.add_lines_week_fragment, container, false);
		
		//just directly create some clear and set buttons
		LinearLayout buttonLayout = (LinearLayout) v.findViewById(R.id.clear_set_layout);
		Button clear = new Button(getActivity());
		clear.setText("Clear");
		buttonLayout.addView(clear, 0);
		Button set = new Button(getActivity());
		set.setText("Apply");
		buttonLayout.addView(set, 1);
		
		// Unlike the dialog version, this title stays visible and is set to the week name below.
		TextView title = (TextView) v.findViewById(R.id.title);
		
		//Initialise all the checkboxes
		View[] checkboxesArray = {v.findViewWithTag("mon_1"), v.findViewWithTag("tues_1"), 
				v.findViewWithTag("wed_1"), v.findViewWithTag("thurs_1"), v.findViewWithTag("fri_1"), 
				v.findViewWithTag("mon_2"), v.findViewWithTag("tues_2"), v.findViewWithTag("wed_2"), 
				v.findViewWithTag("thurs_2"), v.findViewWithTag("fri_2"),
				v.findViewWithTag("mon_3"), v.findViewWithTag("tues_3"), v.findViewWithTag("wed_3"), 
				v.findViewWithTag("thurs_3"), v.findViewWithTag("fri_3"),
				v.findViewWithTag("mon_4"), v.findViewWithTag("tues_4"), v.findViewWithTag("wed_4"), 
				v.findViewWithTag("thurs_4"), v.findViewWithTag("fri_4"),
				v.findViewWithTag("mon_5"), v.findViewWithTag("tues_5"), v.findViewWithTag("wed_5"), 
				v.findViewWithTag("thurs_5"), v.findViewWithTag("fri_5"),
				v.findViewWithTag("mon_6"), v.findViewWithTag("tues_6"), v.findViewWithTag("wed_6"), 
				v.findViewWithTag("thurs_6"), v.findViewWithTag("fri_6")};
		
		//I will only be using a List with a checkboxList object
		final ArrayList<CheckBox> checkboxes = new ArrayList<CheckBox>();
		for(int j=0; j<30; j++) {
			checkboxes.add((CheckBox) checkboxesArray[j]);
		}
		
		//Week A
		if(getTag().equals("weeka")) {
			title.setText("Week A");
			
			set.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View v) {		
					// A new list on each Apply means a list already handed to the host is not
					// changed by later Apply presses. The log call sits inside the loop, so it
					// runs for every one of the 30 boxes.
					weeka_checked = new ArrayList<String>();

					for(CheckBox cb : checkboxes) {
						if(cb.isChecked()) {
							weeka_checked.add(cb.getTag().toString());
						}
						Log.i("CBtest", weeka_checked.toString());
					}

					// The callback fires even when nothing is checked, passing an empty list.
					mCallback.OnWeekASetPressed(weeka_checked);					
				}
			});

			//clear all checks for week a
			clear.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Clear empties the list last passed to the host in place, without any
					// callback.
					weeka_checked.clear();

					for(CheckBox cb : checkboxes) {
						if(cb.isChecked()) {
							cb.setChecked(false);
						}
					}
				}
			});
		}else if(getTag().equals("weekb")) {
			title.setText("Week B");
			
			set.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View v) {		
					weekb_checked = new ArrayList<String>();

					for(CheckBox cb : checkboxes) {
						if(cb.isChecked()) {
							weekb_checked.add(cb.getTag().toString());
						}
						Log.i("CBtest", weekb_checked.toString());
					}

					mCallback.OnWeekBSetPressed(weekb_checked);					
				}
			});

			//clear all checks for week b
			clear.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Same in-place clear as Week A: the host is not told, and the last list it
					// received becomes empty.
					weekb_checked.clear();

					for(CheckBox cb : checkboxes) {
						if(cb.isChecked()) {
							cb.setChecked(false);
						}
					}
				}
			});
		}
		// With a tag other than "weeka" or "weekb", the title keeps its layout text and neither
		// button has a listener.
		return v;
	}

	/**
	 * Same conversion as in the activity: 320 px at densityDpi 320 gives 320 / 2.0 = 160.
	 */
	private static int dp(int px, Context c) {
		float scale = c.getResources().getDisplayMetrics().densityDpi;
		int dp = (int) (px / (scale / DisplayMetrics.DENSITY_DEFAULT));
		return dp;
	}
}
