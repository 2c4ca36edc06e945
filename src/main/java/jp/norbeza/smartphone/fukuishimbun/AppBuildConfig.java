/*
 * Fixed build-time flags, identifiers and version values that other classes read directly as
 * public static fields. Nothing here is assigned at run time. The primitive and String fields are
 * compile-time constants, while the six Boolean fields at the end are boxed objects.
 */
package jp.norbeza.smartphone.fukuishimbun;

/**
 * Compile-time build constants. BASE_URL must stay equal to the default URL in BaseApp. The
 * version fields here are not what BaseApp reports; it reads the installed package instead.
 */
public final class AppBuildConfig {
    /**
     * Primitive and String constants like these are copied by the compiler into each class that
     * reads them, so after changing one, every caller must be recompiled to see the new value.
     */
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "jp.co.example.smartphone";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "newspaperProd";
    public static final String FLAVOR_PREFIX = "newspaper";
    public static final String ENVIRONMENT = "prod";
    public static final int VERSION_CODE = 15;
    public static final String VERSION_NAME = "1.0.4";
    public static final String VERSION_SUFFIX = "";

    public static final String BASE_URL = "https://news-app.example/";

    public static final int MIN_VERSION = 0;

    public static final String APP_KEY = "newspaper";
    public static final String SENDER_ID = "YOUR_SENDER_ID";
    public static final boolean TEST_MODE = false;
    public static final boolean LOG_ENABLED = true;
    public static final boolean STRICT_MODE = false;
    public static final boolean CACHE_ENABLED = true;
    public static final boolean DEBUG_TOOLS = false;
    public static final boolean BETA = false;
    public static final String CLIENT_CODE = "14701";
    /**
     * These are boxed Boolean, not boolean, so they are not compile-time constants and are read at
     * run time; using one in a condition unboxes it.
     */
    public static final Boolean ANALYTICS_ENABLED = false;
    public static final Boolean CRASH_REPORTING_ENABLED = false;
    public static final Boolean REMOTE_CONFIG_ENABLED = false;
    public static final Boolean PUSH_ENABLED = false;
    public static final Boolean SYNC_ENABLED = false;
    public static final Boolean FALSE_BOXED = false;
}
