/*
 * Holds one static method whose body is empty; calling it has no effect.
 */
package com.dorsavik.vpn.util;

public abstract class NoOp {
    public static void doNothing() {
    }
}
