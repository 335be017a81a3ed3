/*
 * Holds a test delay in milliseconds; getTestDelayString formats zero as an empty string and 120
 * as "120ms".
 */
package com.dorsavik.vpn.dto

data class ServerAffiliationInfo(
    var testDelayMillis: Long = 0L,
    ){

    fun getTestDelayString(): String {
        return if (testDelayMillis == 0L) "" else "${testDelayMillis}ms"
    }
}
