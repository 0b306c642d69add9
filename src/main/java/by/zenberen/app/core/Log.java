/*
 * Static tag-and-text logging calls used in this package; every body is empty, so the calls do
 * nothing.
 */
package by.zenberen.app.core;

public class Log {

    public static void w(String tag, String text) {
    }

    public static void d(String tag, String text) {
    }

    public static void e(String tag, String text) {
    }

    public static void i(String tag, String text) {
    }
}
