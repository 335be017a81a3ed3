package com.dorsavik.vpn.dto

import com.google.gson.annotations.SerializedName

/**
 * A backup source's answer: interactionPoints holds a JSON array of backend addresses as text,
 * in the encoded form that NativeWrapper.decNative turns back.
 */
data class BackupUrlsResponse(
    @field:SerializedName("interactionPoints") val interactionPoints: String?
)
