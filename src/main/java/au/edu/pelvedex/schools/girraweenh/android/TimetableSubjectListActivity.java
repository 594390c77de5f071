/*
 * Lists every subject from the subjects provider and lets the user delete one. A long press starts
 * an action mode and remembers the row's id. The delete item then removes that subject and asks
 * the lines provider to delete every timetable line with the same subject name. A cursor loader
 * fills the list by swapping results into the adapter made by fillData, and the home button
 * returns to MainActivity.
 */
package au.edu.pelvedex.schools.girraweenh.android;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.SimpleCursorAdapter;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.ActionMode;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

public class TimetableSubjectListActivity extends SherlockFragmentActivity
		implements AdapterView.OnItemLongClickListener,
		LoaderManager.LoaderCallbacks<Cursor> {

	/**
	 * Id of the long-pressed row, set before the delete item can run.
	 */
	private int theId;
	private ListView listview;
	/**
	 * Reset to -1 when the action mode ends.
	 */
	public int selectedItem = -1;

	private SimpleCursorAdapter adapter;
	ActionMode actionmode;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.timetable_subjects);

		listview = (ListView) findViewById(android.R.id.list);

		listview.setOnItemLongClickListener(this);

		listview.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE);

		fillData();
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setSubtitle("Subject List");

	}

	public boolean onItemLongClick(AdapterView<?> parent, View view, int pos,
			long id) {
		// Opens the delete menu and records which subject it acts on.
		actionmode = startActionMode(new ModeCallback());
		theId = (int) id;
		return true;
	}

	private final class ModeCallback implements ActionMode.Callback {

		@Override
		public boolean onCreateActionMode(ActionMode mode, Menu menu) {
			getSupportMenuInflater().inflate(R.menu.subjectlist_context_menu,
					menu);
			return true;
		}

		@Override
		public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
			// Returning false tells the action mode that nothing in its menu changed.
			return false;
		}

		@Override
		public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
			switch (item.getItemId()) {
			case R.id.menu_delete_subject:

				// The name must be read before the subject row is deleted, since lines are matched
				// by name, not by id.
				Cursor c = getContentResolver().query(
						MainProvider.SUBJECTS_URI,
						new String[] { "_id",
								"name" },
						"_id" + "=" + theId, null, null);
				c.moveToFirst();

				String[] params = new String[1];
				params[0] = c.getString(c
						.getColumnIndexOrThrow("name"));
				c.close();

				getContentResolver().delete(MainProvider.SUBJECTS_URI,
						"_id" + "=" + theId, null);
				// Removes the timetable lines holding this subject name, passed as a bound
				// argument.
				getContentResolver().delete(MainProvider.LINES_URI,
						"subject" + " = ?", params);

				fillData();

				// Finishing the mode runs onDestroyActionMode, which clears actionmode and
				// selectedItem.
				mode.finish();
				return true;
			default:
				return false;
			}
		}

		@Override
		public void onDestroyActionMode(ActionMode mode) {
			actionmode = null;
			selectedItem = -1;
		}
	}

	private void fillData() {

		adapter = new SimpleCursorAdapter(this,
				android.R.layout.simple_list_item_1, null,
				new String[] { "name" },
				new int[] { android.R.id.text1 }, 0);
		listview.setAdapter(adapter);

		getSupportLoaderManager().initLoader(0, null, this);
	}

	/**
	 * Converts pixels to dp: densityDpi divided by the 160 baseline gives the scale, so at 240
	 * dpi, 24 px becomes 24 / 1.5 = 16.
	 */
	private static int dp(int px, Context context) {
		final float scale = context.getResources().getDisplayMetrics().densityDpi;
		int dp = (int) (px / (scale / DisplayMetrics.DENSITY_DEFAULT));
		return dp;
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home: {
			// Create an intent of the parent activity
			Intent parentActivityIntent = new Intent(this, MainActivity.class);
			// Add Clear Top and New Task flags
			parentActivityIntent
					.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
							| Intent.FLAG_ACTIVITY_NEW_TASK);
			// Clear Top brings back an existing MainActivity, if there is one, rather than
			// stacking a new copy.
			startActivity(parentActivityIntent);
			finish(); // Finish current activity
		}
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		String[] mProjection = { "_id",
				"name" };

		// No selection or sort order, so every subject comes back in the provider's default order.
		CursorLoader cursorLoader = new CursorLoader(this,
				MainProvider.SUBJECTS_URI, mProjection, null, null, null);

		return cursorLoader;
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		adapter.swapCursor(data);

	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		adapter.swapCursor(null);

	}

}
