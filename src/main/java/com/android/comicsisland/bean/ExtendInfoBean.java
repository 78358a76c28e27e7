/*
 * Serializable holder of one marked range; Index and Length are strings, so parse them first:
 * Index "3" with Length "5" covers characters 3 to 7 of the text.
 */
package com.android.comicsisland.bean;

import java.io.Serializable;

/**
 * A 《book title》 marked in a post's text: where it starts (Index), how long it is (Length),
 * the marked text (name) and, when the server links it, the comic's BigBookId.
 */
public class ExtendInfoBean implements Serializable {

    private static final long serialVersionUID = 1L;

    public String Index;
    public String Length;
    public String name;
    public String BigBookId;
}
