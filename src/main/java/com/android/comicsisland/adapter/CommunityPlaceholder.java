/*
 * Declares an empty public class with no fields or methods.
 */
package com.android.comicsisland.adapter;

public class CommunityPlaceholder {
}
