/**
 * Automatically generated file. DO NOT MODIFY
 */
public class BuildConfig {

    /**
     * The ternary always picks "true", so DEBUG starts true; it is not final and can be
     * reassigned.
     */
    public static boolean DEBUG = Boolean.parseBoolean(true ? "true" : "false");
}
