package com.welvetec.app;

/**
 * Android build-time configuration.
 */
public final class BuildConfig {
    public static final String APPLICATION_ID = "com.welvetec.app";
    public static final String BUILD_TYPE = "release";
    public static final String VERSION_NAME = "2.16.0";
    public static final int VERSION_CODE = 55;
    public static final boolean DEBUG = false;
    /** API base URL, no trailing slash. */
    public static final String BASE_API_URL = "https://app-backend.example/api";
    /** LocationIQ API key. */
    public static final String LOCATIONIQ_API_KEY = "YOUR_LOCATIONIQ_API_KEY";
}
