package com.dorsavik.vpn.dto

/**
 * Server kinds; protocolScheme is the prefix of the kind's share link.
 */
enum class EConfigType(val value: Int, val protocolScheme: String) {
    VMESS(1, "vmess://"),
    CUSTOM(2, "custom://"),
    SHADOWSOCKS(3, "ss://"),
    SOCKS(4, "socks://"),
    VLESS(5, "vless://"),
    TROJAN(6, "trojan://"),
    WIREGUARD(7, "wireguard://");

    companion object {
        /** The kind whose outbound protocol name this is, or null. */
        fun fromProtocol(protocol: String?): EConfigType? = when (protocol?.lowercase()) {
            "vmess" -> VMESS
            "shadowsocks" -> SHADOWSOCKS
            "socks" -> SOCKS
            "vless" -> VLESS
            "trojan" -> TROJAN
            "wireguard" -> WIREGUARD
            else -> null
        }
    }
}
