/*
 * Maps the device's local clock onto a fixed bell timetable. Monday, Wednesday and Thursday share
 * one schedule, Tuesday and Friday each have their own, and Saturday and Sunday have none. Each
 * method reads the clock itself, picks the day's schedule and finds the slot whose half-open range
 * (start included, end excluded) holds the current time. It then stores its answer in its own
 * static field and returns it. TheCurrentPeriod and TimeAtEndOfPeriod count in minutes since
 * midnight, the other two in seconds, and each second boundary is a minute boundary times 60. A
 * changed bell time must therefore be edited in all four methods, or their answers drift apart.
 */
package au.edu.pelvedex.schools.girraweenh.android;

import java.util.Calendar;

public class CurrentPeriod {
	/**
	 * Each field only caches the latest return value of one method; no method reads another's
	 * field.
	 */
	static int timeleftPeriod;
	static String currentPeriod;
	static int periodLength;
	static int endofperiodTime;

	/**
	 * Returns the name of the slot holding the current minute, "non school hours." with a trailing
	 * full stop outside any slot, or "the weekend!" on Saturday and Sunday. For example, Monday at
	 * 9:30 is minute 570, and 540 <= 570 < 592 gives "period 1".
	 */
	public static String TheCurrentPeriod () {
		Calendar cal = Calendar.getInstance();
		// minutes since midnight
		int currentTime = (cal.get(Calendar.HOUR_OF_DAY)*60)+cal.get(Calendar.MINUTE);


		if (cal.get(Calendar.DAY_OF_WEEK) == Calendar.MONDAY || cal.get(Calendar.DAY_OF_WEEK) == Calendar.WEDNESDAY || cal.get(Calendar.DAY_OF_WEEK) == Calendar.THURSDAY)
		{
			//SCHEDULE ONE
			if(currentTime >= 527 && currentTime < 540) {
				// Each lower bound equals the previous upper bound, so every minute from 527
				// (8:47) up to 909 falls in exactly one slot.
				currentPeriod = "roll call";
			}
			else if(currentTime >= 540 && currentTime < 592) {
				currentPeriod = "period 1";
			}	
			else if(currentTime >= 592 && currentTime < 644) {
				currentPeriod = "period 2";
			}	
			else if(currentTime >= 644 && currentTime < 663) {
				currentPeriod = "recess";
			}	
			else if(currentTime >= 663 && currentTime < 715) {
				currentPeriod = "period 3";
			}
			else if(currentTime >= 715 && currentTime < 767) {
				currentPeriod = "period 4";
			}
			else if(currentTime >= 767 && currentTime < 806) {
				currentPeriod = "lunch";
			}
			else if(currentTime >= 806 && currentTime < 858) {
				currentPeriod = "period 5";
			}	
			else if(currentTime >= 858 && currentTime < 910) {
				currentPeriod = "period 6";
			}
			else {
				// Reached before 527 or from 910 (15:10) on; the fragment strips the full stop
				// before comparing.
				currentPeriod = "non school hours.";
			}
		}

		else if (cal.get(Calendar.DAY_OF_WEEK) == Calendar.TUESDAY)
		{
			//SCHEDULE TWO
			if(currentTime >= 525 && currentTime < 545) {
				// Tuesday runs from 525 (8:45) to 884 (14:44), with shorter slots than the other
				// days.
				currentPeriod = "assembly";
			}	
			else if(currentTime >= 545 && currentTime < 590) {
				currentPeriod = "period 1";
			}
			else if(currentTime >= 590 && currentTime < 635) {
				currentPeriod = "period 2";
			}
			else if(currentTime >= 635 && currentTime < 650) {
				currentPeriod = "recess";
			}
			else if(currentTime >= 650 && currentTime < 695) {
				currentPeriod = "period 3";
			}	
			else if(currentTime >= 695 && currentTime < 740) {
				currentPeriod = "period 4";
			}
			else if(currentTime >= 740 && currentTime < 785) {
				currentPeriod = "lunch";
			}
			else if(currentTime >= 785 && currentTime < 835) {
				currentPeriod = "period 5";
			}	
			else if(currentTime >= 835 && currentTime < 884) {
				currentPeriod = "period 6";
			}
			else {
				currentPeriod = "non school hours.";
			}
		}

		else if (cal.get(Calendar.DAY_OF_WEEK) == Calendar.FRIDAY)
		{
			//SCHEDULE THREE
			if(currentTime >= 525 && currentTime < 550) {
				// Friday also starts at 525 but ends at 910, like the Monday schedule.
				currentPeriod = "assembly";
			}	
			else if(currentTime >= 550 && currentTime < 600) {
				currentPeriod = "period 1";
			}
			else if(currentTime >= 600 && currentTime < 650) {
				currentPeriod = "period 2";
			}
			else if(currentTime >= 650 && currentTime < 672) {
				currentPeriod = "recess";
			}
			else if(currentTime >= 672 && currentTime < 722) {
				currentPeriod = "period 3";
			}	
			else if(currentTime >= 722 && currentTime < 772) {
				currentPeriod = "period 4";
			}
			else if(currentTime >= 772 && currentTime < 810) {
				currentPeriod = "lunch";
			}
			else if(currentTime >= 810 && currentTime < 860) {
				currentPeriod = "period 5";
			}	
			else if(currentTime >= 860 && currentTime < 910) {
				currentPeriod = "period 6";
			}
			else {
				currentPeriod = "non school hours.";
			}
		}
		else {
			// Only Saturday and Sunday get here, since the other five days are matched above.
			currentPeriod = "the weekend!";
		}

		return currentPeriod;
	}
	/**
	 * Returns the seconds until the end of the current slot, or 0 outside every slot and at
	 * weekends. For example, Monday at 9:30:15 is second 34215, which lies in [32400, 35520), so
	 * the result is 35520 - 34215 = 1305, or 21:45.
	 */
	public static int TimeLeftInPeriod () {
		Calendar cal = Calendar.getInstance();
		// seconds since midnight
		int currentTime = (cal.get(Calendar.HOUR_OF_DAY)*3600)+(cal.get(Calendar.MINUTE)*60)+cal.get(Calendar.SECOND);


		if (cal.get(Calendar.DAY_OF_WEEK) == Calendar.MONDAY || cal.get(Calendar.DAY_OF_WEEK) == Calendar.WEDNESDAY || cal.get(Calendar.DAY_OF_WEEK) == Calendar.THURSDAY)
		{
			//SCHEDULE ONE
			if(currentTime >= 31620 && currentTime < 32400) {
				// 31620 is 527 * 60, so these slots line up with TheCurrentPeriod's minute slots
				// exactly.
				timeleftPeriod = 32400 - currentTime;
			}	
			else if(currentTime >= 32400 && currentTime < 35520) {
				timeleftPeriod = 35520 - currentTime;
			}
			else if(currentTime >= 35520 && currentTime < 38640) {
				timeleftPeriod = 38640 - currentTime;
			}	
			else if(currentTime >= 38640 && currentTime < 39780) {
				timeleftPeriod = 39780 - currentTime;
			}	
			else if(currentTime >= 39780 && currentTime < 42900) {
				timeleftPeriod = 42900 - currentTime;
			}
			else if(currentTime >= 42900 && currentTime < 46020) {
				timeleftPeriod = 46020 - currentTime;
			}
			else if(currentTime >= 46020 && currentTime < 48360) {
				timeleftPeriod = 48360 - currentTime;
			}
			else if(currentTime >= 48360 && currentTime < 51480) {
				timeleftPeriod = 51480 - currentTime;
			}	
			else if(currentTime >= 51480 && currentTime < 54600) {
				timeleftPeriod = 54600 - currentTime;
			}
			else {
				// A result of 0 is what makes the fragment hide the countdown and end time.
				timeleftPeriod = 0;
			}
		}

		else if (cal.get(Calendar.DAY_OF_WEEK) == Calendar.TUESDAY)
		{
			//SCHEDULE TWO
			if(currentTime >= 31500 && currentTime < 32700) {
				// Tuesday bounds are the minute bounds times 60: 31500 is 525 * 60 and 53040 is
				// 884 * 60.
				timeleftPeriod = 32700 - currentTime;
			}	
			else if(currentTime >= 32700 && currentTime < 35400) {
				timeleftPeriod = 35400 - currentTime;
			}
			else if(currentTime >= 35400 && currentTime < 38100) {
				timeleftPeriod = 38100 - currentTime;
			}
			else if(currentTime >= 38100 && currentTime < 39000) {
				timeleftPeriod = 39000 - currentTime;
			}
			else if(currentTime >= 39000 && currentTime < 41700) {
				timeleftPeriod = 41700 - currentTime;
			}	
			else if(currentTime >= 41700 && currentTime < 44400) {
				timeleftPeriod = 44400 - currentTime;
			}
			else if(currentTime >= 44400 && currentTime < 47100) {
				timeleftPeriod = 47100 - currentTime;
			}
			else if(currentTime >= 47100 && currentTime < 50100) {
				timeleftPeriod = 50100 - currentTime;
			}	
			else if(currentTime >= 50100 && currentTime < 53040) {
				timeleftPeriod = 53040 - currentTime;
			}
			else {
				timeleftPeriod = 0;
			}
		}

		else if (cal.get(Calendar.DAY_OF_WEEK) == Calendar.FRIDAY)
		{
			//SCHEDULE THREE
			if(currentTime >= 31500 && currentTime < 33000) {
				// Friday's first slot runs from 31500 to 33000, a 25 minute assembly.
				timeleftPeriod = 33000 - currentTime;
			}	
			else if(currentTime >= 33000 && currentTime < 36000) {
				timeleftPeriod = 36000 - currentTime;
			}
			else if(currentTime >= 36000 && currentTime < 39000) {
				timeleftPeriod = 39000 - currentTime;
			}
			else if(currentTime >= 39000 && currentTime < 40320) {
				timeleftPeriod = 40320 - currentTime;
			}
			else if(currentTime >= 40320 && currentTime < 43320) {
				timeleftPeriod = 43320 - currentTime;
			}	
			else if(currentTime >= 43320 && currentTime < 46320) {
				timeleftPeriod = 46320 - currentTime;
			}
			else if(currentTime >= 46320 && currentTime < 48600) {
				timeleftPeriod = 48600 - currentTime;
			}
			else if(currentTime >= 48600 && currentTime < 51600) {
				timeleftPeriod = 51600 - currentTime;
			}	
			else if(currentTime >= 51600 && currentTime < 54600) {
				timeleftPeriod = 54600 - currentTime;
			}
			else {
				timeleftPeriod = 0;
			}
		}
		else {
			// At weekends there is no countdown, matching "the weekend!" from TheCurrentPeriod.
			timeleftPeriod = 0;
		}


		return timeleftPeriod;
	}

