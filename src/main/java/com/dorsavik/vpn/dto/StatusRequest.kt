package com.dorsavik.vpn.dto

import com.google.gson.annotations.SerializedName

/**
 * The body of get-server-v3. The splash screen names status, failed, inOpenTimeVpnConnected and
 * segment and leaves id and pingTime out; the main screen passes all six in this order. A request
 * with failed true asks the backend for another server.
 */
data class StatusRequest(
    @field:SerializedName("id") val id: Long? = null,
    @field:SerializedName("pingTime") val pingTime: Long? = null,
    @field:SerializedName("status") val status: Boolean?,
    @field:SerializedName("failed") val failed: Boolean?,
    @field:SerializedName("inOpenTimeVpnConnected") val inOpenTimeVpnConnected: Boolean?,
    @field:SerializedName("segment") val segment: Segment?
)
