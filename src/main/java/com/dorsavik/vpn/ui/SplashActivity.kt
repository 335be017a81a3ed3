/*
 * Runs the launch gate in front of MainActivity: it checks the VPN permission, loads remote
 * configuration through SplashViewModel, requests ad consent, may connect to a server taken from
 * that configuration, and shows an interstitial ad before the handoff. Control moves mostly
 * through the LiveData observers registered in onCreate. Each handler reads view model flags such
 * as consentChecked, shouldShouldConnectWithServer, adsOn and
 * showIfThereIsAdToShowHaveNotInitialized, then either starts the next step or waits for a later
 * emission. Setting showIfThereIsAdToShowHaveNotInitialized to true is the shared exit signal;
 * once consent is checked, its observer calls tryProceedToMain. Ad load timestamps and UUIDs are
 * kept in savedDataManager so that reports can compute durations, while Globals holds the
 * preloaded ads and the loading flags.
 */
package com.dorsavik.vpn.ui

import android.app.ActivityManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.net.VpnService
import android.os.Build
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.os.Looper
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.view.animation.LinearInterpolator
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.core.content.res.ResourcesCompat
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.OnPaidEventListener
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.google.android.ump.ConsentInformation
import com.google.android.ump.ConsentRequestParameters
import com.google.android.ump.FormError
import com.google.android.ump.UserMessagingPlatform
import com.google.gson.Gson
import com.dorsavik.vpn.R
import com.dorsavik.vpn.dto.ConfigurationResponse
import com.dorsavik.vpn.dto.ReportAdsRequest
import com.dorsavik.vpn.dto.RevenueRequestModel
import com.dorsavik.vpn.dto.Segment
import com.dorsavik.vpn.dto.StatusRequest
import com.dorsavik.vpn.dto.VpnConfig
import com.dorsavik.vpn.service.TimerService
import com.dorsavik.vpn.util.AppUtil
import com.dorsavik.vpn.util.Globals
import com.dorsavik.vpn.util.ServerConfigStore
import com.dorsavik.vpn.viewmodel.SplashViewModel
import com.tencent.mmkv.MMKV
import app.databinding.BaseSplashBinding
import app.quadafen.ActionRunner
import app.quadafen.PermissionRequester
import app.quadafen.UpdateDialog
import java.util.UUID
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import com.dorsavik.vpn.dto.AdsUuidRequest
import app.vpn.Resource
import app.vpn.VpnController

class SplashActivity : BaseActivity() {


