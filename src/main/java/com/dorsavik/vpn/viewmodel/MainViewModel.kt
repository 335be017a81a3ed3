/*
 * Holds the state of the VPN main screen. It copies a JSON configuration stored in shared
 * preferences onto fields with defaults, keeps a filtered cache of the stored server configs, and
 * turns VPN service broadcasts into LiveData values. Backend calls go through the repository: each
 * request method wires a trigger LiveData into a MediatorLiveData, which emits loading and then
 * the repository's result. startStatusUpdates registers the receiver and must run before
 * onCleared, which unregisters it. The rest of the class is getters, setters and aliases that the
 * activity uses to read and write this shared state.
 */
package com.dorsavik.vpn.viewmodel

import android.app.Application
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.SharedPreferences
import android.content.res.AssetManager
import android.net.VpnService
import android.os.Build
import android.os.CountDownTimer
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.google.gson.Gson
import com.dorsavik.vpn.AngApplication
import com.dorsavik.vpn.dto.AdsUuidRequest
import com.dorsavik.vpn.dto.ConfigurationResponse
import com.dorsavik.vpn.dto.EConfigType
import com.dorsavik.vpn.dto.ReportAdsRequest
import com.dorsavik.vpn.dto.RevenueRequestModel
import com.dorsavik.vpn.dto.ServerConfig
import com.dorsavik.vpn.dto.ServersCache
import com.dorsavik.vpn.dto.StatusRequest
import com.dorsavik.vpn.dto.V2rayConfig
import com.dorsavik.vpn.dto.VpnConfig
import com.dorsavik.vpn.service.V2RayVpnService
import com.dorsavik.vpn.util.ActionBroadcaster
import com.dorsavik.vpn.util.AppUtil
import com.dorsavik.vpn.util.NativeWrapper
import com.dorsavik.vpn.util.ServerConfigStore
import com.dorsavik.vpn.util.VpnLogger
import com.tencent.mmkv.MMKV
import java.io.File
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import app.vpn.VpnRepository
import app.vpn.Resource

/**
 * Takes a repository for backend calls and the default shared preferences that hold the stored
 * configuration. It also takes nativeWrapper, through which parseConfiguration passes the three ad
 * unit ids.
 */
