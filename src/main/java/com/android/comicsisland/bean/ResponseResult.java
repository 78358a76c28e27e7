/*
 * Keeps info as a raw Gson JsonElement, so a payload of any shape can be read back as text.
 */
package com.android.comicsisland.bean;

import com.google.gson.JsonElement;

/**
 * A server reply {code, info, code_msg}; only its info payload is read.
 */
public class ResponseResult {

    private JsonElement info;

    /** The info payload as JSON text (a plain string value as it is). */
    public String getInfo() {
        if (info == null || info.isJsonNull()) {
            return null;
        }
        // A string value "abc" comes back as abc without quotes, and a number 5 as "5"; an object
        // or array comes back as its JSON text.
        return info.isJsonPrimitive() ? info.getAsString() : info.toString();
    }
}
