package com.dormelin.photoapp;

/**
 * App-wide settings.
 */
public class Config {

    /** Size of the in-memory bitmap cache, in bytes. */
    public static final int MAX_IMAGE_CACHE_SIZE = 8 * 1024 * 1024;

    /** System property that points the app at the shop's server. */
    public static final String SERVER_URL_PROPERTY = "photoapp.server.url";
    public static final String DEFAULT_SERVER_URL = "https://demo.photoapp.example";

    /**
     * @return the base URL of the shop's server (web service and uploads), without a trailing slash
     */
    public static String getServerUrl() {
        return System.getProperty(SERVER_URL_PROPERTY, DEFAULT_SERVER_URL);
    }
}
