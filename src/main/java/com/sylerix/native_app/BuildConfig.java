package com.sylerix.native_app;

/**
 * Build constants for this APK.
 */
public final class BuildConfig {
  public static final String APPLICATION_ID = "com.sylerix.native_app";

  /**
   * The build type used to build this APK.
   */
  public static final String BUILD_TYPE = "debug";

  /**
   * The version code of the application to run on a device.
   */
  public static final int VERSION_CODE = 152000;

  /**
   * The version name of the application to run on a device.
   */
  public static final String VERSION_NAME = "15.20.0";

  /** Whether the build was in debug mode. */
  public static final boolean DEBUG = Boolean.parseBoolean("true");

  /** Supabase project of this debug build: the local stand-in (stubs/supabase). */
  public static final String SUPABASE_URL = "http://127.0.0.1:54321";

  public static final String SUPABASE_ANON_KEY = "local-anon-key";

  /** Base of the update check's endpoints. */
  public static final String UPDATE_BASE_URL = "http://127.0.0.1:54321";
}
