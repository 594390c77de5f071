/*
 * Backs up the timetable, subjects and homework tables, plus the homework toggle preference, to a
 * pipe-delimited text file backup.txt in a "GHS Android" folder on external storage, and restores
 * them from that file. BackupTask queries the three MainProvider URIs and builds the whole file as
 * one string, each block under a "#![NAME]" header line, then writes it in one pass. RestoreTask
 * reads the file line by line, switches its target on each header and inserts rows through the
 * same ContentResolver. Both tasks do their I/O in doInBackground and pass a status string to
 * onPostExecute, which shows it as a toast around an optional progress dialog.
 */
package au.edu.pelvedex.schools.girraweenh.android;

import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

public class DataUtils
{
	/**
	 * AsyncTask to perform a backup to SD card
	 * 
	 */
	static class BackupTask extends AsyncTask<Void, Void, String>
	{
		/**
		 * Created only when showDialog is true; onPostExecute checks the same flag before
		 * dismissing, so the flag must not change between the two callbacks.
		 */
		ProgressDialog mProgressDialog;
		Context context;
		ContentResolver cr;

		/**
		 * The constructor always overwrites this default with its dialog argument.
		 */
		Boolean showDialog = true;

		public BackupTask(Context cxt, ContentResolver contR, Boolean dialog)
		{
			context = cxt;
			cr = contR;
			showDialog = dialog;
		}

		protected void onPreExecute()
		{
			super.onPreExecute();
			if (showDialog)
			{
				mProgressDialog = new ProgressDialog(context);
				mProgressDialog.setMessage("Performing backup...");
				mProgressDialog.setIndeterminate(true);
				mProgressDialog.setCancelable(false);
				mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				mProgressDialog.show();
			}

		}

		@Override
		protected String doInBackground(Void... arg0)
		{
			// Column order fixes the indexes read below: index 0 (_id) is queried but never
			// written, and indexes 1 to 5 become the pipe-separated fields in this order.
			final String[] BACKUP_PROJECTION = { "_id", "line", "day", "week", "subject", "room" };
			final String[] SUBJECTS_PROJECTION = { "_id", "name" };
			final String[] HOMEWORK_PROJECTION = { "_id", "task", "note", "subject", "due_date", "important",
					"done" };
			Cursor cursor = cr.query(MainProvider.LINES_URI, BACKUP_PROJECTION, null, null, null);
			Cursor subjectsCursor = cr.query(MainProvider.SUBJECTS_URI, SUBJECTS_PROJECTION, null, null, null);
			Cursor homeworkCursor = cr.query(MainProvider.HOMEWORK_URI, HOMEWORK_PROJECTION, null, null, null);
			String fileContents = "";
			String status;

			// The loop runs getCount times and advances with moveToNext, so an empty table writes
			// only the section header.
			cursor.moveToFirst();
			fileContents += "#![TIMETABLE]\n";
			for (int i = 0; i < cursor.getCount(); i++)
			{
				String thisLine = null;
				String thisDay = null;
				String thisWeek = null;
				String thisSub = null;
				String thisRoom = null;

				// An empty string is replaced by null, which the concatenation below writes as the
				// literal text "null"; RestoreTask turns "null" back into "".
				if (!"".equals(cursor.getString(1)))
				{
					thisLine = cursor.getString(1);
				}
				if (!"".equals(cursor.getString(2)))
				{
					thisDay = cursor.getString(2);
				}
				if (!"".equals(cursor.getString(3)))
				{
					thisWeek = cursor.getString(3);
				}
				if (!"".equals(cursor.getString(4)))
				{
					thisSub = cursor.getString(4);
				}
				if (!"".equals(cursor.getString(5)))
				{
					thisRoom = cursor.getString(5);
				}

				// Each row ends with a trailing "|", e.g. "3|Mon|A|Maths|null|" for a period with
				// no room; RestoreTask's split drops that trailing empty piece and still sees five
				// fields.
				fileContents = fileContents + thisLine + "|" + thisDay + "|" + thisWeek + "|" +
				// Write line information
						thisSub + "|" + thisRoom + "|" + "\n"; // End of line
																// marker

				cursor.moveToNext();
			}
			cursor.close();

			subjectsCursor.moveToFirst();
			fileContents += "#![SUBJECTS]\n";
			for (int i = 0; i < subjectsCursor.getCount(); i++)
			{
				String thisName = null;

				if (!"".equals(subjectsCursor.getString(1)))
				{
					thisName = subjectsCursor.getString(1);
				}

				// Subject rows are bare names, one per line, with no separator, so a subject name
				// is read back exactly as written.
				fileContents = fileContents + thisName + "\n"; // End of line
																// marker

				subjectsCursor.moveToNext();
			}
			subjectsCursor.close();

			homeworkCursor.moveToFirst();
			fileContents += "#![HOMEWORK]\n";
			for (int i = 0; i < homeworkCursor.getCount(); i++)
			{
				String thisTask = null;
				String thisNote = null;
				String thisSubject = null;
				String thisDue = null;
				int thisImportant;
				int thisDone;

				if (!"".equals(homeworkCursor.getString(1)))
				{
					thisTask = homeworkCursor.getString(1);
				}
				if (!"".equals(homeworkCursor.getString(2)))
				{
					thisNote = homeworkCursor.getString(2);
				}
				if (!"".equals(homeworkCursor.getString(3)))
				{
					thisSubject = homeworkCursor.getString(3);
				}
				if (!"".equals(homeworkCursor.getString(4)))
				{
					thisDue = homeworkCursor.getString(4);
				}
				// The two flags are written as decimal integers, which RestoreTask reads back with
				// Integer.parseInt; a homework row has six fields and no trailing "|".
				thisImportant = homeworkCursor.getInt(5);
				thisDone = homeworkCursor.getInt(6);

				fileContents = fileContents + thisTask + "|" + thisNote + "|" +
				// Write information
						thisSubject + "|" + thisDue + "|" + thisImportant + "|" + thisDone +
						"\n"; // End of line
								// marker

				homeworkCursor.moveToNext();
			}
			homeworkCursor.close();

			// The preferences block holds a single line whose first field is the homework toggle.
			fileContents += "#![PREFERENCES]\n";

			// Write preference information

			PreferenceManager.setDefaultValues(context, R.xml.preferences, false);
			SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);

