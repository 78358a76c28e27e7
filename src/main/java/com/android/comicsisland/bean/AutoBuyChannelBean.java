/*
 * Only signed has a mutator, so the channel's id and name stay as parsed, while the signing state
 * follows the server's later answers through updateSigned.
 */
package com.android.comicsisland.bean;

/**
 * A payment channel that can renew the VIP membership automatically: its id, its name and
 * whether the user has signed the auto-renewal with it.
 */
public class AutoBuyChannelBean {

    private String channelId;
    private String channelName;
    /**
     * Stays false when the answer has no such key.
     */
    private boolean signed;

    public String getChannelId() {
        return channelId;
    }

    public String getChannelName() {
        return channelName;
    }

    public boolean isSigned() {
        return signed;
    }

    /** Records the signing state after the server accepted a change (false once cancelled). */
    public void updateSigned(boolean signed) {
        this.signed = signed;
    }
}
