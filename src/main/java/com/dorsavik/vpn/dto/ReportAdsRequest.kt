package com.dorsavik.vpn.dto

import com.google.gson.annotations.SerializedName as c_2

/**
 * Every field is nullable, so a report can be built with any subset of values; the c_2 names are
 * the serialized keys.
 */
data class ReportAdsRequest(
    @field:c_2("id") val id: Long?,
    @field:c_2("loadingAds") val loadingAds: Boolean?,
    @field:c_2("loadingTime") val loadingTime: Long?,
    @field:c_2("uuid") val uuid: String?,
    @field:c_2("local") val local: Boolean?,
    @field:c_2("locationId") val locationId: Long?
)
