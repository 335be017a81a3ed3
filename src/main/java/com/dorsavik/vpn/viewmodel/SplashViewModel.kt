/*
 * Runs the splash screen's startup: it chooses a backend address, fetches the app configuration,
 * applies its ad and connection settings, and passes VPN service state on to the screen.
 * loadConfiguration fills a primary and a backup address list, which nativeWrapper decodes from
 * the stored configuration or from its built-in values. dispatchNextUrl then walks these lists in
 * order. A primary address becomes the base URL and a configuration request is sent; a backup
 * address is read to find more primary addresses; when every address is used, the retry state
 * shows. Each backend call re-adds a request LiveData to its MediatorLiveData, posts loading and
 * then the repository's Resource. Assigning configuration runs applyConfiguration, and the
 * receiver registered in registerActivityReceiver turns service broadcasts into LiveData updates
 * until onCleared.
 */
package com.dorsavik.vpn.viewmodel

import android.app.Application
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.SharedPreferences
import android.net.ConnectivityManager
import android.os.CountDownTimer
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.google.gson.Gson
import com.google.gson.JsonParser
import com.dorsavik.vpn.AngApplication
import com.dorsavik.vpn.dto.BackupUrlsResponse
import com.dorsavik.vpn.dto.ConfigurationRequestModel
import com.dorsavik.vpn.dto.ConfigurationResponse
import com.dorsavik.vpn.dto.EConfigType
import com.dorsavik.vpn.dto.ReportAdsRequest
import com.dorsavik.vpn.dto.RevenueRequestModel
import com.dorsavik.vpn.dto.Segment
import com.dorsavik.vpn.dto.ServerConfig
import com.dorsavik.vpn.dto.ServersCache
import com.dorsavik.vpn.dto.StatusRequest
import com.dorsavik.vpn.dto.V2rayConfig
import com.dorsavik.vpn.dto.VpnConfig
import com.dorsavik.vpn.service.V2RayVpnService
import com.dorsavik.vpn.util.ActionBroadcaster
import com.dorsavik.vpn.util.AppUtil
import com.dorsavik.vpn.util.LiveEvent
import com.dorsavik.vpn.util.NativeWrapper
import com.dorsavik.vpn.util.ServerConfigStore
import com.dorsavik.vpn.util.VpnLogger
import com.tencent.mmkv.MMKV
import java.io.IOException
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.vpn.BaseUrlStore
import app.vpn.Resource
import app.vpn.VpnRepository
import okhttp3.OkHttpClient
import okhttp3.Request
import org.jsoup.Jsoup
import org.jsoup.nodes.Document
import com.dorsavik.vpn.dto.AdsUuidRequest

/**
 * Keeps the splash state that SplashActivity reads. repository makes the backend calls and answers
 * through callbacks, hostSelectionInterceptor is given the chosen base URL, and nativeWrapper
 * decodes address lists and ad unit ids.
 */
