package com.android.comicsisland.utils;

/**
 * JsonUtils2's Gson reads under this name.
 */
public class GsonUtils extends JsonUtils2 {
}
