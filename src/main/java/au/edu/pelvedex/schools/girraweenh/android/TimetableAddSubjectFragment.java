/*
 * Provides the name and room inputs for the extra large subject screen. It reuses the
 * add_subject_fragment layout, hides its title and attaches an autocomplete of common subject
 * names to the name field. The activity reads nameEdit and roomEdit directly when saving, so they
 * are null until onCreateView has run.
 */
package au.edu.pelvedex.schools.girraweenh.android;

import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;

public class TimetableAddSubjectFragment extends SherlockFragment {

	static final String[] SUBJECTS = new String[] { "Roll Call", "Lunch", "Recess", "Short Break", "Study Period", "Free Period", "Agriculture",
		"Ancient History", "Biology", "Business Studies", "Chemistry",
		"Design and Tech", "Drama", "Earth and Environmental Science",
		"Economics", "English", "Engineering", "Food Technology", "French",
		"German", "Geography", "History", "Industrial Tech", "IPT",
		"Japanese", "Legal Studies", "Maths", "Maths Ext 1", "Maths Ext 2",
		"Modern History", "Music", "PDHPE", "Physics", "Science",  
		"Software Design", "Religion", "Visual Arts"};
	public AutoCompleteTextView nameEdit;
	public EditText roomEdit;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.add_subject_fragment, container, false);
		
		TextView titleTV = (TextView) v.findViewById(R.id.title);
		// Hides the layout's title in this embedded use; the wizard path shows the same layout
		// with the title visible.
		titleTV.setVisibility(View.GONE);
		
		nameEdit = (AutoCompleteTextView) v.findViewById(R.id.name_autocomplete);
		// getActivity() supplies the context, which is available here because the fragment is
		// attached before its view is created.
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), R.layout.autocomplete_item, SUBJECTS);
		nameEdit.setAdapter(adapter);
		roomEdit = (EditText) v.findViewById(R.id.room_edit);

		return v;
	}
	
	/**
	 * Divides px by densityDpi / 160 and truncates, e.g. 50 at 480 dpi gives 50 / 3.0 = 16.
	 */
	private static int dp(int px, Context c) {
		final float scale = c.getResources().getDisplayMetrics().densityDpi;
		int dp = (int) (px / (scale / DisplayMetrics.DENSITY_DEFAULT));
		return dp;
	}

}