class MainViewModel(
    application: Application, private val repository: VpnRepository,
    val defaultSharedPreferences: SharedPreferences, val nativeWrapper: NativeWrapper,
) : AndroidViewModel(application) {
    /**
     * A separate multi-process MMKV store, opened lazily on first use. addCustomServer writes each
     * custom server's raw JSON text into it under the guid that the config store returned.
     */
    val mmkv: MMKV? by lazy { MMKV.mmkvWithID("SERVER_RAW", MMKV.MULTI_PROCESS_MODE) }
    val mainLiveData: MutableLiveData<Boolean> by lazy { MutableLiveData() }
    val messageLiveData: MutableLiveData<Int> by lazy { MutableLiveData() }
    val actionLiveData: MutableLiveData<String> by lazy { MutableLiveData() }
    /**
     * This IO scope is the class's own, separate from viewModelScope, so onCleared has to cancel
     * its Job itself.
     */
    private val coroutineScope: CoroutineScope by lazy { CoroutineScope(Dispatchers.IO) }


    var loadingAds: Boolean = false
    var connecting = false
    var connected = false
    var hbcAdsShown = false
    var hbcAds = false
    var hbdAds = false
    var ssAds = false
    var hbcAdUnitId = ""
    var hbdAdUnitId = ""
    var ssAdUnitId = ""
    /**
     * The timers are only held here; callers create, start and cancel them through setHbcTimer and
     * setHbdTimer.
     */
    private var hbcTimer: CountDownTimer? = null
    private var hbdTimer: CountDownTimer? = null

    var optionalUpdateRequired = false
    var reconnecting = false



    private var hbcRevenue: RevenueRequestModel? = null
    private var hssRevenue: RevenueRequestModel? = null
    private var hbdRevenue: RevenueRequestModel? = null

    var lastUpdateTime = 0L

    /**
     * Handed out as the object itself, so a caller's compareAndSet(false, true) reads and changes
     * this one shared flag.
     */
    private val connectInProgress = AtomicBoolean(false)

    var validatingAds = false


    // configuration
    var autoConnect = true
    /**
     * The defaults below hold until parseConfiguration finds the matching key in the stored
     * configuration. A key that is absent or null leaves the current value as it is.
     */
    var local: Boolean? = null
    var locationId: Long? = null
    var homeConfig: VpnConfig? = null
    var splashConfig: VpnConfig? = null
    var quadaFen = false
    var selectiveMode = false
    var sendingReport = false
    var notificationEnabled = true
    var quadaFenOn = false
    /**
     * Nullable, but it starts as false rather than null; only a non-null configured value replaces
     * it.
     */
    var showMessageInfo: Boolean? = false
    var showMessageDescription: String? = null
    var selectedServerId: Long? = null
    var showMessageAction: String? = null
    var lastCheckTime: Long? = null
    var selectedGuid: String? = null
    /**
     * Read as getStatusDelaySeconds and getMaxStatusChecks; both stay 2 when the configuration
     * gives no value.
     */
    var delayPingTime: Long = 2
    var tryToConnect = 2

    var country: VpnConfig.Country? = null
    var connectMode = 1
    var blockedApps: List<String> = mutableListOf()
    var serverCount = 0
    var tryCount = 5L
    var disconnectTime = 0L
    var stayAtHomeTime = 3600L
    var ssExpiration = 300L
    /**
     * Both lists only grow: parseConfiguration appends to them, so calling it twice adds the
     * configured entries twice.
     */
    var reviews = mutableListOf<Long>()
    var optionalUpdatePopups = mutableListOf<Long>()
    /**
     * Checked by the receiver on MSG_STATE_START_SUCCESS. When it is false, a start success calls
     * AppUtil.startVpn instead of reporting connected.
     */
    var serviceRunning = true

    var onLoadTimeAds = 10L
    var timeValidateAds = 600L
    var optionalUpdateTitle = ""
    var optionalUpdateDescription = ""
    var updateLink = ""


    var subscriptionId = ""
    var remarksFilter = ""
    /**
     * Loaded once when the ViewModel is built, so ServerConfigStore must be usable by then.
     * reloadServerList replaces this list, and addCustomServer pushes onto its front.
     */
    var serverGuids: MutableList<String> = ServerConfigStore.instance.getServerGuids()
    /**
     * A filtered view of serverGuids, built by rebuildServerCache. The index of an entry here is
     * the number that messageLiveData carries to observers.
     */
    val serverCache = mutableListOf<ServersCache>()


    val statusRequestData = MutableLiveData(false)
    /**
     * No source is attached to it in this class, so it only emits what outside code sets on it; it
     * is read as remainingTime.
     */
    val stayAtHomeLiveData = MediatorLiveData<Long>()
    val revenueLiveData = MutableLiveData<RevenueRequestModel>()
    /**
     * Each result MediatorLiveData below pairs with a trigger MutableLiveData, and the request
     * methods rewire the two on every call.
     */
    private val _revenueResultLiveData = MediatorLiveData<Resource<Any>>()
    val revenueResultLiveData: LiveData<Resource<Any>> = _revenueResultLiveData


    val reportAdsLiveData = MutableLiveData<ReportAdsRequest>()
    private val _reportAdsResultLiveData = MediatorLiveData<Resource<Any>>()
    val reportAdsResultLiveData: LiveData<Resource<Any>> = _reportAdsResultLiveData
    val connectionStatus = MutableLiveData(false)
    val statusLiveData = MutableLiveData<StatusRequest>()
    private val _statusResultLiveData = MediatorLiveData<Resource<VpnConfig>>()
    val statusResultLiveData: LiveData<Resource<VpnConfig>> = _statusResultLiveData


    val statusMessageLiveData = MutableLiveData<StatusRequest>()
    private val _serverCheckResultLiveData = MediatorLiveData<Resource<Any>>()
    val serverCheckResultLiveData: LiveData<Resource<Any>> = _serverCheckResultLiveData

    val longIdLiveData = MutableLiveData<Long>()
    private val _longIdResultLiveData = MediatorLiveData<Resource<VpnConfig>>()
    val longIdResultLiveData: LiveData<Resource<VpnConfig>> = _longIdResultLiveData

    val showAdsLiveData = MutableLiveData<AdsUuidRequest>()
    private val _showAdsResultLiveData = MediatorLiveData<Resource<Any>>()
    val showAdsResultLiveData: LiveData<Resource<Any>> = _showAdsResultLiveData


    /**
     * Registered by startStatusUpdates for the activity broadcast action. onReceive runs on the
     * main thread, which is why the branches can set LiveData through the value setter.
     */
    val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            // A null intent gives null here, which matches no branch, so such a broadcast is
            // ignored.
            when (intent?.getIntExtra("key", 0)) {
                V2RayVpnService.MSG_STATE_RUNNING -> {
                    mainLiveData.value = true
                }

                V2RayVpnService.MSG_STATE_NOT_RUNNING -> {
                    mainLiveData.value = false
                }

                V2RayVpnService.MSG_STATE_START_SUCCESS -> {
                    if (serviceRunning) mainLiveData.value = true else
                        context?.let { AppUtil.startVpn(it) }
                }

                V2RayVpnService.MSG_STATE_START_FAILURE -> {
                    mainLiveData.value = false
                }

                V2RayVpnService.MSG_STATE_STOP_SUCCESS -> {
                    mainLiveData.value = false
                }

                V2RayVpnService.MSG_MEASURE_DELAY_SUCCESS -> {
                    val data = intent.getStringExtra("content")
                    // The content string is posted unchanged; a missing extra posts null.
                    actionLiveData.value = data
                }

                V2RayVpnService.MSG_MEASURE_CONFIG_SUCCESS -> {
                    // content is the server guid paired with its measured delay
                    val data = intent.getSerializableExtra("content") as Pair<String, Long>
                    // The delay is stored before the index is posted, so an observer that redraws
                    // that row reads the new value.
                    ServerConfigStore.instance.setTestDelay(data.first, data.second)
                    // A guid that is not in the filtered cache posts -1, the same value that
                    // reloadServerList posts for a full refresh.
                    messageLiveData.value = indexOfGuid(data.first)

                }
            }
        }

    }


    /**
     * Reads the stored configuration JSON and copies each present field onto its property. Scalars
     * are replaced and lists are appended to; fields that the JSON omits or sets to null keep
     * their current values.
     */
    fun parseConfiguration() {
        val request = defaultSharedPreferences.getString("pref_configuration", "")
        val configuration = Gson().fromJson(request, ConfigurationResponse::class.java)
        configuration.disconnectTime?.let {
            disconnectTime = it
        }
        configuration.tryCount?.let {
            tryCount = it
        }
        configuration.hbcAdUnitId?.let {
            // The three ad unit ids are kept as nativeWrapper.decNative returns them, not as they
            // appear in the JSON.
            hbcAdUnitId = nativeWrapper.decNative(it)
        }
        configuration.hbdAdUnitId?.let {
            hbdAdUnitId = nativeWrapper.decNative(it)
        }
        configuration.ssAdUnitId?.let {
            ssAdUnitId = nativeWrapper.decNative(it)
        }
        configuration.reviews?.let {
            reviews.addAll(it)
        }
        configuration.stayAtHomeTime?.let {
            stayAtHomeTime = it
        }
        configuration.ssExpiration?.let {
            ssExpiration = it
        }
        configuration.hbcAds?.let {
            hbcAds = it
        }
        configuration.hbdAds?.let {
            hbdAds = it
        }
        configuration.timeValidateAds?.let {
            timeValidateAds = it
        }
        configuration.onLoadTimeAds?.let {
            onLoadTimeAds = it
        }
        configuration.local?.let {
            local = it
        }
        configuration.blockedApps?.let {
            // toList makes a new list, so later changes to the parsed object's collection do not
            // reach blockedApps.
            blockedApps = it.toList()
        }

        configuration.locationId?.let {
            locationId = it
        }
        // Only a true optionalUpdate reads the popups, title and description. A false or absent
        // value leaves those fields as they were, which on the first call means their defaults.
        configuration.optionalUpdate?.let {
            if (it) {
                optionalUpdateRequired = it
                configuration.optionalUpdatePopups?.let { popups ->
                    optionalUpdatePopups.addAll(popups)
                }
                configuration.optionalUpdateTitle?.let { title ->
                    optionalUpdateTitle = title
                }
                configuration.optionalUpdateDescription?.let { description ->
                    optionalUpdateDescription = description
                }
            }
        }

        // updateLink is read whatever optionalUpdate says.
        configuration.updateLink?.let { link ->
            updateLink = link
        }
        configuration.homeConfig?.let { config ->
            this.homeConfig = config
        }
        configuration.splashConfig?.let { config ->
            this.splashConfig = config
        }
        configuration.ssAds?.let { ss ->
            ssAds = ss
        }
        // This sets the picker switch only; quadaFenOn and selectiveMode are changed elsewhere,
        // through setQuadaFen and setServerPickerOpened.
        configuration.quadaFen?.let { selective ->
            quadaFen = selective
        }
        configuration.showMessageInfo?.let { showMessage ->
            showMessageInfo = showMessage
        }

        configuration.showMessageInfoDescription?.let { description ->
            showMessageDescription = description
        }
        configuration.showMessageInfoAction?.let { action ->
            showMessageAction = action
        }

        configuration.delayPingTime?.let { delay ->
            delayPingTime = delay
        }

        configuration.tryToConnect?.let { nTries ->
            tryToConnect = nTries
        }


    }

    /**
     * Scans the cache and returns the first index whose guid matches, or -1 if none does. The
     * return inside forEachIndexed leaves indexOfGuid itself, because forEachIndexed is inline.
     * Example: with cache guids [a, b, c], guid b gives 1 and guid d gives -1.
     */
    fun indexOfGuid(guid: String): Int {

        serverCache.forEachIndexed { index, serverConfig ->
            if (serverConfig.guid == guid) {
                return index
            }
        }
        return -1
    }

    /**
     * Must run on the main thread, since it sets messageLiveData through the value setter. The -1
     * tells observers that the whole list changed rather than one row.
     */
    fun reloadServerList() {
        serverGuids = ServerConfigStore.instance.getServerGuids()
        rebuildServerCache()
        messageLiveData.value = -1
    }

    /**
     * The remarks become the creation time in milliseconds, as text. subscriptionId takes the
     * active filter's value, so the subscription check in rebuildServerCache keeps the entry. The
     * server JSON is parsed into fullConfig with Gson before the config is saved.
     */
    fun addCustomServer(server: String, country: VpnConfig.Country) {
        val config = ServerConfig.create(EConfigType.CUSTOM)
        config.country = country
        config.remarks = System.currentTimeMillis().toString()

        config.subscriptionId = subscriptionId

        config.fullConfig = Gson().fromJson(server, V2rayConfig::class.java)

        val guid = ServerConfigStore.instance.saveServerConfig("", config)

        mmkv?.encode(guid, server)

        // Both lists gain the entry at index 0, with no rebuild and no messageLiveData post.
        // indexOfGuid therefore returns 0 for it until the cache is rebuilt.
        serverGuids.add(0, guid)

        serverCache.add(0, ServersCache(guid, config))

    }


    /**
     * Copies geosite.dat and geoip.dat from the asset root into the app's files directory on an IO
     * coroutine. Files already present are skipped, so repeated calls only copy what is missing.
     */
    fun copyGeoFiles(assets: AssetManager) {
        val geo = AppUtil.filesDirPath(getApplication())
        viewModelScope.launch(Dispatchers.IO) {
            try {
                assets.list("")
                    ?.filter { it == "geosite.dat" || it == "geoip.dat" }
                    ?.forEach { file ->
                        val outputFile = File(geo, file)
                        if (!outputFile.exists()) {
                            try {
                                assets.open(file).use { input ->
                                    outputFile.outputStream().use { output ->
                                        input.copyTo(output)
                                    }
                                }
                            } catch (e: Exception) {
                                // A partial file would be skipped as present on the next run.
                                outputFile.delete()
                                // Rethrowing ends the forEach, so a failure on one file also skips
                                // any file after it in the listing until the next call. The outer
                                // catch then ends the coroutine quietly.
                                throw e
                            }
                        }
                    }
            } catch (e: Exception) {
                // copy failures are ignored
            }
        }
    }


    fun isVpnRunning(context: Context): Boolean {
        return AppUtil.isVpnServiceRunning(context)
    }


    /**
     * mainLiveData drops to false first, so observers see not-running until the service answers.
     * The receiver is registered before MSG_REGISTER_CLIENT is sent, so the service's reply cannot
     * arrive before anything listens. RECEIVER_NOT_EXPORTED exists from Android 13 (TIRAMISU) and
     * keeps other apps from delivering to the receiver. This method neither sets nor reads
     * receiverRegistered.
     */
    fun startStatusUpdates() {
        mainLiveData.value = false
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            getApplication<AngApplication>().registerReceiver(
                receiver,
                IntentFilter("com.dorsavik.vpn.action.activity"),
                Context.RECEIVER_NOT_EXPORTED
            )
        } else {
            val filter = IntentFilter("com.dorsavik.vpn.action.activity")
            getApplication<AngApplication>().registerReceiver(receiver, filter)
        }

        ActionBroadcaster.instance.sendToService(getApplication(), V2RayVpnService.MSG_REGISTER_CLIENT, "")

    }


    /**
     * The answer comes back through the receiver as MSG_MEASURE_DELAY_SUCCESS and lands in
     * actionLiveData.
     */
    fun refreshStatus() {
        ActionBroadcaster.instance.sendToService(getApplication(), V2RayVpnService.MSG_MEASURE_DELAY, "")
    }

    /**
     * Synchronized on this ViewModel, so two rebuilds cannot interleave their clear and add steps.
     * A guid whose config the store no longer has is dropped. A non-empty subscriptionId must
     * equal the config's, and a non-empty remarksFilter must be a case-sensitive substring of its
     * remarks. Example: filter "de" keeps "de-2" and drops "DE-2".
     */
    @Synchronized
    fun rebuildServerCache() {
        serverCache.clear()

        serverGuids.forEach { guid ->
            val config = ServerConfigStore.instance.getServerConfig(guid) ?: return@forEach

            if (subscriptionId.isNotEmpty() && subscriptionId != config.subscriptionId) {
                return@forEach
            }

            if (remarksFilter.isNotEmpty() && !config.remarks.contains(remarksFilter)) {
                return@forEach
            }
            serverCache.add(ServersCache(guid, config))
        }
    }


    /**
     * Each request method uses one pattern: detach the trigger, set the request on it, reattach
     * it. The detach is needed because MediatorLiveData.addSource throws IllegalArgumentException
     * when a source is added again with a different observer. With the value set before addSource,
     * the new observer sees it once, so each call makes one repository request, and only while the
     * result has an active observer.
     */
    fun requestStatus(statusRequest: StatusRequest) {
        _statusResultLiveData.removeSource(statusLiveData)
        statusLiveData.value = statusRequest
        _statusResultLiveData.addSource(statusLiveData) { req ->
            _statusResultLiveData.value = Resource.loading()
            // Loading is set synchronously on the main thread. The result comes through postValue,
            // so the repository's callback may run on any thread.
            repository.fetchServer(req) { it ->
                _statusResultLiveData.postValue(it)
            }
        }

    }

    /**
     * Same rewiring as requestStatus, for the server check; the results arrive on
     * serverCheckResultLiveData.
     */
    fun sendStatus(statusRequest: StatusRequest) {
        _serverCheckResultLiveData.removeSource(statusMessageLiveData)
        statusMessageLiveData.value = statusRequest
        _serverCheckResultLiveData.addSource(statusMessageLiveData) { req ->
            _serverCheckResultLiveData.value = Resource.loading()
            repository.checkServer(req) { it ->
                _serverCheckResultLiveData.postValue(it)
            }
        }

    }


    /**
     * Same rewiring as requestStatus; the report's result arrives on reportAdsResultLiveData.
     */
    fun reportAds(reportAdsRequest: ReportAdsRequest) {
        _reportAdsResultLiveData.removeSource(reportAdsLiveData)
        reportAdsLiveData.value = reportAdsRequest
        _reportAdsResultLiveData.addSource(reportAdsLiveData) { req ->
            _reportAdsResultLiveData.value = Resource.loading()
            repository.reportAds(req) { it ->
                _reportAdsResultLiveData.postValue(it)
            }
        }

    }


    /**
     * Same rewiring as requestStatus; read through sendRevenue, with the result on
     * revenueResultLiveData.
     */
    fun reportRevenue(revenueRequestModel: RevenueRequestModel) {
        _revenueResultLiveData.removeSource(revenueLiveData)
        revenueLiveData.value = revenueRequestModel
        _revenueResultLiveData.addSource(revenueLiveData) { req ->
            _revenueResultLiveData.value = Resource.loading()
            repository.reportRevenue(req) { it ->
                _revenueResultLiveData.postValue(it)
            }
        }
    }


    /**
     * Same rewiring, with a server id as the request; the result is read as quadaFenResult.
     */
    fun connectToServer(id: Long) {
        _longIdResultLiveData.removeSource(longIdLiveData)
        longIdLiveData.value = id
        _longIdResultLiveData.addSource(longIdLiveData) { req ->
            _longIdResultLiveData.value = Resource.loading()
            repository.requestById(req) {
                _longIdResultLiveData.postValue(it)
            }
        }
    }

    /**
     * Same rewiring; the activity calls it as reportAdShown.
     */
    fun showAds(showAdsRequest: AdsUuidRequest) {
        _showAdsResultLiveData.removeSource(showAdsLiveData)
        showAdsLiveData.value = showAdsRequest
        _showAdsResultLiveData.addSource(showAdsLiveData) { req ->
            _showAdsResultLiveData.value = Resource.loading()
            repository.showAds(req) {
                _showAdsResultLiveData.postValue(it)
            }

        }
    }

    /**
     * The receiver must have been registered via startStatusUpdates. unregisterReceiver throws
     * IllegalArgumentException for an unregistered receiver.
     */
    override fun onCleared() {
        getApplication<AngApplication>().unregisterReceiver(receiver)
        // Only this class's IO scope is cancelled here. viewModelScope, which copyGeoFiles uses,
        // is cancelled by the framework.
        coroutineScope.coroutineContext[Job]?.cancel()
        VpnLogger.instance.closeAllSockets()
        super.onCleared()
    }


    // State that MainActivity writes and reads and that has no field above.
    private var inForeground = false
    /**
     * These counters change only through their setters; nothing in this class increments them.
     */
    private var statusCheckCount = 0
    private var hbcTimedOut = false
    private var hbdTimedOut = false
    private var retryDisabled = false
    private var receiverRegistered = false
    private var disconnectScreenShown = false
    private var splashConfigUsed = false
    private var pingTime = 0L
    private var hostSuffix: String? = null
    /**
     * Plain holders for the activity; readyStateLiveData gets no sources in this class.
     */
    private val configReadyLiveData = MutableLiveData<Boolean>()
    private val introScreenReadyLiveData = MutableLiveData<Boolean>()
    private val readyStateLiveData = MediatorLiveData<Pair<Boolean?, Boolean?>>()

    // MainActivity's names for the calls above.
    fun initialize() = parseConfiguration()
    fun loadAssets(assets: AssetManager) = copyGeoFiles(assets)
    /**
     * refreshState reloads the guids from the store and rebuilds the cache, rather than only
     * rebuilding it.
     */
    fun refreshState() = reloadServerList()
    fun prepareConfig(server: String, country: VpnConfig.Country) = addCustomServer(server, country)
    fun fetchServer(statusRequest: StatusRequest) = requestStatus(statusRequest)
    fun sendRevenue(revenueRequestModel: RevenueRequestModel) = reportRevenue(revenueRequestModel)
    fun reportAdShown(showAdsRequest: AdsUuidRequest) = showAds(showAdsRequest)

    // The names MainActivity reads the configuration by.
    fun getPrefs(): SharedPreferences = defaultSharedPreferences
    fun getSplashVpnConfig(): VpnConfig? = splashConfig
    fun isHbcAdEnabled(): Boolean = hbcAds
    fun isHbdAdEnabled(): Boolean = hbdAds
    fun isHssAdEnabled(): Boolean = ssAds
    fun getHssAdUnitId(): String = ssAdUnitId
    fun getAdTimeoutSeconds(): Long = onLoadTimeAds
    fun getAdLoadLimitSeconds(): Long = timeValidateAds
    fun getSessionTimeoutSeconds(): Long = stayAtHomeTime
    fun getMaxServerTries(): Long = tryCount
    fun getMaxStatusChecks(): Int = tryToConnect
    fun getStatusDelaySeconds(): Long = delayPingTime
    fun getMaxMinutes(): Long = disconnectTime
    fun getReviewTriggers(): List<Long> = reviews
    fun getUpdateTriggers(): List<Long> = optionalUpdatePopups
    fun getUpdateTitle(): String = optionalUpdateTitle
    fun getUpdateDescription(): String = optionalUpdateDescription

    /**
     * Handed out as they were parsed, and null when the configuration had none.
     */
    fun isAdFirst(): Boolean? = local
    fun getSessionId(): Long? = locationId

    // quadaFen is the configuration's switch for the server picker; selectiveMode is raised when the
    // picker opens and lowered by the connect button, so a splash config applied on the way keeps it;
    // quadaFenOn tells whether the config applied last was a selective one.
    fun isServerListEnabled(): Boolean = quadaFen
    fun isQuadaFen(): Boolean = selectiveMode

    fun getServerId(): Long? = selectedServerId
    fun setCurrentServerId(id: Long?) {
        selectedServerId = id
    }

    fun getSelectedCountry(): VpnConfig.Country? = country
    fun setSelectedCountry(country: VpnConfig.Country?) {
        this.country = country
    }

    /**
     * These return the live lists themselves, so a caller's change alters what indexOfGuid and
     * rebuildServerCache work on.
     */
    fun getServerList(): MutableList<ServersCache> = serverCache
    fun getPingCache(): MutableList<String> = serverGuids
    /**
     * Throws NullPointerException if MMKV returned no store.
     */
    fun getConfigStore(): MMKV = mmkv!!
    fun getConnectInProgress(): AtomicBoolean = connectInProgress
    fun isConnectAdShown(): Boolean = hbcAdsShown

    /**
     * The hss ad runs before a chosen location is connected while it is switched on and the
     * activity has not turned auto-connect off for this choice.
     */
    fun isHssAdRequired(): Boolean = ssAds && autoConnect

    // A live VPN is kept in the background (with the timer) while notifications are on.
    fun isKeepAliveEnabled(): Boolean = notificationEnabled

    /**
     * VpnService.prepare returns null once the user has granted this app the VPN permission, and
     * otherwise returns the Intent that asks for it.
     */
    fun hasVpnPermission(context: Context): Boolean = VpnService.prepare(context) == null

    // The service's replies and the backend's answers, under MainActivity's names.
    fun vpnConnected(): LiveData<Boolean> = mainLiveData
    fun serverResult(): LiveData<Resource<VpnConfig>> = statusResultLiveData
    fun quadaFenResult(): LiveData<Resource<VpnConfig>> = longIdResultLiveData
    fun remainingTime(): LiveData<Long> = stayAtHomeLiveData
    fun configReady(): MutableLiveData<Boolean> = configReadyLiveData
    fun introScreenReady(): MutableLiveData<Boolean> = introScreenReadyLiveData
    fun readyState(): MediatorLiveData<Pair<Boolean?, Boolean?>> = readyStateLiveData

    fun isAppActive(): Boolean = inForeground
    fun setInForeground(active: Boolean) {
        inForeground = active
    }

    /**
     * The session is the tunnel made with the splash config (the splash screen's own connection, or
     * the one the hbc and hss ads load through) before the chosen server is connected. It counts as
     * connected only while the splash config is the one in use, so a success of the chosen server's
     * check is not taken for it.
     */
    fun isSessionConnected(): Boolean = connected && splashConfigUsed
    /**
     * Writes connected only; isSessionConnected is true only after setSplashConfigUsed(true) as
     * well.
     */
    fun setSessionConnected(connected: Boolean) {
        this.connected = connected
    }

    // Set from the splash screen's inOpenTimeVpnConnected extra.
    fun isReconnect(): Boolean = reconnecting
    fun setConnectedOnOpen(connected: Boolean) {
        reconnecting = connected
    }

    fun getHbcTimer(): CountDownTimer? = hbcTimer
    fun setHbcTimer(timer: CountDownTimer?) {
        hbcTimer = timer
    }

    fun getHbdTimer(): CountDownTimer? = hbdTimer
    fun setHbdTimer(timer: CountDownTimer?) {
        hbdTimer = timer
    }

    fun isHbcTimedOut(): Boolean = hbcTimedOut
    fun setHbcTimedOut(timedOut: Boolean) {
        hbcTimedOut = timedOut
    }

    fun isHbdTimedOut(): Boolean = hbdTimedOut
    fun setHbdTimedOut(timedOut: Boolean) {
        hbdTimedOut = timedOut
    }

    // The revenue of the last hbc, hbd and hss ad, sent once the ad is dismissed.
    fun getHbcRevenue(): RevenueRequestModel? = hbcRevenue
    fun setHbcRevenue(revenue: RevenueRequestModel?) {
        hbcRevenue = revenue
    }

    fun getHbdRevenue(): RevenueRequestModel? = hbdRevenue
    fun setHbdRevenue(revenue: RevenueRequestModel?) {
        hbdRevenue = revenue
    }

    fun getHssRevenue(): RevenueRequestModel? = hssRevenue
    fun setHssRevenue(revenue: RevenueRequestModel?) {
        hssRevenue = revenue
    }

    fun getStatusCheckCount(): Int = statusCheckCount
    fun setStatusCheckCount(count: Int) {
        statusCheckCount = count
    }

    fun getServerTryCount(): Int = serverCount
    fun setServerTryCount(count: Int) {
        serverCount = count
    }

    fun isRetryDisabled(): Boolean = retryDisabled
    /**
     * The argument is stored as retryDisabled, so setRetrying(true) means retries are disabled.
     */
    fun setRetrying(disabled: Boolean) {
        retryDisabled = disabled
    }

    fun isReceiverRegistered(): Boolean = receiverRegistered
    /**
     * Records what the caller did; startStatusUpdates and onCleared neither set nor read this
     * flag.
     */
    fun setReceiverRegistered(registered: Boolean) {
        receiverRegistered = registered
    }

    fun isDisconnectScreenShown(): Boolean = disconnectScreenShown
    fun setDisconnectScreenShown(shown: Boolean) {
        disconnectScreenShown = shown
    }

    fun setSplashConfigUsed(used: Boolean) {
        splashConfigUsed = used
    }

    fun setServerPickerOpened(opened: Boolean) {
        selectiveMode = opened
    }

    // The delay the last check measured, reported with the connected status.
    fun setPingTime(time: Long) {
        pingTime = time
    }

    fun getPingTime(): Long = pingTime

    // Kept where the sp ad's show report reads it; 0 stands for none.
    fun setLastServerId(id: Long?) {
        defaultSharedPreferences.edit().putLong("pref_last_server_id", id ?: 0L).apply()
    }

    // The server's domain, sent as the revenue's domainName.
    fun setHostSuffix(suffix: String) {
        hostSuffix = suffix
    }

    fun getHostSuffix(): String? = hostSuffix

    /**
     * A fetched server becomes the home config, here and in the stored configuration, so the next
     * connect uses it.
     */
    fun saveConfig(config: VpnConfig) {
        // The in-memory homeConfig changes even when the stored text does not parse to an object;
        // in that case only the stored write is skipped.
        homeConfig = config
        val stored = defaultSharedPreferences.getString("pref_configuration", "")
        // The whole configuration is re-serialized with Gson, so any stored JSON key without a
        // ConfigurationResponse field is dropped. apply writes in the background.
        Gson().fromJson(stored, ConfigurationResponse::class.java)?.let {
            it.homeConfig = config
            defaultSharedPreferences.edit().putString("pref_configuration", Gson().toJson(it)).apply()
        }
    }
}

// MainActivity's names for properties whose own JVM accessors already carry those names, so they
// are written as extensions.
fun MainViewModel.getNativeWrapper(): NativeWrapper = nativeWrapper
fun MainViewModel.getHomeConfig(): VpnConfig? = homeConfig
fun MainViewModel.getBlockedApps(): List<String> = blockedApps
fun MainViewModel.getHbcAdUnitId(): String = hbcAdUnitId
fun MainViewModel.getHbdAdUnitId(): String = hbdAdUnitId
fun MainViewModel.setQuadaFen(on: Boolean) {
    // Writes quadaFenOn, not quadaFen, so the configured picker switch stays as parsed.
    quadaFenOn = on
}
fun MainViewModel.setAutoConnect(on: Boolean) {
    // autoConnect feeds isHssAdRequired, so false stops the hss ad for the current choice.
    autoConnect = on
}
/**
 * Returns the same list object as getServerList.
 */
fun MainViewModel.getServerCache(): MutableList<ServersCache> = serverCache
