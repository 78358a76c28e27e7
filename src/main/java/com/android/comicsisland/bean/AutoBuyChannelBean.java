package com.android.comicsisland.bean;

public class AutoBuyChannelBean {
    private String channelId;
    private boolean signed;

    public String getChannelId() {
        return channelId;
    }

    public boolean isSigned() {
        return signed;
    }
    // TODO updateSigned(boolean)
}
