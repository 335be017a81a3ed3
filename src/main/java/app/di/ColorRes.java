/*
 * Holds eight non-final static int values that rise with their suffix; none is a compile-time
 * constant, so each read happens at run time.
 */
package app.di;

public abstract class ColorRes {
    public static int colorRes1 = 0x7f060035;
    public static int colorRes2 = 0x7f060036;
    public static int colorRes3 = 0x7f060039;
    public static int colorRes4 = 0x7f06003a;
    public static int colorRes5 = 0x7f06003b;
    public static int colorRes6 = 0x7f06003c;
    public static int colorRes7 = 0x7f06003f;
    public static int colorRes8 = 0x7f060042;
}
