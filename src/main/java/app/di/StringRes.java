/*
 * Holds eighteen non-final static int values that rise with their numeric suffix. As none is
 * final, they cannot serve as switch case labels, and a reassignment anywhere is seen by all
 * readers.
 */
package app.di;

public abstract class StringRes {
    /**
     * The first four values are consecutive; after that the gaps vary, so a missing suffix cannot
     * be filled by counting on.
     */
    public static int stringRes1 = 0x7f0d001c;
    public static int stringRes2 = 0x7f0d001d;
    public static int stringRes3 = 0x7f0d001e;
    public static int stringRes4 = 0x7f0d001f;
    public static int stringRes5 = 0x7f0d0024;
    public static int stringRes6 = 0x7f0d0026;
    public static int stringRes7 = 0x7f0d0038;
    public static int stringRes8 = 0x7f0d0039;
    public static int stringRes9 = 0x7f0d003a;
    public static int stringRes10 = 0x7f0d003e;
    public static int stringRes11 = 0x7f0d0040;
    public static int stringRes12 = 0x7f0d0041;
    public static int stringRes13 = 0x7f0d0087;
    public static int stringRes14 = 0x7f0d0099;
    public static int stringRes15 = 0x7f0d009d;
    public static int stringRes16 = 0x7f0d00a1;
    public static int stringRes17 = 0x7f0d00a2;
    public static int stringRes18 = 0x7f0d00a3;
}
