/*
 * Keeps a process-wide, hand-maintained stack of activities that callers push onto and then finish
 * selectively: the top, everything above a given class, every instance of a class, all but a
 * class, or everything. Every method works on one static Stack that getInstance creates on its
 * first call, so getInstance must run before any other method is used. Some methods match by
 * simple class name and the iterator-based ones match by exact Class, and each finishing method
 * also removes the entry it finishes.
 */
package com.android.comicsisland.common;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;

import java.util.Iterator;
import java.util.Stack;

public class ActivityStack {
	/**
	 * The top (last element) is treated as the current activity; it is null until getInstance has
	 * run.
	 */
	private static Stack<Activity> activityStack;
	private static ActivityStack instance;

	private ActivityStack() {
	}

	public static ActivityStack getInstance() {
		if (instance == null) {
			instance = new ActivityStack();
			if (activityStack == null) {
				activityStack = new Stack<Activity>();
			}
		}
		return instance;
	}
	public int activityCount() {
		return activityStack.size();
	}
	public Activity currentActivity() {
		Activity activity = null;
		try {
			// lastElement throws on an empty stack, and the catch turns that into a null return.
			activity = activityStack.lastElement();
		} catch (Exception e) {
		}
		return activity;
	}
	public void finishCurrentActivity() {
		Activity activity = currentActivity();
		if (activity != null) {
			activity.finish();
			activityStack.remove(activity);
		}
	}

	/**
	 * Finishes and removes activities from the top until one whose simple class name matches
	 * newActivity's is on top, and that one stays. If none matches, the stack is emptied. Example:
	 * with A, B, C (C on top) and newActivity of class B, C is finished and the loop stops at B.
	 */
	public void finishUntilSameClass(Activity newActivity) {
		if (newActivity == null) return;
		Activity activity = activityStack.isEmpty() ? null : activityStack.peek();
		
		// Comparing by getSimpleName treats same-named classes from different packages as equal.
		while(activity != null && !newActivity.getClass().getSimpleName().equals(activity.getClass().getSimpleName())) {
			activityStack.remove(activity);
			activity.finish();
			activity = activityStack.isEmpty() ? null : activityStack.peek();
		}
	}

	public void finishActivitiesBySimpleName(Class<?> clss) {
		if (clss == null) return;
		// Walks from the top down, so removing the element at i only shifts entries that have
		// already been visited.
		for (int i = activityStack.size() - 1; i >= 0; i--) {
			Activity activity = activityStack.elementAt(i);
			if (activity != null) {
				if (clss.getSimpleName().equals(activity.getClass().getSimpleName())) {
					activityStack.remove(activity);
					activity.finish();
				}
			}
		}
	}

	public boolean hasActivityOfClass(Class<?> clss) {
		if (clss != null) {
			if (activityStack.size() > 0) {
				for (int i = activityStack.size() - 1; i >= 0; i--) {
					Activity activity = activityStack.elementAt(i);
					if (clss.getSimpleName().equals(activity.getClass().getSimpleName())) {
						return true;
					}
				}
			}
		}
		return false;
	}

	public void finishTopActivity() {
		// Unlike the other methods this checks for a null stack, so it does nothing if getInstance
		// was never called.
		if (activityStack != null && activityStack.size() > 0) {
			Activity activity = activityStack.peek();
			if (activity != null) {
				activityStack.remove(activity);
				activity.finish();
			}
		}
	}
	public void finishActivity(Activity activity) {
		if (activity != null) {
			activity.finish();
			activityStack.remove(activity);
		}
	}
	public void pushActivity(Activity activity) {
		activityStack.add(activity);
	}

	public void removeActivity(Activity activity) {
		if (activity != null) {
			activityStack.remove(activity);
		}
	}
	
	public void finishAllActivities() {
		// Loops until the stack is empty, and the break guards against currentActivity returning
		// null.
		while (!activityStack.isEmpty()) {
			Activity activity = currentActivity();
			if (activity == null) {
				break;
			}
			activity.finish();
			finishActivity(activity);
		}
	}
	/**
	 * The exact-Class comparison means subclasses of cls are finished too. Iterator.remove lets
	 * entries drop out during the walk without a ConcurrentModificationException.
	 */
	public void finishAllExceptClass(Class<?> cls) {
		try {
			Iterator<Activity> iterator = activityStack.iterator();

			while(iterator.hasNext()) {
				Activity activity = iterator.next();
				if (activity.getClass().equals(cls)) {
					continue;
				} else {
					activity.finish();
					iterator.remove();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

    /**
     * Only exact instances of cls are finished, and other entries, subclasses included, are kept.
     */
    public void finishActivitiesOfClass(Class<?> cls) {
        try {
            Iterator<Activity> iterator = activityStack.iterator();

            while(iterator.hasNext()) {
                Activity activity = iterator.next();
                if (activity.getClass().equals(cls)) {
                    activity.finish();
                    iterator.remove();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

	/**
	 * Finishes every tracked activity, asks ActivityManager to restart the package, then ends the
	 * process with System.exit(0). An exception before the exit is only printed, and the process
	 * keeps running.
	 */
	public void restartApp(Context context) {
		try {
			finishAllActivities();
			ActivityManager am =(ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
			am.restartPackage(context.getPackageName());
			//关闭当前进程
			System.exit(0);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
