/*
 * Shows one homework row from MainProvider.HOMEWORK_URI, chosen by the "id" extra given at launch.
 * fillData reads the row and fills the views. It runs on create, again on every resume so changes
 * made in HomeworkEditActivity appear, and after the important flag is toggled. The menu either
 * leaves for MainActivity on tab position 1, opens the editor with the same id, flips the flag, or
 * deletes the row.
 */
package au.edu.pelvedex.schools.girraweenh.android;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class HomeworkDetailActivity extends SherlockFragmentActivity {

	private int id;
	private TextView taskView;
	private TextView duedateView;
	private TextView subjectView;
	private TextView notesView;
	private LinearLayout quickinfoLayout;

	/**
	 * Columns read by fillData, looked up by name through getColumnIndexOrThrow, so their order
	 * here does not matter.
	 */
	static final String[] PROJECTION = new String[] { "_id",
			"task", "note",
			"subject",
			"due_date",
			"important" };

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.homework_detail);

		quickinfoLayout = (LinearLayout) findViewById(R.id.quick_info_layout);
		taskView = (TextView) findViewById(R.id.the_task);
		duedateView = (TextView) findViewById(R.id.the_duedate);
		subjectView = (TextView) findViewById(R.id.the_subject);
		notesView = (TextView) findViewById(R.id.the_notes);

		// The launching intent must carry extras, or getExtras() returns null and this line
		// throws.
		id = getIntent().getExtras().getInt("id", -1);

		fillData(id);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	}

	@Override
	protected void onResume() {
		super.onResume();
		fillData(id);
	}

	@SuppressLint("NewApi")
	private void fillData(long id) {
		// The selection is built by concatenating the numeric id; if no row matches, the views
		// keep whatever they showed before.
		Cursor c = getContentResolver().query(MainProvider.HOMEWORK_URI, PROJECTION,
				"_id" + "=" + id, null, null);
		if (c != null && c.moveToFirst()) {
			
			if (c.getInt(c.getColumnIndexOrThrow("important")) == 1) {
				quickinfoLayout.setBackgroundColor(getResources().getColor(R.color.alert_red));
			} else {
				quickinfoLayout.setBackgroundColor(Color.TRANSPARENT);
			}
			
			taskView.setText(c.getString(c.getColumnIndexOrThrow("task")));
			// These stay 0 if the stored due date does not parse, while cal keeps the current
			// time, so the weekday and month then come from today.
			int mDate = 0, mYear = 0;
			Calendar cal = Calendar.getInstance();
			SimpleDateFormat dt = new SimpleDateFormat("yyyy-MM-dd");
			try {
				// due_date is expected as year-month-day digits, for example four-digit year,
				// two-digit month, two-digit day.
				cal.setTime(dt.parse(c.getString(c.getColumnIndexOrThrow("due_date"))));
				mDate = cal.get(Calendar.DATE);
				mYear = cal.get(Calendar.YEAR);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (ParseException e) {
				e.printStackTrace();
			}
			String theDueDate;
			// Calendar.getDisplayName needs an API level above Froyo; older devices get the short
			// weekday and month names from the %ta and %tb format conversions instead.
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO) {
				theDueDate = cal.getDisplayName(Calendar.DAY_OF_WEEK,
						Calendar.SHORT, Locale.getDefault())
						+ ", "
						+ cal.getDisplayName(Calendar.MONTH, Calendar.SHORT,
								Locale.getDefault()) + " " + mDate + ", "
						+ mYear;
			} else {
				theDueDate = String.format(Locale.getDefault(), "%ta", cal, cal) + ", "
						+ String.format(Locale.getDefault(), "%tb", cal) + " " + mDate + ", "
						+ mYear;
			}
			duedateView.setText("Due: " + theDueDate);
			
			subjectView.setText("For: " + c.getString(c.getColumnIndexOrThrow("subject")));
			
			notesView.setText(c.getString(c.getColumnIndexOrThrow("note")));
		}
		// Closed whether or not a row was found.
		if (c != null) {
			c.close();
		}
	}

	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.homework_detail, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean ret = true;
		// tabPosition 1 goes to MainActivity on both the up and discard paths.
		Bundle bundle = new Bundle();
		bundle.putInt("tabPosition", 1);
		ContentResolver cr = getContentResolver();
		switch (item.getItemId()) {
		case android.R.id.home:
			Intent i = new Intent(HomeworkDetailActivity.this, MainActivity.class);
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
					| Intent.FLAG_ACTIVITY_NEW_TASK).putExtras(bundle);
			startActivity(i);
			finish();
			break;
		case R.id.menu_edit:
			Intent intent = new Intent(HomeworkDetailActivity.this, HomeworkEditActivity.class);
			Bundle extras = new Bundle();
			extras.putInt("id", id);
			intent.putExtras(extras);
			startActivity(intent);
			break;
		case R.id.menu_important:
			int important;
			Cursor c = cr.query(MainProvider.HOMEWORK_URI, new String[] { "_id",
					"important" }, "_id"
					+ "=" + id, null, null);
			// Only a stored 0 becomes 1; a stored 1, or no matching row, gives 0.
			if (c.moveToFirst() && c
					.getInt(c.getColumnIndexOrThrow("important")) == 0) {
				important = 1;
			} else {
				important = 0;
			}
			c.close();
			ContentValues values = new ContentValues();
			values.put("important", important);
			cr.update(MainProvider.HOMEWORK_URI, values,
					"_id" + "=" + id, null);

			// Reloads the row so the highlight colour follows the new flag at once.
			fillData(id);
			break;
		case R.id.menu_discard:
			cr.delete(MainProvider.HOMEWORK_URI, "_id" + "=" + id, null);
			Intent goBack = new Intent(HomeworkDetailActivity.this, MainActivity.class);
			goBack.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
					| Intent.FLAG_ACTIVITY_NEW_TASK).putExtras(bundle);
			startActivity(goBack);
			finish();
			break;
		default:
			ret = super.onOptionsItemSelected(item);
		}
		return ret;
	}

}
