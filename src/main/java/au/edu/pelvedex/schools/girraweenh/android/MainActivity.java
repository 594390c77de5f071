/*
 * Hosts the app's home screen. On a phone it shows Timetable, optional Homework, and Events pages
 * in a ViewPager kept in step with action-bar tabs; on a tablet, whose layout has no pager, it
 * shows fragments placed by id. onCreate registers for push messages, builds the Dropbox session,
 * shows the first-run Dropbox and A/B week dialogs, and flips the stored A/B week when the
 * calendar week changes. Menu actions and dialog buttons write to the timetable preferences and
 * then ask the visible fragments to reload. Push broadcasts only set an update flag in the event
 * preferences.
 */
package au.edu.pelvedex.schools.girraweenh.android;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockDialogFragment;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.dropbox.client2.DropboxAPI;
import com.dropbox.client2.android.AndroidAuthSession;
import com.dropbox.client2.session.TokenPair;
import com.google.ads.AdView;
import com.google.android.gcm.GCMRegistrar;

import java.util.Calendar;

public class MainActivity extends SherlockFragmentActivity implements ActionBar.TabListener, ViewPager.OnPageChangeListener {

    /**
     * Read once in onCreate from the default preferences. It decides how many pages and tabs exist
     * and which pager index Events has (2 when true, 1 when false). A change to the preference
     * takes effect only when onCreate runs again.
     */
    Boolean enableHomework;

    static final int DIALOG_SETDAY_ID = 0;
    /**
     * Application context set in onCreate; the static dp() helper depends on it, so dp() needs
     * onCreate to have run first.
     */
    public static Context cxt;
    public static final String TT_PREFS_NAME = "TimetablePrefs";
    public static final String EV_PREFS_NAME = "EventPrefs";
    SharedPreferences settings;
    private AdView adView;
    String theDay;
    String theWeek;
    Bundle timetableArgs; 

    AsyncTask<Void, Void, Void> mRegisterTask;
    
	/**
	 * Set by HomePagerAdapter.getItem each time it builds a page; the refresh methods look
	 * fragments up through the FragmentManager instead.
	 */
	TimetableFragment mTimetableFragment;
	EventsFragment mEventsFragment;
	HomeworkFragment mHomeworkFragment;
    
    ViewPager mViewPager;
    
    /**
     * Built in onCreate from DropboxUtils.buildSession; onResume and doPositiveClickDropbox use
     * its session.
     */
    private DropboxAPI<AndroidAuthSession> mDBApi;