class SplashViewModel(
    application: Application,
    private val repository: VpnRepository,
    val defaultSharedPreferences: SharedPreferences,
    private val hostSelectionInterceptor: BaseUrlStore,
    val nativeWrapper: NativeWrapper,
) : AndroidViewModel(application) {
    var lastCheckTime: Long? = null
    var pingIndex: Int = 0
    /**
     * Set only from the configuration's local field in applyConfiguration; the activity reads it
     * as selectedServerConnectedServer.
     */
    var local: Boolean? = null
        private set
    /**
     * Set from config.locationId converted to Long; country() returns it.
     */
    var locationId: Long? = null
        private set
    /**
     * Sent as the first field of every ConfigurationRequestModel, so each configuration request
     * reports whether a VPN was up when the screen opened.
     */
    var inOpenTimeVpnConnected = false
    var pendingUrl: String? = null
    /**
     * Decoded by nativeWrapper in applyConfiguration; stays null if the configuration has no
     * sAdUnitId.
     */
    var interstitialAdUnitId: String? = null
        private set
    var splashAdUnitId: String? = null
        private set
    var timer: CountDownTimer? = null
    var adLoadTimeoutExpired = false
    /**
     * Raised by every requestConfiguration call.
     */
    var backupTried = false
    var revenueRequest: RevenueRequestModel? = null
    var lastUrl: String? = null
    /**
     * The delay (ms) of the last passed delay test; MainActivity gets it as pingTime.
     */
    var pingTime: Long = 0
    /**
     * Nullable, but applyConfiguration assigns only non-null values; checkAdsVisibility treats
     * anything but true as off.
     */
    var adsEnabled: Boolean? = false
        private set
    var spAdsEnabled: Boolean? = false
        private set
    /**
     * These defaults hold until a configuration supplies onLoadTimeAds and timeValidateAds. The
     * activity reads them as maxTimeToShowAd and maxAdShowTime.
     */
    var onLoadTimeAds: Long = 10
        private set
    var validateAdsTime: Long = 600
        private set

    /**
     * Every address that dispatchNextUrl has handed out, primary or backup. Only loadConfiguration
     * resets it, so each walk through the lists starts from there.
     */
    var usedUrls: MutableList<String> = mutableListOf()
    /**
     * Primary backend addresses in the order they are tried. loadConfiguration replaces the list
     * and fetchBackupUrls appends addresses not already in it.
     */
    var interactionPoints: MutableList<String> = mutableListOf()
        private set
    /**
     * Addresses of pages or endpoints that list more primary addresses; one is tried only after
     * every primary address is in usedUrls.
     */
    private var backupInteractionPoints: MutableList<String> = mutableListOf()
    /**
     * Default interval and connect-attempt count until applyConfiguration overwrites them; the
     * activity reads them as intervalAttempt and loginAttemptsCount.
     */
    var delayPingTime: Long = 2
        private set
    var tryToConnect: Int = 2
        private set
    var retryCount: Int = 1

    val initLiveData = MutableLiveData(false)
    val connectLiveData = MutableLiveData<Boolean?>(false)
    val readyLiveData = MutableLiveData(false)
    /**
     * Posted true by checkAdsVisibility when either ad kind is enabled; readyLiveData is used
     * instead when none is.
     */
    val navigateEvent = LiveEvent<Boolean>()
    val showForceUpdate = LiveEvent<Boolean>()
    /**
     * True means the address walk ran out. loadConfiguration and requestConfiguration lower it
     * again.
     */
    val loadingLiveData = MutableLiveData(false)
    val retry = LiveEvent<Boolean>()

    private val gson = Gson()

    /**
     * requestConfiguration always sets it to true before re-adding it, so the observer's fetch
     * branch is the one that runs.
     */
    private val consentLiveData = MutableLiveData<Boolean?>()
    /**
     * Carries the configuration replies; exposed read-only as configurationLiveData and
     * loginResponse.
     */
    private val adsEnabledMediator = MediatorLiveData<Resource<ConfigurationResponse>>()
    val configurationLiveData: LiveData<Resource<ConfigurationResponse>> = adsEnabledMediator
    private val revenueRequestLiveData = MutableLiveData<RevenueRequestModel>()
    private val revenueMediator = MediatorLiveData<Resource<*>>()
    val revenueLiveData: LiveData<Resource<*>> = revenueMediator
    private val reportAdsRequestLiveData = MutableLiveData<ReportAdsRequest>()
    private val reportAdsMediator = MediatorLiveData<Resource<*>>()
    val reportAdsLiveData: LiveData<Resource<*>> = reportAdsMediator
    private val statusRequestLiveData = MutableLiveData<StatusRequest>()
    private val statusMediator = MediatorLiveData<Resource<*>>()
    val statusLiveData: LiveData<Resource<*>> = statusMediator
    private val showAdsRequestLiveData = MutableLiveData<AdsUuidRequest>()
    private val showAdsMediator = MediatorLiveData<Resource<*>>()
    val showAdsLiveData: LiveData<Resource<*>> = showAdsMediator

    val configFetched = AtomicBoolean(false)
    val configLoading = AtomicBoolean(false)
    val adsRequested = AtomicBoolean(false)

    // The names SplashActivity reads and writes, joined to the members of this class that hold them.
    val savedDataManager: SharedPreferences get() = defaultSharedPreferences
    val selectedServerConnectedServer: Boolean? get() = local
    var isVpnConnected: Boolean
        get() = inOpenTimeVpnConnected
        set(value) {
            inOpenTimeVpnConnected = value
        }
    val isInterstitialShow: Boolean? get() = adsEnabled
    val isSpShow: Boolean? get() = spAdsEnabled
    var preLoadedInterstitialAdRevenueRequest: RevenueRequestModel?
        get() = revenueRequest
        set(value) {
            revenueRequest = value
        }
    val maxTimeToShowAd: Long get() = onLoadTimeAds
    val maxAdShowTime: Long get() = validateAdsTime
    val intervalAttempt: Long get() = delayPingTime
    val loginAttemptsCount: Int get() = tryToConnect
    val numberOfAttempts: Long get() = tryCount
    var adsAttemptCount: Int
        get() = retryCount
        set(value) {
            retryCount = value
        }
    val consentChecked: MutableLiveData<Boolean> get() = initLiveData
    val shouldShouldConnectWithServer: MutableLiveData<Boolean?> get() = connectLiveData
    val showIfThereIsAdToShowHaveNotInitialized: MutableLiveData<Boolean> get() = readyLiveData
    val configReady: LiveEvent<Boolean> get() = navigateEvent
    val loginResponse: LiveData<Resource<ConfigurationResponse>> get() = configurationLiveData

    /**
     * statusMediator only ever holds the replies of get-server-v3, read as VpnConfig.
     */
    @Suppress("UNCHECKED_CAST")
    val vpnConfigResponse: LiveData<Resource<VpnConfig>>
        get() = statusLiveData as LiveData<Resource<VpnConfig>>
    val adsOn: MutableLiveData<Boolean> get() = loadingState
    /**
     * serverStore is created lazily by MMKV.mmkvWithID, so the first read of this property opens
     * the SERVER_RAW store.
     */
    val mmkvStorage: MMKV get() = serverStore!!

    /**
     * initializeVpnConfig starts the whole address walk from the beginning.
     */
    fun initializeVpnConfig() = loadConfiguration()
    fun getVpnConfig(statusRequest: StatusRequest) = requestStatus(statusRequest)
    fun insertLogReports(reportAdsRequest: ReportAdsRequest) = reportAds(reportAdsRequest)
    fun country(): Long? = locationId

    // State that only the splash screen keeps.
    var packageName: String = ""
    var selectedServerId: Long? = null
    var configName: String? = null
    var userLoginAttempts: Int = 0
    val vpnConnectLoading = AtomicBoolean(false)
    val isToConnectWithSelectedServer = AtomicBoolean(false)
    val exit = AtomicBoolean(false)

    /**
     * True while a get-configuration request is on its way.
     */
    var vpnLoading = false

    /**
     * The foreground flag: raised in onStart, lowered in onStop. Ads are shown and connections made
     * only while the screen is in front; otherwise the splash steps aside.
     */
    var isAdShouldBeDisplayed = false

    /**
     * True while the retry view (action image and text) shows because every address failed.
     */
    val isBtnArrowBackShow: Boolean
        get() = loadingLiveData.value == true

    /**
     * Raised when the VPN service reports it is running or has started (keys 11, 31).
     */
    val connected = MutableLiveData<Boolean>()

    /**
     * Raised when the VPN service reports it is not running, failed to start or stopped (12, 32, 41).
     */
    val disconnected = MutableLiveData<Boolean>()

    /**
     * The replies of the revenue, report-ads and show-ads requests in one stream. Each request runs
     * only while its mediator is observed, so observing this one lets all three reach the backend.
     */
    val adsExit = MediatorLiveData<Resource<*>>().apply {
        // Whichever of the three replies arrives last is the value; the merged stream does not say
        // which request produced it.
        addSource(revenueLiveData) { value = it }
        addSource(reportAdsLiveData) { value = it }
        addSource(showAdsLiveData) { value = it }
    }

    /**
     * Setting the configuration received from the backend applies it.
     */
    var configuration: ConfigurationResponse? = null
        set(value) {
            // Assigning null only clears the field; it does not undo settings already applied.
            field = value
            value?.let { applyConfiguration(it) }
        }

    /**
     * Setting a show-ads request sends it.
     */
    var adsUuidTextRequest: AdsUuidRequest? = null
        set(value) {
            // As with configuration, null is stored but nothing is sent.
            field = value
            value?.let { requestShowAds(it) }
        }

    /**
     * The network check: true when the device has a connected network.
     */
    fun isCanStartVpn(context: Context): Boolean {
        // activeNetworkInfo is null without a network, so the comparison with true gives false in
        // that case.
        val connectivityManager =
            context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        @Suppress("DEPRECATION")
        return connectivityManager.activeNetworkInfo?.isConnected == true
    }

    /**
     * Ends the splash steps without (further) connecting: the screen may move on.
     */
    fun startTest() {
        readyLiveData.value = true
    }
    fun showLoading() {
        loadingLiveData.value = true
    }

    var tryCount: Long = 5
        private set
    var blockedApps: MutableList<String> = mutableListOf()
        private set
    val serversCache: MutableList<ServersCache> = mutableListOf()
    /**
     * A snapshot taken when the view model is built; later changes to the store are seen only
     * after resetServers.
     */
    var serverGuids = ServerConfigStore.instance.getServerGuids()
        private set

    /**
     * Holds the cache row of the server whose delay was just measured (-1 if it isn't cached), or
     * -1 after resetServers.
     */
    val selectedServerIndex by lazy { MutableLiveData<Int>() }
    private var subscriptionId: String = ""
    private var remarksFilter: String = ""
    /**
     * indexOfFirst gives -1 when no cached server has this guid.
     */
    fun indexOfGuid(guid: String): Int {
        return serversCache.indexOfFirst { it.guid == guid }
    }

    val logLiveData by lazy { MutableLiveData<String>() }
    /**
     * Decides how MSG_STATE_START_SUCCESS is handled; nothing in this class lowers it.
     */
    var firstLaunch: Boolean = true

    /**
     * The request LiveData is removed, given the new value and added again with a new callback.
     * Adding a source that is already present with a different observer throws, so the removal
     * must come first. Once the mediator is observed, the source delivers its newer value and
     * exactly one repository call is made for this request.
     */
    fun requestShowAds(showAdsRequest: AdsUuidRequest) {
        showAdsMediator.removeSource(showAdsRequestLiveData)
        showAdsRequestLiveData.value = showAdsRequest
        showAdsMediator.addSource(showAdsRequestLiveData) { singleShowAdsRequest ->
            showAdsMediator.value = Resource.loading<Any>()
            repository.showAds(singleShowAdsRequest!!) {
                // postValue lets the repository callback deliver from any thread.
                showAdsMediator.postValue(it)
            }
        }
    }


    /**
     * Switches on the int extra "key" of each broadcast on the activity action; any key not listed
     * is ignored.
     */
    private val activityReceiver = object : BroadcastReceiver() {
        @Suppress("UNCHECKED_CAST")
        override fun onReceive(context: Context?, intent: Intent?) {
            when (intent?.getIntExtra("key", 0)) {
                V2RayVpnService.MSG_STATE_RUNNING -> {
                    // Running and started both raise loadingState and connected; not running,
                    // failed start and stopped lower loadingState and raise disconnected.
                    loadingState.value = true
                    connected.value = true
                }

                V2RayVpnService.MSG_STATE_NOT_RUNNING -> {
                    loadingState.value = false
                    disconnected.value = true
                }

                // On the first launch this only shows loading; later launches run
                // AppUtil.startVpn instead.
                V2RayVpnService.MSG_STATE_START_SUCCESS -> {
                    if (firstLaunch) {
                        loadingState.value = true
                    } else {
                        context?.let { AppUtil.startVpn(it) }
                    }
                    connected.value = true
                }

                V2RayVpnService.MSG_STATE_START_FAILURE -> {
                    loadingState.value = false
                    disconnected.value = true
                }

                V2RayVpnService.MSG_STATE_STOP_SUCCESS -> {
                    loadingState.value = false
                    disconnected.value = true
                }

                V2RayVpnService.MSG_MEASURE_DELAY_SUCCESS -> {
                    // Only this delay message is handled by putting its content string into
                    // logLiveData.
                    logLiveData.value = intent?.getStringExtra("content")
                }

                V2RayVpnService.MSG_MEASURE_CONFIG_SUCCESS -> {
                    // The content is a serialized Pair of server guid and delay.
                    val (guid: String, value: Long) =
                        intent?.getSerializableExtra("content") as Pair<String, Long>
                    // Stores the delay under the guid, then points selectedServerIndex at that
                    // server's row in serversCache.
                    ServerConfigStore.instance.setTestDelay(guid, value)
                    selectedServerIndex.value = indexOfGuid(guid)
                }
            }
        }
    }

    /**
     * Reads one backup address in one of two ways. A URL on the host matched below is fetched as
     * an HTML page through scrapeBackupUrls; any other URL is read as a raw JSON body. Both ways
     * give a BackupUrlsResponse whose interactionPoints nativeWrapper decodes into a JSON string
     * array. Errors are swallowed and every path ends in dispatchNextUrl, so the walk always
     * continues.
     */
    private fun fetchBackupUrls(url: String) {
        if (url.contains("blogsky.com")) {
            // Like the other branch, this suspends inside viewModelScope while the scrape runs.
            viewModelScope.launch {
                try {
                    val result = scrapeBackupUrls(url)
                    result?.let { backupUrlsResponse ->
                        val urlsDed = nativeWrapper.decNative(backupUrlsResponse.interactionPoints!!)
                        val urls = gson.fromJson(urlsDed, Array<String>::class.java).toMutableList()
                        // Drops addresses already in the list. Repeats inside the fetched list
                        // pass the filter, but usedUrls stops them from being requested twice.
                        val newPoints = urls.filter { url ->
                            !interactionPoints.contains(url)
                        }
                        if (newPoints.isNotEmpty()) {
                            interactionPoints.addAll(newPoints)
                        }
                    }
                } catch (_: Exception) {
                }
                // Runs after success or failure. If two new addresses were appended, the next call
                // picks the first of them, because every older primary address is already in
                // usedUrls.
                dispatchNextUrl()
            }
        } else {
            viewModelScope.launch {
                try {
                    val responseBody = withContext(Dispatchers.IO) {
                        val request = Request.Builder()
                            .url(url)
                            .build()
                        val httpClient = OkHttpClient()
                        val response = httpClient.newCall(request).execute()
                        // A non-2xx reply is closed and becomes null, which sends the walk to the
                        // next address.
                        if (response.isSuccessful) {
                            response.body?.string()
                        } else {
                            response.close()
                            null
                        }
                    }
                    // An empty or missing body moves straight to the next address; the return
                    // value is just the Unit of that call.
                    if (responseBody.isNullOrBlank()) return@launch dispatchNextUrl()
                    val response = gson.fromJson(responseBody, BackupUrlsResponse::class.java)
                    val urlsDed = nativeWrapper.decNative(response.interactionPoints!!)
                    val urls = gson.fromJson(urlsDed, Array<String>::class.java).toMutableList()
                    val newPoints = urls.filter { url ->
                        !interactionPoints.contains(url)
                    }
                    if (newPoints.isNotEmpty()) {
                        interactionPoints.addAll(newPoints)
                    }
                    dispatchNextUrl()
                } catch (_: Exception) {
                    dispatchNextUrl()
                }
            }
        }
    }

    /**
     * loadingState is reset and the receiver is registered before the service is contacted, so
     * broadcasts sent after MSG_REGISTER_CLIENT reach activityReceiver. The receiver is not
     * exported, so only this app's broadcasts arrive.
     */
    fun registerActivityReceiver() {
        loadingState.value = false
        getApplication<AngApplication>().registerReceiver(
            activityReceiver,
            IntentFilter("com.dorsavik.vpn.action.activity"),
            Context.RECEIVER_NOT_EXPORTED
        )
        ActionBroadcaster.instance.sendToService(
            getApplication<Application>(),
            V2RayVpnService.MSG_REGISTER_CLIENT,
            ""
        )
    }

    fun measureDelay() {
        // The receiver handles MSG_MEASURE_DELAY_SUCCESS by putting its content into logLiveData.
        ActionBroadcaster.instance.sendToService(getApplication<Application>(), V2RayVpnService.MSG_MEASURE_DELAY, "")
    }

    /**
     * Rebuilds [serversCache] from [serverGuids], keeping only servers whose config
     * matches [subscriptionId] and contains [remarksFilter] in its remarks, when those are set.
     */
    @Synchronized
    fun reloadServers() {
        serversCache.clear()

        serverGuids.forEach { guid ->
            val config = ServerConfigStore.instance.getServerConfig(guid) ?: return@forEach
            // Empty filters match every config. With remarksFilter "US" and subscriptionId empty,
            // only configs whose remarks contain "US" are cached.
            if (remarksFilter.length == 0 || config.remarks.contains(remarksFilter)) {
                if (subscriptionId.length > 0 && subscriptionId != config.subscriptionId) return@forEach
                serversCache.add(ServersCache(guid, config))
            }
        }

    }


    /**
     * Uses the same remove, set and re-add pattern as requestShowAds, with repository.fetchServer;
     * vpnConfigResponse reads these replies.
     */
    fun requestStatus(statusRequest: StatusRequest) {
        statusMediator.removeSource(statusRequestLiveData)
        statusRequestLiveData.value = statusRequest
        statusMediator.addSource(statusRequestLiveData) { singleStatusRequest ->
            statusMediator.value = Resource.loading<Any>()
            repository.fetchServer(singleStatusRequest!!) {
                statusMediator.postValue(it)
            }
        }
    }


    /**
     * Both address lists come from the configuration that applyConfiguration stored under
     * pref_configuration; if none is stored, they come from nativeWrapper's built-in values. Both
     * lists are replaced, usedUrls is emptied and the walk starts from the first primary address.
     */
    fun loadConfiguration() {
        loadingLiveData.value = false
        usedUrls = mutableListOf()
        val storedConfigJson = defaultSharedPreferences.getString("pref_configuration", "")
        if (storedConfigJson.isNullOrEmpty()) {
            val interactionPointsDed = nativeWrapper.decNative(nativeWrapper.interactionPoints())
            val backupInteractionPointsDed =
                nativeWrapper.decNative(nativeWrapper.backupInteractionPoints())
            interactionPoints = gson.fromJson(
                interactionPointsDed,
                Array<String>::class.java
            ).toMutableList()
            backupInteractionPoints = gson.fromJson(
                backupInteractionPointsDed,
                Array<String>::class.java
            ).toMutableList()
        } else {
            val response = gson.fromJson(
                storedConfigJson,
                ConfigurationResponse::class.java
            )
            val interactionPointsDed = nativeWrapper.decNative(response.interactionPoints!!)
            interactionPoints = gson.fromJson(
                interactionPointsDed,
                Array<String>::class.java
            ).toMutableList()
            val backupInteractionPointsDed =
                nativeWrapper.decNative(response.backupInteractionPoints!!)
            backupInteractionPoints = gson.fromJson(
                backupInteractionPointsDed,
                Array<String>::class.java
            ).toMutableList()
        }
        dispatchNextUrl()
    }

    fun isVpnRunning(context: Context): Boolean {
        return AppUtil.isVpnServiceRunning(context)
    }

    /**
     * Hands out one address per call, marking it used first so no address is tried twice in a
     * walk. Example: primaries [A, B], backups [C], used [A] sends the request to B. Used [A, B]
     * fetches C. Used [A, B, C] calls showLoading, which raises loadingLiveData.
     */
    fun dispatchNextUrl() {
        val nonUsedInteractionPointUrls = interactionPoints.filter { it !in usedUrls }
        val nonUsedInteractionBackupPointUrls = backupInteractionPoints.filter {
            it !in usedUrls
        }
        if (nonUsedInteractionPointUrls.isNotEmpty()) {
            val url = nonUsedInteractionPointUrls.first()
            usedUrls.add(url)
            // The base URL is set before requestConfiguration, so the request that follows is made
            // after the switch.
            hostSelectionInterceptor.setBaseUrl(url)
            requestConfiguration()
        } else if (nonUsedInteractionBackupPointUrls.isNotEmpty()) {
            val url = nonUsedInteractionBackupPointUrls.first()
            usedUrls.add(url)
            fetchBackupUrls(url)
        } else {
            showLoading()
        }
    }

    /**
     * Example: "x.y.z" becomes "y.z", "y.z" becomes "z", and a string without a dot becomes "".
     */
    fun getRootDomain(urlString: String): String {
        // Drops the first dot-separated label and keeps the rest
        return urlString.split(".").drop(1).joinToString(".")
    }

    fun triggerNavigate() {
        // The retry event tells the screen to try again.
        retry.value = true
    }

    /**
     * Loads the page, takes the first ld+json script, and re-parses its text with Jsoup to
     * unescape the HTML. It then reads the "description" string, turns &quot; back into quotes and
     * parses the result as BackupUrlsResponse. Only an IOException gives null; other failures,
     * such as a page without that script, are thrown to fetchBackupUrls, which catches them.
     */
    suspend fun scrapeBackupUrls(url: String): BackupUrlsResponse? =
        withContext(Dispatchers.IO) {
            try {
                val doc: Document = Jsoup.connect(url).get()
                val script = doc
                    .select("script[type=application/ld+json]")
                    .first()
                    ?.data()
                val jsonLd = Jsoup.parse(script).text()
                val element = JsonParser.parseString(jsonLd)
                    .asJsonObject
                    .get("description")
                val raw = element?.asString
                    ?.replace("&quot;", "\"")
                Gson().fromJson(raw, BackupUrlsResponse::class.java)
            } catch (_: IOException) {
                null
            }
        }

    /**
     * Raw server JSON keyed by guid, opened lazily under the SERVER_RAW id in MMKV's multi-process
     * mode.
     */
    val serverStore: MMKV? by lazy {
        MMKV.mmkvWithID("SERVER_RAW", MMKV.MULTI_PROCESS_MODE)
    }

    fun resetServers() {
        // Takes a fresh copy of the stored guids, rebuilds the cache and clears the selection to
        // -1.
        serverGuids = ServerConfigStore.instance.getServerGuids()
        reloadServers()
        selectedServerIndex.value = -1
    }

    /**
     * Raised by running and started messages; lowered by stop, failure, not-running messages and
     * by registerActivityReceiver.
     */
    val loadingState by lazy { MutableLiveData<Boolean>() }

    /**
     * Uses the same request pattern with repository.reportAds; replies appear in reportAdsLiveData
     * and adsExit.
     */
    fun reportAds(reportAdsRequest: ReportAdsRequest) {
        reportAdsMediator.removeSource(reportAdsRequestLiveData)
        reportAdsRequestLiveData.value = reportAdsRequest
        reportAdsMediator.addSource(reportAdsRequestLiveData) { singleAdSpaceRequest ->
            reportAdsMediator.value = Resource.loading<Any>()
            repository.reportAds(singleAdSpaceRequest!!) {
                reportAdsMediator.postValue(it)
            }
        }
    }

    fun requestConfiguration() {
        backupTried = true
        // vpnLoading marks a request in flight. Lowering loadingLiveData hides the retry view
        // while this address is tried.
        vpnLoading = true
        loadingLiveData.value = false
        adsEnabledMediator.removeSource(consentLiveData)
        // Set before addSource, so the callback fires with true once, as soon as the mediator is
        // observed.
        consentLiveData.value = true
        adsEnabledMediator.addSource(consentLiveData) { consent ->
            if (consent!!) {
                adsEnabledMediator.value = Resource.loading()
                repository.fetchConfiguration(
                    ConfigurationRequestModel(
                        inOpenTimeVpnConnected,
                        Segment.Splash
                    )
                ) {
                    adsEnabledMediator.postValue(it)
                }
            }
        }
    }

    /**
     * Uses the same pattern with repository.reportRevenue; replies appear in revenueLiveData and
     * adsExit.
     */
    fun reportRevenue(revenueRequestModel: RevenueRequestModel) {
        revenueMediator.removeSource(revenueRequestLiveData)
        revenueRequestLiveData.value = revenueRequestModel
        revenueMediator.addSource(revenueRequestLiveData) { singleSubscriptionItem ->
            revenueMediator.value = Resource.loading<Any>()
            repository.reportRevenue(singleSubscriptionItem!!) {
                revenueMediator.postValue(it)
            }
        }
    }

    /**
     * Builds a CUSTOM config whose remarks are the current time in milliseconds and whose
     * fullConfig is parsed from the server JSON. A parse failure throws before anything is saved.
     * The raw JSON is kept in serverStore under the key that saveServerConfig returns. The server
     * is put at index 0 of both serverGuids and serversCache, so the two keep the same order.
     */
    fun addCustomServer(server: String, country: VpnConfig.Country) {
        val config = ServerConfig.create(EConfigType.CUSTOM)
        config.country = country
        config.remarks = System.currentTimeMillis().toString()
        config.subscriptionId = subscriptionId
        config.fullConfig = Gson().fromJson(server, V2rayConfig::class.java)
        val key = ServerConfigStore.instance.saveServerConfig("", config)
        serverStore?.encode(key, server)
        serverGuids.add(0, key)
        serversCache.add(0, ServersCache(key, config))
    }

    fun checkAdsVisibility() {
        // Uses postValue, so it can be called from any thread.
        if (adsEnabled == true || spAdsEnabled == true) {
            navigateEvent.postValue(true)
        } else {
            readyLiveData.postValue(true)
        }
    }

    /**
     * Decodes the new address list and picks a base URL. The stored pref_base_url, or
     * nativeWrapper's default, is decoded and kept if the list contains it; otherwise the first
     * address is used. Example: list [A, B] with a stored value decoding to B keeps B, and one
     * decoding to C switches to A.
     */
    fun applyConfiguration(config: ConfigurationResponse) {
        val dedIterationPoints =
            gson.fromJson(
                nativeWrapper.decNative(config.interactionPoints!!),
                Array<String>::class.java
            ).toMutableList()
        val baseUrl = defaultSharedPreferences.getString(
            "pref_base_url",
            nativeWrapper.baseUrl()
        )!!
        val dedBaseUrl = nativeWrapper.decNative(baseUrl)
        if (dedIterationPoints.contains(dedBaseUrl)) {
            hostSelectionInterceptor.setBaseUrl(dedBaseUrl)
        } else {
            hostSelectionInterceptor.setBaseUrl(dedIterationPoints.first())
        }
        val jsonConfig =
            gson.toJson(config)
        // Storing the whole configuration makes the next loadConfiguration take its address lists
        // from it; the token is stored separately.
        defaultSharedPreferences.edit().putString("pref_configuration", jsonConfig).apply()
        defaultSharedPreferences.edit().putString("pref_token", config.token).apply()
        // A forced update stops here: no settings are applied and neither the navigate nor the
        // ready event fires.
        if (config.forceUpdate == true) {
            showForceUpdate.value = true
        } else {
            // Each setting overwrites its field only when present, so a null keeps the earlier or
            // default value.
            config.timeValidateAds?.let { validateAdsTime = it.toLong() }
            config.onLoadTimeAds?.let { onLoadTimeAds = it.toLong() }
            config.tryCount?.let { tryCount = it.toLong() }
            config.sAds?.let { adsEnabled = it }
            config.spAds?.let { spAdsEnabled = it }
            config.sAdUnitId?.let {
                interstitialAdUnitId = nativeWrapper.decNative(it)
            }
            config.spAdUnitId?.let {
                splashAdUnitId = nativeWrapper.decNative(it)
            }
            config.blockedApps?.let { blockedApps = it.toMutableList() }
            config.local?.let { local = it }
            config.locationId?.let {
                locationId = it.toLong()
            }
            config.delayPingTime?.let {
                delayPingTime = it.toLong()
            }
            config.tryToConnect?.let { tryToConnect = it }
            checkAdsVisibility()
        }
    }

    override fun onCleared() {
        // Expects registerActivityReceiver to have run, because unregistering a receiver that was
        // never registered throws IllegalArgumentException.
        getApplication<AngApplication>().unregisterReceiver(activityReceiver)
        VpnLogger.instance.closeAllSockets()
        super.onCleared()
    }
}
