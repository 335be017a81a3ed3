package com.dorsavik.vpn.dto

import com.google.gson.annotations.SerializedName

/**
 * The body of get-configuration: whether the VPN was connected when the app opened, and the screen
 * that asks.
 */
data class ConfigurationRequestModel(
    @field:SerializedName("connected") val connected: Boolean?,
    @field:SerializedName("segment") val segment: Segment?
)
