package com.dorsavik.vpn.dto

import com.google.gson.annotations.SerializedName

/**
 * Every field is nullable, so a report can be built with any subset of values; the SerializedName names are
 * the serialized keys.
 */
data class ReportAdsRequest(
    @field:SerializedName("id") val id: Long?,
    @field:SerializedName("loadingAds") val loadingAds: Boolean?,
    @field:SerializedName("loadingTime") val loadingTime: Long?,
    @field:SerializedName("uuid") val uuid: String?,
    @field:SerializedName("local") val local: Boolean?,
    @field:SerializedName("locationId") val locationId: Long?
)
