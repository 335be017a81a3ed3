/*
 * Holds six non-final static int values, so any code may reassign them and switch labels cannot
 * use them.
 */
package app.di;

public abstract class AttrRes {
    public static int attrRes1 = 0x7f01001e;
    public static int attrRes2 = 0x7f01001f;
    public static int attrRes3 = 0x7f010021;
    public static int attrRes4 = 0x7f010022;
    public static int attrRes5 = 0x7f010023;
    public static int attrRes6 = 0x7f010033;
}