	/**
	 * Returns the full length in seconds of the slot holding the current second, or 0 outside
	 * every slot. Each constant is that slot's end minus its start, not the time left in it.
	 */
	public static int TimeLengthOfPeriod () {
		Calendar cal = Calendar.getInstance();
		// seconds since midnight
		int currentTime = (cal.get(Calendar.HOUR_OF_DAY)*3600)+(cal.get(Calendar.MINUTE)*60)+cal.get(Calendar.SECOND);


		if (cal.get(Calendar.DAY_OF_WEEK) == Calendar.MONDAY || cal.get(Calendar.DAY_OF_WEEK) == Calendar.WEDNESDAY || cal.get(Calendar.DAY_OF_WEEK) == Calendar.THURSDAY)
		{
			//SCHEDULE ONE
			if(currentTime >= 31620 && currentTime < 32400) {
				// 32400 − 31620 = 780, thirteen minutes.
				periodLength = 780;
			}	
			else if(currentTime >= 32400 && currentTime < 35520) {
				// 35520 - 32400 = 3120 s, so each full lesson on this schedule is 52 minutes.
				periodLength = 3120;
			}
			else if(currentTime >= 35520 && currentTime < 38640) {
				periodLength = 3120;
			}	
			else if(currentTime >= 38640 && currentTime < 39780) {
				periodLength = 1140;
			}	
			else if(currentTime >= 39780 && currentTime < 42900) {
				periodLength = 3120;
			}
			else if(currentTime >= 42900 && currentTime < 46020) {
				periodLength = 3120;
			}
			else if(currentTime >= 46020 && currentTime < 48360) {
				// Lunch: 48360 - 46020 = 2340 s, 39 minutes.
				periodLength = 2340;
			}
			else if(currentTime >= 48360 && currentTime < 51480) {
				periodLength = 3120;
			}	
			else if(currentTime >= 51480 && currentTime < 54600) {
				periodLength = 3120;
			}
			else {
				periodLength = 0;
			}
		}

		else if (cal.get(Calendar.DAY_OF_WEEK) == Calendar.TUESDAY)
		{
			//SCHEDULE TWO
			if(currentTime >= 31500 && currentTime < 32700) {
				// 32700 - 31500 = 1200 s, a 20 minute assembly.
				periodLength = 1200;
			}	
			else if(currentTime >= 32700 && currentTime < 35400) {
				periodLength = 2700;
			}
			else if(currentTime >= 35400 && currentTime < 38100) {
				periodLength = 2700;
			}
			else if(currentTime >= 38100 && currentTime < 39000) {
				periodLength = 900;
			}
			else if(currentTime >= 39000 && currentTime < 41700) {
				periodLength = 2700;
			}	
			else if(currentTime >= 41700 && currentTime < 44400) {
				periodLength = 2700;
			}
			else if(currentTime >= 44400 && currentTime < 47100) {
				periodLength = 2700;
			}
			else if(currentTime >= 47100 && currentTime < 50100) {
				periodLength = 3000;
			}	
			else if(currentTime >= 50100 && currentTime < 53040) {
				// Period 6 on Tuesday is 53040 - 50100 = 2940 s, 49 minutes, one minute shorter
				// than period 5.
				periodLength = 2940;
			}
			else {
				periodLength = 0;
			}
		}

		else if (cal.get(Calendar.DAY_OF_WEEK) == Calendar.FRIDAY)
		{
			//SCHEDULE THREE
			if(currentTime >= 31500 && currentTime < 33000) {
				periodLength = 1500;
			}	
			else if(currentTime >= 33000 && currentTime < 36000) {
				periodLength = 3000;
			}
			else if(currentTime >= 36000 && currentTime < 39000) {
				periodLength = 3000;
			}
			else if(currentTime >= 39000 && currentTime < 40320) {
				// Friday recess: 40320 - 39000 = 1320 s, 22 minutes.
				periodLength = 1320;
			}
			else if(currentTime >= 40320 && currentTime < 43320) {
				periodLength = 3000;
			}	
			else if(currentTime >= 43320 && currentTime < 46320) {
				periodLength = 3000;
			}
			else if(currentTime >= 46320 && currentTime < 48600) {
				periodLength = 2280;
			}
			else if(currentTime >= 48600 && currentTime < 51600) {
				periodLength = 3000;
			}	
			else if(currentTime >= 51600 && currentTime < 54600) {
				periodLength = 3000;
			}
			else {
				periodLength = 0;
			}
		}
		else {
			// At weekends no slot applies, so the length is 0.
			periodLength = 0;
		}


		return periodLength;
	}


