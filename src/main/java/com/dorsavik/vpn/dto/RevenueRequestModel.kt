package com.dorsavik.vpn.dto

import com.google.gson.annotations.SerializedName

/**
 * Every field is nullable and keyed by its SerializedName name. valueMicros holds the amount in millionths of
 * the currency unit, so 1500000 with currencyCode "USD" stands for 1.50.
 */
data class RevenueRequestModel(
    @field:SerializedName("connectionId") val connectionId: Long?,
    @field:SerializedName("domainName") val domainName: String?,
    @field:SerializedName("uuid") val uuid: String?,
    @field:SerializedName("latencyMillis") val latencyMillis: Long?,
    @field:SerializedName("valueMicros") val valueMicros: Long?,
    @field:SerializedName("currencyCode") val currencyCode: String?,
    @field:SerializedName("precision") val precision: Int?,
    @field:SerializedName("adUnitId") val adUnitId: String?,
    @field:SerializedName("adSourceName") val adSourceName: String?,
    @field:SerializedName("adSourceId") val adSourceId: String?,
    @field:SerializedName("adSourceInstanceName") val adSourceInstanceName: String?,
    @field:SerializedName("adSourceInstanceId") val adSourceInstanceId: String?,
    @field:SerializedName("mediationGroupName") val mediationGroupName: String?,
    @field:SerializedName("mediationABTestName") val mediationABTestName: String?,
    @field:SerializedName("mediationABTestVariant") val mediationABTestVariant: String?,
    @field:SerializedName("local") val local: Boolean?,
    @field:SerializedName("locationId") val locationId: Long?
)
