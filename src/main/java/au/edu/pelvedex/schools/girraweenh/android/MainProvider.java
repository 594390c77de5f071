package au.edu.pelvedex.schools.girraweenh.android;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.util.Log;

import java.util.HashMap;

/**
 * Content provider over one SQLite database with three tables: lines, subjects and homework. Each
 * table is reached only through its whole-table URI. Selection, where and sort strings are passed
 * straight to SQLite.
 */
public class MainProvider extends ContentProvider { 
	
		private static final String TAG = "GHSMainProvider";
		
		/**
		 * AUTHORITY and PROVIDER_NAME hold the same string. The URIs and the matcher are built
		 * from PROVIDER_NAME, so it must equal the authority this provider is registered under.
		 */
		public static final String AUTHORITY = "au.edu.pelvedex.schools.girraweenh.android.MainProvider";
		public static final String PROVIDER_NAME = "au.edu.pelvedex.schools.girraweenh.android.MainProvider";
		
		// Column names/URIs for the lines table.
		public static final String _ID = "_id";
		public static final String LINE = "line";
		public static final String DAY = "day";
		public static final String WEEK = "week";
		public static final String SUBJECT = "subject";
		public static final String ROOM = "room";
		public static final Uri LINES_URI = Uri.parse("content://" + PROVIDER_NAME + "/lines");
		
		// Colum names/URIs for the subjects table
		public static final String NAME = "name";
		public static final Uri SUBJECTS_URI = Uri.parse("content://" + PROVIDER_NAME + "/subjects");
		
		// Column names/URIs for the homework table.
		public static final String TASK = "task";
		public static final String NOTE = "note";
		public static final String DUE_DATE = "due_date";
		public static final String IMPORTANT = "important";
		public static final String DONE = "done";
		public static final Uri HOMEWORK_URI = Uri.parse("content://" + PROVIDER_NAME + "/homework");

		/**
		 * Content type for the lines table
		 */
		public static final String LINES_TYPE = "au.edu.pelvedex.schools.girraweenh.android/lines";
		
		/**
		 * Content type for the subjects table
		 */
		public static final String SUBJECTS_TYPE = "au.edu.pelvedex.schools.girraweenh.android/subjects";
		
		/**
		 * Content type for the homework table
		 */
		public static final String HOMEWORK_TYPE = "au.edu.pelvedex.schools.girraweenh.android/homework";
		
		private static final int LINES = 1;
		private static final int SUBJECTS = 2;
		private static final int HOMEWORK = 3;

		private static HashMap<String, String> projectionMap;

		private static final UriMatcher sUriMatcher;
		static {
			// Only the exact table paths match. A URI with a row id appended, such as lines/5,
			// gets NO_MATCH, so every method below throws IllegalArgumentException for it.
			sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
			sUriMatcher.addURI(PROVIDER_NAME, "lines", LINES);
			sUriMatcher.addURI(PROVIDER_NAME, "subjects", SUBJECTS);
			sUriMatcher.addURI(PROVIDER_NAME, "homework", HOMEWORK);

			/**
			 * Create and initialize projection map for all columns. This is simply
			 * an identity mapping.
			 */
			projectionMap = new HashMap<String, String>();
			projectionMap.put(_ID, _ID);
			projectionMap.put(LINE, LINE);
			projectionMap.put(DAY, DAY);
			projectionMap.put(WEEK, WEEK);
			projectionMap.put(SUBJECT, SUBJECT);
			projectionMap.put(ROOM, ROOM);
			projectionMap.put(NAME, NAME);
			projectionMap.put(TASK, TASK);
			projectionMap.put(NOTE, NOTE);
			projectionMap.put(DUE_DATE, DUE_DATE);
			projectionMap.put(IMPORTANT, IMPORTANT);
			projectionMap.put(DONE, DONE);
		}

		
		// Database declarations
		private static final String DATABASE_NAME = "GHSDatabase.db";
		/**
		 * Raising this number makes onUpgrade drop and recreate every table, so all stored lines,
		 * subjects and homework are lost.
		 */
		private static final int DATABASE_VERSION = 3;
		private static final String LINES_TABLE_NAME = "lines";
		private static final String SUBJECTS_TABLE_NAME = "subjects";
		private static final String HOMEWORK_TABLE_NAME = "homework";
		private static final String WEEKS_TABLE_NAME = "week";
		private static final String EXAMS_TABLE_NAME = "exams";
		private DatabaseHelper dbHelper;
		
