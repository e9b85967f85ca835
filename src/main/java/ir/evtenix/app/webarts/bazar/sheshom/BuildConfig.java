package ir.evtenix.app.webarts.bazar.sheshom;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "ir.evtenix.app.webarts.bazar.sheshom";
  public static final String BUILD_TYPE = "release";
  public static final String API_KEY = "YOUR_API_KEY";
  public static final int VERSION_CODE = 14020701;
  public static final String VERSION_NAME = "31.6 bazaar";
}
