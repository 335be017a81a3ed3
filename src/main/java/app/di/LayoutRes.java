/*
 * Holds two non-final static int values, read at run time.
 */
package app.di;

public abstract class LayoutRes {
    public static int layoutRes1 = 0x7f030001;
    public static int layoutRes2 = 0x7f030013;
}