    /**
     * The order matters: settings must be loaded before the first-run dialogs and week checks, and
     * enableHomework must be read before the pager and tabs are built.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        cxt = getApplicationContext();
        registerReceiver(mHandleMessageReceiver, new IntentFilter(CommonUtilities.DISPLAY_MESSAGE_ACTION));
        // A new id reaches the school's server through GCMIntentService.onRegistered; an id the
        // server has not taken yet is sent again here.
        final String regId = GCMRegistrar.getRegistrationId(this);
        // An empty id means the device has never registered with GCM; registration then runs
        // asynchronously rather than in this call.
        if (regId.equals("")) {
            GCMRegistrar.register(this, CommonUtilities.SENDER_ID);
        } else if (!GCMRegistrar.isRegisteredOnServer(this)) {
            mRegisterTask = new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... params) {
                    GCMIntentService.register(MainActivity.this, regId);
                    return null;
                }

                @Override
                protected void onPostExecute(Void result) {
                    mRegisterTask = null;
                }
            };
            mRegisterTask.execute();
        }
        
        
        // The session is created on every launch, so onResume always has a session to check even
        // when no login was started.
        AndroidAuthSession session = DropboxUtils.buildSession(this);
        mDBApi = new DropboxAPI<AndroidAuthSession>(session);

        settings = getSharedPreferences(TT_PREFS_NAME, Context.MODE_PRIVATE);
        // showDropboxSetupDialog clears firstRun itself, so this dialog appears on the first
        // launch only, whichever button is chosen.
        if (settings.getBoolean("firstRun", true)) {
            showDropboxSetupDialog();
        }
        // An absent or empty week makes the user pick A or B; switchWeek below only flips a week
        // already stored as A or B.
        if (settings.getString("theWeek", "").equals("")) {
            showWeekPickerDialog();
        }

		final FragmentManager fm = getSupportFragmentManager();

        Calendar cal = Calendar.getInstance();
        // A stored 0 means no week was ever saved, because WEEK_OF_YEAR starts at 1. The first
        // launch only records the week. Later launches flip A/B once whenever the week number has
        // changed, however many weeks have passed: stored 10 and now 12 gives stored 12 and one
        // flip, and stored 52 and now 1 flips the same way.
        if (settings.getInt("previousWeek", 0) == 0) {
            SharedPreferences.Editor editor = settings.edit();
            editor.putInt("previousWeek", cal.get(Calendar.WEEK_OF_YEAR));
            editor.commit();
        } else if (cal.get(Calendar.WEEK_OF_YEAR) != settings.getInt("previousWeek", 0)) {
            SharedPreferences.Editor editor = settings.edit();
            editor.putInt("previousWeek", cal.get(Calendar.WEEK_OF_YEAR));
            editor.commit();
            switchWeek();
        }

    	// Prepopulate our SharedPreferences with the correct values
        PreferenceManager.setDefaultValues(this, R.xml.preferences, false);
    	SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // Holds the preference default after setDefaultValues, so a fresh install reads the XML
        // default rather than the false given here.
        enableHomework = preferences.getBoolean("toggleHomework", false);
             
        mViewPager = (ViewPager)findViewById(R.id.pager);
        // Only the phone layout contains R.id.pager; a null result selects the tablet branch, and
        // every later method tests mViewPager the same way.
        if (mViewPager != null) {
        	// Phone using a tabbed view 
	        mViewPager.setPageMarginDrawable(R.drawable.pager_border_black);
	        mViewPager.setPageMargin(dp(10));
	        mViewPager.setAdapter(new HomePagerAdapter(fm));
	        mViewPager.setOnPageChangeListener(this);
	
	        ActionBar actionBar = getSupportActionBar();
	        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
	        
	        actionBar.addTab(actionBar.newTab().setText("Timetable")
	        					.setTabListener(this));
	        // Tabs are added in the same order as the adapter's pages, so tab position and page
	        // index match in both homework modes.
	        if (enableHomework) {
	        	actionBar.addTab(actionBar.newTab().setText("Homework")
	        						.setTabListener(this));
	        }
	        actionBar.addTab(actionBar.newTab().setText("Events")
						.setTabListener(this));
	        
	        // A launching intent can open a given tab through the tabPosition extra; without it
	        // the Timetable tab at position 0 is shown.
	        actionBar.setSelectedNavigationItem(getIntent().getIntExtra("tabPosition", 0));
        } else {
        	// Tablet version without a tabbed view
        	if (enableHomework) {
        		// On a tablet the homework fragment is in the layout all the time; only its
        		// container's visibility depends on the preference.
        		LinearLayout homeworkLayout = (LinearLayout)findViewById(R.id.homework_fragment_layout);
        		homeworkLayout.setVisibility(View.VISIBLE);
        	}
        }
        // weekNo falls back to 0 when it has never been stored.
        timetableArgs = new Bundle();
        timetableArgs.putInt("WEEK_NUMBER", settings.getInt("weekNo", 0));
        
    }

    /*
     * Dropbox registering
     */
    @Override
    protected void onResume() {
        super.onResume();

        // After startAuthentication in doPositiveClickDropbox, the Dropbox login screen returns to
        // this activity, and this check completes that login here.
        AndroidAuthSession session = mDBApi.getSession();
        // Returns true only when the login just finished; on ordinary resumes nothing is done.
        if (session.authenticationSuccessful()) {
            try {
                session.finishAuthentication();

                TokenPair tokens = session.getAccessTokenPair();
                DropboxUtils.storeKeys(this, tokens.key, tokens.secret);
            } catch (IllegalStateException e) {
                Toast.makeText(this, "Couldn't authenticate with Dropbox:" + e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
                Log.i("DbAuthLog", "Error authenticating", e);
            }
        }

    }

    /**
     * Inflates the menu for whichever page is showing when the menu is built. Pager indices are
     * mapped the same way as in HomePagerAdapter: index 1 is Homework when homework is on and
     * Events when it is off.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();

        if (mViewPager != null) {
	        int position = mViewPager.getCurrentItem();
        
        	if (enableHomework) {
	        	switch (position) {
	        		case 0: // Timetable	
	        			inflater.inflate(R.menu.timetable, menu);
	        			break;      	
	        		case 1: // Homework
	        			inflater.inflate(R.menu.homework, menu);
	        			break;
	        		case 2: // Events
			            inflater.inflate(R.menu.events, menu);
			            break;
	        	}
	        	
        	} else {
        		
        		switch (position) {
	        		case 0: 
	        			inflater.inflate(R.menu.timetable, menu);
	        			break;
	        		
	        		case 1: 
			            inflater.inflate(R.menu.events, menu);
			            break;
        		}
        	}
        } else {
        	
        	// On a tablet all fragments are visible at once, so one combined menu is used.
        	inflater.inflate(R.menu.tablet_menu, menu);
        }
        
        return true;
    }

    /**
     * Reloads the timetable fragment if it exists and has a view; a page the pager has not created
     * yet, or whose view is destroyed, is skipped without error.
     */
    public void refreshTimetable() {
        if (mViewPager != null) {	
	        // FragmentPagerAdapter tags each page it adds as "android:switcher:<pager
	        // id>:<position>"; the timetable is always at position 0.
	        TimetableFragment timetableFragment = (TimetableFragment)getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":0");
	        if (timetableFragment != null) {
	            if (timetableFragment.getView() != null) {
	                timetableFragment.updateData();
	            }
	        }
        } else {
    		// On a tablet the fragment is declared in the layout, so it is found by id rather than
    		// by tag.
    		TimetableFragment timetableFragment = (TimetableFragment)getSupportFragmentManager().findFragmentById(R.id.fragment_timetable);
            if (timetableFragment != null) {
                if (timetableFragment.getView() != null) {
                    timetableFragment.updateData();
                }
            }
        	
        }
    }

