package com.dorsavik.vpn.dto

/**
 * One stored server. A CUSTOM server carries a whole v2ray config in fullConfig; the other kinds
 * carry only their proxy outbound.
 */
data class ServerConfig(
    val configType: EConfigType,
    var subscriptionId: String = "",
    var remarks: String = "",
    var country: VpnConfig.Country? = null,
    var outboundBean: V2rayConfig.OutboundBean? = null,
    var fullConfig: V2rayConfig? = null,
    val addedTime: Long = System.currentTimeMillis()
) {
    companion object {
        fun create(configType: EConfigType): ServerConfig = when (configType) {
            EConfigType.CUSTOM -> ServerConfig(configType)
            else -> ServerConfig(
                configType,
                outboundBean = V2rayConfig.OutboundBean(
                    protocol = configType.name.lowercase(),
                    settings = V2rayConfig.OutboundBean.OutSettingsBean()
                )
            )
        }
    }

    /** The outbound that carries the traffic: for CUSTOM the first proxy outbound of fullConfig. */
    fun getProxyOutbound(): V2rayConfig.OutboundBean? =
        if (configType == EConfigType.CUSTOM) fullConfig?.getProxyOutbound() else outboundBean
}
