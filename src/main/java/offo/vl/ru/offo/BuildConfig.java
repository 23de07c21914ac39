package offo.vl.ru.offo;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "offo.vl.ru.offo";
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_NAME = "2.12";
  public static final long TIMESTAMP = 1693984364969L;
  public static final int VERSION_CODE = 158;
}
