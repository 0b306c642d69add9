package by.zenberen.app;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "by.zenberen.app";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 9141;
  public static final String VERSION_NAME = "1.0.3.1";
  public static final boolean RELEASE_CONFIG = true;
  public static final boolean LOG_DEBUG = false;
  public static final boolean LOG_WARNING = false;
  public static final boolean LOG_ERROR = false;
  public static final boolean LOG_INFO = false;
}