			// setDefaultValues above writes the XML defaults the first time it runs, so the value
			// read here reflects the declared default rather than the false fallback when the user
			// never changed it; e.g. the line written is "true|".
			String homeworkenabled = String.valueOf(sharedPref.getBoolean("toggleHomework", false));
			fileContents += homeworkenabled + "|" + "\n";

			// If storage is not mounted the assembled text is discarded and only the failure
			// message is returned.
			if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
			{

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

					File logFile = new File(fileRoot, "backup.txt");
					// FileWriter truncates an existing file, so each backup fully replaces the
					// previous one rather than appending to it.
					if (!logFile.exists())
					{
						logFile.createNewFile();
					}

					FileWriter fileWriter = new FileWriter(logFile);
					fileWriter.append(fileContents);
					fileWriter.flush();
					fileWriter.close();
					status = "Backup to SD successful!";
				} catch (IOException e)
				{
					e.printStackTrace();
					status = "Backup failed - If you can see this, report it as a bug!";
				}

			} else
			{
				status = "Backup failed - Could not write to SD";
			}
			// The returned message is shown unchanged by onPostExecute.
			return status;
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
	 * AsyncTask to restore from an SD card backup
	 * 
	 */
	static class RestoreTask extends AsyncTask<Void, Void, String>
	{
		ProgressDialog mProgressDialog;
		Context context;
		ContentResolver cr;

		public RestoreTask(Context cxt, ContentResolver contR, Boolean dialog)
		{
			context = cxt;
			cr = contR;
			showDialog = dialog;
		}

		/**
		 * Field initialisers run before the constructor body, so the value passed to the
		 * constructor wins over this default even though the field is declared after it.
		 */
		Boolean showDialog = true;

		protected void onPreExecute()
		{
			super.onPreExecute();
			if (showDialog)
			{
				mProgressDialog = new ProgressDialog(context);
				mProgressDialog.setMessage("Performing restore...");
				mProgressDialog.setIndeterminate(true);
				mProgressDialog.setCancelable(false);
				mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				mProgressDialog.show();
			}

		}