		/**
		 * Helper class that actually creates and manages the provider's underlying data repository.
		 */
		private static class DatabaseHelper extends SQLiteOpenHelper {

			DatabaseHelper(Context context) {
				super(context, DATABASE_NAME, null, DATABASE_VERSION);
			}

			/**
			 * Runs only when the database file does not exist yet, and again from onUpgrade after
			 * the drops. IF NOT EXISTS lets the statements run safely either way.
			 */
			@Override
			public void onCreate(SQLiteDatabase db) {
				// The lines table contains time, day, subject information and room number. 
				// The column names are "line", "day", "subject" and "room" respectively.
				// The _ID auto increments for every entry by 1, starting from 1.
				String createLinesTable = "CREATE TABLE IF NOT EXISTS " +  LINES_TABLE_NAME + " (" +
									_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
									LINE + " VARCHAR(" + 2 + ")," +
									DAY + " VARCHAR(" + 10 + ")," +
									WEEK +  " VARCHAR(" + 10 + ")," +
									SUBJECT + " VARCHAR(" + 50 + ")," +	
									ROOM + " VARCHAR(" + 50 + ")" +
									");";

				// The subjects table contains a list of subjects with each subject's name. The column
				// name for the name is "name".
				// The _ID auto increments for every entry by 1 starting from 1.
				String createSubjectsTable = "CREATE TABLE IF NOT EXISTS " + SUBJECTS_TABLE_NAME + " (" +
									 _ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
									 NAME + " VARCHAR(" + 50 + ")" + 
									 ");";
				// The homework table contains a list of homework tasks to be completed.
				// It also shows what subject it is assigned for, when it is due by and
				// whether it is complete or not.
				// The column names for them are "task", "subject", "due_date" and "done".
				// The _ID auto increments for every entry by 1 starting from 1. 
				String createHomeworkTable = "CREATE TABLE IF NOT EXISTS " + HOMEWORK_TABLE_NAME + " (" +
									_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
									TASK + " TEXT NOT NULL," +
									NOTE + " VARCHAR(" + 150 + ")," +
									SUBJECT + " VARCHAR(" + 50 + ")," +
									DUE_DATE + " VARCHAR(" + 10 + ") NOT NULL," +
									IMPORTANT + " INTEGER," +
									DONE + " INTEGER" +
									");";
								
				
								
				db.execSQL(createLinesTable);			
				db.execSQL(createSubjectsTable);
				db.execSQL(createHomeworkTable);
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
				Log.w(TAG, "Upgrading database from version " + oldVersion + " to "
						+ newVersion + ", which will destroy all old data");
				// The week and exams tables are dropped as well, although onCreate never creates
				// them. IF EXISTS keeps each drop harmless when its table is absent.
				db.execSQL("DROP TABLE IF EXISTS " + LINES_TABLE_NAME);
				db.execSQL("DROP TABLE IF EXISTS " + SUBJECTS_TABLE_NAME);
				db.execSQL("DROP TABLE IF EXISTS " + HOMEWORK_TABLE_NAME);
				db.execSQL("DROP TABLE IF EXISTS " + WEEKS_TABLE_NAME);
				db.execSQL("DROP TABLE IF EXISTS " + EXAMS_TABLE_NAME);
				onCreate(db);
			}
		}
		
		

		//---for deleting entries---
		@Override
		public int delete(Uri uri, String where, String[] whereArgs) {
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			int count = 0;
		
			switch (sUriMatcher.match(uri)) {
			case LINES:
				count = db.delete(LINES_TABLE_NAME, where, 
					whereArgs);
				break;
			
			case SUBJECTS:
				count = db.delete(SUBJECTS_TABLE_NAME, where, 
						whereArgs);
				break;	
				
			case HOMEWORK:
				count = db.delete(HOMEWORK_TABLE_NAME, where,
						whereArgs);
				break;
			
			default: 
				throw new IllegalArgumentException(
					"Unknown URI " + uri);
			}
			
			
			// Observers of the table URI are notified even when count is 0. Cursors from query
			// watch that same URI.
			getContext().getContentResolver().notifyChange(uri, null);
			return count;
		}

		

