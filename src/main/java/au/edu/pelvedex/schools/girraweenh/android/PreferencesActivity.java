/*
 * Builds the settings screen from the preferences XML and attaches an action to each entry:
 * opening the subject list, logging in or out of Dropbox, syncing with Dropbox, backing up or
 * restoring local data, clearing all data, and showing the change log or the store page. One
 * Dropbox API object, created in onCreate, is shared by the listeners, onResume and the clear-data
 * dialog. Login is started by the toggle listener and finished in onResume when the user returns
 * from the Dropbox screen. Restore and clear data first go through confirmation dialogs that
 * onCreateDialog builds by id.
 */
package au.edu.pelvedex.schools.girraweenh.android;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockPreferenceActivity;
import com.actionbarsherlock.view.MenuItem;
import com.dropbox.client2.DropboxAPI;
import com.dropbox.client2.android.AndroidAuthSession;
import com.dropbox.client2.session.TokenPair;

@SuppressLint("NewApi")
public class PreferencesActivity extends SherlockPreferenceActivity {

	// Declarations of objects and constants
	private SharedPreferences preferences;
	/**
	 * Read from "toggleDropboxLogin" in onCreate and set to true after a successful return from login
	 * in onResume.
	 */
	Boolean enableDropbox;
	/**
	 * Dialog ids passed to showDialog and matched in onCreateDialog, so the two values must stay
	 * distinct.
	 */
	private static final int CONFIRM_DIALOG_ID = 1;
	private static final int RESTORE_DIALOG_ID = 2;
	/**
	 * Built in onCreate from the session DropboxUtils creates, so onResume and every listener
	 * below depend on onCreate having run first.
	 */
	private DropboxAPI<AndroidAuthSession> mDBApi;
	TextView cl;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        // Set up the Dropbox session.
        AndroidAuthSession session = DropboxUtils.buildSession(this);
        mDBApi = new DropboxAPI<AndroidAuthSession>(session);
		
		// Apply the default preferences for the first time.
		PreferenceManager.setDefaultValues(this, R.xml.preferences, false);

		preferences = PreferenceManager.getDefaultSharedPreferences(this);
		// Read once here and defaults to false when the key has never been saved; later changes
		// reach this field only through a successful login in onResume.
		enableDropbox = preferences.getBoolean("toggleDropboxLogin", false);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		

		addPreferencesFromResource(R.xml.preferences);
		
