/*
 * Turns a ServerConfig into the body of a share link for six protocols: vmess, vless, trojan,
 * shadowsocks, socks and wireguard. Each builder is a singleton with a private constructor,
 * reached through its static instance field. Every builder starts from getProxyOutbound and reads
 * only the first server, user or peer, so extra entries never appear in a link. Shared helpers
 * percent-encode text, Base64-encode UTF-8 bytes, join a host and port, and turn the stream
 * settings into an ordered query. Vmess is the exception: it serialises an ordered map to JSON and
 * Base64-encodes the whole object instead of building a URI.
 */
package format

import android.util.Base64
import com.dorsavik.vpn.dto.ServerConfig
import com.dorsavik.vpn.dto.V2rayConfig
import com.google.gson.GsonBuilder
import java.net.URLEncoder

// Share-link payloads, the part after EConfigType.protocolScheme. Each builder reads the server's
// proxy outbound and returns "" when the config has none of the parts its link needs.

private fun encode(text: String?): String = URLEncoder.encode(text ?: "", "UTF-8").replace("+", "%20")

/**
 * NO_WRAP keeps the output on a single line. Callers that need URL-safe output pass the extra
 * flags. Using UTF-8 means non-ASCII remarks or passwords encode to the same bytes on every
 * device.
 */
private fun base64(text: String, flags: Int = Base64.NO_WRAP): String =
    Base64.encodeToString(text.toByteArray(Charsets.UTF_8), flags)

/** "host:port", with an IPv6 host in brackets. */
private fun hostPort(address: String?, port: Int?): String =
    (if (address != null && address.contains(':')) "[$address]" else address ?: "") + ":" + (port ?: "")

/** The transport and security query of vless and trojan links, from the stream settings. */
private fun streamQuery(stream: V2rayConfig.OutboundBean.StreamSettingsBean?): MutableMap<String, String> {
    // A LinkedHashMap keeps keys in the order they are put, which becomes their order in the link.
    // Callers may add entries after this map is returned.
    val query = linkedMapOf<String, String>()
    // Without stream settings the query stays empty, and queryString then adds no "?" at all.
    if (stream == null) return query
    // A missing network counts as tcp. Whenever stream settings exist, type is always written, for
    // example type=tcp.
    val network = stream.network ?: "tcp"
    query["type"] = network
    stream.security?.let { query["security"] = it }
    // With reality security, sni, fp, pbk, sid and spx are read from realitySettings. For any
    // other security value, including none, they come from tlsSettings, and a null tlsSettings
    // adds none of them.
    val tls = if (stream.security == "reality") stream.realitySettings else stream.tlsSettings
    tls?.serverName?.let { query["sni"] = it }
    tls?.fingerprint?.let { query["fp"] = it }
    // An ALPN list of h2 and http/1.1 becomes the single value "h2,http/1.1". That comma is later
    // percent-encoded as %2C.
    tls?.alpn?.takeIf { it.isNotEmpty() }?.let { query["alpn"] = it.joinToString(",") }
    tls?.publicKey?.let { query["pbk"] = it }
    tls?.shortId?.let { query["sid"] = it }
    tls?.spiderX?.let { query["spx"] = it }
    // Only the branch for the current network adds transport keys. Any other network adds nothing
    // beyond type.
    when (network) {
        "tcp" -> stream.tcpSettings?.header?.type?.let { query["headerType"] = it }
        "ws" -> {
            stream.wsSettings?.headers?.Host?.let { query["host"] = it }
            stream.wsSettings?.path?.let { query["path"] = it }
        }
        "h2", "http" -> {
            // HTTP hosts are a list joined with commas. An empty list adds no host key.
            stream.httpSettings?.host?.takeIf { it.isNotEmpty() }?.let { query["host"] = it.joinToString(",") }
            stream.httpSettings?.path?.let { query["path"] = it }
        }
        "grpc" -> {
            stream.grpcSettings?.serviceName?.let { query["serviceName"] = it }
            // gRPC mode is written only when multiMode is true. A false or missing value leaves
            // the mode key out.
            if (stream.grpcSettings?.multiMode == true) query["mode"] = "multi"
        }
    }
    return query
}

/**
 * Values are percent-encoded but keys are not. For example, the path "/ws?ed=2048" becomes
 * path=%2Fws%3Fed%3D2048.
 */
private fun queryString(query: Map<String, String>): String =
    if (query.isEmpty()) "" else "?" + query.entries.joinToString("&") { "${it.key}=${encode(it.value)}" }

/** vmess: base64 of the v2rayN JSON object. */
class VmessLinkBuilder private constructor() {
    companion object {
        @JvmField
        val instance = VmessLinkBuilder()
    }

    fun buildLink(config: ServerConfig): String {
        // Each missing level, whether outbound, first server or first user, ends the build with
        // "".
        val outbound = config.getProxyOutbound() ?: return ""
        val server = outbound.settings?.vnext?.firstOrNull() ?: return ""
        val user = server.users.firstOrNull() ?: return ""
        val stream = outbound.streamSettings
        val network = stream?.network ?: "tcp"
        val tls = stream?.tlsSettings
        // The vmess host comes from the ws Host header or the joined HTTP hosts. Other networks
        // get an empty host.
        val host = when (network) {
            "ws" -> stream?.wsSettings?.headers?.Host
            "h2", "http" -> stream?.httpSettings?.host?.joinToString(",")
            else -> null
        }
        // For grpc, the service name is carried in the path field.
        val path = when (network) {
            "ws" -> stream?.wsSettings?.path
            "h2", "http" -> stream?.httpSettings?.path
            "grpc" -> stream?.grpcSettings?.serviceName
            else -> null
        }
        // The map keeps insertion order, so the JSON keys come out as v, ps, add and so on.
        // Numbers are written as strings: port 443 becomes "443", and a missing alterId becomes
        // "0".
        val fields = linkedMapOf(
            "v" to "2",
            "ps" to config.remarks,
            "add" to server.address,
            "port" to server.port.toString(),
            "id" to user.id,
            "aid" to (user.alterId ?: 0).toString(),
            "scy" to (user.security ?: "auto"),
            "net" to network,
            "type" to (stream?.tcpSettings?.header?.type ?: "none"),
            "host" to (host ?: ""),
            "path" to (path ?: ""),
            "tls" to (stream?.security ?: ""),
            "sni" to (tls?.serverName ?: ""),
            "alpn" to (tls?.alpn?.joinToString(",") ?: ""),
            "fp" to (tls?.fingerprint ?: "")
        )
        return base64(GsonBuilder().disableHtmlEscaping().create().toJson(fields))
    }
}

