/*
 * Shows a status line for the school day that updates every second. onCreateView keeps the status
 * TextView and posts the refresh runnable on the fragment's Handler. Each run asks CurrentPeriod
 * for the period name, the seconds left and the end minute, sets the text, and posts itself again.
 * onDestroyView stops the cycle.
 */
package au.edu.pelvedex.schools.girraweenh.android;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class CurrentInfoFragment extends SherlockFragment {
	private TextView mCurrentLineStatus;
	private Handler mHandler = new Handler();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.current_info_fragment, container, false);
		
		mCurrentLineStatus = (TextView)v.findViewById(R.id.current_line_status);
		mHandler.post(mCountdownRunnable);
		
		return v;
	}

	@Override
	public void onDestroyView() {
		// Ends the refresh that onCreateView started, along with its hold on the old view.
		mHandler.removeCallbacks(mCountdownRunnable);
		super.onDestroyView();
	}
	// Refreshes the status line and reschedules itself every second.
	private final Runnable mCountdownRunnable = new Runnable() {
		public void run() {
			String currentPeriod = CurrentPeriod.TheCurrentPeriod();
			// TheCurrentPeriod ends this name with a full stop; removing it gives "Currently non
			// school hours" and lets the check below match it.
			if (currentPeriod.equals("non school hours.")) {
				currentPeriod = "non school hours";
			}
			int timeleftPeriod = CurrentPeriod.TimeLeftInPeriod();
			// mm:ss rolls over after 59 minutes; the longest slot is 3120 s, which prints as
			// 52:00, so it fits.
			SimpleDateFormat formatter = new SimpleDateFormat("mm:ss"); 
			// The seconds left are a length of time, so no zone offset is added to them.
			formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
			String timeleftString = formatter.format(new Date(timeleftPeriod*1000L)); 
			Calendar endtime = Calendar.getInstance();
			// The end comes in minutes since midnight: 592 splits into hour 9 and minute 52, which
			// %tR prints as 09:52.
			endtime.set(Calendar.HOUR_OF_DAY, CurrentPeriod.TimeAtEndOfPeriod()/60);       
			endtime.set(Calendar.MINUTE, CurrentPeriod.TimeAtEndOfPeriod()%60);
			String endofperiodTime = String.format("%tR", endtime);
			StringBuilder sb = new StringBuilder()
					.append("Currently " + currentPeriod);
			// Outside lessons the time left is 0, so only the name shows; on Monday at 9:30:15 the
			// second line reads "21:45 (Ends at 09:52)".
			if (!currentPeriod.equals("non school hours") && !currentPeriod.equals("the weekend!") && timeleftPeriod > 0)  {
				sb.append("\n" + timeleftString + " (Ends at " + endofperiodTime + ")");
			}
			String currentStatus = sb.toString();
			mCurrentLineStatus.setText(currentStatus);
			mHandler.postDelayed(mCountdownRunnable, 1000);
		}
	};


}
