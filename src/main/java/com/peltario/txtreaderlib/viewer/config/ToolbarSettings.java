/*
 * Holds one action code per toolbar slot, in three fixed five-slot arrays whose entries all start
 * at zero.
 */
package com.peltario.txtreaderlib.viewer.config;

/**
 * Actions on the five toolbar slots for text, picture and html books.
 */
public class ToolbarSettings {
    public int[] textToolbar = new int[5];
    public int[] picToolbar = new int[5];
    public int[] htmlToolbar = new int[5];
}
