/*
 * Holds a JSON configuration payload as a Kotlin data class that Gson fills by matching each
 * @SerializedName key to a constructor property. Every property is nullable, so any key missing
 * from the JSON reads as null rather than failing. Two properties, splashConfig and homeConfig,
 * nest VpnConfig objects that Gson maps the same way. Because it is a data class, equals, hashCode
 * and copy compare or duplicate all of these properties together.
 */
package com.dorsavik.vpn.dto

import com.google.gson.annotations.SerializedName

/**
 * Not every parameter has a default, so Kotlin generates no no-argument constructor, and Gson then
 * builds the object without running this constructor. As a result, the defaults on local and
 * showMessageInfo are not applied, and an absent key still gives null. The JSON keys sUnitId and
 * spUnitId differ from their property names, so renaming a property is harmless but changing a key
 * string breaks the mapping. homeConfig is the only var, so it alone can be reassigned after
 * parsing.
 */
data class ConfigurationResponse(
   @SerializedName("hbcAdUnitId") val hbcAdUnitId: String?,
   @SerializedName("hbdAdUnitId") val hbdAdUnitId: String?,
   @SerializedName("sUnitId") val sAdUnitId: String?,
   @SerializedName("spUnitId") val spAdUnitId: String?,
   @SerializedName("ssAdUnitId") val ssAdUnitId: String?,
   @SerializedName("backupInteractionPoints") val backupInteractionPoints: String?,
   @SerializedName("checkIpsUrl") val checkIpsUrl: String?,
   @SerializedName("directLink") val directLink: String?,
   @SerializedName("disconnectTime") val disconnectTime: Long?,
   @SerializedName("forceUpdate") val forceUpdate: Boolean?,
   @SerializedName("forceUpdateDescription") val forceUpdateDescription: String?,
   @SerializedName("forceUpdateTitle") val forceUpdateTitle: String?,
   @SerializedName("googlePlayLink") val googlePlayLink: String?,
   @SerializedName("interactionPoints") val interactionPoints: String?,
   @SerializedName("isSheetCountry") val isSheetCountry: Boolean?,
   @SerializedName("hbcAds") val hbcAds: Boolean?,
   @SerializedName("hbdAds") val hbdAds: Boolean?,
   @SerializedName("sAds") val sAds: Boolean?,
   @SerializedName("spAds") val spAds: Boolean?,
   @SerializedName("ssAds") val ssAds: Boolean?,
   @SerializedName("onLoadTimeAds") val onLoadTimeAds: Long?,
   @SerializedName("optionalUpdate") val optionalUpdate: Boolean?,
   @SerializedName("optionalUpdateDescription") val optionalUpdateDescription: String?,
   @SerializedName("optionalUpdatePopups") val optionalUpdatePopups: List<Long>?,
   @SerializedName("optionalUpdateTitle") val optionalUpdateTitle: String?,
   @SerializedName("reviews") val reviews: List<Long>?,
   @SerializedName("stayAtHomeTime") val stayAtHomeTime: Long?,
   @SerializedName("telegramLink") val telegramLink: String?,
   @SerializedName("timeValidateAds") val timeValidateAds: Long?,
   @SerializedName("token") val token: String?,
   @SerializedName("tryCount") val tryCount: Long?,
   @SerializedName("updateLink") val updateLink: String?,
   @SerializedName("validationPeriod") val validationPeriod: Long?,
   @SerializedName("blockedApps") val blockedApps: List<String>?,
   @SerializedName("local") val local: Boolean? = false,
   @SerializedName("locationId") val locationId: Long?,
   @SerializedName("splashConfig") val splashConfig: VpnConfig?,
   @SerializedName("homeConfig") var homeConfig: VpnConfig?,
   @SerializedName("quadaFen") val quadaFen: Boolean?,
   @SerializedName("ssExpiration") val ssExpiration: Long?,
   @SerializedName("showMessageInfo") val showMessageInfo: Boolean? = false,
   @SerializedName("showMessageInfoDescription") val showMessageInfoDescription: String?,
   @SerializedName("showMessageInfoAction") val showMessageInfoAction: String?,
   @SerializedName("delayPingTime") val delayPingTime: Long?,
   @SerializedName("tryToConnect") val tryToConnect: Int?
)
