/*
 * Declares an empty abstract class with no declared fields, constructors or methods.
 */
package com.dorsavik.vpn.util;

public abstract class ReservedBaseY {
}