	/**
	 * Returns the minute of the day at which the current slot ends, or 0 outside every slot and at
	 * weekends. Callers split it with /60 and %60, so 592 becomes 9:52.
	 */
	public static int TimeAtEndOfPeriod () {
		Calendar cal = Calendar.getInstance();
		// minutes since midnight
		int currentTime = (cal.get(Calendar.HOUR_OF_DAY)*60)+cal.get(Calendar.MINUTE);


		if (cal.get(Calendar.DAY_OF_WEEK) == Calendar.MONDAY || cal.get(Calendar.DAY_OF_WEEK) == Calendar.WEDNESDAY || cal.get(Calendar.DAY_OF_WEEK) == Calendar.THURSDAY)
		{
			//SCHEDULE ONE
			if(currentTime >= 527 && currentTime < 540) {
				endofperiodTime = 540;
			}
			else if(currentTime >= 540 && currentTime < 592) {
				endofperiodTime = 592;
			}	
			else if(currentTime >= 592 && currentTime < 644) {
				endofperiodTime = 644;
			}	
			else if(currentTime >= 644 && currentTime < 663) {
				endofperiodTime = 663;
			}	
			else if(currentTime >= 663 && currentTime < 715) {
				endofperiodTime = 715;
			}
			else if(currentTime >= 715 && currentTime < 767) {
				endofperiodTime = 767;
			}
			else if(currentTime >= 767 && currentTime < 806) {
				endofperiodTime = 806;
			}
			else if(currentTime >= 806 && currentTime < 858) {
				endofperiodTime = 858;
			}	
			else if(currentTime >= 858 && currentTime < 910) {
				endofperiodTime = 910;
			}
			else {
				// 0 would read as midnight, but the fragment shows the end time only while
				// TimeLeftInPeriod is positive.
				endofperiodTime = 0;
			}

		}

		else if (cal.get(Calendar.DAY_OF_WEEK) == Calendar.TUESDAY)
		{
			//SCHEDULE TWO
			if(currentTime >= 525 && currentTime < 545) {
				endofperiodTime = 545;
			}	
			else if(currentTime >= 545 && currentTime < 590) {
				endofperiodTime = 590;
			}
			else if(currentTime >= 590 && currentTime < 635) {
				endofperiodTime = 635;
			}
			else if(currentTime >= 635 && currentTime < 650) {
				endofperiodTime = 650;
			}
			else if(currentTime >= 650 && currentTime < 695) {
				endofperiodTime = 695;
			}	
			else if(currentTime >= 695 && currentTime < 740) {
				endofperiodTime = 740;
			}
			else if(currentTime >= 740 && currentTime < 785) {
				endofperiodTime = 785;
			}
			else if(currentTime >= 785 && currentTime < 835) {
				endofperiodTime = 835;
			}	
			else if(currentTime >= 835 && currentTime < 884) {
				// 884 is 14:44, the end of Tuesday's last slot.
				endofperiodTime = 884;
			}
			else {
				endofperiodTime = 0;
			}
		}

		else if (cal.get(Calendar.DAY_OF_WEEK) == Calendar.FRIDAY)
		{
			//SCHEDULE THREE
			if(currentTime >= 525 && currentTime < 550) {
				endofperiodTime = 550;
			}	
			else if(currentTime >= 550 && currentTime < 600) {
				endofperiodTime = 600;
			}
			else if(currentTime >= 600 && currentTime < 650) {
				endofperiodTime = 650;
			}
			else if(currentTime >= 650 && currentTime < 672) {
				endofperiodTime = 672;
			}
			else if(currentTime >= 672 && currentTime < 722) {
				endofperiodTime = 722;
			}	
			else if(currentTime >= 722 && currentTime < 772) {
				endofperiodTime = 772;
			}
			else if(currentTime >= 772 && currentTime < 810) {
				endofperiodTime = 810;
			}
			else if(currentTime >= 810 && currentTime < 860) {
				endofperiodTime = 860;
			}	
			else if(currentTime >= 860 && currentTime < 910) {
				// 910 is 15:10, the same finish time as the Monday schedule.
				endofperiodTime = 910;
			}
			else {
				endofperiodTime = 0;
			}

		}
		else {
			endofperiodTime = 0;
		}

		// Minute values here times 60 equal TimeLeftInPeriod's end seconds for the same slot.
		return endofperiodTime;
	}

}
