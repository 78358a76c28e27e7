/*
 * Keeps accepted signatures in one static set, keyed by Arrays.toString, so arrays with equal
 * content give the same key. null is never stored and never matches.
 */
package com.peltario.txtreaderlib.util;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * Signatures (file-header bytes) that were accepted once; a header matches when an equal one was
 * accepted before.
 */
public class SignatureCache {

    private static final Set<String> ACCEPTED = new HashSet<>();

    public static synchronized void accept(byte[] signature) {
        if (signature != null) {
            ACCEPTED.add(Arrays.toString(signature));
        }
    }

    public static synchronized boolean matchesSignature(byte[] signature) {
        return signature != null && ACCEPTED.contains(Arrays.toString(signature));
    }
}
