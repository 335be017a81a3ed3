package com.dorsavik.vpn.dto

import com.google.gson.annotations.SerializedName as c_2

/**
 * Every field is nullable and keyed by its c_2 name. valueMicros holds the amount in millionths of
 * the currency unit, so 1500000 with currencyCode "USD" stands for 1.50.
 */
data class RevenueRequestModel(
    @field:c_2("connectionId") val connectionId: Long?,
    @field:c_2("domainName") val domainName: String?,
    @field:c_2("uuid") val uuid: String?,
    @field:c_2("latencyMillis") val latencyMillis: Long?,
    @field:c_2("valueMicros") val valueMicros: Long?,
    @field:c_2("currencyCode") val currencyCode: String?,
    @field:c_2("precision") val precision: Int?,
    @field:c_2("adUnitId") val adUnitId: String?,
    @field:c_2("adSourceName") val adSourceName: String?,
    @field:c_2("adSourceId") val adSourceId: String?,
    @field:c_2("adSourceInstanceName") val adSourceInstanceName: String?,
    @field:c_2("adSourceInstanceId") val adSourceInstanceId: String?,
    @field:c_2("mediationGroupName") val mediationGroupName: String?,
    @field:c_2("mediationABTestName") val mediationABTestName: String?,
    @field:c_2("mediationABTestVariant") val mediationABTestVariant: String?,
    @field:c_2("local") val local: Boolean?,
    @field:c_2("locationId") val locationId: Long?
)
