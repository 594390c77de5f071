/*
 * Creates or edits one homework row through MainProvider. onCreate reads CREATE_MODE and id from
 * the intent extras, and fillData either seeds tomorrow's date or loads the stored row into the
 * fields. The chosen date is kept three ways. mYear/mMonth/mDate feed the picker, currentDueDate
 * is the readable label on the button and dialog title, and dueDatePicked is the yyyy-MM-dd text
 * saved; updateDate keeps the last in step with the first. The custom "done" view in the action
 * bar checks the task and subject, then inserts or updates and finishes; the discard menu item
 * finishes without saving.
 */
package au.edu.pelvedex.schools.girraweenh.android;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.provider.BaseColumns;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class HomeworkEditActivity extends SherlockActivity {
	private EditText taskEdit;
	private EditText notesEdit;
	private AutoCompleteTextView subjectEdit;
	private Button pickDate;
	static final int DATE_DIALOG_ID = 0;
	/**
	 * Stored due_date text in yyyy-MM-dd form. Only updateDate assigns it, so it stays null until
	 * fillData or the date picker has run updateDate.
	 */
	private String dueDatePicked;
	static final String[] PROJECTION = new String[] {BaseColumns._ID,
        "task",
        "note",
        "subject",
        "due_date",
        "important"};
	/**
	 * Row id of the homework being edited, used in the update's _ID where clause. It is -1 when
	 * the extra is missing.
	 */
	private int id;
	/**
	 * True when the intent asks for a new row; on save it picks insert over update.
	 */
	private Boolean CREATE_MODE;
	/**
	 * Chosen date. mMonth is zero-based like Calendar.MONTH, so January is 0. These also seed the
	 * date picker dialog.
	 */
	private int mYear, mMonth, mDate;
	/**
	 * Short-name label in the form weekday, month day, year. It is shown on the date button and
	 * used as the picker dialog's title.
	 */
	private String currentDueDate;
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_edit_homework);
        getSupportActionBar().setSubtitle("Edit Homework");
    
		taskEdit = (EditText) findViewById(R.id.task_edit);
		notesEdit = (EditText) findViewById(R.id.task_notes);
		subjectEdit = (AutoCompleteTextView) findViewById(R.id.task_subject);
		Cursor c = getContentResolver().query(MainProvider.SUBJECTS_URI, new String[] {BaseColumns._ID, "name"}, null, null, null);
		// The activity closes the cursor when it is destroyed.
		startManagingCursor(c);
		// The adapter is attached only when at least one subject exists; otherwise the field takes
		// plain typed text with no suggestions.
		if ((c != null) && (c.moveToFirst())) {
		SimpleCursorAdapter adapter =
	           new SimpleCursorAdapter(this, android.R.layout.simple_dropdown_item_1line, c,
	                   new String[] {"name"},
	                   new int[] {android.R.id.text1}, 0);
			// With no converter set, the adapter converts a picked row using the conversion
			// column. Index 1 is "name" in the query's projection (index 0 is _ID), so choosing a
			// suggestion fills in the subject name.
			adapter.setCursorToStringConverter(null);
			adapter.setStringConversionColumn(1);
			subjectEdit.setAdapter(adapter);
		}

		pickDate = (Button)findViewById(R.id.pick_date);
		pickDate.setOnClickListener(new Button.OnClickListener(){
			@Override
			public void onClick(View v) {
				// The activity builds the dialog through onCreateDialog the first time and reuses
				// it on later calls.
				showDialog(DATE_DIALOG_ID);
			}
		});
	
		Bundle extras = getIntent().getExtras();
		// getBoolean returns false when the extra is absent, so a missing flag means edit mode.
		CREATE_MODE = extras.getBoolean("CREATE_MODE");
		if (!CREATE_MODE) {
        id = extras.getInt("id", -1);
        fillData(id);
		} else {
			// fillData treats 0 as "new entry" and seeds the date with tomorrow.
			fillData(0);
		}
		
	    ActionBar actionBar = getSupportActionBar();

	    LayoutInflater inflator = (LayoutInflater) this
	            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    // This view replaces the title and home icon in the action bar below, so its save button
	    // is the only way to commit.
	    View v = inflator.inflate(R.layout.done_discard_custom_menu, null);
	    
	        // if done text is clicked, save the homework
	   View saveMenuItem = v.findViewById(R.id.save_menu_item);
	    saveMenuItem.setOnClickListener(new View.OnClickListener() {
	            @Override
	            public void onClick(View v) {
	            		ContentValues values = new ContentValues();
	            		String task = taskEdit.getText().toString();
	            		String notes = notesEdit.getText().toString();
	            		String subject = subjectEdit.getText().toString();
	            		String date = dueDatePicked;
	                        // Validation order: an empty task is reported first, then an empty
	                        // subject. Either one keeps the activity open with nothing written.
	                        if (task.equals("")) {
	                            Toast.makeText(HomeworkEditActivity.this, "You have not entered a task",
	                                            Toast.LENGTH_SHORT).show();
	                        } else if (subject.equals("")) {
		                    Toast.makeText(HomeworkEditActivity.this, "You have not selected a subject",
		                            Toast.LENGTH_SHORT).show();
		            	} else {
	                            values.put("task", task);
	                            values.put("note", notes);
	                            values.put("subject", subject);
	                            values.put("due_date", date);
	                            ContentResolver cr = getContentResolver();
	                        // An insert creates a new row. An update rewrites only the row whose
	                        // _ID matches the stored id.
	                        if (CREATE_MODE)
	                            cr.insert(MainProvider.HOMEWORK_URI, values);
	                        else cr.update(MainProvider.HOMEWORK_URI, values, BaseColumns._ID+"="+id, null);
	                        
	                        // finish is reached only after a write, so a failed check leaves the
	                        // user on this screen.
	                        finish();
	                   }
	                }
	        
	        });
	    

	    // Inside the mask (custom, title, home), only custom is turned on, so the title and home
	    // icon are hidden.
	    actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM, ActionBar.DISPLAY_SHOW_CUSTOM
	            | ActionBar.DISPLAY_SHOW_TITLE | ActionBar.DISPLAY_SHOW_HOME);
	    actionBar.setCustomView(v);
	}
    
    @SuppressLint("NewApi")
   	private void fillData(long id) {
    		Calendar cal = Calendar.getInstance();
    		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
           
            if (id == 0) {
            	try {
            	// Adds one day to today. Calendar rolls the month and year over, so the last day
            	// of a month becomes the 1st of the next.
            	cal.add(Calendar.DATE, 1);
            	mDate = cal.get(Calendar.DATE);
            	mMonth = cal.get(Calendar.MONTH);
            	mYear = cal.get(Calendar.YEAR);
            	} catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } 
			    // Above Froyo, getDisplayName builds short weekday and month names. The older
			    // branch gets the same short names from the %ta and %tb format conversions; the
			    // formatter ignores the extra cal argument.
			    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO) {
	               currentDueDate = new String (cal.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, Locale.getDefault())+ ", " + cal.getDisplayName(Calendar.MONTH, Calendar.SHORT, Locale.getDefault()) + " " + mDate + ", " + mYear);
			    } else {
			    	currentDueDate = new String (String.format(Locale.getDefault(), "%ta", cal, cal) + ", " + String.format(Locale.getDefault(), "%tb", cal) + " " + mDate + ", " + mYear);
			    }
            		// This must come after the date fields are set, because updateDate derives
            		// dueDatePicked from them.
            		updateDate();
            		pickDate.setText(currentDueDate);
       } else {
            // Load the existing homework entry
            Cursor cursor = getContentResolver().query(MainProvider.HOMEWORK_URI, PROJECTION, BaseColumns._ID+"="+id, null, null);
            // If no row matches, nothing is filled in and the date fields and label stay unset.
            if (cursor != null && cursor.moveToFirst()) {
            	
           String task = cursor.getString(cursor.getColumnIndexOrThrow("task"));
            String notes = cursor.getString(cursor.getColumnIndexOrThrow("note"));
            String subject = cursor.getString(cursor.getColumnIndexOrThrow("subject"));
            taskEdit.setText(task);
            notesEdit.setText(notes);
            subjectEdit.setText(subject);
            try {
            	// The stored due_date is parsed as yyyy-MM-dd. On a ParseException the stack trace
            	// is printed and the date fields keep their earlier values.
            	cal.setTime(sdf.parse(cursor.getString(cursor.getColumnIndexOrThrow("due_date"))));
            	mDate = cal.get(Calendar.DATE);
            	mMonth = cal.get(Calendar.MONTH);
            	mYear = cal.get(Calendar.YEAR);
            	} catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (ParseException e) {
					e.printStackTrace();
				} 
			    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO) {
			               currentDueDate = new String (cal.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, Locale.getDefault())+ ", " + cal.getDisplayName(Calendar.MONTH, Calendar.SHORT, Locale.getDefault()) + " " + mDate + ", " + mYear);
				    } else {
				    	currentDueDate = new String (String.format(Locale.getDefault(), "%ta", cal, cal) + ", " + String.format(Locale.getDefault(), "%tb", cal) + " " + mDate + ", " + mYear);
				    }
            		updateDate();
            		pickDate.setText(currentDueDate);
                        }
            // This cursor is closed here by hand, unlike the managed subjects cursor in onCreate.
            if (cursor != null) {
            	cursor.close();
            }
                }
            }
  
    
   /**
    * Rebuilds dueDatePicked from the three date fields. For example, mMonth 0 and mDate 9 format
    * as "-01-09", because Calendar months are zero-based and the pattern pads to two digits.
    */
   private void updateDate() {
	   Calendar cal = Calendar.getInstance();
	   cal.set(Calendar.YEAR, mYear);
	   cal.set(Calendar.MONTH, mMonth);
	   cal.set(Calendar.DATE, mDate);
		  SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		  dueDatePicked = sdf.format(cal.getTime());
  }
  
  /**
   * Runs when the user confirms the picker. It stores the picked date, rebuilds the label and
   * button text, and then calls updateDate so the saved string matches.
   */
  private android.app.DatePickerDialog.OnDateSetListener mDateSetListener =
		    new android.app.DatePickerDialog.OnDateSetListener() {
		        @Override
		        @SuppressLint({ "NewApi", "NewApi" })
				public void onDateSet(DatePicker view, int year, 
		                              int monthOfYear, int dayOfMonth) {
		            mYear = year;
		            mMonth = monthOfYear;
		            mDate = dayOfMonth;
				    Calendar cal = Calendar.getInstance();
				    cal.set(Calendar.YEAR, year);
				    cal.set(Calendar.MONTH, monthOfYear);
				    cal.set(Calendar.DATE, dayOfMonth);
				    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO) {
		               currentDueDate = new String (cal.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, Locale.getDefault())+ ", " + cal.getDisplayName(Calendar.MONTH, Calendar.SHORT, Locale.getDefault()) + " " + mDate + ", " + mYear);
					    } else {
					    	currentDueDate = new String (String.format(Locale.getDefault(), "%ta", cal, cal) + ", " + String.format(Locale.getDefault(), "%tb", cal) + " " + mDate + ", " + mYear);
					    }
		            pickDate.setText(currentDueDate);
		            updateDate();
		        }
		    };

  /**
   * Only DATE_DIALOG_ID produces a dialog; any other id returns null. The picker opens on the
   * current mYear/mMonth/mDate.
   */
  @Override
  protected Dialog onCreateDialog(int id) {
      Dialog dialog = null;
      switch (id) {
      case DATE_DIALOG_ID:
          dialog = new DatePickerDialog(this,
                    mDateSetListener, 
                    mYear, mMonth, mDate);
          break;
      }
      return dialog;
  }
  
  /**
   * Picker subclass that shows currentDueDate as its title at construction.
   */
  class DatePickerDialog extends android.app.DatePickerDialog {
	public DatePickerDialog(Context context,
  			OnDateSetListener callBack, int year, int monthOfYear,
  			int dayOfMonth) {
  		super(context, callBack, year, monthOfYear, dayOfMonth);
  		updateTitle();
  	}

  	private void updateTitle() {
     	setTitle(currentDueDate);
     }

  }
  

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
     getSupportMenuInflater().inflate(R.menu.add_edit_menu, menu);
     return true;
  }
  
  /**
   * Discard closes the screen without writing anything. Other items go to the superclass, and its
   * result is returned.
   */
  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
     boolean retValue = true;
     switch(item.getItemId()) {
     case R.id.menu_discard:
        finish();
        break;
     default:
        retValue = super.onOptionsItemSelected(item);
     }
     return retValue;
  }
}
