/*
 * Holds fifty-six non-final static int values. Sorted by suffix, the values rise from idRes1 to
 * idRes56. Being non-final, they are not compile-time constants: switch case labels cannot use
 * them, and any code can reassign them for every reader.
 */
package app.di;

public abstract class IdRes {
    /**
     * The declarations start at idRes27; because each initializer is an independent literal, the
     * order of declaration has no effect on any value.
     */
    public static int idRes27 = 0x7f0a0136;
    public static int idRes28 = 0x7f0a0137;
    public static int idRes29 = 0x7f0a0138;
    public static int idRes30 = 0x7f0a0139;
    public static int idRes31 = 0x7f0a0145;
    public static int idRes32 = 0x7f0a0149;
    public static int idRes33 = 0x7f0a014a;
    public static int idRes34 = 0x7f0a0165;
    public static int idRes35 = 0x7f0a0166;
    public static int idRes36 = 0x7f0a01ca;
    public static int idRes37 = 0x7f0a01d0;
    public static int idRes38 = 0x7f0a01f6;
    public static int idRes39 = 0x7f0a01f7;
    public static int idRes40 = 0x7f0a01fa;
    public static int idRes41 = 0x7f0a0249;
    public static int idRes42 = 0x7f0a024a;
    public static int idRes43 = 0x7f0a024c;
    public static int idRes44 = 0x7f0a025f;
    public static int idRes45 = 0x7f0a0260;
    public static int idRes46 = 0x7f0a0261;
    public static int idRes47 = 0x7f0a0262;
    public static int idRes48 = 0x7f0a0263;
    public static int idRes49 = 0x7f0a0265;
    public static int idRes50 = 0x7f0a0266;
    public static int idRes51 = 0x7f0a0267;
    public static int idRes52 = 0x7f0a0268;
    /**
     * From here idRes1 to idRes26 are interleaved with idRes53 to idRes56; access by name is
     * unaffected, and idRes1 at 0x7f0a004c holds the smallest value in the class.
     */
    public static int idRes1 = 0x7f0a004c;
    public static int idRes53 = 0x7f0a0269;
    public static int idRes2 = 0x7f0a0073;
    public static int idRes54 = 0x7f0a026a;
    public static int idRes3 = 0x7f0a0075;
    public static int idRes55 = 0x7f0a026b;
    public static int idRes4 = 0x7f0a0076;
    public static int idRes56 = 0x7f0a026c;
    public static int idRes5 = 0x7f0a0077;
    public static int idRes6 = 0x7f0a0078;
    public static int idRes7 = 0x7f0a007d;
    public static int idRes8 = 0x7f0a008c;
    public static int idRes9 = 0x7f0a008e;
    public static int idRes10 = 0x7f0a009c;
    public static int idRes11 = 0x7f0a009e;
    public static int idRes12 = 0x7f0a00b5;
    public static int idRes13 = 0x7f0a00c3;
    public static int idRes14 = 0x7f0a00e6;
    public static int idRes15 = 0x7f0a00f4;
    public static int idRes16 = 0x7f0a0102;
    public static int idRes17 = 0x7f0a0114;
    public static int idRes18 = 0x7f0a0115;
    public static int idRes19 = 0x7f0a0116;
    public static int idRes20 = 0x7f0a0117;
    public static int idRes21 = 0x7f0a0118;
    public static int idRes22 = 0x7f0a011a;
    public static int idRes23 = 0x7f0a011f;
    public static int idRes24 = 0x7f0a0127;
    public static int idRes25 = 0x7f0a0134;
    public static int idRes26 = 0x7f0a0135;
}
