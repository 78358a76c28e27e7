/*
 * Keeps one process-wide stack of open activities, with the most recently pushed one on top. It
 * finishes them singly, by class, above a given one, or all at once. Callers push each activity
 * with pushActivity and drop it with removeActivity or one of the finish methods. The shared stack
 * is created together with the single instance in getInstance. Three methods match classes by
 * simple name, while finishAllExceptClass and finishAllOfClass compare Class objects exactly.
 */
package com.peltario.comic.commonlib;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;

import java.util.Iterator;
import java.util.Stack;

public class ActivityStack {
	/**
	 * The last element is the top. An activity stays referenced here until a remove or finish
	 * method drops it.
	 */
	private static Stack<Activity> activityStack;
	private static ActivityStack instance;

	/**
	 * Private, so getInstance is the only way to get an instance. getInstance creates the stack
	 * before handing one out, and every instance method relies on that.
	 */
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

	public int getActivityCount() {
		return activityStack.size();
	}

	/**
	 * 获取最后的那个Activity
	 */
	public Activity getTopActivity() {
		Activity activity = null;
		try {
			// lastElement throws on an empty stack. The exception is swallowed, so an empty stack
			// yields null.
			activity = activityStack.lastElement();
		} catch (Exception e) {
		}

		return activity;
	}

	/**
	 * 结束最后的那个Activity
	 */
	public void finishTopActivity() {
		// Unlike getTopActivity, this has no guard: lastElement throws NoSuchElementException when
		// nothing was pushed.
		Activity activity = activityStack.lastElement();
		if (activity != null) {
			activity.finish();
			activityStack.remove(activity);
		}
	}

	/**
	 * 结束给定Activity之上的所有Activity
	 */
	public void finishActivitiesAbove(Activity activity) {
		// Classes are compared by simple name, so different classes that share a simple name count
		// as equal. Entries are popped until the top matches or the stack is empty. The given
		// activity itself is kept.
		if (activity != null) {
			Activity lastActivity = activityStack.isEmpty() ? null : activityStack.peek();
			while (lastActivity != null && !activity.getClass().getSimpleName()
					.equals(lastActivity.getClass().getSimpleName())) {
				activityStack.remove(lastActivity);
				lastActivity.finish();
				lastActivity = activityStack.isEmpty() ? null : activityStack.peek();
			}
		}
	}

	public void finishActivitiesAboveRootOfClass(Class<?> cls) {
		if (cls != null) {
			// The loop stops before index 0, so the bottom entry is never finished even if it
			// matches; every matching entry above it is. Example: [A, B, A, C] with A gives [A, B,
			// C]. Walking downward keeps the indices still to be visited valid after each removal.
			for (int i = activityStack.size() - 1; i > 0; i--) {
				Activity activity = activityStack.elementAt(i);
				if (activity != null
						&& cls.getSimpleName().equals(
								activity.getClass().getSimpleName())) {
					activityStack.remove(activity);
					activity.finish();
				}
			}
		}
	}

	/**
	 * 判断是否存在这个Activity
	 */
	public boolean hasActivityOfClass(Class<?> cls) {
		// The loop walks from the top down to index 0, so every entry is examined.
		if (cls != null && activityStack.size() > 0) {
			for (int i = activityStack.size() - 1; i >= 0; i--) {
				Activity activity = activityStack.elementAt(i);
				if (cls.getSimpleName().equals(
						activity.getClass().getSimpleName())) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * 只结束当前的Activity
	 */
	public void finishCurrentActivity() {
		if (activityStack != null && activityStack.size() > 0) {
			Activity activity = activityStack.peek();
			if (activity != null) {
				activityStack.remove(activity);
				activity.finish();
			}
		}
	}

	/**
	 * 结束指定的Activity
	 */
	public void finishActivity(Activity activity) {
		if (activity != null) {
			activity.finish();
			activityStack.remove(activity);
		}
	}

	/**
	 * 入栈
	 */
	public void pushActivity(Activity activity) {
		// There is no duplicate check. Pushing the same activity twice leaves two entries, and a
		// later remove(Object) drops the lower one first.
		activityStack.add(activity);
	}

	/**
	 * remove(Object) drops only the lowest matching entry. A null argument is ignored.
	 */
	public void removeActivity(Activity activity) {
		if (activity != null) {
			activityStack.remove(activity);
		}
	}

	/**
	 * 结束所有Activity
	 */
	public void finishAllActivities() {
		Activity activity;
		while (!activityStack.isEmpty()) {
			activity = getTopActivity();

			// With a null entry on top, finishActivity would do nothing, so without this break the
			// loop would never end.
			if (activity == null)
				break;

			activity.finish();
			finishActivity(activity);
		}
	}

	/**
	 * 结束所有Activity除了clz
	 */
	public void finishAllExceptClass(Class<?> clz) {
		try {
			for (Iterator<Activity> iterator = activityStack.iterator(); iterator
					.hasNext();) {
				Activity activity = iterator.next();

				// Exact Class comparison, so subclasses of clz are finished too. Removal goes
				// through the iterator so the stack is not changed behind its back. A null entry
				// throws, which ends the pass and keeps the remaining entries.
				if (!activity.getClass().equals(clz)) {
					activity.finish();
					iterator.remove();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void finishAllOfClass(Class<?> clz) {
		try {
			for (Iterator<Activity> iterator = activityStack.iterator(); iterator
					.hasNext();) {
				Activity activity = iterator.next();

				if (activity.getClass().equals(clz)) {
					activity.finish();
					iterator.remove();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void exitApp(Context context) {
		try {
			finishAllActivities();
			ActivityManager activityMgr = (ActivityManager) context
					.getSystemService(Context.ACTIVITY_SERVICE);
			// System.exit ends the process, so the stack is emptied first to finish every tracked
			// activity. Any exception on the way is printed, and the app keeps running.
			activityMgr.restartPackage(context.getPackageName());
			System.exit(0);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
