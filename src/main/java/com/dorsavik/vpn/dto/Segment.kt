/*
 * Two named screen values; declaration order gives Splash ordinal 0 and Home 1.
 */
package com.dorsavik.vpn.dto

enum class Segment{
    Splash,
    Home,
}
