package com.dorsavik.vpn.dto

import com.google.gson.annotations.SerializedName

/**
 * The body of show-ads: the connection (server) id, the uuid of the ad that was shown, and the
 * local flag and location id of the configuration.
 */
data class AdsUuidRequest(
    @field:SerializedName("id") val id: Long?,
    @field:SerializedName("uuid") val uuid: String?,
    @field:SerializedName("local") val local: Boolean?,
    @field:SerializedName("locationId") val locationId: Long?
)
