/*
 * Keeps three base addresses of the content service in public static fields that any code can
 * reassign at run time.
 */
package com.peltario.txtreaderlib.net;

/**
 * Hosts of the novel content service: placeholders in the project's style, to be set to the
 * real service.
 */
public class ApiConfig {

    public static String BASE_URL = "http://novel-api.example";
    public static String SECONDARY_URL = "http://novel-api2.example";
    public static String TERTIARY_URL = "http://novel-api3.example";
}
