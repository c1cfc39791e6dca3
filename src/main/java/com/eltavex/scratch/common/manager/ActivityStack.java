/*
 * Keeps a process-wide static list of activities: addActivity appends an activity and
 * removeActivity takes it out by equality.
 */
package com.eltavex.scratch.common.manager;

import android.support.v7.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.List;

public class ActivityStack {

	/**
	 * Because the list is static, each added activity stays referenced until removeActivity is
	 * called for it.
	 */
	private static List<AppCompatActivity> activities = new ArrayList<>();

	/**
	 * Activity入栈
	 *
	 * @param activity
	 */
	public static void addActivity(AppCompatActivity activity) {
		activities.add(activity);
	}

	/**
	 * 出栈
	 *
	 * @param activity
	 */
	public static void removeActivity(AppCompatActivity activity) {
		try {
			// Only the first matching entry is removed, so an activity that was added twice stays
			// listed once. An activity not in the list leaves it unchanged.
			activities.remove(activity);
		} catch (Exception e) {

		}
	}
}
