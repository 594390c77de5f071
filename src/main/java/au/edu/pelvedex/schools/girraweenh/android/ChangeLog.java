package au.edu.pelvedex.schools.girraweenh.android;

import android.app.AlertDialog;
import android.content.Context;

/**
 * The app's change log, kept in the string resource R.string.changelog_full.
 */
public class ChangeLog {

	private final Context context;

	public ChangeLog(Context context) {
		this.context = context;
	}

	/**
	 * @return a dialog showing the full change log, closed by its OK button
	 */
	public AlertDialog getFullLogDialog() {
		return new AlertDialog.Builder(context)
				.setTitle(R.string.changelog_title)
				.setMessage(R.string.changelog_full)
				.setPositiveButton(android.R.string.ok, null)
				.create();
	}
}