		@Override
		public String getType(Uri uri) {
			switch (sUriMatcher.match(uri)) {
			case LINES:
				return LINES_TYPE;
			case SUBJECTS:
				return SUBJECTS_TYPE;
			case HOMEWORK:
				return HOMEWORK_TYPE;
			default:
				throw new IllegalArgumentException("Unknown URI " + uri);
			}
		}

		// ---for inserting entries---
		@Override
		public Uri insert(Uri uri, ContentValues initialValues) {
			ContentValues values;
			if (initialValues != null) {
				// The copy leaves the caller's values untouched, and a null argument becomes an
				// empty set.
				values = new ContentValues(initialValues);
			} else {
				values = new ContentValues();
			}
			Uri whichURI;
			String column;
			long rowID;
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			switch (sUriMatcher.match(uri)) {
			case LINES:
				whichURI = LINES_URI;
				column = SUBJECT;
				// subject is the null column hack
				rowID = db.insert(LINES_TABLE_NAME, column, values);
				break;
			case SUBJECTS:
				whichURI = SUBJECTS_URI;
				column = NAME;
				// name is the null column hack
				rowID = db.insert(SUBJECTS_TABLE_NAME, column, values);
				break;
			case HOMEWORK:
				whichURI = HOMEWORK_URI;
				column = TASK;
				// task is the null column hack
				rowID = db.insert(HOMEWORK_TABLE_NAME, column, values);
				break;
			default:
				throw new IllegalArgumentException("Unknown URI " + uri);
			}
			if (rowID >= 0) {
				Uri _uri = ContentUris.withAppendedId(whichURI, rowID);
				getContext().getContentResolver().notifyChange(_uri, null);
				return _uri;
			}

			throw new SQLException("Failed to insert row into " + uri);
		} 

		@Override
		public boolean onCreate() {
			
			// Only the helper is built here. The database file is opened or created on the first
			// getWritableDatabase or getReadableDatabase call.
			dbHelper = new DatabaseHelper(getContext());
			return true;
		}

		// ---for querying the database---
		@Override
		public Cursor query(Uri uri, String[] projection, String selection,
                            String[] selectionArgs, String sortOrder) {
			SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
			
			switch (sUriMatcher.match(uri)) {
	            case LINES:
	                    qb.setTables(LINES_TABLE_NAME);
	                    // One identity map covers the columns of all three tables. A requested
	                    // column outside the map is rejected by the builder. A mapped column that
	                    // the chosen table lacks, such as task on lines, still reaches SQLite and
	                    // fails there.
	                    qb.setProjectionMap(projectionMap);
	                    break;
	            case SUBJECTS:
	            		qb.setTables(SUBJECTS_TABLE_NAME);
	            		qb.setProjectionMap(projectionMap);
	            		break;
	            case HOMEWORK:
	            		qb.setTables(HOMEWORK_TABLE_NAME);
	            		qb.setProjectionMap(projectionMap);
	            		break;
	            default:
	                    throw new IllegalArgumentException("Unknown URI " + uri);
			}
			
			// A null projection asks for every column of the chosen table. The shared map would
			// also name the other tables' columns, so it is only applied to named columns.
			if (projection == null) {
				qb.setProjectionMap(null);
			}
			SQLiteDatabase db = dbHelper.getReadableDatabase();
			
			Cursor c = qb.query(db, 	projection,
	        						selection, 
	        						selectionArgs, 
	        						null, 
	        						null, 
	        						sortOrder);
	        
	       /* 
	        *    Tell the cursor what uri to watch, so it knows when its 
	        *    source data changes
	        */
	        c.setNotificationUri(getContext().getContentResolver(), uri); 
	        
	        return c;

		}

		// ---for updating rows---
		@Override
		public int update(Uri uri, ContentValues values, String where,
                          String[] whereArgs) {
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			int count = 0;
			switch (sUriMatcher.match(uri)) {
			case LINES:
				count = db.update(LINES_TABLE_NAME, values, where,
						whereArgs);
				break;
			case SUBJECTS:
				count = db.update(SUBJECTS_TABLE_NAME, values, where,
						whereArgs);
				break;
			case HOMEWORK:
				count = db.update(HOMEWORK_TABLE_NAME, values, where,
						whereArgs);
				break;
			default:
				throw new IllegalArgumentException("Unknown URI " + uri);
			}
			// Notifies the table URI so cursors returned by query refresh after the update.
			getContext().getContentResolver().notifyChange(uri, null);
			return count;
		}

	
}
