/*
 * Keeps Dropbox access credentials in the private "DropboxPrefs" shared preferences, builds an
 * AndroidAuthSession from them, and copies the local "GHS Android/backup.txt" to and from
 * "/backup.txt" in the app's Dropbox folder. getKeys, storeKeys and clearKeys share the ACCESS_KEY
 * and ACCESS_SECRET entries; buildSession reads them so a saved token pair yields an already
 * linked session, while logOut unlinks the session and wipes them. SyncToDBTask uploads the file
 * with an overwrite request and a percentage bar, and SyncFromDBTask downloads it into memory and
 * then writes it locally. Each task returns a message that onPostExecute shows as a toast. They
 * move the same file that BackupTask writes and RestoreTask reads.
 */
package au.edu.pelvedex.schools.girraweenh.android;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import com.dropbox.client2.DropboxAPI;
import com.dropbox.client2.ProgressListener;
import com.dropbox.client2.android.AndroidAuthSession;
import com.dropbox.client2.exception.DropboxException;
import com.dropbox.client2.exception.DropboxIOException;
import com.dropbox.client2.exception.DropboxParseException;
import com.dropbox.client2.exception.DropboxUnlinkedException;
import com.dropbox.client2.session.AccessTokenPair;
import com.dropbox.client2.session.AppKeyPair;
import com.dropbox.client2.session.Session;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Utilities used for the Dropbox bindings
 * 
 */
public class DropboxUtils
{
	final static String ACCOUNT_PREFS_NAME = "DropboxPrefs";
	final static String BACKUP_REV_NAME = "BACKUP_REV";
	final private static String APP_KEY = "YOUR_APP_KEY";
	final private static String APP_SECRET = "YOUR_APP_SECRET";
	/**
	 * With app-folder access, Dropbox paths such as "/backup.txt" refer to the app's own folder
	 * rather than the account root.
	 */
	final private static Session.AccessType ACCESS_TYPE = Session.AccessType.APP_FOLDER;
	private static final String ACCESS_KEY_NAME = "ACCESS_KEY";
	private static final String ACCESS_SECRET_NAME = "ACCESS_SECRET";

	/**
	 * @return Array of [access_key, access_secret]
	 */
	static String[] getKeys(Context cxt)
	{
		// Both reads and writes use the same private preferences file, so the key and secret stay
		// together.
		SharedPreferences prefs = cxt.getSharedPreferences(ACCOUNT_PREFS_NAME, Context.MODE_PRIVATE);
		String key = prefs.getString(ACCESS_KEY_NAME, null);
		String secret = prefs.getString(ACCESS_SECRET_NAME, null);
		String[] ret = null;
		// Returns null unless both values are stored; buildSession relies on this to choose an
		// unlinked session.
		if (key != null && secret != null)
		{
			ret = new String[2];
			ret[0] = key;
			ret[1] = secret;
		}
		return ret;
	}

