package com.dorsavik.vpn;

/**
 * Ids of the data binding variables, as the binding classes pass them to setVariable and
 * notifyPropertyChanged.
 */
public class BR {
    public static final int _all = 0;
    public static final int adapter = 1;
    public static final int connected = 2;
    public static final int country = 3;
    public static final int isSelected = 6;
    public static final int item = 7;
    public static final int position = 11;
    public static final int statusMessage = 12;
    public static final int viewModel = 14;
}
