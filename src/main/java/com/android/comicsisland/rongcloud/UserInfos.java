/*
 * Plain data holder for one UserInfos entity handled by UserInfosDao. It holds a Long key plus
 * user id, display name, portrait URI and token strings, each readable and writable through its
 * own getter and setter.
 */
package com.android.comicsisland.rongcloud;

public class UserInfos {

    /**
     * A Long rather than a long, so it can be null when no key is set.
     */
    private Long key;
    private String userId;
    private String name;
    private String portraitUri;
    private String token;

    public UserInfos() {
    }

    /**
     * Sets only the key and leaves every other field null.
     */
    public UserInfos(Long key) {
        this.key = key;
    }

    /**
     * Arguments follow the field order: key, user id, name, portrait URI, token.
     */
    public UserInfos(Long key, String userId, String name, String portraitUri, String token) {
        this.key = key;
        this.userId = userId;
        this.name = name;
        this.portraitUri = portraitUri;
        this.token = token;
    }

    public Long getKey() {
        return key;
    }

    public void setKey(Long key) {
        this.key = key;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPortraitUri() {
        return portraitUri;
    }

    public void setPortraitUri(String portraitUri) {
        this.portraitUri = portraitUri;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

}
