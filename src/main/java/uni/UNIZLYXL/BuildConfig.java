package uni.UNIZLYXL;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "uni.UNIZLYXL";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 405;
  public static final String VERSION_NAME = "3.4.51";
  public static final String OAK = "YOUR_OAK";
  public static final String UTSVersion = "42423339423944";
}
