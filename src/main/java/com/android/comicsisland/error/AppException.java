/*
 * Declares a checked exception type that adds no fields, constructors or methods.
 */
package com.android.comicsisland.error;

public class AppException extends Exception{

}
