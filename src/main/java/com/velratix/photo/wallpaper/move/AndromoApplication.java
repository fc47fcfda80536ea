/*
 * Sets up process-wide state when the app process starts: it stores the Resources and application
 * Context in static fields, initializes AppConfig and AppServices, configures the AppRate rating
 * prompt and updates the rating counters in shared preferences. It also counts started activities
 * and reports each change between zero and one through foregroundListener, which by default
 * forwards to ForegroundTracker. The static getters return null until onCreate has run.
 */
package com.velratix.photo.wallpaper.move;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.multidex.MultiDex;

import java.util.Date;

import hotchemi.android.rate.AppRate;

public class AndromoApplication extends AirBopApplication {

	private static Resources appResources;
	private static Context appContext;

	/**
	 * Public, static and replaceable; each call site checks for null first, so setting it to null
	 * turns foreground reporting off.
	 */
	public static ForegroundListener foregroundListener = AndromoApplication::updateAppState;
	/**
	 * Rises in onActivityStarted and falls in onActivityStopped, so it counts activities that are
	 * started but not yet stopped.
	 */
	public int activityCount = 0;

	public static Resources getAppResources() {
		return appResources;
	}

	/**
	 * The background branch passes appContext, so it relies on onCreate having already filled that
	 * field.
	 */
	static void updateAppState(boolean foreground) {
		if (foreground) {
			ForegroundTracker.onForeground();
		} else {
			ForegroundTracker.onBackground(appContext);
		}
	}

	public static Context getAppContext() {
		return appContext;
	}

	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		// Installs the secondary dex files before onCreate runs, so classes stored in them can be
		// loaded.
		MultiDex.install(this);
	}

	@Override
	public void onCreate() {
		super.onCreate();

		registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
			@Override
			public final void onActivityCreated(Activity activity, Bundle savedInstanceState) {}
			@Override
			public final void onActivityDestroyed(Activity activity) {}
			@Override
			public final void onActivityPaused(Activity activity) {}
			@Override
			public final void onActivityResumed(Activity activity) {}
			@Override
			public final void onActivitySaveInstanceState(Activity activity, Bundle outState) {}
			@Override
			public final void onActivityStarted(Activity activity) {

				// Only the change from 0 to 1 reports foreground; when activity A opens B, B
				// starts (count 2) before A stops (count 1), so no event fires.
				activityCount+=1;
				if (activityCount == 1) {
					if (foregroundListener != null) {
						foregroundListener.onForegroundChanged(true);
					}
				}
			}
			@Override
			public final void onActivityStopped(Activity activity) {
				activityCount-=1;
				if (activityCount == 0) {
					if (foregroundListener != null) {
						foregroundListener.onForegroundChanged(false);
					}
				}
			}
		});

		// Kept in static fields so the static getters can reach them without an Activity.
		appResources = getResources();
		appContext = getApplicationContext();
		AppConfig.init();
		AppServices.init(this);

		AppRate appRater = AppRate.with(this);
        // The prompt is set up to become eligible one day after install, with no minimum launch
        // count and a one-day reminder interval.
        appRater.setInstallDays(1);
        appRater.setLaunchTimes(0);
        appRater.setRemindInterval(1);
        appRater.setMessage(R.string.rate_popup_text);

        // Store the install date on first launch
        if (getSharedPreferences("android_rate_pref_file", 0).getLong("android_rate_install_date", 0L) == 0L) {
            // Mode 0 is MODE_PRIVATE; the date is written only while the stored value is still the
            // 0 default.
            SharedPreferences.Editor editor = getSharedPreferences("android_rate_pref_file", 0).edit();
            editor.putLong("android_rate_install_date", new Date().getTime());
            editor.apply();
        }

        // Count this launch
        // This runs once per process start in onCreate, not once per activity launch.
        int launchTimes = getSharedPreferences("android_rate_pref_file", 0).getInt("android_rate_launch_times", 0) + 1;
        // Read, add one and write back, e.g. a stored 4 becomes 5; apply() saves asynchronously.
        SharedPreferences.Editor editor = getSharedPreferences("android_rate_pref_file", 0).edit();
        editor.putInt("android_rate_launch_times", launchTimes);
        editor.apply();
	}

	public interface ForegroundListener {
		void onForegroundChanged(final boolean isForegrounded);
	}
}