		Preference subjectList = findPreference("subjects");
		subjectList.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			
			@Override
			public boolean onPreferenceClick(Preference preference) {
				Intent i = new Intent(PreferencesActivity.this, TimetableSubjectListActivity.class);
				startActivity(i);
				return true;
			}
		});
		
		Preference toggleDropboxLogin = findPreference("toggleDropboxLogin");
		toggleDropboxLogin.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference pref, final Object login) {
				// The new checkbox value arrives as an Object and is cast to Boolean. True leaves
				// this activity for the Dropbox login flow, whose result is collected in onResume;
				// false logs out at once. Returning true lets the preference save the new value.
				if((Boolean) login)
					mDBApi.getSession().startAuthentication(PreferencesActivity.this);
	            else
	                DropboxUtils.logOut(mDBApi, PreferencesActivity.this);
				return true;
			}
		});

		Preference syncToDB = findPreference("syncToDB");
		syncToDB.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

			@Override
			public boolean onPreferenceClick(Preference preference) {

				// The sync runs as an AsyncTask, so the network work stays off the UI thread and
				// uses the shared API session.
				new DropboxUtils.SyncToDBTask(PreferencesActivity.this, mDBApi, true).execute();

				return true;
			}
		});

        Preference syncFromDB = findPreference("syncFromDB");
        syncFromDB.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

            @Override
            public boolean onPreferenceClick(Preference preference) {

                new DropboxUtils.SyncFromDBTask(PreferencesActivity.this, mDBApi, true).execute();

                return true;
            }
        });
		
		Preference backup = findPreference("backup");
		backup.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

			@Override
			public boolean onPreferenceClick(Preference preference) {
				
				// Backup starts straight away with no confirmation; restore goes through
				// RESTORE_DIALOG_ID first because it replaces the current data.
				new DataUtils.BackupTask(PreferencesActivity.this, getContentResolver(), true).execute();
				
				return true;
			}
		});
		
		Preference restore = findPreference("restore");
		restore.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

			@Override
			public boolean onPreferenceClick(Preference preference) {

				showDialog(RESTORE_DIALOG_ID);

				return true;
			}

		});

		Preference clearData = findPreference("clearData");
		clearData.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			
			@Override
			public boolean onPreferenceClick(Preference preference) {
				showDialog(CONFIRM_DIALOG_ID);
				
				return true;
			}
		});
		
		
		Preference appVersion = findPreference("version");
		String versionName = null;
		
		// Obtain the version name using the package info and the context's PackageManager.
		try {
			// If the lookup throws, versionName stays null and the title ends in the word null
			// after the label.
			versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
		// Set the version title to the string
		appVersion.setTitle(getResources().getString(R.string.prefs_about_version_title) + " " + versionName);
		
		
		appVersion.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

			@Override
			public boolean onPreferenceClick(Preference preference) {
				
				// A new ChangeLog is made on each click, and the full log is shown rather than
				// only recent entries.
				ChangeLog cl = new ChangeLog(PreferencesActivity.this);
				cl.getFullLogDialog().show();
				
				return true;
				
			}
		});

		Preference developer = findPreference("developer");
		developer.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

			@Override
			public boolean onPreferenceClick(Preference preference) {

				// Opens a store search for the publisher through an ACTION_VIEW intent using the
				// market scheme.
				Intent goToPS = new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:Example+Publisher"));
				startActivity(goToPS);

				return true;
			}
		});
		
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setTitle("Preferences");
	}

    @Override
    protected void onResume() {
        super.onResume();

        AndroidAuthSession session = mDBApi.getSession();

        // This is true only when returning from a login flow started by the toggle.
        // finishAuthentication must run before the access token pair can be read, and storing the
        // keys lets later sessions reuse them. enableDropbox is set before the try, so it stays
        // true even when completing the login fails.
        if (session.authenticationSuccessful()) {
        	enableDropbox = true;
            try {
                // Mandatory call to complete the auth
                session.finishAuthentication();

                // Store it locally in our app for later use
                TokenPair tokens = session.getAccessTokenPair();
                DropboxUtils.storeKeys(this, tokens.key, tokens.secret);
            } catch (IllegalStateException e) {
                // On failure the user sees a short toast and the exception is logged; no keys are
                // stored.
                Toast.makeText(this, "Couldn't authenticate with Dropbox:" + e.getLocalizedMessage(),
                        Toast.LENGTH_SHORT).show();
                Log.i("DbAuthLog", "Error authenticating", e);
            }
        }
    }

	@Override
	protected Dialog onCreateDialog(int id) {

		// Stays null for any id other than the two handled below, so showDialog with an unknown id
		// shows nothing.
		Dialog dialog = null;
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		switch (id) {
		case CONFIRM_DIALOG_ID:
			// Build the "Confirm clear data?" dialog
			builder = new AlertDialog.Builder(this);
			TextView confirm = new TextView(this);
			confirm.setText("Are you sure you want to clear all data? ");
			confirm.setPadding(15, 15, 15, 15);
			builder.setTitle("Clear all data?");
			builder.setView(confirm);
			builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {

				public void onClick(DialogInterface dialog, int whichButton) {

					Intent backToHome = new Intent(PreferencesActivity.this, MainActivity.class);
					// CLEAR_TOP brings back an existing MainActivity and closes the activities
					// above it, so this screen is not left behind after the data is gone.
					backToHome.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					
					// Get the content resolver to perform the delete operation.
					ContentResolver cr = getContentResolver();

					// Delete the three tables in the database.
					cr.delete(MainProvider.LINES_URI, null, null);
					// A null where clause removes every row of each table, and the provider
					// notifies observers of each URI so open lists refresh.
					cr.delete(MainProvider.HOMEWORK_URI, null, null);
					cr.delete(MainProvider.SUBJECTS_URI, null, null);

					SharedPreferences.Editor editor = preferences.edit();
					// Dropbox is logged out and its toggle cleared only when enableDropbox is
					// true, meaning it was on at onCreate or a login finished in onResume.
					if(enableDropbox) {
						editor.putBoolean("toggleDropboxLogin", false);
						DropboxUtils.logOut(mDBApi, PreferencesActivity.this);
					}
					
					// Set the homework toggle to false so people can re-enter data
					editor.putBoolean("toggleHomework", false);
					// Commit changes to the Shared Preferences file.
					editor.commit();

					// Go back to the home screen.
					startActivity(backToHome);
					
					dialog.dismiss();
				}
			});
			builder.setNegativeButton("No", new DialogInterface.OnClickListener() {

				public void onClick(DialogInterface dialog, int whichButton) {

					dialog.dismiss();
				}
			});
			dialog = builder.create();

			break;
		case RESTORE_DIALOG_ID:
			// Build the "Restore from backup?" dialog
			builder = new AlertDialog.Builder(this);
			TextView restore = new TextView(this);
			restore.setText("Are you sure you want to restore? Your current data will be replaced with the backup data.");
			restore.setPadding(15, 15, 15, 15);
			builder.setTitle("Restore from backup?");
			builder.setView(restore);
			builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {

				public void onClick(DialogInterface dialog, int whichButton) {

					
					// When yes clicked, call the restore AsyncTask
					dialog.dismiss();
					// The dialog is dismissed before the restore task starts, so the task's own
					// progress display does not appear behind it.
					new DataUtils.RestoreTask(PreferencesActivity.this, getContentResolver(), true).execute();
				}
			});
			builder.setNegativeButton("No", new DialogInterface.OnClickListener() {

				public void onClick(DialogInterface dialog, int whichButton) {

					dialog.dismiss();
				}
			});
			dialog = builder.create();
			break;
		}
		return dialog;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean consume = false;
		switch(item.getItemId()){
		case android.R.id.home:
			Intent parentActivityIntent = new Intent(this, MainActivity.class);
			// NEW_TASK is added alongside CLEAR_TOP, and finish() closes this screen even when
			// MainActivity is not below it in the back stack.
			parentActivityIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(parentActivityIntent);
			finish();
			consume = true;
			break;
		default: consume = super.onOptionsItemSelected(item);
		}
		return consume;
	}
}
