/*
 * Shows every homework row in due-date order, with a quick-add box and an optional subject
 * spinner. fillData runs from onCreateView and onResume. It checks whether any subjects exist,
 * then either wires the spinner to loader 0 or hides it, and it always binds the list to loader 1.
 * The loader callbacks route cursors by id: 0 goes to the spinner adapter and 1 to the list
 * adapter. Pressing Done in the quick-add box inserts a row due tomorrow under the spinner's
 * subject. Tapping a row opens HomeworkDetailActivity with its id.
 */
package au.edu.pelvedex.schools.girraweenh.android;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.BaseColumns;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockListFragment;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class HomeworkFragment extends SherlockListFragment implements LoaderManager.LoaderCallbacks<Cursor>{
	/**
	 * Each onCreateView overwrites these with the newest view's widgets.
	 */
	private Spinner setSubject;
	private SimpleCursorAdapter adapter;
	/**
	 * Set only when subjects exist. Loader 0, which feeds it, is started only in that same branch.
	 */
	private SimpleCursorAdapter subjectAdapter;
	private EditText quickAdd;
	/**
	 * Name of the subject last picked in the spinner. It stays null until a selection arrives, and
	 * quick-add then omits the subject column.
	 */
	private String subject;
	public int selectedItem = -1;
	static final String[] HOMEWORK_PROJECTION = new String[] {
		BaseColumns._ID,
        "task",
        "subject",
        "due_date",
        "important"};
	static final String[] SUBJECTS_PROJECTION = new String[] {
		BaseColumns._ID,
		"name"};
	/**
	 * Earliest due first. Rows due on the same day put important ones (1) before the rest (0).
	 */
	static final String homeworkSortOrder = "due_date ASC,important DESC";
	/**
	 * Compares SQLite's date('now') with the text yyyy-MM-dd column, which sorts in date order.
	 * Both bounds are strict, so a row due today matches neither the upcoming nor the overdue
	 * selection.
	 */
	static final String homeworkUpcomingSelection = "date('now') < due_date";
	static final String homeworkOverdueSelection = "date('now') > due_date";
	static final String[] SUBJECTS = new String[] {
		"Roll Call",
		"Lunch",
		"Recess",
		"Short Break",
		"Study Period",
		"Free Period",
		"Agriculture",
		"Ancient History",
		"Biology",
		"Business Studies",
		"Chemistry",
		"Design and Tech",
		"Drama",
		"Earth and Environmental Science",
		"Economics",
		"English",
		"Engineering",
		"Food Technology",
		"French",
		"German",
		"Geography",
		"History",
		"Industrial Tech",
		"IPT",
		"Japanese",
		"Legal Studies",
		"Maths",
		"Maths Ext 1",
		"Maths Ext 2",
		"Modern History",
		"Music",
		"PDHPE",
		"Physics",
		"Science",
		"Software Design",
		"Religion",
		"Visual Arts"};
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Lets this fragment add its own items to the host's options menu.
            setHasOptionsMenu(true);
    }
    @Override
    public void onResume() {
            super.onResume();
            // initLoader reuses an existing loader with the same id, so this rebinds the adapters
            // without starting a fresh query loader.
            fillData();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        	View v = inflater.inflate(R.layout.homework, container, false);
        	quickAdd = (EditText) v.findViewById(R.id.quick_add_task);
            setSubject = (Spinner) v.findViewById(R.id.quick_add_subject);
        	quickAdd.setOnEditorActionListener(new TextView.OnEditorActionListener() {
        		@Override
                public boolean onEditorAction( TextView v, int actionId, KeyEvent event) {
        			boolean handled = true;
                    // Only the Done action with a task typed inserts. Anything else returns false so
                    // default handling still runs.
                    if (actionId == EditorInfo.IME_ACTION_DONE && !quickAdd.getText().toString().equals("")) {
                            ContentValues values = new ContentValues();
                            String task = quickAdd.getText().toString();
                            values.put("task", task);
                            if (subject != null)
                            	values.put("subject", subject);
                            // Quick-added tasks are always due tomorrow in yyyy-MM-dd form, and
                            // they start not important and not done.
                            Calendar cal = Calendar.getInstance();
                            cal.add(Calendar.DATE, 1);
                            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                            String dueDate = sdf.format(cal.getTime());
                            values.put("due_date", dueDate);
                            values.put("important", 0);
                            values.put("done", 0);
                            ContentResolver cr = getActivity().getContentResolver();
                            cr.insert(MainProvider.HOMEWORK_URI, values);
                            fillData();
                            // The box is cleared only after the insert, so the typed task is never
                            // lost before it is written.
                            quickAdd.setText("");
                    } else handled = false;
                    return handled;
            }
        });
    	fillData();
        return v;
    }

    void fillData() {
    		// Only offer the subject picker when subjects exist.
    		Cursor testSubjects = getActivity().getContentResolver().query(MainProvider.SUBJECTS_URI, new String[] {BaseColumns._ID, "name"}, null, null, null);
            if ((testSubjects != null) && (testSubjects.moveToFirst())) {
        		// This probe only checks whether any subject rows exist. The spinner's data comes
        		// later from loader 0.
        		testSubjects.close();
        		
        		// The adapter starts with no cursor; onLoadFinished swaps one in when loader 0
        		// delivers.
        		subjectAdapter = new SimpleCursorAdapter(getActivity(), android.R.layout.simple_spinner_item, null,
        				new String[] {"name"}, new int[] {android.R.id.text1}, 0);
                subjectAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                setSubject.setAdapter(subjectAdapter);
                
                getLoaderManager().initLoader(0, null, this);
            	setSubject.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            	    @Override
            	    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            	    	// With a cursor adapter, the selected item is the cursor moved to the
            	    	// chosen row, so "name" is read from that row.
            	    	Cursor cc = (Cursor) parent.getSelectedItem();
            	    	if (cc != null)
            	    	subject = cc.getString(cc.getColumnIndex("name"));
            	    }

            	    @Override
            	    public void onNothingSelected(AdapterView<?> parent) {
            	        // Do nothing, just another required interface callback
            	    }
            	});
            	} else {
            		if (testSubjects != null)
			    	testSubjects.close();
				// With no subjects, the spinner is hidden and quick-add rows are saved without a
				// subject.
				setSubject.setVisibility(View.GONE);
				quickAdd.setWidth(-1);
            	}

            // Binds task, subject and due_date to the row views. The "important" column is loaded
            // for sorting but is not shown.
            adapter = new SimpleCursorAdapter(getActivity(), R.layout.homework_row, null,
                            new String[] {"task",
                            	"subject",
                            	"due_date"},
                            new int[] {R.id.task,
                            	R.id.subject,
                            	R.id.due}, 0);
            setListAdapter(adapter);

            getLoaderManager().initLoader(1, null, this);
        }
    
    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
            super.onListItemClick(l, v, position, id);
            // The row id is narrowed to int and passed as the "id" extra.
            int theId = (int) id;
            Intent i = new Intent(getActivity(), HomeworkDetailActivity.class);
            i.putExtra("id", theId);
            startActivity(i);
    }
    
	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        CursorLoader theLoader = null;

        switch (id) {
        case 0:
                theLoader = new CursorLoader(getActivity(), MainProvider.SUBJECTS_URI,
                                SUBJECTS_PROJECTION, null, null, null);
                break;
        case 1:
            theLoader = new CursorLoader(getActivity(), MainProvider.HOMEWORK_URI,
                            HOMEWORK_PROJECTION, null, null, homeworkSortOrder);
            break;
        }
		return theLoader;
	}
	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        switch (loader.getId()) {
        case 0:
            subjectAdapter.swapCursor(data);
            break;
        case 1:
            adapter.swapCursor(data);
            break;
    }
		
	}
	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
        switch (loader.getId()) {
        case 0:
            subjectAdapter.swapCursor(null);
            break;
        case 1:
        	adapter.swapCursor(null);
        	break;
        }
		
	}
 }
