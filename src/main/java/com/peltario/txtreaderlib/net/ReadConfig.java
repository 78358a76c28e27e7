/*
 * A single abstract hook; the result arrives as a plain Object, which the receiver must cast.
 */
package com.peltario.txtreaderlib.net;

/**
 * Callback that receives the result of a book / chapter load.
 */
public abstract class ReadConfig {

    public abstract void onResult(Object obj);
}
