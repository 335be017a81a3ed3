package com.dorsavik.vpn.dto

import com.google.gson.annotations.SerializedName as c_2

/**
 * Every property is nullable, so callers must handle a missing value for each one. Each annotation
 * string matches its property name except "sUnitId" and "spUnitId", which feed sAdUnitId and
 * spAdUnitId. The false defaults on local and showMessageInfo apply only when a Kotlin constructor
 * call leaves those arguments out. homeConfig is the only var, and as a data class property it is
 * part of equals and hashCode. Changing it after storing an instance in a hash-based collection
 * can make that instance impossible to find there.
 */
data class ConfigurationResponse(
   @c_2("hbcAdUnitId") val hbcAdUnitId: String?,
   @c_2("hbdAdUnitId") val hbdAdUnitId: String?,
   @c_2("sUnitId") val sAdUnitId: String?,
   @c_2("spUnitId") val spAdUnitId: String?,
   @c_2("ssAdUnitId") val ssAdUnitId: String?,
   @c_2("backupInteractionPoints") val backupInteractionPoints: String?,
   @c_2("checkIpsUrl") val checkIpsUrl: String?,
   @c_2("directLink") val directLink: String?,
   @c_2("disconnectTime") val disconnectTime: Long?,
   @c_2("forceUpdate") val forceUpdate: Boolean?,
   @c_2("forceUpdateDescription") val forceUpdateDescription: String?,
   @c_2("forceUpdateTitle") val forceUpdateTitle: String?,
   @c_2("googlePlayLink") val googlePlayLink: String?,
   @c_2("interactionPoints") val interactionPoints: String?,
   @c_2("isSheetCountry") val isSheetCountry: Boolean?,
   @c_2("hbcAds") val hbcAds: Boolean?,
   @c_2("hbdAds") val hbdAds: Boolean?,
   @c_2("sAds") val sAds: Boolean?,
   @c_2("spAds") val spAds: Boolean?,
   @c_2("ssAds") val ssAds: Boolean?,
   @c_2("onLoadTimeAds") val onLoadTimeAds: Long?,
   @c_2("optionalUpdate") val optionalUpdate: Boolean?,
   @c_2("optionalUpdateDescription") val optionalUpdateDescription: String?,
   @c_2("optionalUpdatePopups") val optionalUpdatePopups: List<Long>?,
   @c_2("optionalUpdateTitle") val optionalUpdateTitle: String?,
   @c_2("reviews") val reviews: List<Long>?,
   @c_2("stayAtHomeTime") val stayAtHomeTime: Long?,
   @c_2("telegramLink") val telegramLink: String?,
   @c_2("timeValidateAds") val timeValidateAds: Long?,
   @c_2("token") val token: String?,
   @c_2("tryCount") val tryCount: Long?,
   @c_2("updateLink") val updateLink: String?,
   @c_2("validationPeriod") val validationPeriod: Long?,
   @c_2("blockedApps") val blockedApps: List<String>?,
   @c_2("local") val local: Boolean? = false,
   @c_2("locationId") val locationId: Long?,
   @c_2("splashConfig") val splashConfig: VpnConfig?,
   @c_2("homeConfig") var homeConfig: VpnConfig?,
   @c_2("quadaFen") val quadaFen: Boolean?,
   @c_2("ssExpiration") val ssExpiration: Long?,
   @c_2("showMessageInfo") val showMessageInfo: Boolean? = false,
   @c_2("showMessageInfoDescription") val showMessageInfoDescription: String?,
   @c_2("showMessageInfoAction") val showMessageInfoAction: String?,
   @c_2("delayPingTime") val delayPingTime: Long?,
   @c_2("tryToConnect") val tryToConnect: Int?
)
