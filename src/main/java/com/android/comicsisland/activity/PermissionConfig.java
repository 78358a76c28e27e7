/*
 * Holds a single custom permission name as a constant inside a nested class.
 */
package com.android.comicsisland.activity;

public final class PermissionConfig {
	public final static class Permission {
		public static final String C2D_MESSAGE_PERMISSION = "com.comics.hotoon.oversea.permission.C2D_MESSAGE";
	}
}
