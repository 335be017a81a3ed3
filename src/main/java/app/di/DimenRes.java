/*
 * Holds twenty non-final static int values that rise with their numeric suffix. Since none is
 * final, the compiler does not inline them: each read happens at run time, and an assignment
 * anywhere changes what every reader sees.
 */
package app.di;

public abstract class DimenRes {
    /**
     * The gaps between neighbours vary, from one here to over a hundred later, so no value can be
     * derived from another.
     */
    public static int dimenRes1 = 0x7f12001c;
    public static int dimenRes2 = 0x7f12001d;
    public static int dimenRes3 = 0x7f120048;
    public static int dimenRes4 = 0x7f120049;
    public static int dimenRes5 = 0x7f12004b;
    public static int dimenRes6 = 0x7f12004c;
    public static int dimenRes7 = 0x7f12004d;
    public static int dimenRes8 = 0x7f12004e;
    public static int dimenRes9 = 0x7f120052;
    public static int dimenRes10 = 0x7f120057;
    public static int dimenRes11 = 0x7f12006c;
    public static int dimenRes12 = 0x7f120109;
    public static int dimenRes13 = 0x7f120123;
    public static int dimenRes14 = 0x7f120196;
    public static int dimenRes15 = 0x7f12019c;
    public static int dimenRes16 = 0x7f1201a2;
    public static int dimenRes17 = 0x7f1201a7;
    public static int dimenRes18 = 0x7f1201a8;
    public static int dimenRes19 = 0x7f1201ae;
    public static int dimenRes20 = 0x7f1201af;
}
