/*
 * Holds two non-final static int values, read at run time.
 */
package app.di;

public abstract class IntegerRes {
    public static int integerRes1 = 0x7f090003;
    public static int integerRes2 = 0x7f090005;
}
