/*
 * Three plain int colours for selection and annotation, each with a fixed default.
 */
package com.peltario.txtreaderlib.viewer.config;

/**
 * Colours of selected text and annotations.
 */
public class SelectionColors {
    public int backgroundColor = 0x663399ff;
    public int textColor = 0xff000000;
    public int annotationBackgroundColor = 0x66ffcc00;
}