    public void refreshEvents() {
        if (mViewPager != null) {
	        // Events sits at position 2 with homework on and 1 with it off, so the tag must follow
	        // enableHomework or the lookup finds nothing or the wrong page.
	        EventsFragment eventsFragment = (EventsFragment)getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + (enableHomework ? 2 : 1));
	        if (eventsFragment != null) {
	            if (eventsFragment.getView() != null) {
	                eventsFragment.getTwig();
	            }
	        }
        } else {
	        EventsFragment eventsFragment = (EventsFragment)getSupportFragmentManager().findFragmentById(R.id.fragment_events);
	        if (eventsFragment != null) {
	            if (eventsFragment.getView() != null) {
	                eventsFragment.getTwig();
	            }
	        }
        	
        }
    }

    /**
     * Uses the same lookup as refreshTimetable but asks the fragment for bell times instead of a
     * data reload.
     */
    public void getBellTimes() {
        if (mViewPager != null) {
	        TimetableFragment timetableFragment = (TimetableFragment)getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":0");
	        if (timetableFragment != null) {
	            if (timetableFragment.getView() != null) {
	                timetableFragment.getBellTimes();
	            }
	        }
        } else {        	
	        TimetableFragment timetableFragment = (TimetableFragment)getSupportFragmentManager().findFragmentById(R.id.fragment_timetable);
	        if (timetableFragment != null) {
	            if (timetableFragment.getView() != null) {
	                timetableFragment.getBellTimes();
	            }
	        }
        	
        }
    }

    /**
     * Toggles the stored week between A and B. A missing week or any other value is left
     * unchanged; showWeekPickerDialog deals with the missing case.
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
     * Each handled item returns true; ids not listed here go to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected (MenuItem menuItem) {
    
        switch (menuItem.getItemId()) {

            case R.id.menu_add_subject:
                Intent addSubject = new Intent(this, TimetableAddSubjectActivity.class);
                startActivity(addSubject);
                return true;

            case R.id.menu_bell_times:
                getBellTimes();
                return true;

            // Clearing theDay to null before refreshing returns the timetable view to the current
            // day.
            case R.id.menu_today:
                SharedPreferences.Editor editor = settings.edit();
                editor.putString("theDay", null);
                editor.commit();

                refreshTimetable();

                return true;

            case R.id.menu_add_homework:
            	Intent addHomework = new Intent(this, HomeworkEditActivity.class);
            	addHomework.putExtra("CREATE_MODE", true);
                startActivity(addHomework);
                return true;

            case R.id.menu_preferences:
                Intent preferences = new Intent(this, PreferencesActivity.class);
                startActivity(preferences);
                return true;

            case R.id.menu_refresh_events:
                refreshEvents();
                return true;

            case R.id.menu_school_map:
                Intent toMap = new Intent(this, MapActivity.class);
                startActivity(toMap);
                return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }

    /*
     * Handle the end of activities.
     */
    @Override
    protected void onDestroy() {
        // Cancelling stops the pending server registration; its onPostExecute, which would clear
        // the field, does not run after cancel.
        if (mRegisterTask != null) {
            mRegisterTask.cancel(true);
        }
        try {
            // unregisterReceiver throws IllegalArgumentException for a receiver that is not
            // registered; it is caught so that destruction continues.
            unregisterReceiver(mHandleMessageReceiver);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        try {
            // Any failure here is logged and ignored so that super.onDestroy below still runs.
            GCMRegistrar.onDestroy(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // adView stays null unless it is assigned, so the null check is required before destroy.
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }

    /**
     * Registered in onCreate for CommonUtilities.DISPLAY_MESSAGE_ACTION. It does not refresh
     * anything itself; it only records in the event preferences that an update is available.
     */
    private final BroadcastReceiver mHandleMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // This local settings hides the activity field: it opens the event preferences, not
            // the timetable ones.
            final SharedPreferences settings = getSharedPreferences(EV_PREFS_NAME, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();
            editor.putBoolean("twigUpdateAvail", true);
            editor.commit();

        }

    };

    /**
     * Asks for the current week, A or B; the choice is stored in the timetable sharedpreferences.
     * Shown while no week has been stored yet.
     */
    void showWeekPickerDialog() {

        // Both first-run dialogs use the tag "dialog", so on a first launch with no week stored,
        // the Dropbox and week dialogs are both added under the same tag.
        DialogFragment newFragment = WeekDialogFragment.newInstance(R.string.dialog_week_title);
        newFragment.show(getSupportFragmentManager(), "dialog");

    }

    /**
     * The positive button is labelled Week A; the timetable reloads at once so the change is
     * visible.
     */
    public void doPositiveClickWeek() {
        SharedPreferences settings = getSharedPreferences(TT_PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("theWeek", "A");
        editor.commit();
        refreshTimetable();
    }

    /**
     * The negative button is labelled Week B.
     */
    public void doNegativeClickWeek() {
        SharedPreferences settings = getSharedPreferences(TT_PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("theWeek", "B");
        editor.commit();
        refreshTimetable();
    }

    /**
     * Dropbox stuffs
     */
    void showDropboxSetupDialog() {

        // firstRun is cleared before the dialog is shown, so a dismissal without choosing still
        // counts as the first run.
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean("firstRun", false);
        editor.commit();

        DialogFragment newFragment = DropboxDialogFragment.newInstance(R.string.dialog_dropbox_title);
        newFragment.show(getSupportFragmentManager(), "dialog");

    }

    /**
     * Sets defaults first so the default preferences are filled in even if onCreate has not
     * applied them. It then starts the Dropbox login, which onResume finishes when the user
     * returns.
     */
    public void doPositiveClickDropbox() {
        PreferenceManager.setDefaultValues(this, R.xml.preferences, false);
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // Opens the Dropbox login outside this activity; the keys are stored only later, in
        // onResume.
        mDBApi.getSession().startAuthentication(this);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("toggleDropboxLogin", true);
        editor.commit();
    }

    /**
     * Records that the user declined Dropbox sync at first run; the preferences screen can still
     * enable it later.
     */
    public void doNegativeClickDropbox() {
        PreferenceManager.setDefaultValues(this, R.xml.preferences, false);
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("toggleDropboxLogin", false);
        editor.commit();
    }

    /**
     * Determines the current day of the week. If the day is sunday or saturday, it is set to monday.
     *
     * @return integer value of the day of the week. 0 == Monday, 4 == Friday.
     */
    public int weekDay() {
        // DAY_OF_WEEK runs from SUNDAY=1 to SATURDAY=7 with MONDAY=2, so a weekday maps as day -
        // 2. For example, Wednesday (4) gives 2 and Friday (6) gives 4.
        Calendar cal = Calendar.getInstance();
        int theDay = cal.get(Calendar.DAY_OF_WEEK);
        // Weekends map to 0, the same value as Monday.
        if (theDay == Calendar.SUNDAY || theDay == Calendar.SATURDAY) {
            theDay = 0;
        } else {
            theDay = theDay - Calendar.MONDAY;
        }
        return theDay;
    }
    
    
    

    /**
     * Static so the framework can recreate it; the title travels in the arguments bundle, and both
     * buttons call back into the hosting MainActivity.
     */
    public static class DropboxDialogFragment extends SherlockDialogFragment {

        public static DropboxDialogFragment newInstance(int title) {
            DropboxDialogFragment frag = new DropboxDialogFragment();
            Bundle args = new Bundle();
            args.putInt("title", title);
            frag.setArguments(args);
            return frag;
        }

        // Build the dropbox welcome dialog
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // The title is read back from the arguments set in newInstance, which keeps it after
            // the fragment is recreated.
            int title = getArguments().getInt("title");

            TextView text = new TextView(getActivity());
            text.setPadding(dp(10), dp(10), dp(10), dp(10));
            text.setTextSize(16);
            text.setText(
                    "The GHS Android app is Dropbox activated!\n" +
                            "\n" +
                            "Which means GHS App data (like your timetable or homework) can be synced to your Dropbox, and from there to your devices, no matter the platform!\n" +
                            "\n" +
                            "Would you like to enable this feature? Don't worry you can setup this feature later in the app's preferences.");

            // Each button casts getActivity() to MainActivity, so this dialog works only when
            // MainActivity is its host.
            return new AlertDialog.Builder(getActivity())
                    .setTitle(title)
                    .setView(text)
                    .setPositiveButton(R.string.dialog_dropbox_yes,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    ((MainActivity) getActivity()).doPositiveClickDropbox();
                                }
                            }
                    )
                    .setNegativeButton(R.string.dialog_dropbox_no,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    ((MainActivity) getActivity()).doNegativeClickDropbox();
                                }
                            }
                    )
                    .create();
        }
    }

    /**
     * Built like DropboxDialogFragment; Week A is the positive button and Week B the negative one,
     * which call doPositiveClickWeek and doNegativeClickWeek.
     */
    public static class WeekDialogFragment extends SherlockDialogFragment {

        public static WeekDialogFragment newInstance(int title) {
            WeekDialogFragment frag = new WeekDialogFragment();
            Bundle args = new Bundle();
            args.putInt("title", title);
            frag.setArguments(args);
            return frag;
        }

        // Build the dialog for current week
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            int title = getArguments().getInt("title");

            return new AlertDialog.Builder(getActivity())
                    .setTitle(title)
                    .setPositiveButton(R.string.dialog_week_weeka,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    ((MainActivity) getActivity()).doPositiveClickWeek();
                                }
                            }
                    )
                    .setNegativeButton(R.string.dialog_week_weekb,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    ((MainActivity) getActivity()).doNegativeClickWeek();
                                }
                            }
                    )
                    .create();
        }
        
    }
    
    /**
     * A simple static function to convert a value in density independant pixels to pixels
     * @param dp Number of density independant pixels
     * @return Value in pixels
     */
    private static int dp(int dp) {
    	// Reads density through the static cxt, so this fails before onCreate has set it.
    	float scale = cxt.getResources().getDisplayMetrics().density;
    	// The +0.5 rounds to the nearest pixel before truncation; for example, 10 dp at density
    	// 1.5 gives 15.5, truncated to 15.
    	int dpAsPixels = (int) (dp*scale + 0.5f);
    	return dpAsPixels;
    }
    
    /**
     * An inner, non-static class: it reads enableHomework and writes the fragment fields of this
     * activity.
     */
    private class HomePagerAdapter extends FragmentPagerAdapter {

        public HomePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Position order must match the tab order in onCreate and the indices used in
         * onCreateOptionsMenu and refreshEvents.
         */
        @Override
        public Fragment getItem(int position) {
         
            if (enableHomework) {
            	switch (position) {
	                case 0: // Timetable
	                    mTimetableFragment = new TimetableFragment();
	                    return mTimetableFragment;
	                case 1: // Homework
	                    mHomeworkFragment = new HomeworkFragment();
	                    return mHomeworkFragment;
	                case 2: // Events
	                    mEventsFragment = new EventsFragment();
	                    return mEventsFragment;
	                // Positions beyond getCount are never requested, so null is returned only for
	                // input outside that range.
	                default:
	                    return null;
	            }
        	} else {
        		switch (position) {
	                case 0: // Timetable
	                    mTimetableFragment = new TimetableFragment();
	                    return mTimetableFragment;
	                case 1: // Events
	                    mEventsFragment = new EventsFragment();
	                    return mEventsFragment;
	                default:
	                    return null;
	            }
        	}
        	
        }

        @Override
        public int getCount() {
            // Three pages with homework and two without, matching the number of tabs added in
            // onCreate.
            return (enableHomework)?3:2;
        }

    }

	@Override
	public void onPageScrollStateChanged(int arg0) {
		
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	@Override
	public void onPageSelected(int position) {
		// Swiping the pager moves the selected tab, while onTabSelected moves the pager, keeping
		// the two in step in both directions.
		getSupportActionBar().setSelectedNavigationItem(position);
	}

	@Override
	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction transaction) {
	}

	@Override
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction transaction) {
		// Tab position equals page index because tabs are added in adapter order; this is only
		// reached in the phone layout, where mViewPager is set.
		mViewPager.setCurrentItem(tab.getPosition());
	}

	@Override
	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction transaction) {

	}


}