    // State
    private val maxMinutesDuration = 1L // Use Long
    /**
     * Multi-process store with ID "MAIN". startSelectedServer reads "SELECTED_SERVER" from it, and
     * the nullable type makes that read yield null instead of failing when no instance exists.
     */
    private val mmkv: MMKV? by lazy { MMKV.mmkvWithID("MAIN", MMKV.MULTI_PROCESS_MODE) }
    /**
     * Assigned in onCreate before any observer can fire. checkConsentAndShowAd and loadConsentForm
     * read it, and they throw if they run before that assignment.
     */
    private lateinit var ump: ConsentInformation
    /**
     * Holds the last ad delivered to loadInterstitialAd's callback. The paid-event listener reads
     * it back with !!, so it must still be set when that event arrives.
     */
    private var interstitialAd: InterstitialAd? = null
    private val viewModel: SplashViewModel by viewModels()
    /**
     * Registered as a field initializer, so the launcher exists before the activity reaches
     * STARTED, which registerForActivityResult requires.
     */
    private val vpnPermissionLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            onVpnPermissionResult(this, it)
        }
    /**
     * Inflated in onCreate. onDestroy checks isInitialized because the early return in onCreate
     * leaves it unset.
     */
    private lateinit var b: BaseSplashBinding

    /**
     * NEW_TASK together with CLEAR_TASK clears the task the splash is started into, so the new
     * splash starts with no activities above or below it. NEW_TASK is also needed because the
     * caller passes applicationContext, not an activity.
     */
    fun restartApp(context: Context) {
        val intent = Intent(context, SplashActivity::class.java)
        intent.flags =
            Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_CLEAR_TASK
        context.startActivity(intent)
    }

    /**
     * Matches on the fully qualified class name of each task's root activity. If MainActivity is
     * renamed or moved, this returns false and the splash flow runs as normal. The result is
     * limited to the tasks that getRunningTasks reports to this app.
     */
    fun isMainActivityRunning(): Boolean {
        val activityManager = getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val tasks: List<ActivityManager.RunningTaskInfo> = activityManager.getRunningTasks(Int.MAX_VALUE)

        for (task in tasks) {
            if (task.baseActivity?.className == "com.dorsavik.vpn.ui.MainActivity") {
                return true
            }
        }
        return false
    }
    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)

        // When MainActivity already roots a task, a new splash is started with task-clearing flags
        // and this instance finishes. It returns before ump and b are assigned, which onDestroy
        // accounts for.
        if (isMainActivityRunning()) {
            restartApp(applicationContext)
            finishAffinity()
            return
        }
        ump = Globals.getConsentInformation(this)
        // Both flags are read with getAndSet guards in loadConsentForm and initMobileAds. Clearing
        // them here lets each of those steps run once more for this launch.
        Globals.isUmpFormRequested.set(false)
        Globals.mobileAdsInitialized.set(false)


        // Setting the lifecycle owner lets layout expressions bound to viewModel, assigned below,
        // follow LiveData changes.
        b = BaseSplashBinding.inflate(layoutInflater).apply {
            lifecycleOwner = this@SplashActivity
            setContentView(root)
        }

        // The animation and the fonts both need b, so they come after inflation. The receiver
        // registered here is released either in tryProceedToMain or in onDestroy.
        startLogoAnimation()
        applyFonts()
        registerTimerReceiver()

        b.viewModel = viewModel
        viewModel.packageName = packageName

        // The observers below form the flow: each emission goes to one handler, and a handler may
        // set other LiveData, such as showIfThereIsAdToShowHaveNotInitialized, which in turn fires
        // further handlers.
        viewModel.loginResponse.observe(this) { onConfigResult(this, it) }
        viewModel.showIfThereIsAdToShowHaveNotInitialized.observe(this) { handleLoginAndVpnStart(this, it) }
        viewModel.configReady.observe(this) { handleConfigReady(this, it) }
        viewModel.connected.observe(this) { }
        viewModel.disconnected.observe(this) { }
        viewModel.vpnConfigResponse.observe(this) { onVpnConfigResult(this, it) }
        viewModel.showForceUpdate.observe(this) { showForceUpdateDialog(this, it) }
        viewModel.retry.observe(this) { onRetry(this, it) }
        viewModel.consentChecked.observe(this) { onConsentState(this, it) }
        // logLiveData must not emit null, or the !! throws.
        viewModel.logLiveData.observe(this) { onAdsFlag(this, it!!) }
        viewModel.adsOn.observe(this) { onAdsEnabled(this, it) }
        viewModel.adsExit.observe(this) {
            when (it.status) {
                Resource.Status.SUCCESS -> {}
                Resource.Status.LOADING -> {}
                Resource.Status.ERROR -> {}
            }
        }

        viewModel.registerActivityReceiver()

        // Starts the chain: permission check, then onVpnCheckCompleted, then consent and
        // configuration loading.
        checkVpnPermission()
        // Counts only launches that get past the early return above.
        incrementSplashOpenCount()
    }

    // ---------------------------
    // Observers handlers
    // ---------------------------

    private fun handleLoginAndVpnStart(activity: SplashActivity, it: Boolean) {
        // Needs both the exit signal and checked consent. When consent arrives after the signal,
        // onConsentState covers that order by calling tryProceedToMain itself.
        if (it && activity.viewModel.consentChecked.value == true) {
            activity.tryProceedToMain()
        }
    }


    /**
     * On success, stores the configuration and clears vpnLoading. An error with message "407" asks
     * for a store update. An error containing the DNS failure text retries after 3 seconds. Any
     * other error moves to the next URL at once. LOADING is ignored.
     */
    private fun onConfigResult(activity: SplashActivity, result: Resource<ConfigurationResponse>) {
        when (result.status) {
            Resource.Status.SUCCESS -> {
                // A SUCCESS result must carry data, or the !! throws.
                activity.viewModel.configuration = result.data!!
                activity.viewModel.vpnLoading = false
            }

            Resource.Status.ERROR -> {
                activity.viewModel.vpnLoading = false
                // trim lets a message padded with spaces around 407 still match.
                if (result.message?.trim() == "407") {
                    activity.showStoreUpdateDialog()
                } else {
                    if (result.message?.contains("No address associated with hostname") == true) {

                        // The delayed path ends in the same dispatchNextUrl call as the other
                        // branch, only 3000 ms later.
                        Handler(Looper.getMainLooper()).postDelayed({
                            retryStatus(activity)
                        }, 3000)
                    } else {
                        activity.viewModel.dispatchNextUrl()
                    }

                }
            }

            else -> {}
        }
    }

    /**
     * Advances to the next URL. Its only caller is the delayed DNS-failure retry.
     */
    private fun retryStatus(activity: SplashActivity) {

        activity.viewModel.dispatchNextUrl()
    }

    /**
     * Acts only on true. If selectedServerConnectedServer is exactly false, it applies
     * splashConfig from the login response or requests a VPN config, then returns. Otherwise, with
     * consent checked, it shows an ad while the activity is visible or closes the task; without
     * consent, it leaves shouldShouldConnectWithServer set for onConsentState.
     */
    private fun handleConfigReady(activity: SplashActivity, b: Boolean) {
        if (b) {
            // Both null and true skip this branch and fall through to the consent checks below.
            if (activity.viewModel.selectedServerConnectedServer != null && (!activity.viewModel.selectedServerConnectedServer!!)) {
                val config =
                    activity.viewModel.loginResponse.value?.data?.splashConfig
                if (config != null) {
                    activity.applyVpnConfig(config)
                } else {
                    // The status field is false on this path, because the branch requires
                    // selectedServerConnectedServer to be false.
                    activity.viewModel.getVpnConfig(
                        StatusRequest(
                            status = activity.viewModel.selectedServerConnectedServer ?: false,
                            failed = false,
                            inOpenTimeVpnConnected = activity.viewModel.inOpenTimeVpnConnected,
                            segment = Segment.Splash
                        )
                    )
                }
                return
            }
            if (activity.viewModel.consentChecked.value == true) {
                if (activity.viewModel.isAdShouldBeDisplayed) {
                    if (activity.viewModel.loginResponse.value != null) {
                        activity.checkConsentAndShowAd()
                    }
                } else {
                    // isAdShouldBeDisplayed is false between onStop and onStart, so a hidden
                    // splash closes its task here.
                    activity.finishAffinity()
                }
            } else {
                // Defers the connect step; onConsentState reads this flag when consent is
                // reported.
                activity.viewModel.shouldShouldConnectWithServer.value = true
            }

        }
    }


    /**
     * On success, applies the config. An error with message "407" asks for an update; any other
     * error falls back to viewModel.startTest.
     */
    private fun onVpnConfigResult(activity: SplashActivity, result: Resource<VpnConfig>) {
        when (result.status) {
            Resource.Status.SUCCESS -> activity.applyVpnConfig(result.data!!)
            Resource.Status.ERROR -> {
                if (result.message?.trim() == "407") {
                    activity.showStoreUpdateDialog()
                } else {
                    activity.viewModel.startTest()
                }

            }

            else -> {}
        }
    }

    /**
     * The emitted Boolean is ignored. It resets the login attempt counter and the used URL list,
     * then reruns the post-permission step.
     */
    private fun onRetry(activity: SplashActivity, it: Boolean) {
        activity.viewModel.userLoginAttempts = 0
        activity.viewModel.usedUrls = ArrayList()
        activity.onVpnCheckCompleted(true)
    }

    /**
     * Points to this package's store listing so the user can update.
     */
    private fun showStoreUpdateDialog() {
        showDialog(
            getString(R.string.app_version_is_not_compatible),
            getString(R.string.current_version_is_not_compatible),
            "https://play.google.com/store/apps/details?id=com.dorsavik.vpn"
        )
    }

    /**
     * The emitted Boolean is not checked, so false also shows the dialog. Missing texts become
     * empty strings, and nothing is shown while loginResponse has no data.
     */
    private fun showForceUpdateDialog(activity: SplashActivity, it: Boolean) {
        activity.viewModel.loginResponse.value?.data?.let { response ->
            val title = response.forceUpdateTitle ?: ""
            val desc = response.forceUpdateDescription ?: ""
            val link = response.updateLink ?: ""
            activity.showDialog(title, desc, link)
        }
    }

    private fun showDialog(title: String, desc: String, link: String) {
        // The two callbacks given to UpdateDialog either open the link or finish this activity.
        UpdateDialog(this, title, desc).show({ openUrl(link) }, { finish() })
    }


    private fun onConsentState(activity: SplashActivity, b: Boolean) {
        // getAndSet stores b and returns the previous value. With a first true, the previous value
        // is false and the handler continues; with a second true, it returns here. A false
        // emission clears the flag and, while visible, matches none of the cases below.
        if (activity.viewModel.vpnConnectLoading.getAndSet(b)) return
        if (!activity.viewModel.isAdShouldBeDisplayed) {
            activity.finishAffinity()
            return
        }

        when {
            // The server flag is true and a connect was deferred, so the flow moves straight to
            // the ad.
            b && activity.viewModel.selectedServerConnectedServer != null && activity.viewModel.selectedServerConnectedServer!! && activity.viewModel.shouldShouldConnectWithServer.value == true -> {
                if (activity.viewModel.loginResponse.value != null) activity.checkConsentAndShowAd()
            }

            // The server flag is false or null and a connect was deferred, so the deferred connect
            // from handleConfigReady is done now.
            b && activity.viewModel.shouldShouldConnectWithServer.value == true -> {
                val config =
                    activity.viewModel.loginResponse.value?.data?.splashConfig
                if (config != null) activity.applyVpnConfig(config) else activity.viewModel.getVpnConfig(
                    StatusRequest(
                        status = activity.viewModel.selectedServerConnectedServer ?: false,
                        failed = false,
                        inOpenTimeVpnConnected = activity.viewModel.inOpenTimeVpnConnected,
                        segment = Segment.Splash
                    )
                )
            }

            // The exit signal was raised before consent arrived, so the handoff goes ahead now.
            b && activity.viewModel.showIfThereIsAdToShowHaveNotInitialized.value == true -> {
                activity.tryProceedToMain()
            }
        }
    }

    /**
     * On a matching flag, resets the attempt count, then either shows an ad or calls
     * AppUtil.goToHome and closes the task. On a mismatch while adsOn is true, it reruns
     * measureDelay until numberOfAttempts is reached. Both flag and credential must have at least
     * five characters, or substring throws.
     */
    private fun onAdsFlag(activity: SplashActivity, flag: String) {
        // Compares the first five characters with the stored credential
        if (flag.substring(0, 5)
                .startsWith(activity.getString(R.string.credential).substring(0, 5))
        ) {
            // Resetting to 1 makes a later measurement round count its retries from the start
            // again.
            activity.viewModel.adsAttemptCount = 1
            if (activity.viewModel.isAdShouldBeDisplayed) {

                // The delay is set only when AppUtil.extractPing returns a value; a null
                // result leaves pingTime unchanged.
                AppUtil.extractPing(flag)?.toLong()?.let {
                    activity.viewModel.pingTime = it
                }
                if (activity.viewModel.loginResponse.value != null) {
                    activity.checkConsentAndShowAd()
                }
            } else {
                AppUtil.goToHome(activity)
                activity.finishAffinity()
            }
        } else {
            if (activity.viewModel.adsOn.value == true) {
                // Retries are spaced intervalAttempt seconds apart, so with intervalAttempt 3 and
                // numberOfAttempts 4 the delay test is re-run up to three more times, about
                // every 3 seconds.
                if (activity.viewModel.adsAttemptCount < activity.viewModel.numberOfAttempts) {
                    activity.viewModel.adsAttemptCount++
                    Handler(Looper.getMainLooper()).postDelayed({
                        activity.viewModel.measureDelay()
                    }, activity.viewModel.intervalAttempt * 1000)
                } else {
                    // Once retries are used up, it calls AppUtil.goToHome and raises the exit
                    // signal. tryProceedToMain then runs only after consent is checked.
                    AppUtil.goToHome(activity)
                    activity.viewModel.showIfThereIsAdToShowHaveNotInitialized.value = true
                }
            }
        }
    }

    /**
     * With ads on and the activity visible, the first delay measurement runs after intervalAttempt
     * seconds, for example 2 gives 2000 ms, and adsAttemptCount starts at 1 for onAdsFlag. With
     * ads off, startTest runs once userLoginAttempts, raised in startSelectedServer, reaches
     * loginAttemptsCount.
     */
    private fun onAdsEnabled(activity: SplashActivity, adsOn: Boolean) {
        if (adsOn) {
            if (!activity.viewModel.isAdShouldBeDisplayed) {
                AppUtil.goToHome(activity)
                activity.finishAffinity()
                return
            }
            activity.viewModel.adsAttemptCount = 1
            Handler(Looper.getMainLooper()).postDelayed({
                activity.viewModel.measureDelay()
            }, activity.viewModel.intervalAttempt * 1000)
        } else {
            if (activity.viewModel.userLoginAttempts >= activity.viewModel.loginAttemptsCount) {
                AppUtil.goToHome(activity)
                activity.viewModel.startTest()
            }
        }
    }

    // ---------------------------
    // Animations / Fonts / Permission
    // ---------------------------
    private fun startLogoAnimation() {
        // The interpolator, repeat count and duration set below replace whatever R.anim.rotate
        // declares. The linear interpolator keeps the speed constant.
        val animation = AnimationUtils.loadAnimation(baseContext, R.anim.rotate)
        animation.interpolator = LinearInterpolator()
        // The rotation repeats indefinitely, one full turn every 5 seconds.
        animation.repeatCount = Animation.INFINITE
        animation.duration = 5000
        b.logoImageView.startAnimation(animation)
    }


    private fun onVpnPermissionResult(
        activity: SplashActivity,
        it: ActivityResult
    ) {

        // The stored grant flag is read by checkVpnPermission and onStart. A refusal reruns
        // checkVpnPermission, which asks again until the user grants or PermissionRequester's
        // second callback finishes the activity.
        if (it.resultCode == RESULT_OK) {
            activity.viewModel.savedDataManager.edit()
                .putBoolean("pref_vpn_permission_granted", true).apply()
            activity.onVpnCheckCompleted(true)
        } else {
            activity.checkVpnPermission()
        }
    }

    private fun requestVpnPermission() {
        // VpnService.prepare returns null when this app already holds VPN consent. The flow then
        // calls AppUtil.goToHome and continues after one second; otherwise the returned system
        // intent is shown through PermissionRequester.
        val i = VpnService.prepare(this)
        if (i == null) {
            AppUtil.goToHome(this)
            Handler(Looper.getMainLooper()).postDelayed({
                onVpnCheckCompleted(true)

            }, 1000)
        } else {
            startPermissionIntent(i)
        }
    }

    /**
     * The success argument is ignored. When isCanStartVpn allows it, consent info and the VPN
     * configuration start loading; otherwise ActionRunner is shown, and its callback calls this
     * method again.
     */
    private fun onVpnCheckCompleted(success: Boolean) {

        if (viewModel.isCanStartVpn(this)) {
            loadConsentForm()
            viewModel.initializeVpnConfig()
        } else {
            showAdOrContinue()
        }
    }

    /**
     * A hidden splash falls back to startTest. A visible one connects if consent is checked, or
     * else leaves the connect for onConsentState.
     */
    private fun applyVpnConfig(vpnConfig: VpnConfig) {
        if (!viewModel.isAdShouldBeDisplayed) {
            viewModel.startTest()
        } else if (viewModel.consentChecked.value == true) {
            connectWithConfig(vpnConfig)
        } else {
            viewModel.shouldShouldConnectWithServer.value = true
        }
    }

    private fun connectWithConfig(getServerResponse: VpnConfig) {
        // getAndSet(true) returns true while another connect is running, so a second call returns
        // at once. The flag is cleared at the end of this method.
        if (viewModel.isToConnectWithSelectedServer.getAndSet(true)) return

        // Clears every server store and cache first, so the server from this response becomes the
        // only one added below.
        ServerConfigStore.instance.clearAll()
        viewModel.serversCache.clear()
        viewModel.serverGuids.clear()
        viewModel.mmkvStorage.clearAll()

        // The response must carry id, config and country, or the !! on each throws.
        viewModel.selectedServerId = getServerResponse.id!!

        // The config string is turned by nativeWrapper.decNative into JSON, which Gson parses into
        // VpnConfig.Config.
        val selectedServerConfigGenerated =
            viewModel.nativeWrapper.decNative(getServerResponse.config!!)


        val configResponse = Gson().fromJson(
            selectedServerConfigGenerated,
            VpnConfig.Config::class.java
        )

        configResponse?.let {
            // Takes the websocket Host header of the first outbound and sets configName from
            // getRootDomain of it. If any link is null, configName keeps its earlier value. An
            // outbounds list that is present must have at least one entry.
            it.outbounds?.get(0)?.let { outBound ->
                outBound.streamSettings?.let { streamSettings ->
                    streamSettings.wsSettings?.let { wsSettings ->
                        wsSettings.headers?.let { headers ->
                            headers.host?.let { host ->
                                viewModel.configName = viewModel.getRootDomain(host)
                            }
                        }
                    }
                }
            }
        }

        // The stored server id is what the next launch reads as the last server.
        viewModel.savedDataManager.edit()
            .putLong("pref_last_server_id", viewModel.selectedServerId!!).apply()
        viewModel.addCustomServer(selectedServerConfigGenerated, getServerResponse.country!!)
        viewModel.resetServers()

        startSelectedServer()
        viewModel.isToConnectWithSelectedServer.set(false)
    }

    /**
     * Each call counts as one login attempt, which onAdsEnabled compares with loginAttemptsCount.
     * The VPN is started only when mmkv holds a non-empty "SELECTED_SERVER".
     */
    private fun startSelectedServer() {
        AppUtil.setBlockedApps(true, viewModel.savedDataManager, viewModel.blockedApps)
        viewModel.userLoginAttempts = viewModel.userLoginAttempts + 1
        val selectedServer = mmkv?.decodeString("SELECTED_SERVER")
        if (!selectedServer.isNullOrEmpty()) {
            VpnController.startVpn(this)
        }
    }

    private fun checkConsentAndShowAd() {
        // If consent allows ads and the SDK is initialized, the splash ad starts preloading and
        // the interstitial is shown. Otherwise initMobileAds runs first, and its callback returns
        // here. Without ad consent, the exit signal is raised with no ad.
        if (ump.canRequestAds()) {
            if (Globals.mobileAdsInitialized.get()) {
                loadSpAd()
                showSplashAd()
            } else {
                initMobileAds()
            }
        } else {
            viewModel.showIfThereIsAdToShowHaveNotInitialized.value = true

        }
    }

    /**
     * Listens for the timer update and end-time actions. From API 33 an export flag is passed, and
     * RECEIVER_EXPORTED lets broadcasts from other apps reach the receiver too.
     */
    private fun registerTimerReceiver() {
        val filter = IntentFilter().apply {
            addAction("com.dorsavik.vpn.ACTION_UPDATE_TIMER")
            addAction("com.dorsavik.vpn.ACTION_END_TIME")
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(timerReceiver, filter, Context.RECEIVER_EXPORTED)
        } else {
            registerReceiver(timerReceiver, filter)
        }
    }


    /**
     * Created as a property initializer, so it exists before onCreate registers it. Update ticks
     * are ignored; an end-time broadcast while adsOn is true calls AppUtil.goToHome and closes the
     * task.
     */
    private val timerReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            when (intent?.action) {
                "com.dorsavik.vpn.ACTION_UPDATE_TIMER" -> {
                }

                "com.dorsavik.vpn.ACTION_END_TIME" -> {
                    if (viewModel.adsOn.value == true) {
                        AppUtil.goToHome(this@SplashActivity)
                        finishAffinity()
                    }

                }
            }
        }
    }

    // Tries to proceed to main app screen
    private fun tryProceedToMain() {
        // Polls every second while three things hold: the VPN was connected at open or the splash
        // ad is enabled, the VPN service is not running or ads are off, and the server flag is
        // exactly false. For example, with isSpShow true, no running service and the flag false,
        // it keeps waiting until one of these changes.
        if ((viewModel.inOpenTimeVpnConnected || viewModel.isSpShow == true)
            && (!AppUtil.isVpnServiceRunning(this) || viewModel.adsOn.value == false)
            && viewModel.selectedServerConnectedServer != null && !viewModel.selectedServerConnectedServer!!
        ) {
            Handler(Looper.getMainLooper()).postDelayed({
                tryProceedToMain()
            }, 1000)
            return
        }

        // getAndSet makes the handoff run once. It also tells onDestroy that the receiver is
        // already released and that the task must not be closed.
        if (!viewModel.exit.getAndSet(true)) {
            if (viewModel.adsOn.value == true && viewModel.inOpenTimeVpnConnected) {
                AppUtil.goToHome(this@SplashActivity)
            }
            stopTimer()

            unregisterReceiver(timerReceiver)



            // These values are written before MainActivity starts: the stay start time, and both
            // check flags set to false.
            saveStayAtHomeStartTime(System.currentTimeMillis())
            resetReviewCheck()
            resetOptionalUpdateCheck()

            // MainActivity starts one second later with the open-time VPN state, ping time and
            // server id, and the splash then finishes.
            Handler(Looper.getMainLooper()).postDelayed({
                val i = Intent(this, MainActivity::class.java).apply {
                    putExtra("inOpenTimeVpnConnected", viewModel.inOpenTimeVpnConnected)
                    putExtra("pingTime", viewModel.pingTime)
                    putExtra("serverId", viewModel.selectedServerId)
                }
                startActivity(i)
                finish()
            }, 1000)
        }
    }

    /**
     * Broadcasts the stop action. It pairs with TimerService, which onStop starts.
     */
    private fun stopTimer() {
        sendBroadcast(Intent("com.dorsavik.vpn.ACTION_STOP_TIMER"))
    }

    private fun saveStayAtHomeStartTime(startTime: Long) {
        viewModel.savedDataManager.edit().putLong("pref_start_stay_at_home", startTime).apply()
    }

    private fun resetOptionalUpdateCheck() {
        viewModel.savedDataManager.edit().putBoolean("pref_optional_update_check", false).apply()
    }

    private fun resetReviewCheck() {
        viewModel.savedDataManager.edit().putBoolean("pref_review_check", false).apply()
    }

    private fun initMobileAds() {
        // Runs once per launch, since onCreate resets the flag. The completion callback moves to
        // the UI thread before proceed touches LiveData and the ad.
        if (Globals.mobileAdsInitialized.getAndSet(true)) return

        CoroutineScope(Dispatchers.IO).launch {
            MobileAds.initialize(this@SplashActivity) {
                runOnUiThread {
                    proceed(this@SplashActivity)
                }
            }
        }
    }

    /**
     * After initialization, a visible splash reenters checkConsentAndShowAd, which now takes the
     * load-and-show path; a hidden one calls AppUtil.goToHome and closes the task.
     */
    private fun proceed(activity: SplashActivity) {
        if (activity.viewModel.isAdShouldBeDisplayed) {
            activity.checkConsentAndShowAd()
        } else {
            AppUtil.goToHome(activity)
            activity.finishAffinity()
        }
    }


    // INTERSTITIAL AD
    private fun getAdLoadDuration(): Long {
        // End minus start in milliseconds, for example 13_500 − 10_000 = 3500. The end key is not
        // cleared when a new load starts, so until the new load ends the result uses an older end
        // time and can be negative.
        return getAdEndTime() - getAdStartTime()
    }

    private fun getAdEndTime(): Long {
        return viewModel.savedDataManager.getLong("pref_end_load_ad_s", 0L)
    }

    private fun getAdStartTime(): Long {
        return viewModel.savedDataManager.getLong("pref_start_load_ad_s", 0L)
    }

    private fun isAdLoadedInTime(): Boolean {
        // Integer division floors to whole seconds, so 3500 ms gives 3, which is in time when
        // maxAdShowTime is at least 4. Negative durations always count as in time.
        return getAdLoadDuration() / 1000 < viewModel.maxAdShowTime
    }

    private fun loadInterstitialAd() {

        // Skips the load when an ad is already preloaded or a load is in flight; both flags live
        // in Globals.
        if (Globals.preLoadedInterstitialAd != null || Globals.isInterstitialAdLoading) {
            return
        }

        // A new countdown replaces any earlier one, and clearing the timeout flag makes the checks
        // in onAdLoaded use this load's timer.
        viewModel.timer?.cancel()
        viewModel.adLoadTimeoutExpired = false

        generateAdsUuid()

        // Start timeout timer
        saveAdStartTime(System.currentTimeMillis())
        // With maxTimeToShowAd 8, the timer runs for 8000 ms and ticks once a second. On finish it
        // marks the timeout and raises the exit signal, so the handoff does not wait for the ad.
        viewModel.timer = object : CountDownTimer(viewModel.maxTimeToShowAd * 1000, 1000) {
            override fun onTick(millisUntilFinished: Long) {}
            override fun onFinish() {

                viewModel.adLoadTimeoutExpired = true
                viewModel.showIfThereIsAdToShowHaveNotInitialized.value = true
            }
        }.start()

        Globals.isInterstitialAdLoading = true

        // Clearing this first means a revenue report can only come from this load's paid event.
        viewModel.preLoadedInterstitialAdRevenueRequest = null

        val adRequest = AdRequest.Builder().build()
        // interstitialAdUnitId must be set before any load, or the !! throws.
        val adUnitId = viewModel.interstitialAdUnitId!!

        InterstitialAd.load(this, adUnitId, adRequest, object : InterstitialAdLoadCallback() {

            override fun onAdLoaded(ad: InterstitialAd) {
                // The end time set here is what isAdLoadedInTime and getAdLoadSeconds measure
                // against.
                saveAdEndTime(System.currentTimeMillis())
                interstitialAd = ad

                // Builds a revenue request from each paid event and keeps it on the view model;
                // showSplashAd's dismissal callback reports it. An exception while building leaves
                // the previous request in place.
                interstitialAd?.onPaidEventListener = OnPaidEventListener { adVal ->
                    try {
                        val valueMicros = adVal.valueMicros
                        val currencyCode = adVal.currencyCode
                        val precisionType = adVal.precisionType
                        val unitId = interstitialAd!!.adUnitId
                        val info = interstitialAd!!.responseInfo.loadedAdapterResponseInfo
                        val partnerName = info?.adSourceName
                        val latencyMillis = info?.latencyMillis
                        val adSourceInstanceName = info?.adSourceInstanceName
                        val adSourceInstanceId = info?.adSourceInstanceId
                        val adSourceUnitId = info?.adSourceId
                        val extras = interstitialAd!!.responseInfo.responseExtras
                        // These mediation keys may be absent, in which case getString returns null
                        // and the request carries null.
                        val groupName: String? = extras.getString("mediation_group_name")
                        val abTestName: String? = extras.getString("mediation_ab_test_name")
                        val abTestVariant = extras.getString("mediation_ab_test_variant")

                        val req = RevenueRequestModel(
                            viewModel.selectedServerId,
                            viewModel.configName,
                            getAdsUuid(),
                            latencyMillis,
                            valueMicros,
                            currencyCode,
                            precisionType,
                            viewModel.nativeWrapper.encNative(unitId),
                            partnerName,
                            adSourceUnitId,
                            adSourceInstanceName,
                            adSourceInstanceId,
                            groupName,
                            abTestName,
                            abTestVariant,
                            viewModel.selectedServerConnectedServer,
                            viewModel.country()
                        )

                        viewModel.preLoadedInterstitialAdRevenueRequest = req
                    } catch (e: Exception) {
                    }
                }

                // Cancelling the timer stops its onFinish from raising the exit signal after the
                // ad has arrived.
                viewModel.timer?.cancel()
                Globals.preLoadedInterstitialAd = ad
                Globals.isInterstitialAdLoading = false

                // The ad is shown at once only when the activity is visible, the timeout has not
                // expired and no exit is pending. After a timeout, a load report is logged and the
                // exit signal raised. In every other case the ad stays in Globals for a later
                // showSplashAd.
                if (viewModel.isAdShouldBeDisplayed && !viewModel.adLoadTimeoutExpired && viewModel.showIfThereIsAdToShowHaveNotInitialized.value == false) {
                    showSplashAd()
                } else if (viewModel.isAdShouldBeDisplayed && viewModel.adLoadTimeoutExpired) {
                    viewModel.insertLogReports(
                        ReportAdsRequest(
                            viewModel.selectedServerId, true, getAdLoadSeconds(),
                            getAdsUuid(), viewModel.selectedServerConnectedServer, viewModel.country()
                        )
                    )
                    viewModel.showIfThereIsAdToShowHaveNotInitialized.value = true
                }
            }

            // Records the end time and logs a failure report with the load seconds. A visible
            // splash raises the exit signal; a hidden one with no exit pending calls
            // AppUtil.goToHome and closes the task.
            override fun onAdFailedToLoad(adError: LoadAdError) {
                saveAdEndTime(System.currentTimeMillis())
                viewModel.timer?.cancel()

                Globals.preLoadedInterstitialAd = null
                Globals.isInterstitialAdLoading = false
                viewModel.insertLogReports(
                    ReportAdsRequest(
                        viewModel.selectedServerId, false, getAdLoadSeconds(),
                        getAdsUuid(), viewModel.selectedServerConnectedServer, viewModel.country()
                    )
                )

                if (viewModel.isAdShouldBeDisplayed) {
                    viewModel.showIfThereIsAdToShowHaveNotInitialized.value = true
                } else if (viewModel.showIfThereIsAdToShowHaveNotInitialized.value == false) {
                    AppUtil.goToHome(this@SplashActivity)
                    finishAffinity()
                }
            }
        })
    }

    // Shows the preloaded interstitial if it loaded in time, otherwise loads a new one
    private fun showSplashAd() {
        // isInterstitialShow must be exactly true; null or false fall through to the exit signal
        // at the end. While a load is in flight this returns, and loadInterstitialAd's callback
        // does the showing.
        if (viewModel.isInterstitialShow != null && viewModel.isInterstitialShow != false) {
            if (Globals.isInterstitialAdLoading) {
                return
            }

            // A preloaded ad that loaded too slowly is dropped and loaded again. One that loaded
            // in time, while the splash is hidden, is kept and not shown.
            if (Globals.preLoadedInterstitialAd != null && isAdLoadedInTime()) {
                if (viewModel.isAdShouldBeDisplayed) {
                    Globals.preLoadedInterstitialAd?.fullScreenContentCallback =
                        object : FullScreenContentCallback() {
                            override fun onAdDismissedFullScreenContent() {
                                // Revenue is reported only when the paid-event listener managed to
                                // build a request.
                                viewModel.preLoadedInterstitialAdRevenueRequest?.let {
                                    viewModel.reportRevenue(it)
                                }

                                // A zero end time means no splash ad load has finished since
                                // loadSpAd reset it, or it was already reported. Setting it back
                                // to 0 afterwards keeps it to one report per load.
                                if (getAdEndTimeSp().toInt() != 0) {
                                    viewModel.insertLogReports(
                                        ReportAdsRequest(
                                            viewModel.selectedServerId, true, getStaySeconds(),
                                            getSpAdsUuid(), viewModel.selectedServerConnectedServer, viewModel.country()
                                        )
                                    )
                                    saveSpAdEndTime(0)
                                }

                                viewModel.insertLogReports(
                                    ReportAdsRequest(
                                        viewModel.selectedServerId, true, getAdLoadSeconds(),
                                        getAdsUuid(), viewModel.selectedServerConnectedServer, viewModel.country()
                                    )
                                )

                                // Stores the interstitial UUID with the server and country on the
                                // view model, then clears the ad and raises the exit signal.
                                viewModel.adsUuidTextRequest =
                                    AdsUuidRequest(
                                        viewModel.selectedServerId,
                                        viewModel.savedDataManager.getString(
                                            "pref_s_ads_uuid",
                                            ""
                                        ), viewModel.selectedServerConnectedServer, viewModel.country()
                                    )

                                Globals.preLoadedInterstitialAd = null
                                viewModel.showIfThereIsAdToShowHaveNotInitialized.value = true
                            }

                            override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                                // Logs the same two reports as on dismissal, but with no revenue
                                // report and no UUID request.
                                if (getAdEndTimeSp().toInt() != 0) {
                                    viewModel.insertLogReports(
                                        ReportAdsRequest(
                                            viewModel.selectedServerId, true, getStaySeconds(),
                                            getSpAdsUuid(), viewModel.selectedServerConnectedServer, viewModel.country()
                                        )
                                    )
                                    saveSpAdEndTime(0)
                                }

                                viewModel.insertLogReports(
                                    ReportAdsRequest(
                                        viewModel.selectedServerId,
                                        true,
                                        getAdLoadSeconds(),
                                        getAdsUuid(),
                                        viewModel.selectedServerConnectedServer,
                                        viewModel.country()
                                    )
                                )
                                Globals.preLoadedInterstitialAd = null
                                viewModel.showIfThereIsAdToShowHaveNotInitialized.value = true
                            }

                            override fun onAdShowedFullScreenContent() {}
                        }

                    // The callback is set before show so that dismissal and failure are both
                    // caught.
                    Globals.preLoadedInterstitialAd?.show(this)
                }
            } else {
                Globals.preLoadedInterstitialAd = null
                loadInterstitialAd()
            }
            return
        }
        viewModel.showIfThereIsAdToShowHaveNotInitialized.value = true
    }


    /**
     * Truncates to whole seconds, so 3999 ms reports as 3.
     */
    private fun getAdLoadSeconds(): Long {
        return getAdLoadDuration() / 1000
    }


    private fun saveAdEndTime(endTime: Long) {
        viewModel.savedDataManager.edit().putLong("pref_end_load_ad_s", endTime).apply()
    }

    private fun saveAdStartTime(startTime: Long) {
        viewModel.savedDataManager.edit().putLong("pref_start_load_ad_s", startTime).apply()
    }


    /**
     * Each interstitial load gets a new UUID with a "-S" suffix, so every report from one load
     * shares it, apart from splash ad UUIDs ending in "-SP".
     */
    private fun generateAdsUuid() {
        val uuid = UUID.randomUUID().toString() + "-S"
        viewModel.savedDataManager.edit().putString("pref_s_ads_uuid", uuid).apply()
    }

    // ---------------------------
    // SPLASH AD — independent pre-load
    // ---------------------------
    private fun loadSpAd() {
        // Runs only when isSpShow is exactly true, and never during a load or when the VPN was
        // connected at open. It only fills Globals.spAd and never shows the ad. An existing ad
        // that loaded in time is kept.
        if (viewModel.isSpShow == null || viewModel.isSpShow == false) {
            return
        }
        if (Globals.isSpAdLoading || viewModel.inOpenTimeVpnConnected) return


        if (Globals.spAd != null && isSpAdLoadedInTime()) {
            return
        }
        Globals.spAd = null
        Globals.isSpAdLoading = true
        generateSpAdsUuid()

        saveSpAdStartTime(System.currentTimeMillis())
        // A zero end time marks the load as unfinished, and showSplashAd skips the stay report
        // until a callback writes the real time.
        saveSpAdEndTime(0L)

        val adRequest = AdRequest.Builder().build()
        // splashAdUnitId must be set, or the !! throws.
        InterstitialAd.load(this, viewModel.splashAdUnitId!!, adRequest, object : InterstitialAdLoadCallback() {
            override fun onAdLoaded(ad: InterstitialAd) {
                saveSpAdEndTime(System.currentTimeMillis())
                Globals.spAd = ad
                Globals.isSpAdLoading = false
            }

            override fun onAdFailedToLoad(adError: LoadAdError) {
                saveSpAdEndTime(System.currentTimeMillis())
                Globals.spAd = null
                Globals.isSpAdLoading = false
            }
        })
    }

    private fun saveSpAdEndTime(endTime: Long) {
        viewModel.savedDataManager.edit().putLong("pref_end_load_ad_sp", endTime).apply()
    }

    private fun saveSpAdStartTime(startTime: Long) {
        viewModel.savedDataManager.edit().putLong("pref_start_load_ad_sp", startTime).apply()
    }

    private fun generateSpAdsUuid() {
        // A new "-SP" UUID per splash ad load lets stay reports be matched to that load.
        val uuid = UUID.randomUUID().toString() + "-SP"
        viewModel.savedDataManager.edit().putString("pref_sp_ads_uuid", uuid).apply()
    }

    private fun getSpAdsUuid(): String {
        return viewModel.savedDataManager.getString("pref_sp_ads_uuid", "")!!
    }

    private fun getSpAdDuration(): Long {
        // With start 20_000 and end 0 the result is −20_000, meaning the load has not finished.
        return getAdEndTimeSp() - getAdStartTimeSp()
    }

    private fun getAdEndTimeSp(): Long {
        return viewModel.savedDataManager.getLong("pref_end_load_ad_sp", 0L)
    }

    private fun getAdStartTimeSp(): Long {
        return viewModel.savedDataManager.getLong("pref_start_load_ad_sp", 0L)
    }

    private fun isSpAdLoadedInTime(): Boolean {
        // Same rule as isAdLoadedInTime, applied to the splash ad timestamps.
        return getSpAdDuration() / 1000 < viewModel.maxAdShowTime
    }

    /**
     * Returns the splash ad load duration in whole seconds; reports send it as the stay value.
     */
    private fun getStaySeconds(): Long {
        return getSpAdDuration() / 1000
    }

    private fun getAdsUuid(): String {
        return viewModel.savedDataManager.getString("pref_s_ads_uuid", "")!!
    }

    /**
     * Reads the stored count, adds one and writes it back; a missing key starts from 0.
     */
    private fun incrementSplashOpenCount() {
        (viewModel.savedDataManager.getLong("pref_splash_open_count", 0L) + 1)
            .also { viewModel.savedDataManager.edit().putLong("pref_splash_open_count", it).apply() }
    }


    // ---------------------------
    // UTILS
    // ---------------------------
    private fun showAdOrContinue() {
        // ActionRunner's callback reruns onVpnCheckCompleted, so the check repeats each time the
        // runner finishes.
        ActionRunner(this).show { onVpnCheckCompleted(true) }
    }

    private fun startPermissionIntent(i: Intent) {
        // One callback launches the system VPN dialog, whose result goes to onVpnPermissionResult;
        // the other finishes the splash.
        PermissionRequester(this).show({ vpnPermissionLauncher.launch(i) }, { finish() })
    }

    private fun applyFonts() {
        // Persian fonts replace both typefaces only when AppUtil.isPersianText accepts the title;
        // otherwise the layout's fonts stay.
        if (AppUtil.isPersianText(b.titleTextView.text.toString())) {
            b.titleTextView.typeface =
                ResourcesCompat.getFont(this, R.font.persian_title)
            b.subtitleTextView.typeface =
                ResourcesCompat.getFont(this, R.font.persian_text)
        }

    }

    private fun checkVpnPermission() {
        // Every path ends in requestVpnPermission, where VpnService.prepare checks the current
        // consent. With a stored grant and a running service it waits 500 ms, and isVpnConnected
        // is then true only when adsOn is true; null counts as false.
        if (viewModel.savedDataManager.getBoolean("pref_vpn_permission_granted", false)) {
            if (AppUtil.isVpnServiceRunning(this)) {
                Handler(Looper.getMainLooper()).postDelayed({
                    if (viewModel.adsOn.value == true) {
                        viewModel.isVpnConnected = true
                    } else {
                        viewModel.isVpnConnected = false
                    }
                    requestVpnPermission()
                }, 500)

            } else {
                viewModel.isVpnConnected = false
                requestVpnPermission()
            }
        } else {
            viewModel.isVpnConnected = false

            requestVpnPermission()

        }
    }

    /**
     * If no installed app handles the URL, startActivity throws ActivityNotFoundException.
     */
    private fun openUrl(url: String) {
        startActivity(
            Intent(Intent.ACTION_VIEW, Uri.parse(url))
        )
    }

    // Starts the timer service
    private fun startTimerService() {
        // Passes maxMinutesDuration, which is 1, as the extra. onStop starts the service on every
        // stop, and onResume and the handoff broadcast the stop action.
        val serviceIntent = Intent(this, TimerService::class.java)
        serviceIntent.putExtra("extra_max_minutes_duration", maxMinutesDuration)
        startService(serviceIntent)
    }

    private fun loadConsentForm() {
        // Runs once per launch. Both the success path, through the form callback, and the error
        // path end in markConsentRequired, so consentChecked turns true either way. Whether ads
        // may load is decided later by canRequestAds.
        if (Globals.isUmpFormRequested.getAndSet(true)) {
            return
        }
        val params =
            ConsentRequestParameters.Builder().build()
        ump.requestConsentInfoUpdate(
            this,
            params,
            {
                showConsentPrompt(this)
            },
            { formError -> markConsentRequired(this, formError) })
    }


    // Lifecycle
    override fun onStart() {
        super.onStart()
        // Visibility flag: true from onStart and false from onStop. Handlers check it before
        // showing ads or closing the task.
        viewModel.isAdShouldBeDisplayed = true

        // Coming back to the foreground with ads on, consent checked and no exit pending retries
        // the ad directly.
        if (viewModel.adsOn.value == true && viewModel.consentChecked.value == true && viewModel.showIfThereIsAdToShowHaveNotInitialized.value == false) {
            checkConsentAndShowAd()
            return
        }
        // Resetting the count gives the ads-off path in onAdsEnabled a full set of attempts again.
        viewModel.userLoginAttempts = 0
        if (viewModel.isCanStartVpn(this)) {
            if (viewModel.savedDataManager.getBoolean("pref_vpn_permission_granted", false)) {
                // The flow reruns only when the permission is stored and isBtnArrowBackShow is
                // set. If isCanStartVpn is now false, ActionRunner is shown as well.
                if (viewModel.isBtnArrowBackShow) {
                    loadConsentForm()
                    viewModel.initializeVpnConfig()
                    if (!viewModel.isCanStartVpn(this))
                        showAdOrContinue()
                }
            }
        }
    }

    override fun onStop() {
        super.onStop()
        // Handlers that see this false close the task instead of showing an ad.
        viewModel.isAdShouldBeDisplayed = false
        // Starts TimerService each time the splash goes to the background.
        startTimerService()
    }


    override fun onDestroy() {
        // Before the handoff (which unregisters it) the timer receiver is released here, once
        // onCreate has registered it after inflating b.
        if (!viewModel.exit.get() && ::b.isInitialized) unregisterReceiver(timerReceiver)
        // Leaving before the handoff to MainActivity, other than for a configuration change, sends
        // the app home and closes the whole task.
        if (!viewModel.exit.get() && !isChangingConfigurations) {
            AppUtil.goToHome(this)
            finishAffinity()
        }
        super.onDestroy()
    }


    override fun onResume() {
        super.onResume()
        // Stops the timer that onStop started, so it runs only while the splash is hidden.
        stopTimer()
    }

    private fun showConsentPrompt(activity: SplashActivity) {
        // The callback runs after the form is dismissed, or at once when no form is required. Both
        // cases mark consent as checked.
        UserMessagingPlatform.loadAndShowConsentFormIfRequired(activity) { formError ->
            markConsentRequired(activity, formError)
        }
    }

    private fun markConsentRequired(activity: SplashActivity, it: FormError?) {

        // Sets the flag whatever the error is. postValue hands the value to the main thread, so
        // callbacks from any thread can call this, and onConsentState then continues the flow.
        activity.viewModel.consentChecked.postValue(true)
    }


}
