/*
 * Empty interface with no members, so implementing it requires no methods.
 */
package com.android.comicsisland.UserSessionHolder;

public interface Styleable {

}
