/*
 * Shows one day of an A/B-week school timetable as a list, where the user picks the weekday from a
 * spinner, flips the week by tapping its label, edits a period in a dialog and can fetch a
 * bell-times PDF. The chosen day and week live in SharedPreferences. setDay copies them into
 * theDay and theWeek, and fillData or updateData call it before the loader queries the lines
 * provider with those two values. Each loaded cursor is swapped into the current
 * CustomTimetableAdapter, which builds the rows. Unless CurrentPeriod reports non-school hours or
 * the weekend, a handler ticks each second, formats the time left into the shared timeleftString
 * and redraws the list so the current period's row shows it.
 */
package au.edu.pelvedex.schools.girraweenh.android;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.webkit.URLUtil;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockListFragment;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class TimetableFragment extends SherlockListFragment implements
		LoaderManager.LoaderCallbacks<Cursor> {
		
	/**
	 * True while the once-a-second countdown should keep rescheduling itself; onDestroy clears it
	 * so the runnable stops posting.
	 */
	private Boolean mCountdownActive;
	private Handler mHandler = new Handler();
	private static final int EDIT_ID = Menu.FIRST + 1;
	/**
	 * Week letter and weekday name used by the loader's selection, both refreshed from preferences
	 * by setDay.
	 */
	private String theWeek;
	private String theDay;
	public static final String PREFS_NAME = "TimetablePrefs";
	/**
	 * Set by getView for each row it builds, holding "period " plus that row's line, and compared
	 * with what CurrentPeriod reports.
	 */
	private String currentLine;
	private TextView time;
	/**
	 * Column order matters: onContextItemSelected reads line, subject and room by positions 1, 4
	 * and 5.
	 */
	static final String[] PROJECTION = new String[] { "_id",
			"line", "day",
			"week", "subject",
			"room" };

	/**
	 * Static so the countdown runnable can leave the latest "mm:ss" text here for getView to place
	 * in the current period's row.
	 */
	public static String timeleftString;

	/**
	 * Runs DownloadFile off the main thread; the saved file is then opened in a PDF viewer.
	 */
	public void getBellTimes() {
		new DownloadFile()
				.execute("http://web1.school.example/uploads/staff/other_policies/Bell_Times.pdf");
	}

	private SimpleCursorAdapter adapter;
	// General Views
	TextView weekIndicator;
	Spinner dayIndicator;
	SharedPreferences settings;
	Bundle args;
	/**
	 * Suggestions for the edit dialog's subject box; the user may still type a name that is not
	 * listed.
	 */
	static final String[] SUBJECTS = new String[] { "Roll Call", "Lunch",
			"Recess", "Short Break", "Study Period", "Free Period",
			"Agriculture", "Ancient History", "Biology", "Business Studies",
			"Chemistry", "Design and Tech", "Drama",
			"Earth and Environmental Science", "Economics", "English",
			"Engineering", "Food Technology", "French", "German",
			"Geography", "History", "Industrial Tech", "IPT", "Japanese",
			"Legal Studies", "Maths", "Maths Ext 1", "Maths Ext 2",
			"Modern History", "Music", "PDHPE", "Physics", "Science",
			"Software Design", "Religion", "Visual Arts" };

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setHasOptionsMenu(true);

		settings = getActivity().getSharedPreferences(PREFS_NAME,
				android.content.Context.MODE_PRIVATE);

		mCountdownActive = false;

		// No countdown is started when CurrentPeriod reports either of these two states.
		if (CurrentPeriod.TheCurrentPeriod().equals("non school hours.")
				|| CurrentPeriod.TheCurrentPeriod().equals("the weekend!")) {

		} else {
			// Monitor timer and update timetable screen
			if (mCountdownActive) {
				mCountdownActive = false;
			} else {
				mCountdownActive = true;
				// The runnable reschedules itself each second through postDelayed and stops once
				// mCountdownActive is false.
				mHandler.post(new Runnable() {

					@SuppressLint("SimpleDateFormat")
					@Override
					public void run() {
						if (mCountdownActive) {
							// The seconds left are formatted as a UTC time since the epoch. For
							// example, 125 s becomes 125000 ms and shows as "02:05". Only minutes
							// and seconds appear, so any whole hours are dropped.
							SimpleDateFormat formatter = new SimpleDateFormat(
									"mm:ss", Locale.US);
							formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
							timeleftString = formatter
									.format(new Date(
											CurrentPeriod.TimeLeftInPeriod() * 1000L));

							// Redrawing reruns getView, which writes timeleftString into the
							// current period's row.
							adapter.notifyDataSetChanged();

							mHandler.postDelayed(this, 1000);
						}
					}
				});

			}

		}

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Long-pressing a row opens the Edit Line menu built in onCreateContextMenu.
		registerForContextMenu(getListView());
	}

	@Override
	public void onResume() {
		super.onResume();

		// Re-reads the day and week from preferences and restarts the query, so changes made while
		// paused appear.
		updateData();
	}

	@Override
	public void onDestroy() {
		// Ends the countdown that onCreate started.
		mCountdownActive = false;
		super.onDestroy();
	}

	private ProgressDialog mProgressDialog;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.timetable, container, false);

		dayIndicator = (Spinner) v.findViewById(R.id.timetable_indicator_day);
		weekIndicator = (TextView) v.findViewById(R.id.timetable_indicator_week);
		// Tapping the week label flips A and B in preferences, then updateData reads the new week
		// and queries again.
		weekIndicator.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				switchWeek();
				updateData();
			}
		});

		// Spinner positions 0 to 4 match Monday to Friday; setDay and the listener below depend on
		// this order.
		spinnerArray = new String[] { "Monday", "Tuesday", "Wednesday",
				"Thursday", "Friday" };

		spinnerArrayAdapter = new ArrayAdapter<String>(
				getActivity(),
				android.R.layout.simple_spinner_item,
				spinnerArray);

		spinnerArrayAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		dayIndicator.setAdapter(spinnerArrayAdapter);

		dayIndicator.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			// The first callback comes from the spinner's own initial selection, not from the
			// user.
			Boolean firstSelection = true;

			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				SharedPreferences settings = getActivity()
						.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = settings.edit();

				// Clearing theDay makes setDay work out today again (Monday on weekends), so the
				// screen opens on the current day rather than a day stored earlier.
				if (firstSelection) {
					firstSelection = false;
					editor.putString("theDay", "");
					editor.commit();
					fillData();
				} else {
					// Each later choice stores the weekday name and restarts the loader with it;
					// for example, position 2 saves "Wednesday".
					switch (position) {
					case 0: {
						editor.putString("theDay", "Monday");
						editor.commit();
						updateData();
						break;
					}
					case 1: {
						editor.putString("theDay", "Tuesday");
						editor.commit();
						updateData();
						break;
					}
					case 2: {
						editor.putString("theDay", "Wednesday");
						editor.commit();
						updateData();
						break;
					}
					case 3: {
						editor.putString("theDay", "Thursday");
						editor.commit();
						updateData();
						break;
					}
					case 4: {
						editor.putString("theDay", "Friday");
						editor.commit();
						updateData();
						break;
					}
					}
				}
			}

			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

		// Sets the day, installs the adapter and starts loader 0.
		fillData();
		return v;
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		menu.add(0, EDIT_ID, 0, "Edit Line");
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item
				.getMenuInfo();
		switch (item.getItemId()) {
		case EDIT_ID: {

			// Fetches the pressed row again by its _id so the dialog starts from its current line,
			// subject and room.
			Cursor cursor = getActivity().getContentResolver().query(
					MainProvider.LINES_URI, PROJECTION,
					"_id=" + info.id, null, null);

			cursor.moveToFirst();

			Bundle editArgs = new Bundle();
			editArgs.putLong("_id", info.id);
			editArgs.putString("line", cursor.getString(1));
			editArgs.putString("subject", cursor.getString(4));
			editArgs.putString("room", cursor.getString(5));

			DialogFragment theEditFragment = new EditDialogFragment();
			theEditFragment.setArguments(editArgs);
			// The target fragment lets the dialog reach this timetable to save the row and reload
			// after Done.
			theEditFragment.setTargetFragment(this, 0);
			theEditFragment.show(getFragmentManager(), "edit");

			cursor.close();

			return true;
		}
		}
		return super.onContextItemSelected(item);
	}

	/**
	 * Loads theWeek and theDay from preferences and moves the spinner to the stored day. When no
	 * day is stored, it works out today, saves it and selects it. It then shows the week label. A
	 * stored name that is not one of the five weekdays leaves the spinner where it is.
	 */
	@SuppressLint("NewApi")
	void setDay() {
		SharedPreferences settings = getActivity().getSharedPreferences(
				PREFS_NAME, Context.MODE_PRIVATE);

		theWeek = settings.getString("theWeek", "");
		Calendar cal = Calendar.getInstance();
		theDay = settings.getString("theDay", "");

		if (theDay.equals("") == false) {
			if (theDay.equals("Monday")) {
				dayIndicator.setSelection(0);
			} else if (theDay.equals("Tuesday")) {
				dayIndicator.setSelection(1);
			} else if (theDay.equals("Wednesday")) {
				dayIndicator.setSelection(2);
			} else if (theDay.equals("Thursday")) {
				dayIndicator.setSelection(3);
			} else if (theDay.equals("Friday")) {
				dayIndicator.setSelection(4);
			}
		} else {
			// "%tA" gives the full weekday name in English, as stored. Weekends fall back to
			// Monday, and the result is saved so later queries use it.
			if (String.format(Locale.US, "%tA", cal, cal).equals("Saturday") == true
					|| String.format(Locale.US, "%tA", cal, cal).equals("Sunday") == true) {
				theDay = "Monday";

			} else {
				theDay = String.format(Locale.US, "%tA", cal, cal);

			}
			SharedPreferences.Editor editor = settings.edit();
			editor.putString("theDay", theDay);
			editor.commit();

			// weekday() returns Calendar.DAY_OF_WEEK, where Monday is 2 and Friday is 6, with
			// weekends mapped to 2. Subtracting Calendar.MONDAY gives the spinner index 0 to 4. For
			// example, Wednesday is 4, which gives index 2.
			dayIndicator.setSelection(weekday(cal) - Calendar.MONDAY);
		}
		weekIndicator.setText("Week " + theWeek);

	}

	/**
	 * initLoader reuses loader 0 if it already exists, so unlike updateData it does not force a
	 * new query with a changed day or week.
	 */
	void fillData() {
		setDay();
		adapter = new CustomTimetableAdapter(getActivity(),
				R.layout.timetable_row, null, new String[] {
						"line",
						"subject",
						"room" }, new int[] { R.id.line,
						R.id.subject, R.id.room }, 0);

		setListAdapter(adapter);
		getLoaderManager().initLoader(0, null, this);
	}

	/**
	 * restartLoader drops the old query and runs onCreateLoader again with the theDay and theWeek
	 * just set.
	 */
	void updateData() {
		setDay();
		adapter = new CustomTimetableAdapter(getActivity(),
				R.layout.timetable_row, null, new String[] {
						"line",
						"subject",
						"room" }, new int[] { R.id.line,
						R.id.subject, R.id.room }, 0);

		setListAdapter(adapter);
		getLoaderManager().restartLoader(0, null, this);
	}

	/**
	 * Builds every row from scratch and adds the countdown text to the row whose line matches the
	 * current period.
	 */
	class CustomTimetableAdapter extends SimpleCursorAdapter {
		private Context localContext;

		public CustomTimetableAdapter(Context context, int layout, Cursor c,
				String[] from, int[] to, int flags) {
			super(context, layout, c, from, to, 0);
			localContext = context;
		}

		public View getView(int position, View convertView, ViewGroup parent) {

			// super.getView moves the cursor to this position, so the line and room read below
			// belong to this row; the view it returns is not used.
			super.getView(position, convertView, parent);
			LayoutInflater inflater = (LayoutInflater) localContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// A new row is inflated on every call, so convertView is not reused.
			View row = inflater.inflate(R.layout.timetable_row, null);
			TextView line = (TextView) row.findViewById(R.id.line);
			TextView subject = (TextView) row.findViewById(R.id.subject);
			TextView room = (TextView) row.findViewById(R.id.room);

			time = (TextView) row.findViewById(R.id.timeleft);

			currentLine = "period "
					+ getCursor().getString(
							getCursor().getColumnIndex(
									"line"));

			String theRoom = getCursor()
					.getString(getCursor().getColumnIndex(
							"room"));

			if (getCursor().moveToFirst() && getCursor().moveToPosition(position)) {

				line.setText(getCursor().getString(
						getCursor().getColumnIndex("line")));

				subject.setText(getCursor()
						.getString(
								getCursor().getColumnIndex(
										"subject")));

				// An empty room hides the room view rather than showing a bare "Room ".
				if (theRoom.equals("") == false) {
					room.setText("Room " + theRoom);
				} else {
					room.setVisibility(View.GONE);
				}

				// For example, a row whose line is "3" gets the countdown when CurrentPeriod
				// reports "period 3".
				if (CurrentPeriod.TheCurrentPeriod().equals(currentLine)) {
					time.setText(timeleftString);
				}

			}
			return row;
		}
	}

	/**
	 * Edits one timetable row: the arguments carry its _id, line, subject and room, and Done
	 * writes all three text fields back to that row.
	 */
	@SuppressLint("ValidFragment")
	public static class EditDialogFragment extends DialogFragment {
		/**
		 * Lets the button listeners dismiss this dialog.
		 */
		EditDialogFragment mDialogFragment = this;

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {

			Bundle args = getArguments();
			// The timetable that opened this dialog, kept by the fragment manager when the dialog
			// is rebuilt.
			final TimetableFragment owner = (TimetableFragment) getTargetFragment();

			final long _id = args.getLong("_id");
			String formerLine = args.getString("line");
			String formerName = args.getString("subject");
			String formerRoom = args.getString("room");

			AlertDialog.Builder builder = new AlertDialog.Builder(owner.getActivity());

			final LinearLayout editView = new LinearLayout(owner.getActivity());

			// 16 and 8 dp of padding, converted to pixels for this screen by the owner's dp.
			editView.setPadding(owner.dp(16), owner.dp(8), owner.dp(16), owner.dp(8));
			editView.setOrientation(LinearLayout.VERTICAL);

			final LinearLayout idRoom = new LinearLayout(owner.getActivity());

			final EditText line = new EditText(owner.getActivity());
			line.setHint("Line");
			line.setMaxEms(4);
			line.setMaxLines(1);

			line.setText(formerLine);

			idRoom.addView(line);

			final EditText room = new EditText(owner.getActivity());
			room.setHint("Room");
			room.setEms(6);
			room.setMaxLines(1);

			room.setText(formerRoom);

			idRoom.addView(room);
			editView.addView(idRoom);

			final AutoCompleteTextView name = new AutoCompleteTextView(
					owner.getActivity());
			name.setHint("Subject Name");
			name.setEms(10);
			name.setMaxLines(1);
			name.setText(formerName);

			ArrayAdapter<String> adapter = new ArrayAdapter<String>(
					owner.getActivity(), R.layout.autocomplete_item,
					TimetableFragment.SUBJECTS);

			name.setAdapter(adapter);
			editView.addView(name);
			builder.setView(editView);

			builder.setTitle("Edit Period");

			builder.setPositiveButton("Done",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
							ContentResolver cr = owner.getActivity()
									.getContentResolver();
							ContentValues values = new ContentValues();
							values.put("line", line
									.getText().toString());
							values.put("subject", name
									.getText().toString());
							values.put("room", room
									.getText().toString());
							// Only the row with the edited _id changes; the owner then rebuilds
							// its adapter and loader.
							cr.update(MainProvider.LINES_URI, values,
									"_id=" + _id, null);
							owner.fillData();
							mDialogFragment.dismiss();
						}
					});

			builder.setNegativeButton("Cancel",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
							mDialogFragment.dismiss();
						}
					});

			return builder.create();
		}
	}

	/**
	 * Shows a spinner dialog, copies the file at the given URL into the GHS Android folder on
	 * external storage in the background, then opens it as a PDF. The background step returns the
	 * saved file name, or null if anything threw.
	 */
	private class DownloadFile extends AsyncTask<String, Integer, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mProgressDialog = new ProgressDialog(getActivity());
			mProgressDialog.setMessage("Opening...");
			mProgressDialog.setIndeterminate(false);
			mProgressDialog.setMax(100);
			mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			mProgressDialog.show();
		}

		@Override
		protected String doInBackground(String... sUrl) {

			String destFileName = null;
			try {

				URL url = new URL(sUrl[0]);

				URLConnection connection = url.openConnection();
				connection.connect();

				// Used only to turn the bytes read into a percentage.
				int length = connection.getContentLength();

				// The bytes are read through a second stream opened on the URL.
				InputStream input = new BufferedInputStream(url.openStream());

				String extension = MimeTypeMap.getFileExtensionFromUrl(url
						.toString());
				// The saved file name is guessed from the URL and its extension.
				destFileName = URLUtil.guessFileName(url.toString(), null,
						extension);
				// FileOutputStream does not create the "GHS Android" folder, so it is made first.
				new File(Environment.getExternalStorageDirectory(), "GHS Android").mkdirs();
				OutputStream output = new FileOutputStream(
						Environment.getExternalStorageDirectory().getPath()
								+ "/GHS Android/" + destFileName);

				byte data[] = new byte[1024];
				long progress = 0;

				int count;
				while ((count = input.read(data)) != -1) {
					progress += count;
					// Percent done so far; for example, 51200 of 204800 bytes gives 25.
					publishProgress((int) (progress * 100 / length));
					output.write(data, 0, count);
				}

				output.flush();
				output.close();
				input.close();
			} catch (Exception e) {
				destFileName = null;
			}
			// Null if anything failed, so a partial file is not opened. Any exception is swallowed
			// here.
			return destFileName;
		}

		protected void onProgressUpdate(Integer... progress) {
			super.onProgressUpdate(progress);
			mProgressDialog.setProgress(progress[0]);
		}

		@Override
		protected void onPostExecute(String destFileName) {
			super.onPostExecute(destFileName);

			mProgressDialog.dismiss();

			// Rebuilds the same path that the background step wrote to.
			File pdfFile = new File(Environment.getExternalStorageDirectory()
					.getPath() + "/GHS Android/" + destFileName);
			// Only a file that exists is handed to a viewer.
			if (pdfFile.exists()) {
				Uri path = Uri.fromFile(pdfFile);
				Intent pdfIntent = new Intent(Intent.ACTION_VIEW);
				pdfIntent.setDataAndType(path, "application/pdf");
				pdfIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

				try {
					// An app that handles PDF views opens the file; if there is none, a toast says
					// why nothing opened.
					startActivity(pdfIntent);
				} catch (ActivityNotFoundException e) {
					Toast.makeText(getActivity(),
							"No Application Available to View PDF",
							Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

	/**
	 * Flips "theWeek" between A and B and leaves any other value, including none, unchanged.
	 */
	public void switchWeek() {
		SharedPreferences.Editor editor = settings.edit();
		if ("A".equals(settings.getString("theWeek", null))) {
			editor = settings.edit();
			editor.putString("theWeek", "B");
			editor.commit();
		} else if ("B".equals(settings.getString("theWeek", null))) {
			editor = settings.edit();
			editor.putString("theWeek", "A");
			editor.commit();
		}
	}

	/**
	 * Converts dp to pixels, rounded to the nearest whole pixel. At density 1.5, 16 dp gives 16 ×
	 * 1.5 + 0.5 = 24.5, which is truncated to 24.
	 */
	private int dp(int amount) {
		final float scale = getResources().getDisplayMetrics().density;
		int dp = (int) (amount * scale + 0.5f);
		return dp;
	}

	private int weekday(Calendar cal) {
		if (cal.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY
				|| cal.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
			return Calendar.MONDAY;
		} else {
			return cal.get(Calendar.DAY_OF_WEEK);
		}
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		// Selects the rows for the current theDay and theWeek, ordered by line; setDay must have
		// set both first.
		CursorLoader cursorLoader = new CursorLoader(getActivity(),
				MainProvider.LINES_URI, PROJECTION, "day"
						+ "= ? AND " + "week" + "= ?",
				new String[] { theDay, theWeek },
				"line");
		return cursorLoader;
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		// Hands the cursor to whichever adapter fillData or updateData installed last.
		adapter.swapCursor(data);
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		// Lets go of the old cursor before the loader discards it.
		adapter.swapCursor(null);
	}

	/**
	 * Built in onCreateView with the five weekday names.
	 */
	ArrayAdapter<String> spinnerArrayAdapter;
	String[] spinnerArray;

}