	/**
	 * Store access key and secret in shared preferences
	 * 
	 * @param key
	 * @param secret
	 */
	static void storeKeys(Context cxt, String key, String secret)
	{
		// Save the access key for later
		SharedPreferences prefs = cxt.getSharedPreferences(ACCOUNT_PREFS_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = prefs.edit();
		edit.putString(ACCESS_KEY_NAME, key);
		edit.putString(ACCESS_SECRET_NAME, secret);
		// commit writes synchronously, so getKeys sees the new pair as soon as this returns.
		edit.commit();
	}

	/**
	 * Clear access key and secret
	 */
	static void clearKeys(Context cxt)
	{
		// Remove the stored access keys
		SharedPreferences prefs = cxt.getSharedPreferences(ACCOUNT_PREFS_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = prefs.edit();
		// clear removes every entry in the DropboxPrefs file, not just the two access keys.
		edit.clear();
		edit.commit();
	}

	/**
	 * Build a new Dropbox API session
	 */
	static AndroidAuthSession buildSession(Context cxt)
	{
		AppKeyPair appKeyPair = new AppKeyPair(APP_KEY, APP_SECRET);
		AndroidAuthSession session;

		// A stored pair gives a session carrying that token; without one the session has only the
		// app key pair and must be authenticated before use.
		String[] stored = getKeys(cxt);
		if (stored != null)
		{
			AccessTokenPair accessToken = new AccessTokenPair(stored[0], stored[1]);
			session = new AndroidAuthSession(appKeyPair, ACCESS_TYPE, accessToken);
		} else
		{
			session = new AndroidAuthSession(appKeyPair, ACCESS_TYPE);
		}

		return session;
	}

	/**
	 * Disconnects from the Dropbox account linked to the app
	 * 
	 * @param mDBApi
	 */
	static void logOut(DropboxAPI<AndroidAuthSession> mDBApi, Context cxt)
	{
		// Remove credentials from the session
		mDBApi.getSession().unlink();
		// Clear our stored keys
		clearKeys(cxt);
	}

	/**
	 * AsyncTask to sync from Dropbox (down to SD card)
	 * 
	 */
	static class SyncFromDBTask extends AsyncTask<Void, Long, String>
	{
		/**
		 * Set only after a download completes, and read only by onProgressUpdate.
		 */
		private long backupFileLen;
		DropboxAPI<AndroidAuthSession> mDBApi;
		ProgressDialog mProgressDialog;
		Context context;

		/**
		 * Has no default here; the constructor always assigns it.
		 */
		Boolean showDialog;

		public SyncFromDBTask(Context cxt, DropboxAPI<AndroidAuthSession> dropboxAPI, Boolean dialog)
		{
			context = cxt;
			mDBApi = dropboxAPI;
			showDialog = dialog;
		}

		protected void onPreExecute()
		{
			super.onPreExecute();
			// No progress style or maximum is set, so this dialog keeps the default spinner.
			if (showDialog)
			{
				mProgressDialog = new ProgressDialog(context);
				mProgressDialog.setMessage("Syncing from Dropbox...");
				mProgressDialog.setCancelable(false);
				mProgressDialog.show();
			}
		}

		@Override
		protected String doInBackground(Void... arg0)
		{
			String result;

			if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
			{
				FileOutputStream fos = null;
				try
				{
					File fileRoot = new File(Environment.getExternalStorageDirectory(), "GHS Android");
					if (!fileRoot.exists())
					{
						if (!fileRoot.mkdirs())
						{
							throw new IOException();
						}
					}
					// A missing file is created empty; a failure to create it is only logged, and
					// the stream opened below may still create it.
					File logFile = new File(fileRoot, "backup.txt");
					if (!logFile.exists())
					{
						try
						{
							logFile.createNewFile();
						} catch (IOException e)
						{
							e.printStackTrace();
						}
					}

					// No ProgressListener is passed, so publishProgress is never called and
					// onProgressUpdate does not run for this task. The file is held in memory
					// until it has fully arrived, so a failed download leaves backup.txt as it was.
					ByteArrayOutputStream download = new ByteArrayOutputStream();
					// The null revision requests the latest copy, and the null listener means no
					// progress is reported during the download.
					DropboxAPI.DropboxFileInfo info = mDBApi.getFile("/backup.txt", null, download, null);

					try
					{
						// Opening the stream truncates the local backup.txt.
						fos = new FileOutputStream(logFile);
					} catch (FileNotFoundException e)
					{
						Log.e("DbExampleLog", "File not found.");
					}
					download.writeTo(fos);
					// Recorded for onProgressUpdate's percentage; this task never publishes
					// progress, so the value is not otherwise used.
					backupFileLen = info.getFileSize();
					result = "Sync from Dropbox successful!";
				} catch (DropboxIOException e)
				{
					Log.e("GHSApp", "Network error while downloading.");
					result = "Network error while syncing.";
				} catch (DropboxParseException e)
				{
					Log.e("GHSApp", "Dropbox error while downloading.");
					result = "Dropbox error while syncing.";
				} catch (DropboxUnlinkedException e)
				{
					// User has unlinked
					Log.e("GHSApp", "User has unlinked.");
					result = "Dropbox disabled.";
				} catch (DropboxException e)
				{
					// Unknown error
					Log.e("GHSApp", "Something went wrong while syncing.");
					result = "Something went wrong while syncing.";
				} catch (IOException e)
				{
					Log.e("GHSApp", "Could not access SD card to sync.");
					result = "Could not access SD card to sync.";

				} finally
				{
					// Closed in finally so the file handle is released on every path, including
					// after a Dropbox error.
					if (fos != null)
					{
						try
						{
							fos.close();
						} catch (IOException e)
						{

						}
					}
				}
			} else
			{
				result = "Sync failed - Could not access SD storage";
			}

			return result;
		}

		@Override
		protected void onProgressUpdate(Long... progress)
		{
			if (showDialog)
			{
				// Rounds to the nearest percent: 512 of 2048 bytes gives 100.0 * 512 / 2048 + 0.5
				// = 25.5, cast to 25.
				int percent = (int) (100.0 * progress[0] / backupFileLen + 0.5);
				mProgressDialog.setProgress(percent);
			}
		}

		@Override
		protected void onPostExecute(String result)
		{
			super.onPostExecute(result);
			if (showDialog)
			{
				mProgressDialog.dismiss();
			}
			Toast.makeText(context, result, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * AsyncTask used to sync up to Dropbox
	 * 
	 */
	static class SyncToDBTask extends AsyncTask<Void, Long, String>
	{
		private long backupFileLen;
		ProgressDialog mProgressDialog;
		Context context;
		DropboxAPI<AndroidAuthSession> mDBApi;

		Boolean showDialog = true;

		public SyncToDBTask(Context cxt, DropboxAPI<AndroidAuthSession> dropboxAPI, Boolean dialog)
		{
			context = cxt;
			mDBApi = dropboxAPI;
			showDialog = dialog;
		}

		protected void onPreExecute()
		{
			super.onPreExecute();
			if (showDialog)
			{
				mProgressDialog = new ProgressDialog(context);
				mProgressDialog.setMessage("Syncing to Dropbox...");
				mProgressDialog.setCancelable(false);
				// The horizontal bar runs from 0 to 100 so it can take the rounded percentage
				// computed in onProgressUpdate.
				mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
				mProgressDialog.setProgress(0);
				mProgressDialog.setMax(100);
				mProgressDialog.show();
			}

		}

		@Override
		protected String doInBackground(Void... arg0)
		{
			String result;

			if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
			{
				FileInputStream fis = null;

				try
				{
					File fileRoot = new File(Environment.getExternalStorageDirectory(), "GHS Android");

					File logFile = new File(fileRoot, "backup.txt");
					// length() returns 0 for a missing file; the FileInputStream on the next line
					// then throws FileNotFoundException, which gives the "file was not found"
					// result.
					backupFileLen = logFile.length();

					fis = new FileInputStream(logFile);
					// The overwrite request replaces any existing remote "/backup.txt" regardless
					// of its revision; upload() then sends exactly backupFileLen bytes from the
					// stream.
					mDBApi.putFileOverwriteRequest("/backup.txt", fis, backupFileLen,
							new ProgressListener()
							{
								@Override
								public long progressInterval()
								{
									// Update the progress bar every quarter-second
									return 250;
								}

								@Override
								public void onProgress(long bytes, long total)
								{
									// publishProgress passes the byte count to onProgressUpdate on
									// the UI thread, where it is turned into a percentage of
									// backupFileLen.
									publishProgress(bytes);
								}
							}).upload();
					result = "Sync to Dropbox successful!";
				} catch (DropboxUnlinkedException e)
				{
					// User has unlinked
					Log.e("DbExampleLog", "User has unlinked.");
					result = "Dropbox disabled.";
				} catch (DropboxException e)
				{
					// Something else went wrong while calling Dropbox API
					Log.e("DbExampleLog", "Something went wrong while syncing.");
					// Any Dropbox error other than an unlinked account is reported with the same
					// message as the unlinked case.
					result = "Dropbox disabled.";
				} catch (FileNotFoundException e)
				{
					Log.e("DbExampleLog", "File not found.");
					result = "Sync failed - file was not found.";
				} finally
				{
					if (fis != null)
					{
						try
						{
							fis.close();
						} catch (IOException e)
						{
						}
					}
				}
			} else
			{
				result = "Sync failed - Could not access SD storage";
			}

			return result;
		}

		@Override
		protected void onProgressUpdate(Long... progress)
		{
			if (showDialog)
			{
				// Same rounding as the download task: 1500 of 6000 bytes gives 100.0 * 1500 / 6000
				// + 0.5 = 25.5, cast to 25.
				int percent = (int) (100.0 * progress[0] / backupFileLen + 0.5);
				mProgressDialog.setProgress(percent);
			}
		}

		@Override
		protected void onPostExecute(String result)
		{
			super.onPostExecute(result);
			if (showDialog)
			{
				mProgressDialog.dismiss();
			}
			Toast.makeText(context, result, Toast.LENGTH_SHORT).show();

		}
	}
}
