/*
 * Built only through its four-argument constructor. orderId and selected are public ints, so a
 * channel's grid and place can change after it is built.
 */
package com.android.comicsisland.bean;

/**
 * A channel of the channel management screen: its id, name, its place in its grid (orderId)
 * and selected 1 for a channel of the user's own grid, 0 for one of the other channels.
 */
public class ChannelItem {

    public int id;
    public String name;
    public int orderId;
    public int selected;

    public ChannelItem(int id, String name, int orderId, int selected) {
        this.id = id;
        this.name = name;
        this.orderId = orderId;
        this.selected = selected;
    }
}
