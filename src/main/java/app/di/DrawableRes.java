/*
 * Holds eight non-final static int values that rise with their suffix; they are read at run time
 * and may be reassigned.
 */
package app.di;

public abstract class DrawableRes {
    public static int drawableRes1 = 0x7f0800a6;
    public static int drawableRes2 = 0x7f0800a7;
    public static int drawableRes3 = 0x7f0800af;
    public static int drawableRes4 = 0x7f0800dc;
    public static int drawableRes5 = 0x7f0800e5;
    public static int drawableRes6 = 0x7f0800e6;
    public static int drawableRes7 = 0x7f0800e7;
    public static int drawableRes8 = 0x7f0800e9;
}
