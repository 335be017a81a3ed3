package com.dorsavik.vpn.dto

/**
 * A v2ray JSON config as Gson reads it. Only the outbounds are modelled; the other sections are
 * kept as plain JSON values so they are written back unchanged.
 */
data class V2rayConfig(
    var remarks: String? = null,
    val log: Any? = null,
    val policy: Any? = null,
    val inbounds: Any? = null,
    var outbounds: ArrayList<OutboundBean> = ArrayList(),
    val dns: Any? = null,
    val routing: Any? = null,
    val api: Any? = null,
    val stats: Any? = null,
    val fakedns: Any? = null,
    val observatory: Any? = null
) {
    /** The first outbound whose protocol is one of the server kinds. */
    fun getProxyOutbound(): OutboundBean? =
        outbounds.firstOrNull { EConfigType.fromProtocol(it.protocol) != null }

    data class OutboundBean(
        val tag: String? = "proxy",
        var protocol: String? = null,
        var settings: OutSettingsBean? = null,
        var streamSettings: StreamSettingsBean? = null,
        val mux: Any? = null
    ) {
        data class OutSettingsBean(
            var vnext: List<VnextBean>? = null,
            var servers: List<ServersBean>? = null,
            var peers: List<WireGuardBean>? = null,
            var secretKey: String? = null,
            var address: Any? = null,
            var mtu: Int? = null,
            var reserved: List<Int>? = null
        ) {
            data class VnextBean(
                var address: String = "",
                var port: Int = 443,
                var users: List<UsersBean> = listOf()
            ) {
                data class UsersBean(
                    var id: String = "",
                    var alterId: Int? = null,
                    var security: String? = null,
                    var encryption: String? = null,
                    var flow: String? = null,
                    var level: Int? = null
                )
            }

            data class ServersBean(
                var address: String = "",
                var method: String? = null,
                var password: String? = null,
                var port: Int = 443,
                var flow: String? = null,
                var users: List<SocksUsersBean>? = null
            ) {
                data class SocksUsersBean(
                    var user: String = "",
                    var pass: String = ""
                )
            }

            data class WireGuardBean(
                var publicKey: String = "",
                var preSharedKey: String? = null,
                var endpoint: String = ""
            )
        }

        data class StreamSettingsBean(
            var network: String? = null,
            var security: String? = null,
            var tlsSettings: TlsSettingsBean? = null,
            var realitySettings: TlsSettingsBean? = null,
            var tcpSettings: TcpSettingsBean? = null,
            var wsSettings: WsSettingsBean? = null,
            var httpSettings: HttpSettingsBean? = null,
            var grpcSettings: GrpcSettingsBean? = null
        ) {
            data class TlsSettingsBean(
                var serverName: String? = null,
                var allowInsecure: Boolean? = null,
                var alpn: List<String>? = null,
                var fingerprint: String? = null,
                var publicKey: String? = null,
                var shortId: String? = null,
                var spiderX: String? = null
            )

            data class TcpSettingsBean(var header: HeaderBean? = null) {
                data class HeaderBean(var type: String? = null)
            }

            data class WsSettingsBean(var path: String? = null, var headers: HeadersBean? = null) {
                data class HeadersBean(var Host: String? = null)
            }

            data class HttpSettingsBean(var host: List<String>? = null, var path: String? = null)

            data class GrpcSettingsBean(var serviceName: String? = null, var multiMode: Boolean? = null)
        }

        /** The server address, by protocol: vnext for vmess/vless, servers for the others, the peer's endpoint for wireguard. */
        fun getServerAddress(): String? = when (EConfigType.fromProtocol(protocol)) {
            EConfigType.VMESS, EConfigType.VLESS -> settings?.vnext?.firstOrNull()?.address
            EConfigType.SHADOWSOCKS, EConfigType.SOCKS, EConfigType.TROJAN -> settings?.servers?.firstOrNull()?.address
            EConfigType.WIREGUARD -> settings?.peers?.firstOrNull()?.endpoint?.substringBeforeLast(":")
            else -> null
        }

        fun getServerPort(): Int? = when (EConfigType.fromProtocol(protocol)) {
            EConfigType.VMESS, EConfigType.VLESS -> settings?.vnext?.firstOrNull()?.port
            EConfigType.SHADOWSOCKS, EConfigType.SOCKS, EConfigType.TROJAN -> settings?.servers?.firstOrNull()?.port
            EConfigType.WIREGUARD -> settings?.peers?.firstOrNull()?.endpoint?.substringAfterLast(":")?.toIntOrNull()
            else -> null
        }
    }
}
