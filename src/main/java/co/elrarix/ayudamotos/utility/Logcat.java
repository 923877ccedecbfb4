/*
 * Gives Android Log-style d, v, i, w and e calls, each with and without a tag, so callers compile
 * against one API while nothing gets written.
 */
package co.elrarix.ayudamotos.utility;

/**
 * Logging helper with a default tag; all methods are no-ops.
 */
public class Logcat {

    /** Default tag for logcat. */
    public static final String TAG = "CITYGUIDE";

    public static void d(String tag, String message) {}

    public static void v(String tag, String message) {}

    public static void i(String tag, String message) {}

    public static void w(String tag, String message) {}

    public static void e(String tag, String message) {}

    public static void e(String tag, String message, Throwable throwable) {}

    /**
     * The tagless overloads take only a message and, like the tagged ones, discard it.
     */
    public static void d(String message) {}

    public static void v(String message) {}

    public static void i(String message) {}

    public static void w(String message) {}

    public static void e(String message) {}

    public static void e(String message, Throwable throwable) {}
}