		@Override
		protected String doInBackground(Void... arg0)
		{
			BufferedReader br;
			String line;
			// Starts empty so any lines before the first header match no branch and are skipped.
			String currentSection = "";

			try
			{
				File fileRoot = new File(Environment.getExternalStorageDirectory(), "GHS Android");
				String strLine;// Read File Line By Line
				File logFile = new File(fileRoot, "backup.txt");
				if (!fileRoot.exists())
				{
					throw new IOException();
				}

				if (!logFile.exists())
				{
					throw new IOException();
				}

				// The tables are cleared only once the file is found, so a failed restore
				// leaves the data as it was.
				cr.delete(MainProvider.LINES_URI, null, null);
				cr.delete(MainProvider.SUBJECTS_URI, null, null);
				cr.delete(MainProvider.HOMEWORK_URI, null, null);

				br = new BufferedReader(new FileReader(logFile));

				while ((line = br.readLine()) != null)
				{
					// A header such as "#![HOMEWORK]" yields the section "HOMEWORK" by dropping
					// the three-character prefix and the closing bracket.
					if ((line.startsWith("#![")) && (line.endsWith("]")))
					{
						currentSection = line.substring(3, line.length() - 1);
						continue;
					}

					// Three section names all load into the lines table, and two further names
					// below load into subjects; any other name makes its rows be ignored.
					if (currentSection.equals("TIMETABLE") || currentSection.equals("LINES")
							|| currentSection.equals("PERIODS"))
					{
						strLine = line;

						// split drops trailing empty strings, so the timetable row
						// "3|Mon|A|Maths|null|" gives exactly five tokens, with the room token
						// turned into "" below.
						String[] tokens = strLine.split("\\|");
						for (int i = 0; i < tokens.length; i++)
						{
							if (tokens[i].equals("null"))
							{
								tokens[i] = "";
							}
						}

						ContentValues values = new ContentValues();
						values.put("line", tokens[0]);
						values.put("day", tokens[1]);
						values.put("week", tokens[2]);
						values.put("subject", tokens[3]);
						values.put("room", tokens[4]);

						cr.insert(MainProvider.LINES_URI, values);
						continue;
					}
					if (currentSection.equals("SUBJECTS") || currentSection.equals("ACTIVITIES"))
					{
						strLine = line;

						ContentValues values = new ContentValues();
						// The literal "null" that BackupTask writes for an empty name becomes "".
						values.put("name", strLine.equals("null") ? "" : strLine);

						cr.insert(MainProvider.SUBJECTS_URI, values);
						continue;
					} else if (currentSection.equals("HOMEWORK"))
					{
						strLine = line;

						String[] tokens = strLine.split("\\|");
						for (int i = 0; i < tokens.length; i++)
						{
							if (tokens[i].equals("null"))
							{
								tokens[i] = "";
							}
						}

						ContentValues values = new ContentValues();
						values.put("task", tokens[0]);
						values.put("note", tokens[1]);
						values.put("subject", tokens[2]);
						values.put("due_date", tokens[3]);
						// tokens[4] and tokens[5] must be decimal integers, as BackupTask writes
						// them.
						values.put("important", Integer.parseInt(tokens[4]));
						values.put("done", Integer.parseInt(tokens[5]));

						cr.insert(MainProvider.HOMEWORK_URI, values);
						continue;
					} else if (currentSection.equals("PREFERENCES"))
					{
						strLine = line;

						String[] tokens = strLine.split("\\|");
						for (int i = 0; i < tokens.length; i++)
						{
							if (tokens[i].equals("null"))
							{
								tokens[i] = "";
							}
						}

						// Preferences now!

						PreferenceManager.setDefaultValues(context, R.xml.preferences, false);
						SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);

						SharedPreferences.Editor editor = sharedPref.edit();

						// Only the exact text "true" or "false" changes the preference; any other
						// value leaves the current setting untouched.
						if (tokens[0].equals("true"))
						{
							editor.putBoolean("toggleHomework", true);
							editor.commit();
						} else if (tokens[0].equals("false"))
						{
							editor.putBoolean("toggleHomework", false);
							editor.commit();
						}
					}
				}
				br.close();
				// An empty string is the success signal that onPostExecute maps to its own
				// message.
				return "";
			} catch (IOException e)
			{
				e.printStackTrace();
				return "Restore failed - Your SD card couldn't be read from";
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
			// Success is signalled by "", so any non-empty result is treated as an error message
			// and shown as is.
			if (result.equals(""))
			{
				Toast.makeText(context, "Restore from SD successful!", Toast.LENGTH_SHORT).show();
			} else
			{
				Toast.makeText(context, result, Toast.LENGTH_SHORT).show();
			}
		}
	}
}