/** vless: id@host:port?encryption&transport#remarks */
class VlessLinkBuilder private constructor() {
    companion object {
        @JvmField
        val instance = VlessLinkBuilder()
    }

    fun buildLink(config: ServerConfig): String {
        val outbound = config.getProxyOutbound() ?: return ""
        val server = outbound.settings?.vnext?.firstOrNull() ?: return ""
        val user = server.users.firstOrNull() ?: return ""
        // encryption always comes first in the query and defaults to none. flow follows only when
        // it is non-empty, and the stream keys come after it.
        val query = linkedMapOf("encryption" to (user.encryption ?: "none"))
        user.flow?.takeIf { it.isNotEmpty() }?.let { query["flow"] = it }
        query.putAll(streamQuery(outbound.streamSettings))
        // The id and remarks are percent-encoded, but the host is not. An IPv6 host is bracketed,
        // for example [2001:db8::1]:443.
        return "${encode(user.id)}@${hostPort(server.address, server.port)}${queryString(query)}#${encode(config.remarks)}"
    }
}

/** trojan: password@host:port?transport#remarks */
class TrojanLinkBuilder private constructor() {
    companion object {
        @JvmField
        val instance = TrojanLinkBuilder()
    }

    fun buildLink(config: ServerConfig): String {
        val outbound = config.getProxyOutbound() ?: return ""
        val server = outbound.settings?.servers?.firstOrNull() ?: return ""
        val query = streamQuery(outbound.streamSettings)
        // Trojan's flow is added after the stream keys, so it ends up last in the query.
        server.flow?.takeIf { it.isNotEmpty() }?.let { query["flow"] = it }
        return "${encode(server.password)}@${hostPort(server.address, server.port)}${queryString(query)}#${encode(config.remarks)}"
    }
}

/** shadowsocks (SIP002): base64(method:password)@host:port#remarks */
class ShadowsocksLinkBuilder private constructor() {
    companion object {
        @JvmField
        val instance = ShadowsocksLinkBuilder()
    }

    fun buildLink(config: ServerConfig): String {
        val outbound = config.getProxyOutbound() ?: return ""
        val server = outbound.settings?.servers?.firstOrNull() ?: return ""
        // The user info is the Base64 of method and password. It uses the URL-safe alphabet with
        // no padding or line breaks, so it contains no "=" and may contain "-" or "_". A missing
        // method or password leaves that side of the colon empty.
        val userInfo = base64("${server.method ?: ""}:${server.password ?: ""}", Base64.NO_WRAP or Base64.URL_SAFE or Base64.NO_PADDING)
        return "$userInfo@${hostPort(server.address, server.port)}#${encode(config.remarks)}"
    }
}

/** socks: [base64(user:pass)@]host:port#remarks */
class SocksLinkBuilder private constructor() {
    companion object {
        @JvmField
        val instance = SocksLinkBuilder()
    }

    fun buildLink(config: ServerConfig): String {
        val outbound = config.getProxyOutbound() ?: return ""
        val server = outbound.settings?.servers?.firstOrNull() ?: return ""
        val user = server.users?.firstOrNull()
        // Without a user the link has no "@" part. With a user, the user and password are encoded
        // the same way as shadowsocks user info.
        val userInfo = if (user == null) "" else base64("${user.user}:${user.pass}", Base64.NO_WRAP or Base64.URL_SAFE or Base64.NO_PADDING) + "@"
        return "$userInfo${hostPort(server.address, server.port)}#${encode(config.remarks)}"
    }
}

/** wireguard: secretKey@endpoint?publickey&reserved&address&mtu#remarks */
class WireguardLinkBuilder private constructor() {
    companion object {
        @JvmField
        val instance = WireguardLinkBuilder()
    }

    fun buildLink(config: ServerConfig): String {
        val outbound = config.getProxyOutbound() ?: return ""
        val settings = outbound.settings ?: return ""
        val peer = settings.peers?.firstOrNull() ?: return ""
        // publickey always comes first in the query. presharedkey is added only when it is
        // non-empty.
        val query = linkedMapOf("publickey" to peer.publicKey)
        peer.preSharedKey?.takeIf { it.isNotEmpty() }?.let { query["presharedkey"] = it }
        settings.reserved?.let { query["reserved"] = it.joinToString(",") }
        // The address may be stored as a list or as a single string, and both are accepted. A list
        // becomes a comma-joined value, and any other type leaves the address out.
        when (val address = settings.address) {
            is List<*> -> query["address"] = address.joinToString(",")
            is String -> query["address"] = address
        }
        settings.mtu?.let { query["mtu"] = it.toString() }
        // Only the secret key and the remarks are percent-encoded. The endpoint is inserted
        // exactly as stored.
        return "${encode(settings.secretKey)}@${peer.endpoint}${queryString(query)}#${encode(config.remarks)}"
    }
}
