package com.dorsavik.vpn.dto

import com.google.gson.annotations.SerializedName

/**
 * The body of get-server-v3. The main screen passes id, pingTime, its local (ad-first) flag, the
 * connected status, inOpenTimeVpnConnected and segment in this order; the splash screen names
 * status, failed, inOpenTimeVpnConnected and segment. A request with failed true asks the backend
 * for another server.
 */
data class StatusRequest(
    @field:SerializedName("id") val id: Long? = null,
    @field:SerializedName("pingTime") val pingTime: Long? = null,
    @field:SerializedName("local") val local: Boolean? = null,
    @field:SerializedName("status") val status: Boolean?,
    @field:SerializedName("inOpenTimeVpnConnected") val inOpenTimeVpnConnected: Boolean?,
    @field:SerializedName("segment") val segment: Segment?,
    @field:SerializedName("failed") val failed: Boolean? = false
)
