package com.dorsavik.vpn.dto

/** A stored server config with the guid it is stored under. */
data class ServersCache(val guid: String, val config: ServerConfig)
