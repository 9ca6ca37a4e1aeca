package rs.webrest.com.screen;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "rs.webrest.ar";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "Demo_Broker";
  public static final int VERSION_CODE = 59;
  public static final String VERSION_NAME = "1.4.7.0";
  public static final String playStoreUrl = "market://details?id=rs.webrest.ar";
}
