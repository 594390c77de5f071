/*
 * Fills a home-screen timetable widget with the current and the next school slot. The onReceive
 * method turns the widget's own refresh broadcast into a call to onUpdate for every placed
 * instance. For each instance, onUpdate takes the slot text from CurrentPeriod and maps it to a
 * display label and a next-slot label. On weekdays it then queries MainProvider's lines table for
 * both slots, filtered by weekday name and the stored week. Finally it writes either
 * subject-and-room text or the plain labels into the RemoteViews and pushes them to the widget
 * manager.
 */
package au.edu.pelvedex.schools.girraweenh.android;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.widget.RemoteViews;

import java.util.Calendar;
import java.util.Locale;

/**
 * Has no fields except the constant projection, so all state for a refresh lives in local
 * variables inside onUpdate.
 */
public class TimetableWidget extends AppWidgetProvider {
	
	/**
	 * Columns read back from each lines row; week is used in the selection but is not returned.
	 */
	final static String[] PROJECTION = new String[] {
        "_id",
		"line",
		"day",
        "subject",
        "room"
	};
	
	@Override
	public void onReceive(Context context, Intent intent) {
		// The refresh button's broadcast carries this action but no widget ids, so the ids are
		// looked up here before calling onUpdate.
		if (intent.getAction().equals(AppWidgetManager.ACTION_APPWIDGET_UPDATE)) {
			AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);  
			ComponentName thisWidget = new ComponentName(context.getPackageName(), TimetableWidget.class.getName());  
		    int[] allWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);  
		    onUpdate(context, appWidgetManager, allWidgetIds); 
		} else {
		   super.onReceive(context, intent);
		}
	}
	
	@Override
	@SuppressLint("NewApi")
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		 	// The appWidgetIds argument is not used; every instance registered for this provider
		 	// is looked up and redrawn instead.
		 	ComponentName watchWidget = new ComponentName(context, TimetableWidget.class);  
		    int[] allWidgetIds = appWidgetManager.getAppWidgetIds(watchWidget);
		    for (int widgetId : allWidgetIds) {
		    	RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.timetable_widget_layout);
		    	// Refresh the widget when the refresh button is tapped
		    	Intent intent = new Intent(context, TimetableWidget.class);
	            intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
		    	// Request code 0 together with FLAG_UPDATE_CURRENT makes every instance share one
		    	// refresh PendingIntent.
		    	PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		    	remoteViews.setOnClickPendingIntent(R.id.refresh_info, pendingIntent);
		    	// Open MainActivity when widget tapped
		    	Intent intent1 = new Intent(context, MainActivity.class);
		    	// CLEAR_TOP and SINGLE_TOP bring an existing MainActivity to the front instead of
		    	// stacking a new copy.
		    	intent1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
		    		    | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		    	PendingIntent pendingIntent1 = PendingIntent.getActivity(context, 0, intent1, 0);
		    	remoteViews.setOnClickPendingIntent(R.id.layout, pendingIntent1);
		    	
		    	// Set the widget text
		    	SharedPreferences settings = context.getSharedPreferences("TimetablePrefs", Context.MODE_PRIVATE);
		    	Calendar cal = Calendar.getInstance();
			    // The stored week value is matched against the week column, so it must be in the
			    // same form as the stored rows.
			    String theWeek = settings.getString("theWeek", "");
		        // Full weekday name in English, such as "Monday". Only the first cal
		        // argument is used. The text must match the day column exactly or the queries
		        // return no rows.
		        final String theDay = String.format(Locale.US, "%tA", cal, cal);
			    // The branches below recognise these lower-case texts: roll call, assembly, period
			    // N, recess, lunch, non school hours., and the weekend!.
			    String currentPeriod = CurrentPeriod.TheCurrentPeriod();
			    String upcomingPeriod = null;
			    // Minutes since midnight, for example 9:10 gives 9*60+10 = 550.
			    final int currentTime = (cal.get(Calendar.HOUR_OF_DAY) * 60) + cal.get(Calendar.MINUTE);
			    // Roll call and assembly both lead into period 1; because their labels contain no
			    // "period", the chain below leaves them unchanged.
			    if (currentPeriod.contains("roll call") || currentPeriod.contains("assembly")) {
					if (currentPeriod.contains("roll call")) {
						currentPeriod = "Roll Call";
					} else if (currentPeriod.contains("assembly")) {
						currentPeriod = "Assembly";
					}
					upcomingPeriod = "1";
			    }
			    // Strips the word so only the number is left, for example "period 3" becomes "3"
			    // with next slot "4". Periods 2, 4 and 6 are followed by Recess, Lunch and the end
			    // of the day instead of a number.
			    if (currentPeriod.contains("period")) {
			    	currentPeriod = currentPeriod.replace("period ", "");
			    	if (currentPeriod.equals("2")) {
					    upcomingPeriod = "Recess";
					} else if (currentPeriod.equals("4")) {
					    upcomingPeriod = "Lunch";
					} else if (currentPeriod.equals("6")) {
					    upcomingPeriod = "End of school!";
					} else {
					    upcomingPeriod = String.valueOf(Integer.parseInt(currentPeriod) + 1);
					}
			   	} else if (currentPeriod.equals("recess")) {
			    	currentPeriod = "Recess";
			    	upcomingPeriod = "3";
			    } else if (currentPeriod.equals("lunch")) {
			    	currentPeriod = "Lunch";
			    	upcomingPeriod = "5";
			    } else if (currentPeriod.equals("non school hours.")) {
			    	currentPeriod = "Non school hours";
			    	// Before 550 minutes (9:10) on a Friday, period 1 is shown as next.
			    	if (cal.get(Calendar.DAY_OF_WEEK) == Calendar.FRIDAY && currentTime < 550) {
					    upcomingPeriod = "1";
				    } else if (cal.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY && cal.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY || currentTime >= 540) {
					    upcomingPeriod = currentPeriod;
				    } else {
					    upcomingPeriod = "1";
				    }
			    } else if (currentPeriod.equals("the weekend!")) {
					currentPeriod = "The weekend!";
					upcomingPeriod = "More of the weekend!";	
			    }
			    Cursor c = null;
			    Cursor c2 = null;
			    // Saturday and Sunday skip both queries and show the labels directly. The same
			    // test guards the close calls further down.
			    if (cal.get(Calendar.DAY_OF_WEEK) != Calendar.SUNDAY && cal.get(Calendar.DAY_OF_WEEK) != Calendar.SATURDAY) {
			    	// The current slot's row, matched by label, full weekday name and week.
			    	c = context.getContentResolver().query(
			                MainProvider.LINES_URI,    // The content URI of the lines table
			                PROJECTION,                        // The columns to return for each row
			                "line= ? AND day= ? AND week= ?",                    // Selection criteria
			                new String[] {currentPeriod, theDay, theWeek},                     // Selection criteria
			                null                     // The sort order for the returned rows
			        );	
				    // The next slot's row, matched the same way using the next-slot label.
				    c2 = context.getContentResolver().query(
			                MainProvider.LINES_URI,    // The content URI of the lines table
			                PROJECTION,                        // The columns to return for each row
			                "line= ? AND day= ? AND week= ?",                    // Selection criteria
			                new String[] {upcomingPeriod, theDay, theWeek},                     // Selection criteria
			                null                     // The sort order for the returned rows
			        );
				} else {
					remoteViews.setTextViewText(R.id.current_info, String.valueOf(currentPeriod));
					remoteViews.setTextViewText(R.id.next_info, String.valueOf(upcomingPeriod));
				}
	       		// Only number-to-number steps such as 1 to 2, 3 to 4 or 5 to 6 pass this test, so
	       		// this is the only branch that reads both cursors.
	       		if (!currentPeriod.equals("Recess") && !currentPeriod.equals("Lunch") && !currentPeriod.equals("Non school hours") && !currentPeriod.equals("The weekend!") && !upcomingPeriod.equals("Recess")
	                    && !upcomingPeriod.equals("Lunch") && !upcomingPeriod.equals("Non school hours") && !upcomingPeriod.equals("More of the weekend!") && !upcomingPeriod.equals("1") && !upcomingPeriod.equals("End of school!")) {
	       			if (c.moveToFirst() && c2.moveToFirst()) {
	       				if (!c.getString(c.getColumnIndexOrThrow("subject")).equals("Study Period") && !c.getString(c.getColumnIndexOrThrow("subject")).equals("Free Period")) {
	       					remoteViews.setTextViewText(R.id.current_info, String.valueOf(c.getString(c.getColumnIndexOrThrow("subject")) + " in " + c.getString(c.getColumnIndexOrThrow("room"))));
	       				} else {
	       					// Study and free periods are shown as subject and room joined
	       					// directly, without " in ".
	       					remoteViews.setTextViewText(R.id.current_info, String.valueOf(c.getString(c.getColumnIndexOrThrow("subject")) + c.getString(c.getColumnIndexOrThrow("room"))));
	       				}
	       				if (!c2.getString(c2.getColumnIndexOrThrow("subject")).equals("Study Period") && !c2.getString(c2.getColumnIndexOrThrow("subject")).equals("Free Period")) {
	       					remoteViews.setTextViewText(R.id.next_info, String.valueOf(c2.getString(c2.getColumnIndexOrThrow("subject")) + " in " + c2.getString(c2.getColumnIndexOrThrow("room"))));	
	       				} else {
	       					remoteViews.setTextViewText(R.id.next_info, String.valueOf(c2.getString(c2.getColumnIndexOrThrow("subject")) + c2.getString(c2.getColumnIndexOrThrow("room"))));
	       				}
	       			}	
	       		} else {
	       		    // The last period before a break or the end of the day: the current slot comes
	       		    // from the first cursor and the next line is the plain label.
	       		    if ((currentPeriod.equals("2") && upcomingPeriod.equals("Recess")) || (currentPeriod.equals("4") && upcomingPeriod.equals("Lunch"))) {
	       		    	if (c.moveToFirst()) {
	       		    		remoteViews.setTextViewText(R.id.current_info, String.valueOf(c.getString(c.getColumnIndexOrThrow("subject")) + " in " + c.getString(c.getColumnIndexOrThrow("room"))));
	       		    		remoteViews.setTextViewText(R.id.next_info, String.valueOf(upcomingPeriod));
	       		    	}
	       		    } else if ((currentPeriod.equals("Recess") && upcomingPeriod.equals("3")) || (currentPeriod.equals("Lunch") && upcomingPeriod.equals("5"))) {
	       		    	if (c2.moveToFirst()) {
	       		    		remoteViews.setTextViewText(R.id.current_info, String.valueOf(currentPeriod));
	       		    		remoteViews.setTextViewText(R.id.next_info, String.valueOf(c2.getString(c2.getColumnIndexOrThrow("subject")) + " in " + c2.getString(c2.getColumnIndexOrThrow("room"))));	
	       		    	}
	       		    } else if ((currentPeriod.equals("Roll Call") || currentPeriod.equals("Assembly")) && upcomingPeriod.equals("1")) {
	       		    	if (c2.moveToFirst()) {
	       		    		remoteViews.setTextViewText(R.id.current_info, String.valueOf(currentPeriod));
	       		    		remoteViews.setTextViewText(R.id.next_info, String.valueOf(c2.getString(c2.getColumnIndexOrThrow("subject")) + " in " + c2.getString(c2.getColumnIndexOrThrow("room"))));
	       		    	}
	       		    } else if (currentPeriod.equals("6") && upcomingPeriod.equals("End of school!")) {
	       		    	if (c.moveToFirst()) {
	       		    		remoteViews.setTextViewText(R.id.current_info, String.valueOf(c.getString(c.getColumnIndexOrThrow("subject")) + " in " + c.getString(c.getColumnIndexOrThrow("room"))));
	       		    		remoteViews.setTextViewText(R.id.next_info, String.valueOf(upcomingPeriod));
	       		    	}
	       		    } else if (currentPeriod.equals("Non school hours") && upcomingPeriod.equals("1")) {
	       		    	if (c2.moveToFirst()) {
	       		    		remoteViews.setTextViewText(R.id.current_info, String.valueOf(currentPeriod));
	       		    		remoteViews.setTextViewText(R.id.next_info, String.valueOf(c2.getString(c2.getColumnIndexOrThrow("subject")) + " in " + c2.getString(c2.getColumnIndexOrThrow("room"))));
	       		    	}
	       		    } else {
	       		    	// Any other pairing, such as non school hours followed by itself, falls
	       		    	// back to the two labels without using the cursors.
	       		    	remoteViews.setTextViewText(R.id.current_info, String.valueOf(currentPeriod));
						remoteViews.setTextViewText(R.id.next_info, String.valueOf(upcomingPeriod));
	       		    }
	       		}
	       		// Cursors exist only on weekdays, so they are closed under the same condition
	       		// after all reads are done.
	       		if (cal.get(Calendar.DAY_OF_WEEK) != Calendar.SUNDAY && cal.get(Calendar.DAY_OF_WEEK) != Calendar.SATURDAY) {	
				    c.close();
				    c2.close();
	       		}
		    	// Instruct the widget manager to update the widget
		        appWidgetManager.updateAppWidget(widgetId, remoteViews);  
		    } 
		} 
}
