package com.dorsavik.vpn.dto

/** A subscription as kept in the "SUB" store (Gson JSON under the subscription id). */
data class SubscriptionItem(var remarks: String = "")
