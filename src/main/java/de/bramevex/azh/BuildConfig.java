package de.bramevex.azh;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "de.bramevex.azh.azhdiagnosefinder";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "azh";
  public static final int VERSION_CODE = 4306;
  public static final String VERSION_NAME = "4.3.6";
}
