/*
 * Gson data holders for a VPN config response: a VpnConfig record with a config string, a Country
 * and an id, and a nested Config tree whose classes and @SerializedName keys follow a proxy
 * config's sections (dns, inbounds, outbounds, routing, policy and others). Gson fills each
 * property from the JSON key named in its annotation, whatever the Kotlin name. Every property is
 * nullable, and Gson leaves a property null when its key is absent. The Config tree is never
 * filled as part of VpnConfig and has to be parsed on its own.
 */
package com.dorsavik.vpn.dto

import com.google.gson.annotations.SerializedName

/**
 * config is typed String, not Config, so reading a VpnConfig keeps that value as text; getting a
 * Config object takes a second Gson parse.
 */
data class VpnConfig(
    @SerializedName("config")
    val config: String?,
    @SerializedName("country")
    val country: Country?,
    @SerializedName("id")
    val id: Long?
) {
    /**
     * Top-level sections of the config, one nullable property per JSON key; a missing section
     * stays null rather than becoming an empty object.
     */
    data class Config(
        @SerializedName("dns")
        val dns: Dns?,
        @SerializedName("fakedns")
        val fakedns: List<Fakedn?>?,
        @SerializedName("inbounds")
        val inbounds: List<Inbound?>?,
        @SerializedName("log")
        val log: Log?,
        @SerializedName("outbounds")
        val outbounds: List<Outbound?>?,
        @SerializedName("policy")
        val policy: Policy?,
        @SerializedName("routing")
        val routing: Routing?,
        @SerializedName("stats")
        val stats: Stats?
    ) {
        /**
         * servers is List<Any?>, so Gson picks each element's type from its JSON: a string stays a
         * String, an object becomes a map and a number becomes a Double. Code reading it must
         * check the type of each entry.
         */
        data class Dns(
            @SerializedName("hosts")
            val hosts: Hosts?,
            @SerializedName("servers")
            val servers: List<Any?>?
        ) {
            data class Hosts(
                @SerializedName("domain:googleapis.cn")
                val domainGoogleapisCn: String?
            )
        }

        data class Fakedn(
            @SerializedName("ipPool")
            val ipPool: String?,
            @SerializedName("poolSize")
            val poolSize: Int?
        )

        /**
         * Each entry in inbounds maps to one of these; its port is read as an Int, unlike
         * Rule.port, which is a String.
         */
        data class Inbound(
            @SerializedName("listen")
            val listen: String?,
            @SerializedName("port")
            val port: Int?,
            @SerializedName("protocol")
            val protocol: String?,
            @SerializedName("settings")
            val settings: Settings?,
            @SerializedName("sniffing")
            val sniffing: Sniffing?,
            @SerializedName("tag")
            val tag: String?
        ) {
            /**
             * One Settings type shared by all inbound protocols, so fields that a protocol does
             * not send stay null.
             */
            data class Settings(
                @SerializedName("address")
                val address: String?,
                @SerializedName("auth")
                val auth: String?,
                @SerializedName("network")
                val network: String?,
                @SerializedName("port")
                val port: Int?,
                @SerializedName("udp")
                val udp: Boolean?,
                @SerializedName("userLevel")
                val userLevel: Int?
            )

            /**
             * destOverride keeps the JSON array order, and a null element inside the array stays
             * null in the list.
             */
            data class Sniffing(
                @SerializedName("destOverride")
                val destOverride: List<String?>?,
                @SerializedName("enabled")
                val enabled: Boolean?
            )
        }

        data class Log(
            @SerializedName("loglevel")
            val loglevel: String?
        )

        /**
         * tag is the value that Routing.Rule.outboundTag points to, though nothing here checks
         * that a rule's tag matches an outbound.
         */
        data class Outbound(
            @SerializedName("mux")
            val mux: Mux?,
            @SerializedName("protocol")
            val protocol: String?,
            @SerializedName("settings")
            val settings: Settings?,
            @SerializedName("streamSettings")
            val streamSettings: StreamSettings?,
            @SerializedName("tag")
            val tag: String?
        ) {
            /**
             * Concurrency values are Ints, while xudpProxyUDP443 is read as a String.
             */
            data class Mux(
                @SerializedName("concurrency")
                val concurrency: Int?,
                @SerializedName("enabled")
                val enabled: Boolean?,
                @SerializedName("xudpConcurrency")
                val xudpConcurrency: Int?,
                @SerializedName("xudpProxyUDP443")
                val xudpProxyUDP443: String?
            )

            /**
             * One shape for every outbound protocol: fragment, response and vnext are each filled
             * only when the JSON carries that key.
             */
            data class Settings(
                @SerializedName("domainStrategy")
                val domainStrategy: String?,
                @SerializedName("fragment")
                val fragment: Fragment?,
                @SerializedName("response")
                val response: Response?,
                @SerializedName("vnext")
                val vnext: List<Vnext?>?
            ) {
                /**
                 * All three fields are Strings, so values are kept as text and any parsing into
                 * numbers is left to the caller.
                 */
                data class Fragment(
                    @SerializedName("interval")
                    val interval: String?,
                    @SerializedName("length")
                    val length: String?,
                    @SerializedName("packets")
                    val packets: String?
                )

                data class Response(
                    @SerializedName("type")
                    val type: String?
                )

                /**
                 * A Vnext entry holds an address, a port and the users list for that server.
                 */
                data class Vnext(
                    @SerializedName("address")
                    val address: String?,
                    @SerializedName("port")
                    val port: Int?,
                    @SerializedName("users")
                    val users: List<User?>?
                ) {
                    /**
                     * id is kept as a String, and level as an Int.
                     */
                    data class User(
                        @SerializedName("encryption")
                        val encryption: String?,
                        @SerializedName("flow")
                        val flow: String?,
                        @SerializedName("id")
                        val id: String?,
                        @SerializedName("level")
                        val level: Int?,
                        @SerializedName("security")
                        val security: String?
                    )
                }
            }

            /**
             * security names the mode, and tlsSettings and wsSettings carry the details for it;
             * any of them may be null on its own.
             */
            data class StreamSettings(
                @SerializedName("network")
                val network: String?,
                @SerializedName("security")
                val security: String?,
                @SerializedName("sockopt")
                val sockopt: Sockopt?,
                @SerializedName("tlsSettings")
                val tlsSettings: TlsSettings?,
                @SerializedName("wsSettings")
                val wsSettings: WsSettings?
            ) {
                data class Sockopt(
                    @SerializedName("dialerProxy")
                    val dialerProxy: String?,
                    @SerializedName("tcpKeepAliveIdle")
                    val tcpKeepAliveIdle: Int?,
                    @SerializedName("tcpNoDelay")
                    val tcpNoDelay: Boolean?
                )

                /**
                 * Each field is optional, so a TLS block with just serverName still parses and
                 * leaves the rest null.
                 */
                data class TlsSettings(
                    @SerializedName("allowInsecure")
                    val allowInsecure: Boolean?,
                    @SerializedName("fingerprint")
                    val fingerprint: String?,
                    @SerializedName("publicKey")
                    val publicKey: String?,
                    @SerializedName("serverName")
                    val serverName: String?,
                    @SerializedName("shortId")
                    val shortId: String?,
                    @SerializedName("show")
                    val show: Boolean?,
                    @SerializedName("spiderX")
                    val spiderX: String?
                )

                /**
                 * headers wraps a single host key; any other header keys are ignored by Gson.
                 */
                data class WsSettings(
                    @SerializedName("headers")
                    val headers: Headers?,
                    @SerializedName("path")
                    val path: String?
                ) {
                    data class Headers(
                        @SerializedName("host")
                        val host: String?
                    )
                }
            }
        }

        /**
         * levels and system are parsed on their own, so either can be present without the other.
         */
        data class Policy(
            @SerializedName("levels")
            val levels: Levels?,
            @SerializedName("system")
            val system: System?
        ) {
            /**
             * Only the JSON key "8" under levels is mapped, to x8; entries under any other key are
             * ignored during parsing.
             */
            data class Levels(
                @SerializedName("8")
                val x8: X8?
            ) {
                /**
                 * The four limits are Ints, so a fractional JSON number there makes Gson throw.
                 */
                data class X8(
                    @SerializedName("connIdle")
                    val connIdle: Int?,
                    @SerializedName("downlinkOnly")
                    val downlinkOnly: Int?,
                    @SerializedName("handshake")
                    val handshake: Int?,
                    @SerializedName("uplinkOnly")
                    val uplinkOnly: Int?
                )
            }

            /**
             * Two Boolean flags for outbound traffic stats, null when the key is absent.
             */
            data class System(
                @SerializedName("statsOutboundDownlink")
                val statsOutboundDownlink: Boolean?,
                @SerializedName("statsOutboundUplink")
                val statsOutboundUplink: Boolean?
            )
        }

        /**
         * rules keeps JSON order, and any null entry in the array stays a null element.
         */
        data class Routing(
            @SerializedName("domainStrategy")
            val domainStrategy: String?,
            @SerializedName("rules")
            val rules: List<Rule?>?
        ) {
            /**
             * inboundTag and ip are string lists, while outboundTag and port are single strings,
             * so a port value is kept as text.
             */
            data class Rule(
                @SerializedName("inboundTag")
                val inboundTag: List<String?>?,
                @SerializedName("ip")
                val ip: List<String?>?,
                @SerializedName("outboundTag")
                val outboundTag: String?,
                @SerializedName("port")
                val port: String?,
                @SerializedName("type")
                val type: String?
            )
        }

        /**
         * Stats has no properties, so any JSON object under stats parses to an empty instance. As
         * a plain class, equals compares identity, unlike the data classes around it.
         */
        class Stats
    }

    /**
     * Four display strings for a server's country, each null when its key is missing.
     */
    data class Country(
        @SerializedName("countryName")
        val countryName: String?,
        @SerializedName("persianLocation")
        val persianLocation: String?,
        @SerializedName("flag")
        val flag: String?,
        @SerializedName("flagLink")
        val flagLink: String?
    )
}
