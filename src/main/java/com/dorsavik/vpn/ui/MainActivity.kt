/*
 * Runs the main VPN screen: taps on the connect button and server selector become connect or
 * disconnect flows, with full-screen ads from the shared AdGlobals slots loaded and shown before
 * or around them. A connection passes from requestConnection, through fetchServer or a stored
 * config, to applySplashConfig, then through the readyState pair of configReady and
 * introScreenReady into applyServerResponse, which prepares the config and starts the VPN.
 * Statuses from actionLiveData then mark it connected or drive retries. Ad UUIDs, load times and
 * prompt counters live in the view model's preferences, and timer broadcasts drive the countdown.
 */
package com.dorsavik.vpn.ui

import android.Manifest
import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.app.AlertDialog
import android.content.ActivityNotFoundException
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.os.Looper
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.TextView
import android.widget.Toast
import androidx.activity.viewModels
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.core.text.HtmlCompat
import androidx.recyclerview.widget.LinearLayoutManager
import coil.ComponentRegistry
import coil.decode.SvgDecoder
import coil.ImageLoader
import coil.request.CachePolicy
import coil.request.ErrorResult
import coil.request.ImageRequest
import coil.request.SuccessResult
import com.airbnb.lottie.LottieDrawable
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback
import com.google.android.ump.ConsentInformation
import com.google.gson.Gson
import com.dorsavik.vpn.R
import com.dorsavik.vpn.dto.ReportAdsRequest
import com.dorsavik.vpn.dto.RevenueRequestModel
import com.dorsavik.vpn.dto.Segment
import com.dorsavik.vpn.dto.StatusRequest
import com.dorsavik.vpn.dto.VpnConfig
import com.dorsavik.vpn.service.TimerService
import com.dorsavik.vpn.util.Globals as AdGlobals
import com.dorsavik.vpn.util.AppUtil
import com.dorsavik.vpn.util.ServerConfigStore
import com.dorsavik.vpn.viewmodel.MainViewModel
import com.dorsavik.vpn.viewmodel.getBlockedApps
import com.dorsavik.vpn.viewmodel.getHbcAdUnitId
import com.dorsavik.vpn.viewmodel.getHbdAdUnitId
import com.dorsavik.vpn.viewmodel.getHomeConfig
import com.dorsavik.vpn.viewmodel.getNativeWrapper
import com.dorsavik.vpn.viewmodel.getServerCache
import com.dorsavik.vpn.viewmodel.setAutoConnect
import com.dorsavik.vpn.viewmodel.setQuadaFen
import com.dorsavik.vpn.viewmodel.SharedViewModel
import com.tencent.mmkv.MMKV
import com.tbruyelle.rxpermissions2.RxPermissions
import app.vpn.Resource
import app.vpn.VpnController
import app.quadafen.FeedbackDialog
import app.quadafen.UpdateDialog
import app.quadafen.RateAppDialog
import app.quadafen.ServerListAdapter
import app.quadafen.ServerListFragment
import components.VpnPermissionDialog
import databinding.ActivityMainBinding
import extensions.showToast
import com.dorsavik.vpn.dto.AdsUuidRequest
import java.util.UUID

class MainActivity : MainInjectActivity() {

    /**
     * Assigned first thing in onCreate. Each start method below asks canRequestAds() before
     * touching ads. Without consent, the plain hss flow stops the VPN and reconnects, the hbc
     * flows request the connection directly, and the hbd flow just disconnects.
     */
    private lateinit var consentInformation: ConsentInformation
    private lateinit var binding: ActivityMainBinding
    val mainViewModel: MainViewModel by viewModels()
    private val sharedViewModel: SharedViewModel by viewModels()
    /**
     * A new dialog is built each time the matching load starts. Load callbacks and timers read
     * this property when they run, so they close whichever dialog is current. The isShowing check
     * and the surrounding try blocks keep a failed dismiss() from escaping the callback.
     */
    private lateinit var hbcLoadingAdsDialog: AlertDialog
    private lateinit var hbdLoadingAdsDialog: AlertDialog
    private lateinit var hssLoadingAdsDialog: AlertDialog
    /**
     * Holds the last interstitial from either the hbc or the hbd load. The paid-event listeners
     * read its ad unit id and response info through this field at the moment a paid event arrives.
     */
    private var interstitialAd: InterstitialAd? = null
    /**
     * Same role for the rewarded hss ad, written by both hss load variants.
     */
    private var rewardedAd: RewardedAd? = null
    /**
     * Minutes passed to TimerService by startTimerServiceDefault, which onStop uses when a session
     * is still connected. The connected-status path uses the view model's getMaxMinutes() instead.
     */
    private val maxMinutesDuration: Long = 1

    /**
     * Built on first use in setupClickListeners. The vpnConnected observer updates its
     * reconnect-on-select flag on each connection change.
     */
    private val serverAdapter: ServerListAdapter by lazy {
        ServerListAdapter(this)
    }

    /**
     * The "MAIN" MMKV store in multi-process mode, created only on first access.
     */
    private val mainStore by lazy { MMKV.mmkvWithID("MAIN", MMKV.MULTI_PROCESS_MODE) }

    // Starts the given set again once the listened animation ends.
    private fun restartOnEnd(set: AnimatorSet) = object : Animator.AnimatorListener {
        override fun onAnimationEnd(animation: Animator) {
            set.start()
        }

        override fun onAnimationCancel(animation: Animator) {}

        override fun onAnimationRepeat(animation: Animator) {}

        override fun onAnimationStart(animation: Animator) {}
    }

    /**
     * Handles the two timer actions registered in registerTimerReceiver. It is unregistered only
     * on the three paths that go back to SplashActivity, and each of them checks the view model's
     * registered flag first.
     */
    private val timerReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            // On each timer update the text is shown first. The timer is then stopped when the app
            // is active and either the session is connected outside QuadaFen mode or the VPN is
            // reported down. A null vpnConnected value does not match false, so that case alone
            // leaves the timer running.
            if (intent?.action == "com.dorsavik.vpn.ACTION_UPDATE_TIMER") {
                val time = intent?.getStringExtra("extra_timer_value")
                binding.timerText.text = time
                if (!mainViewModel.isQuadaFen() && mainViewModel.isAppActive() && mainViewModel.isSessionConnected()) {
                    sendStopTimerBroadcast()
                } else if (mainViewModel.isAppActive() && mainViewModel.vpnConnected().value == false) {
                    sendStopTimerBroadcast()
                }
            } else if (intent?.action == "com.dorsavik.vpn.ACTION_END_TIME") {
                if (mainViewModel.vpnConnected().value == true) {
                    AppUtil.stopVpn(this@MainActivity)
                    sendStopTimerBroadcast()
                    finishAffinity()
                } else {
                    mainViewModel.setSessionConnected(false)
                    AppUtil.stopVpn(this@MainActivity)
                    sendStopTimerBroadcast()
                    showDisconnectedState()
                }
            }
        }
    }

    /**
     * Each reader returns the id stored under its key, or an empty string when none is stored. The
     * ss, bc and bd ids are replaced with a fresh UUID at the start of every load of that ad, so
     * reads after a load starts return the new id.
     */
    private fun readSsAdsUuid(): String {
        return mainViewModel.getPrefs().getString("pref_ss_ads_uuid", "")!!
    }

    private fun readBcAdsUuid(): String {
        return mainViewModel.getPrefs().getString("pref_bc_ads_uuid", "")!!
    }

    private fun readBdAdsUuid(): String {
        return mainViewModel.getPrefs().getString("pref_bd_ads_uuid", "")!!
    }

    private fun readSpAdsUuid(): String {
        return mainViewModel.getPrefs().getString("pref_sp_ads_uuid", "")!!
    }

    /**
     * Chooses where the server config comes from. getNewServer true always calls fetchServer.
     * splashConfig true applies the splash config as a splash config. Otherwise the saved home
     * config is applied. A cached config returns early, so fetchServer runs only when that config
     * is null; its result arrives through the serverResult observer, which calls
     * applySplashConfig. Null flags act like false. Example: the retry path passes getNewServer
     * true and so always fetches a fresh server.
     */
    private fun requestConnection(
        statusRequest: StatusRequest,
        getNewServer: Boolean? = false,
        splashConfig: Boolean? = false
    ) {
        if (getNewServer != null && getNewServer == true) {
            mainViewModel.fetchServer(statusRequest)
        } else if (splashConfig != null && splashConfig == true) {
            mainViewModel.getSplashVpnConfig()?.let {
                applySplashConfig(it, splashConfig)
                return
            }
            mainViewModel.fetchServer(statusRequest)
        } else {
            mainViewModel.getHomeConfig()?.let {
                applySplashConfig(it)
                return
            }
            mainViewModel.fetchServer(statusRequest)
        }
    }

    /**
     * Wraps a connect in the hss rewarded ad unless consent, the hss setting or premium status
     * rules it out. With the SDK initialized, a waiting ad is shown. An active app with no load
     * running starts one, whose onAdLoaded shows the ad, and a load already running is left to
     * finish. An inactive app has its VPN, timer and session stopped, with a toast. Without the
     * SDK, initHssAds initializes it and its callback starts the load.
     */
    private fun startConnectFlow() {
        if (consentInformation.canRequestAds() && mainViewModel.isHssAdEnabled() && !sharedViewModel.isPremium()) {
            if (AdGlobals.mobileAdsInitialized.get()) {
                if (AdGlobals.hssAd != null && mainViewModel.isAppActive()) {
                    showHssAd()
                    // The button stays disabled while the ad is up. The next connected status in
                    // the actionLiveData observer enables it again, as does the show method when
                    // it drops the ad.
                    binding.connectButton.isEnabled = false
                } else if (mainViewModel.isAppActive()) {
                    if (!AdGlobals.isHssAdLoading) {
                        showHssLoadingDialog()
                    }
                } else {
                    Toast.makeText(this, getString(R.string.auto_disconnect), Toast.LENGTH_LONG).show()
                    AppUtil.stopVpn(this)
                    sendStopTimerBroadcast()
                    mainViewModel.setSessionConnected(false)
                }
            } else {
                initHssAds()
            }
        } else {
            // No ad: the VPN and timer are stopped, then 500 ms later the intro screen is marked
            // ready and the server picked in sharedViewModel is connected.
            AppUtil.stopVpn(this)
            sendStopTimerBroadcast()
            Handler(Looper.getMainLooper())
                .postDelayed({
                    mainViewModel.introScreenReady().postValue(true)
                    sharedViewModel.selectedServer().value?.let {
                        mainViewModel.connectToServer(it.id)
                    }
                }, 500)
        }
    }

    /**
     * Ad-first form of startConnectFlow, using the AdFirst show and load methods. Neither the
     * inactive-app branch nor the no-ad branch stops the VPN, the timer or the session. The
     * inactive branch shows the disconnected state, and the no-ad branch connects at once instead
     * of after 500 ms.
     */
    private fun startConnectFlowAdFirst() {
        if (consentInformation.canRequestAds() && mainViewModel.isHssAdEnabled() && !sharedViewModel.isPremium()) {
            if (AdGlobals.mobileAdsInitialized.get()) {
                if (AdGlobals.hssAd != null && mainViewModel.isAppActive()) {
                    showHssAdAdFirst()
                    binding.connectButton.isEnabled = false
                } else if (mainViewModel.isAppActive()) {
                    if (!AdGlobals.isHssAdLoading) {
                        showHssLoadingDialogAdFirst()
                    }
                } else {
                    showDisconnectedState()
                    Toast.makeText(this, getString(R.string.auto_disconnect), Toast.LENGTH_LONG).show()
                }
            } else {
                initHssAdsAdFirst()
            }
        } else {
            mainViewModel.introScreenReady().postValue(true)
            sharedViewModel.selectedServer().value?.let { mainViewModel.connectToServer(it.id) }
        }
    }

    /**
     * Registers timerReceiver for the update and end-time actions as not exported, so broadcasts
     * from other apps do not reach it, and records the registration in the view model. The
     * unregister paths check that flag first, since unregistering a receiver that is not
     * registered throws IllegalArgumentException.
     */
    private fun registerTimerReceiver() {
        val filter = IntentFilter()
        filter.addAction("com.dorsavik.vpn.ACTION_UPDATE_TIMER")
        filter.addAction("com.dorsavik.vpn.ACTION_END_TIME")
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(timerReceiver, filter, Context.RECEIVER_NOT_EXPORTED)
            mainViewModel.setReceiverRegistered(true)
        } else {
            registerReceiver(timerReceiver, filter, Context.RECEIVER_NOT_EXPORTED)
            mainViewModel.setReceiverRegistered(true)
        }
    }

    /**
     * mobileAdsInitialized.getAndSet(true) lets only the first of the init methods reach
     * MobileAds.initialize. Any later call returns at once, even when the first was for another ad
     * kind, and the start methods then see the flag set and work from the loaded or loading ad
     * state. When initialization completes, an active app starts the hbc load, while an inactive
     * one has its VPN, timer and session stopped, with the auto-disconnect toast.
     */
    private fun initHbcAds() {
        if (AdGlobals.mobileAdsInitialized.getAndSet(true)) return

        MobileAds.initialize(this) {
            if (mainViewModel.isAppActive()) {
                showHbcLoadingDialog()
            } else {
                Toast.makeText(this, getString(R.string.auto_disconnect), Toast.LENGTH_LONG).show()
                AppUtil.stopVpn(this)
                sendStopTimerBroadcast()
                mainViewModel.setSessionConnected(false)
            }
        }
    }

    /**
     * Same guard as initHbcAds. After initialization an inactive app gets nothing: no toast, no
     * stop and no load.
     */
    private fun initHbcAdsAdFirst() {
        if (AdGlobals.mobileAdsInitialized.getAndSet(true)) return

        MobileAds.initialize(this) {
            if (mainViewModel.isAppActive()) {
                showHbcLoadingDialogAdFirst()
            }
        }
    }

    /**
     * Loads the hbc interstitial behind a non-cancelable dialog and races the load against a
     * CountDownTimer of getAdTimeoutSeconds(). The start time and a fresh bc UUID are stored
     * before loading, and both callbacks store the end time first, so getHbcLoadSeconds() covers
     * this load. If the timer fires first, it sets hbcTimedOut and requests the connection without
     * the ad. A load finishing after that sees the flag and neither stops the VPN nor connects
     * again. Example: a 10 s timeout and a 12 s load leave the ad stored in AdGlobals and unshown.
     */
    private fun showHbcLoadingDialog() {
        // A running load or a waiting ad ends the call, and the AdFirst variant uses the same
        // guard, so only one hbc load is started at a time from these two. A waiting ad is shown
        // by showHbcAdOnConnect instead.
        if (AdGlobals.isHbcAdLoading || AdGlobals.hbcAd != null) return

        // Clearing both ready flags keeps readyState from applying a config while the ad loads.
        // The timer, failure and dismissal paths post introScreenReady true again when they
        // finish.
        mainViewModel.introScreenReady().postValue(false)
        mainViewModel.configReady().postValue(false)
        val view = LayoutInflater.from(this).inflate(R.layout.item_loading_dialog, null)
        view.findViewById<TextView>(R.id.textview).text =
            getString(R.string.please_wait_while_ad_loading)

        hbcLoadingAdsDialog =
            AlertDialog.Builder(this).setView(view).setCancelable(false).create()

        binding.adLoadingView.visibility = View.VISIBLE

        hbcLoadingAdsDialog.show()
        hbcLoadingAdsDialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        // A timer left from an earlier load is cancelled before the flag is reset, so its onFinish
        // cannot mark this load as timed out.
        mainViewModel.getHbcTimer()?.cancel()
        mainViewModel.setHbcTimedOut(false)

        regenerateBcAdsUuid()

        saveHbcStartTime(System.currentTimeMillis())

        // CountDownTimer takes milliseconds, so the seconds are multiplied by 1000. The 1000 ms
        // tick does nothing; only onFinish matters. Example: a timeout of 8 seconds gives 8000 ms.
        mainViewModel.setHbcTimer(object : CountDownTimer(mainViewModel.getAdTimeoutSeconds() * 1000, 1000) {
            override fun onTick(millisUntilFinished: Long) {}

            override fun onFinish() {
                mainViewModel.setHbcTimedOut(true)
                try {
                    if (hbcLoadingAdsDialog.isShowing) hbcLoadingAdsDialog.dismiss()
                } catch (e: Exception) {
                }
                binding.adLoadingView.visibility = View.GONE
                // After a timeout, an active app requests the connection without the ad, while an
                // inactive one gets an enabled button and the disconnected state. The VPN is not
                // stopped in either case, and the load keeps running.
                if (mainViewModel.isAppActive()) {
                    requestConnection(
                        StatusRequest(
                            mainViewModel.getServerId(),
                            null,
                            mainViewModel.isAdFirst() ?: false,
                            false,
                            mainViewModel.isReconnect(),
                            Segment.Home
                        )
                    )
                    mainViewModel.introScreenReady().postValue(true)
                } else {
                    binding.connectButton.isEnabled = true
                    showDisconnectedState()
                }
            }
        }.start())

        // Set after the timer starts and cleared only by the two load callbacks, never by the
        // timer. After a timeout, the guard above therefore still blocks a new load until the SDK
        // answers.
        AdGlobals.isHbcAdLoading = true
        // Revenue from an earlier ad is cleared, so dismissing this ad sends revenue only if its
        // own paid event arrived.
        mainViewModel.setHbcRevenue(null)

        val adRequest = AdRequest.Builder().build()
        InterstitialAd.load(
            this,
            mainViewModel.getHbcAdUnitId(),
            adRequest,
            object : InterstitialAdLoadCallback() {
                // The VPN is stopped only when the timer has not fired yet. After 500 ms the
                // dialog closes. An active app then requests the connection, an inactive one shows
                // disconnected with a toast, and when the timer already fired neither happens. In
                // every case a report is sent with false as its second value and the load seconds,
                // and the intro screen is marked ready.
                override fun onAdFailedToLoad(adError: LoadAdError) {
                    if (!mainViewModel.isHbcTimedOut()) AppUtil.stopVpn(this@MainActivity)
                    saveHbcEndTime(System.currentTimeMillis())
                    AdGlobals.hbcAd = null
                    AdGlobals.isHbcAdLoading = false
                    // Cancelling the timer here keeps a failure that comes before the timeout from
                    // also running onFinish.
                    mainViewModel.getHbcTimer()?.cancel()
                    Handler(Looper.getMainLooper())
                        .postDelayed({
                            try {
                                if (hbcLoadingAdsDialog.isShowing) hbcLoadingAdsDialog.dismiss()
                            } catch (e: Exception) {
                            }
                            binding.adLoadingView.visibility = View.GONE
                            if (mainViewModel.isAppActive() && !mainViewModel.isHbcTimedOut()) {
                                requestConnection(
                                    StatusRequest(
                                        mainViewModel.getServerId(),
                                        null,
                                        mainViewModel.isAdFirst() ?: false,
                                        false,
                                        mainViewModel.isReconnect(),
                                        Segment.Home
                                    )
                                )
                            } else if (!mainViewModel.isAppActive() && !mainViewModel.isHbcTimedOut()) {
                                showDisconnectedState()
                                Toast.makeText(
                                    this@MainActivity,
                                    getString(R.string.auto_disconnect),
                                    Toast.LENGTH_LONG
                                ).show()
                            }
                            mainViewModel.reportAds(
                                ReportAdsRequest(
                                    mainViewModel.getServerId(),
                                    false,
                                    getHbcLoadSeconds(),
                                    readBcAdsUuid(),
                                    mainViewModel.isAdFirst(),
                                    mainViewModel.getSessionId()
                                )
                            )
                            mainViewModel.introScreenReady().postValue(true)
                        }, 500)
                }

                // The end time is stored first, so the load seconds in reports and in
                // isHbcWithinLimit cover only the load.
                override fun onAdLoaded(ad: InterstitialAd) {
                    saveHbcEndTime(System.currentTimeMillis())
                    interstitialAd = ad
                    // The paid event is stored, not sent. The revenue is sent only when the ad is
                    // dismissed. Any exception while building the model, including getServerId()!!
                    // or getHostSuffix()!! meeting null, is swallowed and leaves the revenue null,
                    // so nothing is sent for this ad.
                    interstitialAd?.setOnPaidEventListener { adValue ->
                        try {
                            val valueMicros = adValue.valueMicros
                            val currencyCode = adValue.currencyCode
                            val precisionType = adValue.precisionType
                            val adUnitId = interstitialAd!!.adUnitId
                            // loadedAdapterResponseInfo can be null, so the adapter fields fall
                            // back to null through ?.. Mediation extras that are absent read as
                            // null from the Bundle.
                            val adapterInfo = interstitialAd!!.responseInfo.loadedAdapterResponseInfo
                            val adSourceName = adapterInfo?.adSourceName
                            val latencyMillis = adapterInfo?.latencyMillis
                            val adSourceId = adapterInfo?.adSourceId
                            val adSourceInstanceName = adapterInfo?.adSourceInstanceName
                            val adSourceInstanceId = adapterInfo?.adSourceInstanceId
                            val extras = interstitialAd!!.responseInfo.responseExtras
                            val groupName = extras.getString("mediation_group_name")
                            val abTestName = extras.getString("mediation_ab_test_name")
                            val abTestVariant = extras.getString("mediation_ab_test_variant")
                            // The ad unit id passes through getNativeWrapper().encNative before it
                            // goes into the model. The server id and host suffix are the ones
                            // current when the paid event fires.
                            mainViewModel.setHbcRevenue(
                                RevenueRequestModel(
                                    mainViewModel.getServerId()!!,
                                    mainViewModel.getHostSuffix()!!,
                                    readBcAdsUuid(),
                                    latencyMillis,
                                    valueMicros,
                                    currencyCode,
                                    precisionType,
                                    mainViewModel.getNativeWrapper().encNative(adUnitId),
                                    adSourceName,
                                    adSourceId,
                                    adSourceInstanceName,
                                    adSourceInstanceId,
                                    groupName,
                                    abTestName,
                                    abTestVariant,
                                    mainViewModel.isAdFirst(),
                                    mainViewModel.getSessionId()
                                )
                            )
                        } catch (e: Exception) {
                        }
                    }
                    try {
                        if (hbcLoadingAdsDialog.isShowing) hbcLoadingAdsDialog.dismiss()
                    } catch (e: Exception) {
                    }
                    binding.adLoadingView.visibility = View.GONE
                    mainViewModel.getHbcTimer()?.cancel()

                    // The ad is published before the branch, so after a timeout it stays stored
                    // for a later showHbcAdOnConnect. That method still checks it against the
                    // limit using this load's duration.
                    AdGlobals.hbcAd = ad
                    AdGlobals.isHbcAdLoading = false

                    // Before the timeout, an active app shows the ad. An inactive one has the VPN
                    // stopped and the disconnected state shown, and 500 ms later a report goes out
                    // with a null server id and true. When the timer fired first, neither branch
                    // runs and nothing is reported.
                    if (mainViewModel.isAppActive() && !mainViewModel.isHbcTimedOut()) {
                        showHbcAdOnConnect()
                        binding.connectButton.isEnabled = false
                    } else if (!mainViewModel.isAppActive() && !mainViewModel.isHbcTimedOut()) {
                        AppUtil.stopVpn(this@MainActivity)
                        Toast.makeText(
                            this@MainActivity,
                            getString(R.string.auto_disconnect),
                            Toast.LENGTH_LONG
                        ).show()
                        showDisconnectedState()
                        Handler(Looper.getMainLooper()).postDelayed({
                            mainViewModel.reportAds(
                                ReportAdsRequest(
                                    null,
                                    true,
                                    getHbcLoadSeconds(),
                                    readBcAdsUuid(),
                                    mainViewModel.isAdFirst(),
                                    mainViewModel.getSessionId()
                                )
                            )
                        }, 500)
                    }
                }
            })
    }

    /**
     * This is the ad-first variant of showHbcLoadingDialog. A failed load does not stop the VPN,
     * and it reports without the 500 ms delay. Reports and revenue carry null where the other
     * variant passes the server id and host suffix.
     */
    private fun showHbcLoadingDialogAdFirst() {
        if (AdGlobals.isHbcAdLoading || AdGlobals.hbcAd != null) return

        mainViewModel.introScreenReady().postValue(false)
        mainViewModel.configReady().postValue(false)
        val view = LayoutInflater.from(this).inflate(R.layout.item_loading_dialog, null)
        view.findViewById<TextView>(R.id.textview).text =
            getString(R.string.please_wait_while_ad_loading)

        hbcLoadingAdsDialog =
            AlertDialog.Builder(this).setView(view).setCancelable(false).create()

        binding.adLoadingView.visibility = View.VISIBLE

        hbcLoadingAdsDialog.show()
        hbcLoadingAdsDialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        mainViewModel.getHbcTimer()?.cancel()
        mainViewModel.setHbcTimedOut(false)

        regenerateBcAdsUuid()

        saveHbcStartTime(System.currentTimeMillis())

        mainViewModel.setHbcTimer(object : CountDownTimer(mainViewModel.getAdTimeoutSeconds() * 1000, 1000) {
            override fun onTick(millisUntilFinished: Long) {}

            override fun onFinish() {
                mainViewModel.setHbcTimedOut(true)
                try {
                    if (hbcLoadingAdsDialog.isShowing) hbcLoadingAdsDialog.dismiss()
                } catch (e: Exception) {
                }
                binding.adLoadingView.visibility = View.GONE
                if (mainViewModel.isAppActive()) {
                    requestConnection(
                        StatusRequest(
                            mainViewModel.getServerId(),
                            null,
                            mainViewModel.isAdFirst() ?: false,
                            false,
                            mainViewModel.isReconnect(),
                            Segment.Home
                        )
                    )
                    mainViewModel.introScreenReady().postValue(true)
                } else {
                    binding.connectButton.isEnabled = true
                    showDisconnectedState()
                }
            }
        }.start())

        AdGlobals.isHbcAdLoading = true
        mainViewModel.setHbcRevenue(null)

        val adRequest = AdRequest.Builder().build()
        InterstitialAd.load(
            this,
            mainViewModel.getHbcAdUnitId(),
            adRequest,
            object : InterstitialAdLoadCallback() {
                override fun onAdFailedToLoad(adError: LoadAdError) {
                    saveHbcEndTime(System.currentTimeMillis())
                    AdGlobals.hbcAd = null
                    AdGlobals.isHbcAdLoading = false
                    try {
                        if (hbcLoadingAdsDialog.isShowing) hbcLoadingAdsDialog.dismiss()
                    } catch (e: Exception) {
                    }
                    binding.adLoadingView.visibility = View.GONE
                    mainViewModel.getHbcTimer()?.cancel()
                    // When the timer already fired, neither branch runs, but the report is still
                    // sent and the intro screen marked ready, as in showHbcLoadingDialog.
                    if (mainViewModel.isAppActive() && !mainViewModel.isHbcTimedOut()) {
                        requestConnection(
                            StatusRequest(
                                mainViewModel.getServerId(),
                                null,
                                mainViewModel.isAdFirst() ?: false,
                                false,
                                mainViewModel.isReconnect(),
                                Segment.Home
                            )
                        )
                    } else if (!mainViewModel.isAppActive() && !mainViewModel.isHbcTimedOut()) {
                        showDisconnectedState()
                        Toast.makeText(
                            this@MainActivity,
                            getString(R.string.auto_disconnect),
                            Toast.LENGTH_LONG
                        ).show()
                    }
                    mainViewModel.reportAds(
                        ReportAdsRequest(
                            null,
                            false,
                            getHbcLoadSeconds(),
                            readBcAdsUuid(),
                            mainViewModel.isAdFirst(),
                            mainViewModel.getSessionId()
                        )
                    )
                    mainViewModel.introScreenReady().postValue(true)
                }

                override fun onAdLoaded(ad: InterstitialAd) {
                    saveHbcEndTime(System.currentTimeMillis())
                    interstitialAd = ad
                    interstitialAd?.setOnPaidEventListener { adValue ->
                        try {
                            val valueMicros = adValue.valueMicros
                            val currencyCode = adValue.currencyCode
                            val precisionType = adValue.precisionType
                            val adUnitId = interstitialAd!!.adUnitId
                            val adapterInfo = interstitialAd!!.responseInfo.loadedAdapterResponseInfo
                            val adSourceName = adapterInfo?.adSourceName
                            val latencyMillis = adapterInfo?.latencyMillis
                            val adSourceId = adapterInfo?.adSourceId
                            val adSourceInstanceName = adapterInfo?.adSourceInstanceName
                            val adSourceInstanceId = adapterInfo?.adSourceInstanceId
                            val extras = interstitialAd!!.responseInfo.responseExtras
                            val groupName = extras.getString("mediation_group_name")
                            val abTestName = extras.getString("mediation_ab_test_name")
                            val abTestVariant = extras.getString("mediation_ab_test_variant")
                            // With both ids null, only the ad fields, the bc UUID, the ad-first
                            // flag and the session id fill the model.
                            mainViewModel.setHbcRevenue(
                                RevenueRequestModel(
                                    null,
                                    null,
                                    readBcAdsUuid(),
                                    latencyMillis,
                                    valueMicros,
                                    currencyCode,
                                    precisionType,
                                    mainViewModel.getNativeWrapper().encNative(adUnitId),
                                    adSourceName,
                                    adSourceId,
                                    adSourceInstanceName,
                                    adSourceInstanceId,
                                    groupName,
                                    abTestName,
                                    abTestVariant,
                                    mainViewModel.isAdFirst(),
                                    mainViewModel.getSessionId()
                                )
                            )
                        } catch (e: Exception) {
                        }
                    }
                    try {
                        if (hbcLoadingAdsDialog.isShowing) hbcLoadingAdsDialog.dismiss()
                    } catch (e: Exception) {
                    }
                    binding.adLoadingView.visibility = View.GONE
                    mainViewModel.getHbcTimer()?.cancel()

                    AdGlobals.hbcAd = ad
                    AdGlobals.isHbcAdLoading = false

                    // Inactive app before the timeout: unlike showHbcLoadingDialog, the VPN is not
                    // stopped, and the report goes out at once instead of after 500 ms.
                    if (mainViewModel.isAppActive() && !mainViewModel.isHbcTimedOut()) {
                        showHbcAdOnConnectAdFirst()
                        binding.connectButton.isEnabled = false
                    } else if (!mainViewModel.isAppActive() && !mainViewModel.isHbcTimedOut()) {
                        Toast.makeText(
                            this@MainActivity,
                            getString(R.string.auto_disconnect),
                            Toast.LENGTH_LONG
                        ).show()
                        showDisconnectedState()
                        mainViewModel.reportAds(
                            ReportAdsRequest(
                                null,
                                true,
                                getHbcLoadSeconds(),
                                readBcAdsUuid(),
                                mainViewModel.isAdFirst(),
                                mainViewModel.getSessionId()
                            )
                        )
                    }
                }
            })
    }

    /**
     * Shows the stored hbc ad only if its last load took less than getAdLoadLimitSeconds().
     * Otherwise the ad is dropped, the button enabled and, with consent and an active app, a fresh
     * load started. Clearing hbcAd first lets that load pass its guard, and its onAdLoaded calls
     * back here. Example: a limit of 5 and a 7 s load give 7 < 5, false, so the ad is discarded
     * and reloaded.
     */
    private fun showHbcAdOnConnect() {
        if (AdGlobals.hbcAd != null && isHbcWithinLimit()) {
            AdGlobals.hbcAd?.fullScreenContentCallback = object : FullScreenContentCallback() {
                // Dismissal stops the VPN and clears the slot. 500 ms later, any stored revenue is
                // sent, the ad is reported with the server id, an ad-shown request carries the bc
                // UUID, and the intro screen is marked ready. readyState then applies the config
                // again once configReady is also true.
                override fun onAdDismissedFullScreenContent() {
                    AppUtil.stopVpn(this@MainActivity)
                    AdGlobals.hbcAd = null
                    Handler(Looper.getMainLooper()).postDelayed({
                        mainViewModel.getHbcRevenue()?.let { mainViewModel.sendRevenue(it) }
                        mainViewModel.reportAds(
                            ReportAdsRequest(
                                mainViewModel.getServerId(),
                                true,
                                getHbcLoadSeconds(),
                                readBcAdsUuid(),
                                mainViewModel.isAdFirst(),
                                mainViewModel.getSessionId()
                            )
                        )
                        mainViewModel.reportAdShown(
                            AdsUuidRequest(
                                mainViewModel.getServerId(),
                                mainViewModel.getPrefs().getString("pref_bc_ads_uuid", ""),
                                mainViewModel.isAdFirst(),
                                mainViewModel.getSessionId()
                            )
                        )
                        mainViewModel.introScreenReady().postValue(true)
                    }, 500)
                }

                // A failed show also stops the VPN and clears the slot. 500 ms later it requests
                // the connection, reports with true as a dismissal does, and marks the intro
                // screen ready.
                override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                    AppUtil.stopVpn(this@MainActivity)
                    AdGlobals.hbcAd = null
                    Handler(Looper.getMainLooper()).postDelayed({
                        requestConnection(
                            StatusRequest(
                                mainViewModel.getServerId(),
                                null,
                                mainViewModel.isAdFirst() ?: false,
                                false,
                                mainViewModel.isReconnect(),
                                Segment.Home
                            )
                        )
                        mainViewModel.reportAds(
                            ReportAdsRequest(
                                mainViewModel.getServerId(),
                                true,
                                getHbcLoadSeconds(),
                                readBcAdsUuid(),
                                mainViewModel.isAdFirst(),
                                mainViewModel.getSessionId()
                            )
                        )
                        mainViewModel.introScreenReady().postValue(true)
                    }, 500)
                }

                // The connection is requested as soon as the ad appears, so it runs while the ad
                // is on screen; the dismissal above then stops the VPN.
                override fun onAdShowedFullScreenContent() {
                    requestConnection(
                        StatusRequest(
                            mainViewModel.getServerId(),
                            null,
                            mainViewModel.isAdFirst() ?: false,
                            false,
                            mainViewModel.isReconnect(),
                            Segment.Home
                        )
                    )
                }
            }
            AdGlobals.hbcAd?.show(this)
        } else {
            AdGlobals.hbcAd = null
            binding.connectButton.isEnabled = true
            if (consentInformation.canRequestAds() && mainViewModel.isAppActive()) {
                showHbcLoadingDialog()
            }
        }
    }

    /**
     * Ad-first form of showHbcAdOnConnect, with the same limit check. Its callbacks neither stop
     * the VPN nor wait 500 ms, and reports and the ad-shown request carry a null server id.
     */
    private fun showHbcAdOnConnectAdFirst() {
        if (AdGlobals.hbcAd != null && isHbcWithinLimit()) {
            AdGlobals.hbcAd?.fullScreenContentCallback = object : FullScreenContentCallback() {
                override fun onAdDismissedFullScreenContent() {
                    AdGlobals.hbcAd = null
                    mainViewModel.getHbcRevenue()?.let { mainViewModel.sendRevenue(it) }
                    mainViewModel.reportAds(
                        ReportAdsRequest(
                            null,
                            true,
                            getHbcLoadSeconds(),
                            readBcAdsUuid(),
                            mainViewModel.isAdFirst(),
                            mainViewModel.getSessionId()
                        )
                    )
                    mainViewModel.reportAdShown(
                        AdsUuidRequest(
                            null,
                            mainViewModel.getPrefs().getString("pref_bc_ads_uuid", ""),
                            mainViewModel.isAdFirst(),
                            mainViewModel.getSessionId()
                        )
                    )
                    mainViewModel.introScreenReady().postValue(true)
                }

                override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                    AdGlobals.hbcAd = null
                    requestConnection(
                        StatusRequest(
                            mainViewModel.getServerId(),
                            null,
                            mainViewModel.isAdFirst() ?: false,
                            false,
                            mainViewModel.isReconnect(),
                            Segment.Home
                        )
                    )
                    mainViewModel.reportAds(
                        ReportAdsRequest(
                            null,
                            true,
                            getHbcLoadSeconds(),
                            readBcAdsUuid(),
                            mainViewModel.isAdFirst(),
                            mainViewModel.getSessionId()
                        )
                    )
                    mainViewModel.introScreenReady().postValue(true)
                }

                override fun onAdShowedFullScreenContent() {
                    requestConnection(
                        StatusRequest(
                            mainViewModel.getServerId(),
                            null,
                            mainViewModel.isAdFirst() ?: false,
                            false,
                            mainViewModel.isReconnect(),
                            Segment.Home
                        )
                    )
                }
            }
            AdGlobals.hbcAd?.show(this)
        } else {
            AdGlobals.hbcAd = null
            binding.connectButton.isEnabled = true
            if (consentInformation.canRequestAds() && mainViewModel.isAppActive()) {
                showHbcLoadingDialogAdFirst()
            }
        }
    }

    /**
     * Shows the sp ad already held in AdGlobals. Callers check isSpWithinLimit and the VPN state;
     * this method only checks that the app is active. With no ad stored, both the callback setup
     * and show() are skipped through ?., so the tap does nothing.
     */
    private fun showSpAd() {
        if (!mainViewModel.isAppActive()) return

        AdGlobals.spAd?.fullScreenContentCallback = object : FullScreenContentCallback() {
            override fun onAdDismissedFullScreenContent() {
                AdGlobals.spAd = null
                Handler(Looper.getMainLooper()).postDelayed({
                    // A report is sent only while the stored sp end time is nonzero, and each
                    // sending writes 0 back, so one load is reported at most once.
                    if (getSpEndTime().toInt() != 0) {
                        mainViewModel.reportAds(
                            ReportAdsRequest(
                                mainViewModel.getServerId(),
                                true,
                                getSpLoadSeconds(),
                                readSpAdsUuid(),
                                mainViewModel.isAdFirst(),
                                mainViewModel.getSessionId()
                            )
                        )
                        saveSpEndTime(0L)
                    }
                    // A stored last server id of 0 is sent as null; the report above uses
                    // getServerId() instead.
                    val lastServerId = mainViewModel.getPrefs().getLong("pref_last_server_id", 0L)
                    mainViewModel.reportAdShown(
                        AdsUuidRequest(
                            if (lastServerId == 0L) null else lastServerId,
                            mainViewModel.getPrefs().getString("pref_sp_ads_uuid", ""),
                            mainViewModel.isAdFirst(),
                            mainViewModel.getSessionId()
                        )
                    )
                }, 1000)
            }

            override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                if (getSpEndTime().toInt() != 0) {
                    mainViewModel.reportAds(
                        ReportAdsRequest(
                            mainViewModel.getServerId(),
                            true,
                            getSpLoadSeconds(),
                            readSpAdsUuid(),
                            mainViewModel.isAdFirst(),
                            mainViewModel.getSessionId()
                        )
                    )
                    saveSpEndTime(0L)
                }
                AdGlobals.spAd = null
            }

            // The button is enabled as soon as the sp ad appears, before it is dismissed.
            override fun onAdShowedFullScreenContent() {
                binding.connectButton.isEnabled = true
            }
        }
        AdGlobals.spAd?.show(this)
    }

    /**
     * Shares the MobileAds init guard. After initialization only an active app starts the hbd
     * load; an inactive one is left untouched.
     */
    private fun initHbdAds() {
        if (AdGlobals.mobileAdsInitialized.getAndSet(true)) return

        MobileAds.initialize(this) {
            if (mainViewModel.isAppActive()) {
                showHbdLoadingDialog()
            }
        }
    }

    /**
     * Loads the hbd interstitial for a disconnect, with the same dialog, UUID, timing and timer
     * pattern as the hbc load. A timeout disconnects at once. A failure with the app active
     * disconnects and, 500 ms later, reports and opens the disconnect screen. A loaded ad is shown
     * by showHbdAd when the app is active and the timer has not fired.
     */
    private fun showHbdLoadingDialog() {
        if (AdGlobals.isHbdAdLoading || AdGlobals.hbdAd != null) return

        val view = LayoutInflater.from(this).inflate(R.layout.item_loading_dialog, null)
        view.findViewById<TextView>(R.id.textview).text =
            getString(R.string.please_wait_while_hbd_ad_loading)

        hbdLoadingAdsDialog =
            AlertDialog.Builder(this).setView(view).setCancelable(false).create()
        // The hbd load uses hbdLoadingView, while the hbc and hss loads share adLoadingView.
        binding.hbdLoadingView.visibility = View.VISIBLE
        hbdLoadingAdsDialog.show()
        hbdLoadingAdsDialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        // As in the hbc load, an earlier timer is cancelled before the timed-out flag is reset.
        mainViewModel.getHbdTimer()?.cancel()
        mainViewModel.setHbdTimedOut(false)

        regenerateBdAdsUuid()

        saveHbdStartTime(System.currentTimeMillis())

        mainViewModel.setHbdTimer(object : CountDownTimer(mainViewModel.getAdTimeoutSeconds() * 1000, 1000) {

            override fun onTick(millisUntilFinished: Long) {}

            // Unlike the hbc timeout, this one tears down unconditionally: the VPN, timer, session
            // flag and current server id are cleared and the button enabled, whether the app is
            // active or not.
            override fun onFinish() {
                mainViewModel.setHbdTimedOut(true)
                try {
                    if (hbdLoadingAdsDialog.isShowing) hbdLoadingAdsDialog.dismiss()
                } catch (e: Exception) {
                }
                binding.hbdLoadingView.visibility = View.GONE
                AppUtil.stopVpn(this@MainActivity)
                sendStopTimerBroadcast()
                showDisconnectedState()
                mainViewModel.setSessionConnected(false)
                binding.connectButton.isEnabled = true
                mainViewModel.setCurrentServerId(null)
            }
        }.start())

        // Cleared only by the load callbacks, so after a timeout the guard above blocks new hbd
        // loads until the SDK answers.
        AdGlobals.isHbdAdLoading = true
        mainViewModel.setHbdRevenue(null)

        val adRequest = AdRequest.Builder().build()
        InterstitialAd.load(
            this,
            mainViewModel.getHbdAdUnitId(),
            adRequest,
            object : InterstitialAdLoadCallback() {
                override fun onAdFailedToLoad(adError: LoadAdError) {
                    saveHbdEndTime(System.currentTimeMillis())
                    AdGlobals.hbdAd = null
                    AdGlobals.isHbdAdLoading = false

                    try {
                        if (hbdLoadingAdsDialog.isShowing) hbdLoadingAdsDialog.dismiss()
                    } catch (e: Exception) {
                    }
                    binding.hbdLoadingView.visibility = View.GONE
                    mainViewModel.getHbdTimer()?.cancel()

                    // With the app inactive, a failed hbd load only closes the dialog and records
                    // the end time; nothing is stopped or reported.
                    if (mainViewModel.isAppActive()) {
                        AppUtil.stopVpn(this@MainActivity)
                        sendStopTimerBroadcast()
                        mainViewModel.setSessionConnected(false)
                        Handler(Looper.getMainLooper()).postDelayed({
                            mainViewModel.reportAds(
                                ReportAdsRequest(
                                    mainViewModel.getServerId(),
                                    false,
                                    getHbdLoadSeconds(),
                                    readBdAdsUuid(),
                                    mainViewModel.isAdFirst(),
                                    mainViewModel.getSessionId()
                                )
                            )
                            mainViewModel.setCurrentServerId(null)
                            openDisconnectScreen()
                        }, 500)
                    }
                }

                override fun onAdLoaded(ad: InterstitialAd) {
                    saveHbdEndTime(System.currentTimeMillis())
                    interstitialAd = ad
                    // Captures revenue the same way as the hbc listener, with the bd UUID.
                    // getServerId()!! and getHostSuffix()!! sit inside the try, so a null there
                    // leaves the revenue unset.
                    interstitialAd?.setOnPaidEventListener { adValue ->
                        try {
                            val valueMicros = adValue.valueMicros
                            val currencyCode = adValue.currencyCode
                            val precisionType = adValue.precisionType
                            val adUnitId = interstitialAd!!.adUnitId
                            val adapterInfo = interstitialAd!!.responseInfo.loadedAdapterResponseInfo
                            val adSourceName = adapterInfo?.adSourceName
                            val latencyMillis = adapterInfo?.latencyMillis
                            val adSourceId = adapterInfo?.adSourceId
                            val adSourceInstanceName = adapterInfo?.adSourceInstanceName
                            val adSourceInstanceId = adapterInfo?.adSourceInstanceId
                            val extras = interstitialAd!!.responseInfo.responseExtras
                            val groupName = extras.getString("mediation_group_name")
                            val abTestName = extras.getString("mediation_ab_test_name")
                            val abTestVariant = extras.getString("mediation_ab_test_variant")
                            mainViewModel.setHbdRevenue(
                                RevenueRequestModel(
                                    mainViewModel.getServerId()!!,
                                    mainViewModel.getHostSuffix()!!,
                                    readBdAdsUuid(),
                                    latencyMillis,
                                    valueMicros,
                                    currencyCode,
                                    precisionType,
                                    mainViewModel.getNativeWrapper().encNative(adUnitId),
                                    adSourceName,
                                    adSourceId,
                                    adSourceInstanceName,
                                    adSourceInstanceId,
                                    groupName,
                                    abTestName,
                                    abTestVariant,
                                    mainViewModel.isAdFirst(),
                                    mainViewModel.getSessionId()
                                )
                            )
                        } catch (e: Exception) {
                        }
                    }
                    try {
                        if (hbdLoadingAdsDialog.isShowing) hbdLoadingAdsDialog.dismiss()
                    } catch (e: Exception) {
                    }
                    binding.hbdLoadingView.visibility = View.GONE
                    mainViewModel.getHbdTimer()?.cancel()

                    AdGlobals.hbdAd = ad
                    AdGlobals.isHbdAdLoading = false

                    // After a timeout, onFinish has already disconnected. This branch stops again,
                    // and 500 ms later reports with true and opens the disconnect screen. With the
                    // app inactive and no timeout, nothing happens and the ad stays stored.
                    if (mainViewModel.isAppActive() && !mainViewModel.isHbdTimedOut()) {
                        showHbdAd()
                        binding.connectButton.isEnabled = false
                    } else if (mainViewModel.isHbdTimedOut()) {
                        AppUtil.stopVpn(this@MainActivity)
                        sendStopTimerBroadcast()
                        mainViewModel.setSessionConnected(false)
                        Handler(Looper.getMainLooper()).postDelayed({
                            mainViewModel.reportAds(
                                ReportAdsRequest(
                                    mainViewModel.getServerId(),
                                    true,
                                    getHbdLoadSeconds(),
                                    readBdAdsUuid(),
                                    mainViewModel.isAdFirst(),
                                    mainViewModel.getSessionId()
                                )
                            )
                            mainViewModel.setCurrentServerId(null)
                            openDisconnectScreen()
                        }, 500)
                    }
                }
            })
    }

    /**
     * Shows the stored hbd ad when its load was within the limit; otherwise it drops the ad and
     * reloads, like showHbcAdOnConnect. Dismissal and a failed show both stop the VPN, timer and
     * session at once. 500 ms later they clear the server id, open the disconnect screen and
     * enable the button.
     */
    private fun showHbdAd() {
        if (AdGlobals.hbdAd != null && isHbdWithinLimit()) {
            AdGlobals.hbdAd?.fullScreenContentCallback = object : FullScreenContentCallback() {
                override fun onAdDismissedFullScreenContent() {
                    // The try covers only the immediate steps; the posted block runs later,
                    // outside it.
                    try {
                        AdGlobals.hbdAd = null
                        AppUtil.stopVpn(this@MainActivity)
                        showDisconnectedState()
                        sendStopTimerBroadcast()
                        mainViewModel.setSessionConnected(false)
                        Handler(Looper.getMainLooper()).postDelayed({
                            mainViewModel.getHbdRevenue()?.let { mainViewModel.sendRevenue(it) }
                            // The report and the ad-shown request need the server id, ad-first
                            // flag and session id all non-null; the stored revenue is sent
                            // regardless.
                            if (mainViewModel.getServerId() != null && mainViewModel.isAdFirst() != null && mainViewModel.getSessionId() != null) {
                                mainViewModel.reportAds(
                                    ReportAdsRequest(
                                        mainViewModel.getServerId(),
                                        true,
                                        getHbdLoadSeconds(),
                                        readBdAdsUuid(),
                                        mainViewModel.isAdFirst(),
                                        mainViewModel.getSessionId()
                                    )
                                )
                                mainViewModel.reportAdShown(
                                    AdsUuidRequest(
                                        mainViewModel.getServerId(),
                                        mainViewModel.getPrefs().getString("pref_bd_ads_uuid", ""),
                                        mainViewModel.isAdFirst(),
                                        mainViewModel.getSessionId()
                                    )
                                )
                            }
                            mainViewModel.setCurrentServerId(null)
                            openDisconnectScreen()
                            binding.connectButton.isEnabled = true
                        }, 500)
                    } catch (e: Exception) {
                    }
                }

                override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                    AdGlobals.hbdAd = null
                    AppUtil.stopVpn(this@MainActivity)
                    showDisconnectedState()
                    sendStopTimerBroadcast()
                    mainViewModel.setSessionConnected(false)
                    Handler(Looper.getMainLooper()).postDelayed({
                        mainViewModel.reportAds(
                            ReportAdsRequest(
                                mainViewModel.getServerId(),
                                true,
                                getHbdLoadSeconds(),
                                readBdAdsUuid(),
                                mainViewModel.isAdFirst(),
                                mainViewModel.getSessionId()
                            )
                        )
                        mainViewModel.setCurrentServerId(null)
                        openDisconnectScreen()
                        binding.connectButton.isEnabled = true
                    }, 500)
                }

                // Nothing happens when the ad appears; the disconnect waits for dismissal or a
                // failed show.
                override fun onAdShowedFullScreenContent() {}
            }
            AdGlobals.hbdAd?.show(this)
        } else {
            AdGlobals.hbdAd = null
            binding.connectButton.isEnabled = true
            if (consentInformation.canRequestAds() && mainViewModel.isAppActive()) {
                showHbdLoadingDialog()
            }
        }
    }

    /**
     * Same as initHbcAds, but for the hss load: after initialization an inactive app has its VPN,
     * timer and session stopped, with the toast.
     */
    private fun initHssAds() {
        if (AdGlobals.mobileAdsInitialized.getAndSet(true)) return

        MobileAds.initialize(this) {
            if (mainViewModel.isAppActive()) {
                showHssLoadingDialog()
            } else {
                Toast.makeText(this, getString(R.string.auto_disconnect), Toast.LENGTH_LONG).show()
                AppUtil.stopVpn(this)
                sendStopTimerBroadcast()
                mainViewModel.setSessionConnected(false)
            }
        }
    }

    private fun initHssAdsAdFirst() {
        if (AdGlobals.mobileAdsInitialized.getAndSet(true)) return

        MobileAds.initialize(this) {
            if (mainViewModel.isAppActive()) {
                showHssLoadingDialogAdFirst()
            }
        }
    }

    /**
     * Loads the hss rewarded ad. Unlike the interstitial loads there is no timeout timer, so the
     * dialog stays until the SDK answers. The start time and a fresh ss UUID are stored first, and
     * both callbacks store the end time before anything else.
     */
    private fun showHssLoadingDialog() {
        if (AdGlobals.isHssAdLoading || AdGlobals.hssAd != null) return

        val view = LayoutInflater.from(this).inflate(R.layout.item_loading_dialog, null)
        view.findViewById<TextView>(R.id.textview).text =
            getString(R.string.please_wait_while_hss_ad_loading)

        hssLoadingAdsDialog =
            AlertDialog.Builder(this).setView(view).setCancelable(false).create()
        binding.adLoadingView.visibility = View.VISIBLE
        hssLoadingAdsDialog.show()
        hssLoadingAdsDialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        regenerateSsAdsUuid()
        saveHssStartTime(System.currentTimeMillis())
        AdGlobals.isHssAdLoading = true
        mainViewModel.setHssRevenue(null)

        val adRequest = AdRequest.Builder().build()
        RewardedAd.load(
            this,
            mainViewModel.getHssAdUnitId(),
            adRequest,
            object : RewardedAdLoadCallback() {
                // Failure stops the VPN and session at once. 500 ms later, an active app connects
                // to the selected server without the ad, and an inactive one shows disconnected
                // with a toast. Either way, a report with false and a null server id goes out and
                // the intro screen is marked ready.
                override fun onAdFailedToLoad(adError: LoadAdError) {
                    AppUtil.stopVpn(this@MainActivity)
                    saveHssEndTime(System.currentTimeMillis())
                    mainViewModel.setSessionConnected(false)
                    AdGlobals.hssAd = null
                    AdGlobals.isHssAdLoading = false
                    Handler(Looper.getMainLooper()).postDelayed({
                        try {
                            if (hssLoadingAdsDialog.isShowing) hssLoadingAdsDialog.dismiss()
                        } catch (e: Exception) {
                        }
                        binding.adLoadingView.visibility = View.GONE
                        if (mainViewModel.isAppActive()) {
                            sharedViewModel.selectedServer().value?.let {
                                mainViewModel.connectToServer(it.id)
                            }
                        } else {
                            showDisconnectedState()
                            Toast.makeText(
                                this@MainActivity,
                                getString(R.string.auto_disconnect),
                                Toast.LENGTH_LONG
                            ).show()
                        }
                        mainViewModel.reportAds(
                            ReportAdsRequest(
                                null,
                                false,
                                getHssLoadSeconds(),
                                readSsAdsUuid(),
                                mainViewModel.isAdFirst(),
                                mainViewModel.getSessionId()
                            )
                        )
                        mainViewModel.introScreenReady().postValue(true)
                    }, 500)
                }

                // An active app shows the ad and disables the button. An inactive one shows
                // disconnected and reports with true at once, without stopping the VPN.
                override fun onAdLoaded(ad: RewardedAd) {
                    saveHssEndTime(System.currentTimeMillis())
                    rewardedAd = ad
                    // hss revenue carries null for the server id and host suffix, in both hss load
                    // variants.
                    rewardedAd?.setOnPaidEventListener { adValue ->
                        try {
                            val valueMicros = adValue.valueMicros
                            val currencyCode = adValue.currencyCode
                            val precisionType = adValue.precisionType
                            val adUnitId = rewardedAd!!.adUnitId
                            val adapterInfo = rewardedAd!!.responseInfo.loadedAdapterResponseInfo
                            val adSourceName = adapterInfo?.adSourceName
                            val latencyMillis = adapterInfo?.latencyMillis
                            val adSourceId = adapterInfo?.adSourceId
                            val adSourceInstanceName = adapterInfo?.adSourceInstanceName
                            val adSourceInstanceId = adapterInfo?.adSourceInstanceId
                            val extras = rewardedAd!!.responseInfo.responseExtras
                            val groupName = extras.getString("mediation_group_name")
                            val abTestName = extras.getString("mediation_ab_test_name")
                            val abTestVariant = extras.getString("mediation_ab_test_variant")
                            mainViewModel.setHssRevenue(
                                RevenueRequestModel(
                                    null,
                                    null,
                                    readSsAdsUuid(),
                                    latencyMillis,
                                    valueMicros,
                                    currencyCode,
                                    precisionType,
                                    mainViewModel.getNativeWrapper().encNative(adUnitId),
                                    adSourceName,
                                    adSourceId,
                                    adSourceInstanceName,
                                    adSourceInstanceId,
                                    groupName,
                                    abTestName,
                                    abTestVariant,
                                    mainViewModel.isAdFirst(),
                                    mainViewModel.getSessionId()
                                )
                            )
                        } catch (e: Exception) {
                        }
                    }
                    try {
                        if (hssLoadingAdsDialog.isShowing) hssLoadingAdsDialog.dismiss()
                    } catch (e: Exception) {
                    }
                    binding.adLoadingView.visibility = View.GONE
                    AdGlobals.hssAd = ad
                    AdGlobals.isHssAdLoading = false
                    // There is no timed-out flag to check here, so the ad is shown whenever the
                    // app is active.
                    if (mainViewModel.isAppActive()) {
                        showHssAd()
                        binding.connectButton.isEnabled = false
                    } else {
                        Toast.makeText(
                            this@MainActivity,
                            getString(R.string.auto_disconnect),
                            Toast.LENGTH_LONG
                        ).show()
                        showDisconnectedState()
                        mainViewModel.reportAds(
                            ReportAdsRequest(
                                null,
                                true,
                                getHssLoadSeconds(),
                                readSsAdsUuid(),
                                mainViewModel.isAdFirst(),
                                mainViewModel.getSessionId()
                            )
                        )
                    }
                }
            })
    }

    /**
     * Same as showHssLoadingDialog, except that a failed load neither stops the VPN nor clears the
     * session, and its follow-up runs at once instead of after 500 ms.
     */
    private fun showHssLoadingDialogAdFirst() {
        if (AdGlobals.isHssAdLoading || AdGlobals.hssAd != null) return

        val view = LayoutInflater.from(this).inflate(R.layout.item_loading_dialog, null)
        view.findViewById<TextView>(R.id.textview).text =
            getString(R.string.please_wait_while_hss_ad_loading)

        hssLoadingAdsDialog =
            AlertDialog.Builder(this).setView(view).setCancelable(false).create()
        binding.adLoadingView.visibility = View.VISIBLE
        hssLoadingAdsDialog.show()
        hssLoadingAdsDialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        regenerateSsAdsUuid()
        saveHssStartTime(System.currentTimeMillis())
        AdGlobals.isHssAdLoading = true
        mainViewModel.setHssRevenue(null)

        val adRequest = AdRequest.Builder().build()
        RewardedAd.load(
            this,
            mainViewModel.getHssAdUnitId(),
            adRequest,
            object : RewardedAdLoadCallback() {
                override fun onAdFailedToLoad(adError: LoadAdError) {
                    saveHssEndTime(System.currentTimeMillis())
                    AdGlobals.hssAd = null
                    AdGlobals.isHssAdLoading = false
                    try {
                        if (hssLoadingAdsDialog.isShowing) hssLoadingAdsDialog.dismiss()
                    } catch (e: Exception) {
                    }
                    binding.adLoadingView.visibility = View.GONE
                    if (mainViewModel.isAppActive()) {
                        sharedViewModel.selectedServer().value?.let {
                            mainViewModel.connectToServer(it.id)
                        }
                    } else {
                        showDisconnectedState()
                        Toast.makeText(
                            this@MainActivity,
                            getString(R.string.auto_disconnect),
                            Toast.LENGTH_LONG
                        ).show()
                    }
                    mainViewModel.reportAds(
                        ReportAdsRequest(
                            null,
                            false,
                            getHssLoadSeconds(),
                            readSsAdsUuid(),
                            mainViewModel.isAdFirst(),
                            mainViewModel.getSessionId()
                        )
                    )
                    mainViewModel.introScreenReady().postValue(true)
                }

                override fun onAdLoaded(ad: RewardedAd) {
                    saveHssEndTime(System.currentTimeMillis())
                    rewardedAd = ad
                    rewardedAd?.setOnPaidEventListener { adValue ->
                        try {
                            val valueMicros = adValue.valueMicros
                            val currencyCode = adValue.currencyCode
                            val precisionType = adValue.precisionType
                            val adUnitId = rewardedAd!!.adUnitId
                            val adapterInfo = rewardedAd!!.responseInfo.loadedAdapterResponseInfo
                            val adSourceName = adapterInfo?.adSourceName
                            val latencyMillis = adapterInfo?.latencyMillis
                            val adSourceId = adapterInfo?.adSourceId
                            val adSourceInstanceName = adapterInfo?.adSourceInstanceName
                            val adSourceInstanceId = adapterInfo?.adSourceInstanceId
                            val extras = rewardedAd!!.responseInfo.responseExtras
                            val groupName = extras.getString("mediation_group_name")
                            val abTestName = extras.getString("mediation_ab_test_name")
                            val abTestVariant = extras.getString("mediation_ab_test_variant")
                            mainViewModel.setHssRevenue(
                                RevenueRequestModel(
                                    null,
                                    null,
                                    readSsAdsUuid(),
                                    latencyMillis,
                                    valueMicros,
                                    currencyCode,
                                    precisionType,
                                    mainViewModel.getNativeWrapper().encNative(adUnitId),
                                    adSourceName,
                                    adSourceId,
                                    adSourceInstanceName,
                                    adSourceInstanceId,
                                    groupName,
                                    abTestName,
                                    abTestVariant,
                                    mainViewModel.isAdFirst(),
                                    mainViewModel.getSessionId()
                                )
                            )
                        } catch (e: Exception) {
                        }
                    }
                    try {
                        if (hssLoadingAdsDialog.isShowing) hssLoadingAdsDialog.dismiss()
                    } catch (e: Exception) {
                    }
                    binding.adLoadingView.visibility = View.GONE
                    AdGlobals.hssAd = ad
                    AdGlobals.isHssAdLoading = false
                    if (mainViewModel.isAppActive()) {
                        showHssAdAdFirst()
                        binding.connectButton.isEnabled = false
                    } else {
                        Toast.makeText(
                            this@MainActivity,
                            getString(R.string.auto_disconnect),
                            Toast.LENGTH_LONG
                        ).show()
                        showDisconnectedState()
                        mainViewModel.reportAds(
                            ReportAdsRequest(
                                null,
                                true,
                                getHssLoadSeconds(),
                                readSsAdsUuid(),
                                mainViewModel.isAdFirst(),
                                mainViewModel.getSessionId()
                            )
                        )
                    }
                }
            })
    }

    /**
     * Shows the stored hss ad when its load was within the limit; otherwise it drops the ad and
     * starts a new load. While the ad is on screen, the show time goes to sharedViewModel and the
     * selected server is connected. Dismissal then stops the VPN and session and, 500 ms later,
     * sends revenue, reports, posts the ad-shown request with the ss UUID and marks the intro
     * screen ready.
     */
    private fun showHssAd() {
        if (AdGlobals.hssAd != null && isHssWithinLimit()) {
            AdGlobals.hssAd?.fullScreenContentCallback = object : FullScreenContentCallback() {
                override fun onAdDismissedFullScreenContent() {
                    AppUtil.stopVpn(this@MainActivity)
                    mainViewModel.setSessionConnected(false)
                    AdGlobals.hssAd = null
                    Handler(Looper.getMainLooper()).postDelayed({
                        mainViewModel.getHssRevenue()?.let { mainViewModel.sendRevenue(it) }
                        mainViewModel.reportAds(
                            ReportAdsRequest(
                                null,
                                true,
                                getHssLoadSeconds(),
                                readSsAdsUuid(),
                                mainViewModel.isAdFirst(),
                                mainViewModel.getSessionId()
                            )
                        )
                        mainViewModel.reportAdShown(
                            AdsUuidRequest(
                                null,
                                mainViewModel.getPrefs().getString("pref_ss_ads_uuid", ""),
                                mainViewModel.isAdFirst(),
                                mainViewModel.getSessionId()
                            )
                        )
                        mainViewModel.introScreenReady().postValue(true)
                    }, 500)
                }

                // A failed show stops the VPN and session, then 500 ms later connects to the
                // selected server and reports with true.
                override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                    AppUtil.stopVpn(this@MainActivity)
                    mainViewModel.setSessionConnected(false)
                    AdGlobals.hssAd = null
                    Handler(Looper.getMainLooper()).postDelayed({
                        sharedViewModel.selectedServer().value?.let {
                            mainViewModel.connectToServer(it.id)
                        }
                        mainViewModel.reportAds(
                            ReportAdsRequest(
                                null,
                                true,
                                getHssLoadSeconds(),
                                readSsAdsUuid(),
                                mainViewModel.isAdFirst(),
                                mainViewModel.getSessionId()
                            )
                        )
                        mainViewModel.introScreenReady().postValue(true)
                    }, 500)
                }

                override fun onAdShowedFullScreenContent() {
                    sharedViewModel.setHssShownAt(System.currentTimeMillis())
                    sharedViewModel.selectedServer().value?.let {
                        mainViewModel.connectToServer(it.id)
                    }
                }
            }
            // The reward listener passed to show() is empty, so earning the reward changes nothing
            // here.
            AdGlobals.hssAd?.show(this) { }
        } else {
            AdGlobals.hssAd = null
            binding.connectButton.isEnabled = true
            if (consentInformation.canRequestAds() && mainViewModel.isAppActive()) {
                showHssLoadingDialog()
            }
        }
    }

    /**
     * Same as showHssAd, except that neither dismissal nor a failed show stops the VPN or clears
     * the session, and their follow-ups run without delay.
     */
    private fun showHssAdAdFirst() {
        if (AdGlobals.hssAd != null && isHssWithinLimit()) {
            AdGlobals.hssAd?.fullScreenContentCallback = object : FullScreenContentCallback() {
                override fun onAdDismissedFullScreenContent() {
                    AdGlobals.hssAd = null
                    mainViewModel.getHssRevenue()?.let { mainViewModel.sendRevenue(it) }
                    mainViewModel.reportAds(
                        ReportAdsRequest(
                            null,
                            true,
                            getHssLoadSeconds(),
                            readSsAdsUuid(),
                            mainViewModel.isAdFirst(),
                            mainViewModel.getSessionId()
                        )
                    )
                    mainViewModel.reportAdShown(
                        AdsUuidRequest(
                            null,
                            mainViewModel.getPrefs().getString("pref_ss_ads_uuid", ""),
                            mainViewModel.isAdFirst(),
                            mainViewModel.getSessionId()
                        )
                    )
                    mainViewModel.introScreenReady().postValue(true)
                }

                override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                    AdGlobals.hssAd = null
                    sharedViewModel.selectedServer().value?.let {
                        mainViewModel.connectToServer(it.id)
                    }
                    mainViewModel.reportAds(
                        ReportAdsRequest(
                            null,
                            true,
                            getHssLoadSeconds(),
                            readSsAdsUuid(),
                            mainViewModel.isAdFirst(),
                            mainViewModel.getSessionId()
                        )
                    )
                    mainViewModel.introScreenReady().postValue(true)
                }

                override fun onAdShowedFullScreenContent() {
                    sharedViewModel.setHssShownAt(System.currentTimeMillis())
                    sharedViewModel.selectedServer().value?.let {
                        mainViewModel.connectToServer(it.id)
                    }
                }
            }
            AdGlobals.hssAd?.show(this) { }
        } else {
            AdGlobals.hssAd = null
            binding.connectButton.isEnabled = true
            if (consentInformation.canRequestAds() && mainViewModel.isAppActive()) {
                showHssLoadingDialogAdFirst()
            }
        }
    }

    /**
     * Wraps a connect in the hbc ad when consent and the hbc setting allow; premium status is not
     * checked here. With an inactive app, the UI shows disconnected with a toast, but the VPN is
     * not stopped. Without an ad, the connection is requested straight away and the intro screen
     * marked ready.
     */
    private fun startConnectWithHbcAd() {
        if (consentInformation.canRequestAds() && mainViewModel.isHbcAdEnabled()) {
            if (AdGlobals.mobileAdsInitialized.get()) {
                if (AdGlobals.hbcAd != null && mainViewModel.isAppActive()) {
                    showHbcAdOnConnect()
                    binding.connectButton.isEnabled = false
                } else if (mainViewModel.isAppActive()) {
                    if (!AdGlobals.isHbcAdLoading) {
                        showHbcLoadingDialog()
                    }
                } else {
                    Toast.makeText(this, getString(R.string.auto_disconnect), Toast.LENGTH_LONG).show()
                    showDisconnectedState()
                }
            } else {
                initHbcAds()
            }
        } else {
            requestConnection(
                StatusRequest(
                    mainViewModel.getServerId(),
                    null,
                    mainViewModel.isAdFirst() ?: false,
                    false,
                    mainViewModel.isReconnect(),
                    Segment.Home
                )
            )
            mainViewModel.introScreenReady().postValue(true)
        }
    }

    /**
     * Ad-first form of startConnectWithHbcAd, calling the AdFirst show, load and init methods; the
     * no-ad branch is the same.
     */
    private fun startConnectWithHbcAdAdFirst() {
        if (consentInformation.canRequestAds() && mainViewModel.isHbcAdEnabled()) {
            if (AdGlobals.mobileAdsInitialized.get()) {
                if (AdGlobals.hbcAd != null && mainViewModel.isAppActive()) {
                    showHbcAdOnConnectAdFirst()
                    binding.connectButton.isEnabled = false
                } else if (mainViewModel.isAppActive()) {
                    if (!AdGlobals.isHbcAdLoading) {
                        showHbcLoadingDialogAdFirst()
                    }
                } else {
                    showDisconnectedState()
                    Toast.makeText(this, getString(R.string.auto_disconnect), Toast.LENGTH_LONG).show()
                }
            } else {
                initHbcAdsAdFirst()
            }
        } else {
            requestConnection(
                StatusRequest(
                    mainViewModel.getServerId(),
                    null,
                    mainViewModel.isAdFirst() ?: false,
                    false,
                    mainViewModel.isReconnect(),
                    Segment.Home
                )
            )
            mainViewModel.introScreenReady().postValue(true)
        }
    }

    /**
     * Disconnects, showing the hbd ad first when consent and the setting allow. If a load is
     * already running, the disconnect happens at once without the ad. An inactive app with the SDK
     * initialized does nothing, and an uninitialized SDK is initialized, with its callback
     * starting the load. Without an ad, the VPN, timer and session are stopped at once, and 500 ms
     * later the server id is cleared and the disconnect screen opened.
     */
    private fun startDisconnectWithAd() {
        if (consentInformation.canRequestAds() && mainViewModel.isHbdAdEnabled()) {
            if (AdGlobals.mobileAdsInitialized.get()) {
                if (AdGlobals.hbdAd != null && mainViewModel.isAppActive()) {
                    showHbdAd()
                } else if (mainViewModel.isAppActive()) {
                    // A load already running is not waited for: the VPN is disconnected at once,
                    // and 500 ms later the disconnect screen opens.
                    if (!AdGlobals.isHbdAdLoading) {
                        showHbdLoadingDialog()
                    } else {
                        AppUtil.stopVpn(this)
                        sendStopTimerBroadcast()
                        mainViewModel.setSessionConnected(false)
                        Handler(Looper.getMainLooper()).postDelayed({
                            mainViewModel.setCurrentServerId(null)
                            openDisconnectScreen()
                        }, 500)
                    }
                }
            } else {
                initHbdAds()
            }
        } else {
            AppUtil.stopVpn(this)
            sendStopTimerBroadcast()
            mainViewModel.setSessionConnected(false)
            Handler(Looper.getMainLooper()).postDelayed({
                mainViewModel.setCurrentServerId(null)
                openDisconnectScreen()
            }, 500)
        }
    }

    override fun onStart() {
        super.onStart()
        mainViewModel.setInForeground(true)
    }

    /**
     * Leaving the foreground with keep-alive off and the VPN up stops the VPN and timer and
     * finishes this activity and the ones below it. Otherwise, a connected session calls
     * startService for TimerService with maxMinutesDuration instead of the view model's
     * getMaxMinutes().
     */
    override fun onStop() {
        super.onStop()
        mainViewModel.setInForeground(false)
        if (!mainViewModel.isKeepAliveEnabled() && mainViewModel.vpnConnected().value == true) {
            AppUtil.stopVpn(this)
            sendStopTimerBroadcast()
            mainViewModel.setSessionConnected(false)
            Toast.makeText(this, getString(R.string.auto_disconnect), Toast.LENGTH_LONG).show()
            finishAffinity()
        } else if (mainViewModel.isSessionConnected()) {
            startTimerServiceDefault()
        }
    }

    override fun onBackPressed() {
        onBackPressedDispatcher.onBackPressed()
    }

    /**
     * The banner appears only when showMessageInfo is true. showMessageDescription must then be
     * non-null, or !! throws.
     */
    private fun showUpdateBanner() {
        if (mainViewModel.showMessageInfo == null || mainViewModel.showMessageInfo == false) return

        val lottieIcon = binding.lottieIcon
        lottieIcon.repeatCount = LottieDrawable.INFINITE
        lottieIcon.repeatMode = LottieDrawable.RESTART
        lottieIcon.playAnimation()

        binding.shareButton.visibility = View.GONE
        binding.titleText.visibility = View.INVISIBLE
        binding.footerText.visibility = View.GONE
        binding.updateBanner.visibility = View.VISIBLE

        // Without an action link the banner gets no click listener. A link no installed app can
        // open falls back to this package's Play Store page.
        if (mainViewModel.showMessageAction != null && mainViewModel.showMessageAction!!.isNotEmpty()) {
            binding.updateBanner.setOnClickListener {
                try {
                    startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(mainViewModel.showMessageAction)))
                } catch (e: ActivityNotFoundException) {
                    val marketUri = "https://play.google.com/store/apps/details?id=$packageName"
                    startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(marketUri)))
                }
            }
        }
        binding.updateMessageText.text =
            HtmlCompat.fromHtml(mainViewModel.showMessageDescription!!, HtmlCompat.FROM_HTML_MODE_LEGACY)
    }

    /**
     * Paints the disconnected look, hides the timer views, and clears the session flag and the
     * server try count. Unless false is passed, it also stores and draws the home config's
     * country. The selected-server observer passes false, so the view model's selected country is
     * not reset to the home one.
     */
    private fun showDisconnectedState(setSelectedServerDetails: Boolean? = true) {
        binding.connectRing.setColorFilter(ContextCompat.getColor(this, R.color.red_box))
        binding.timerText.visibility = View.GONE
        binding.timerLabelText.visibility = View.GONE
        binding.connectingProgress.visibility = View.GONE
        binding.timerLayout.visibility = View.GONE

        binding.connectionStateText.text = getString(R.string.disconnected)
        binding.connectionStateText.setTextColor(ContextCompat.getColor(this, R.color.red_box))

        // Resetting the try count to 0 gives the next connection the full getMaxServerTries()
        // budget in the actionLiveData observer.
        mainViewModel.setSessionConnected(false)
        mainViewModel.setServerTryCount(0)

        binding.connectButton.setImageResource(R.drawable.disconnect_box)
        setStatusText(getString(R.string.connect))

        if (setSelectedServerDetails!!) {
            mainViewModel.getHomeConfig()?.let {
                it.country?.let { country ->
                    mainViewModel.setSelectedCountry(
                        VpnConfig.Country(
                            country.countryName,
                            country.persianLocation,
                            country.flag,
                            country.flagLink
                        )
                    )
                    updateCountry(mainViewModel.getSelectedCountry()!!)
                }
            }
        }
    }

    /**
     * This reports a connected status with the ping time and allows the disconnect screen
     * to open again.
     */
    private fun showVpnConnectedState() {
        binding.connectRing.setColorFilter(ContextCompat.getColor(this, R.color.green_box))
        binding.connectingProgress.visibility = View.GONE
        binding.connectButton.setImageResource(R.drawable.connected_box)
        binding.timerText.visibility = View.VISIBLE
        binding.timerLabelText.visibility = View.VISIBLE
        binding.timerLayout.visibility = View.VISIBLE
        binding.connectionStateText.text = getString(R.string.vpn_connected)
        binding.connectionStateText.setTextColor(ContextCompat.getColor(this, R.color.green_box))
        mainViewModel.setDisconnectScreenShown(false)
        // The fourth StatusRequest value is true only here and in showAdOrContinue; every
        // connection request in this class passes false.
        mainViewModel.sendStatus(
            StatusRequest(
                mainViewModel.getServerId(),
                mainViewModel.getPingTime(),
                mainViewModel.isAdFirst() ?: false,
                true,
                mainViewModel.isReconnect(),
                Segment.Home
            )
        )
    }

    /**
     * Runs until either the review or the optional-update prompt has been marked. 500 ms after a
     * qualifying resume, the connected number grows by one, and the rate prompt opens when the new
     * value is in getReviewTriggers(). The counter counts resumes, not connections. Example:
     * triggers containing 3 and a stored 2 give 3, so the prompt opens and the flag stops further
     * checks.
     */
    private fun scheduleReviewCheck() {
        if (!isReviewChecked() && !isOptionalUpdateChecked()) {
            Handler(Looper.getMainLooper()).postDelayed({
                incrementConnectedNumber()
                if (mainViewModel.getReviewTriggers().contains(getConnectedNumber())) {
                    markReviewChecked()
                    showReviewPrompt()
                }
            }, 500)
        }
    }

    /**
     * Each load gets a random UUID with a suffix for its ad kind, so its reports, revenue and
     * ad-shown request share one id that differs from earlier loads. apply() writes to disk in the
     * background, but readers in this process see the new value at once.
     */
    private fun regenerateBcAdsUuid() {
        val newId = UUID.randomUUID().toString() + "-BC"
        mainViewModel.getPrefs().edit().putString("pref_bc_ads_uuid", newId).apply()
    }

    private fun regenerateBdAdsUuid() {
        val newId = UUID.randomUUID().toString() + "-BD"
        mainViewModel.getPrefs().edit().putString("pref_bd_ads_uuid", newId).apply()
    }

    private fun regenerateSsAdsUuid() {
        val newId = UUID.randomUUID().toString() + "-SS"
        mainViewModel.getPrefs().edit().putString("pref_ss_ads_uuid", newId).apply()
    }

    /**
     * Timestamps are epoch milliseconds from System.currentTimeMillis(), read as 0 when nothing is
     * stored.
     */
    private fun getHbcStartTime(): Long =
        mainViewModel.getPrefs().getLong("pref_start_load_ad_hbc", 0L)

    private fun getHbcEndTime(): Long =
        mainViewModel.getPrefs().getLong("pref_end_load_ad_hbc", 0L)

    private fun getHbdStartTime(): Long =
        mainViewModel.getPrefs().getLong("pref_start_load_ad_hbd", 0L)

    private fun getHbdEndTime(): Long =
        mainViewModel.getPrefs().getLong("pref_end_load_ad_hbd", 0L)

    private fun getSpStartTime(): Long =
        mainViewModel.getPrefs().getLong("pref_start_load_ad_sp", 0L)

    private fun getSpEndTime(): Long =
        mainViewModel.getPrefs().getLong("pref_end_load_ad_sp", 0L)

    private fun getHssStartTime(): Long =
        mainViewModel.getPrefs().getLong("pref_start_load_ad_hss", 0L)

    private fun getHssEndTime(): Long =
        mainViewModel.getPrefs().getLong("pref_end_load_ad_hss", 0L)

    /**
     * Each duration is the stored end minus the stored start. With nothing stored both are 0,
     * giving 0, which passes any positive limit. Example: a start of 1 000 and an end of 4 500
     * give 3 500 ms.
     */
    private fun getHbcLoadDuration(): Long = getHbcEndTime() - getHbcStartTime()

    private fun getHbdLoadDuration(): Long = getHbdEndTime() - getHbdStartTime()

    private fun getHssLoadDuration(): Long = getHssEndTime() - getHssStartTime()

    private fun getSpLoadDuration(): Long = getSpEndTime() - getSpStartTime()

    /**
     * Integer division drops the fraction: 3 500 ms gives 3 s, and 999 ms gives 0.
     */
    private fun getHbcLoadSeconds(): Long = getHbcLoadDuration() / 1000

    private fun getHbdLoadSeconds(): Long = getHbdLoadDuration() / 1000

    private fun getHssLoadSeconds(): Long = getHssLoadDuration() / 1000

    private fun getSpLoadSeconds(): Long = getSpLoadDuration() / 1000

    private fun saveHbcStartTime(startTime: Long) {
        mainViewModel.getPrefs().edit().putLong("pref_start_load_ad_hbc", startTime).apply()
    }

    private fun saveHbcEndTime(endTime: Long) {
        mainViewModel.getPrefs().edit().putLong("pref_end_load_ad_hbc", endTime).apply()
    }

    private fun saveHbdStartTime(startTime: Long) {
        mainViewModel.getPrefs().edit().putLong("pref_start_load_ad_hbd", startTime).apply()
    }

    private fun saveHbdEndTime(endTime: Long) {
        mainViewModel.getPrefs().edit().putLong("pref_end_load_ad_hbd", endTime).apply()
    }

    private fun saveHssStartTime(startTime: Long) {
        mainViewModel.getPrefs().edit().putLong("pref_start_load_ad_hss", startTime).apply()
    }

    private fun saveHssEndTime(endTime: Long) {
        mainViewModel.getPrefs().edit().putLong("pref_end_load_ad_hss", endTime).apply()
    }

    private fun saveSpEndTime(endTime: Long) {
        mainViewModel.getPrefs().edit().putLong("pref_end_load_ad_sp", endTime).apply()
    }

    /**
     * Both flags gate both schedulers: once either is set, neither the review nor the
     * optional-update check is scheduled again.
     */
    private fun markReviewChecked() {
        mainViewModel.getPrefs().edit().putBoolean("pref_review_check", true).apply()
    }

    private fun markOptionalUpdateChecked() {
        mainViewModel.getPrefs().edit().putBoolean("pref_optional_update_check", true).apply()
    }

    private fun isReviewChecked(): Boolean =
        mainViewModel.getPrefs().getBoolean("pref_review_check", false)

    private fun isOptionalUpdateChecked(): Boolean =
        mainViewModel.getPrefs().getBoolean("pref_optional_update_check", false)

    /**
     * True when more whole seconds have passed since pref_start_stay_at_home than
     * getSessionTimeoutSeconds(). Example: a start of 1 000 000 ms, a current time of 1 090 500 ms
     * and a timeout of 60 give 90 > 60, so the session has expired. With no stored start, the
     * elapsed value is the full current epoch time.
     */
    private fun isSessionExpired(): Boolean {
        return getStayAtHomeElapsed() / 1000 > mainViewModel.getSessionTimeoutSeconds()
    }

    /**
     * The comparison is strict on whole seconds: with a limit of 5, a 5 900 ms load gives 5 < 5,
     * which is false, so the ad is dropped. The hbd, hss and sp checks below work the same way.
     */
    private fun isHbcWithinLimit(): Boolean {
        return getHbcLoadDuration() / 1000 < mainViewModel.getAdLoadLimitSeconds()
    }

    private fun isHbdWithinLimit(): Boolean {
        return getHbdLoadDuration() / 1000 < mainViewModel.getAdLoadLimitSeconds()
    }

    private fun isHssWithinLimit(): Boolean {
        return getHssLoadDuration() / 1000 < mainViewModel.getAdLoadLimitSeconds()
    }

    private fun isSpWithinLimit(): Boolean {
        return getSpLoadDuration() / 1000 < mainViewModel.getAdLoadLimitSeconds()
    }

    /**
     * FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is required for statusBarColor to take effect.
     */
    private fun setupStatusBar() {
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.statusBarColor = ContextCompat.getColor(this, R.color.status_bar_color)
    }

    private fun setupClickListeners() {
        binding.shareButton.setOnClickListener { shareApp() }
        // Clicks arrive only while the button is enabled, which the ad flows change to block taps
        // while an ad runs.
        binding.connectButton.setOnClickListener {
            // Without VPN permission, the permission dialog runs first and calls
            // onConnectButtonClicked once permission is granted.
            if (mainViewModel.hasVpnPermission(this)) onConnectButtonClicked() else showVpnPermissionDialog()
        }
        binding.serverSelector.setOnClickListener {
            // Taps are ignored while the connect button is disabled or a connection is in
            // progress. Each accepted tap resets the status-check count to 1.
            if (binding.connectButton.isEnabled && binding.connectingProgress.visibility != View.VISIBLE) {
                mainViewModel.setStatusCheckCount(1)
                // A stored sp ad within the limit is shown in place of the list: in ad-first mode
                // when the VPN is down, otherwise when it is up. A null isAdFirst() matches
                // neither branch. Only when no sp ad applies does the server list open, and only
                // if it is enabled.
                if (mainViewModel.isAdFirst() != null && mainViewModel.isAdFirst() == true
                    && AdGlobals.spAd != null && isSpWithinLimit()
                    && mainViewModel.vpnConnected().value == false
                ) {
                    showSpAd()
                } else if (mainViewModel.isAdFirst() != null && mainViewModel.isAdFirst() == false
                    && AdGlobals.spAd != null && isSpWithinLimit()
                    && mainViewModel.vpnConnected().value == true
                ) {
                    showSpAd()
                } else if (mainViewModel.isServerListEnabled()) {
                    // The picker-opened flag and autoConnect are set before ServerListFragment
                    // slides in on the back stack; onConnectButtonClicked clears the picker flag
                    // again.
                    mainViewModel.setServerPickerOpened(true)
                    mainViewModel.setAutoConnect(true)
                    val showFragment = ServerListFragment()
                    supportFragmentManager
                        .beginTransaction()
                        .setCustomAnimations(
                            R.anim.slide_up,
                            R.anim.slide_down,
                            R.anim.slide_up_exit,
                            R.anim.slide_down_exit
                        )
                        .replace(R.id.frame, showFragment)
                        .addToBackStack(null)
                        .commit()
                }
            }
        }
        // Acts only while the VPN is up: it shows the disconnecting text and asks for a status
        // refresh after getStatusDelaySeconds().
        binding.statusRefreshButton.setOnClickListener {
            if (mainViewModel.vpnConnected().value == true) {
                setStatusText(getString(R.string.disconnecting))
                Handler(Looper.getMainLooper()).postDelayed({
                    mainViewModel.refreshStatus()
                }, mainViewModel.getStatusDelaySeconds() * 1000)
            }
        }

        // setHasFixedSize lets RecyclerView skip re-measuring its own size when the adapter
        // contents change.
        binding.serverList.setHasFixedSize(true)
        binding.serverList.layoutManager = LinearLayoutManager(this)
        binding.serverList.adapter = serverAdapter
    }

    /**
     * Shares mainViewModel.updateLink as plain text, with the app name as subject.
     */
    private fun shareApp() {
        val sendIntent = Intent()
        sendIntent.action = Intent.ACTION_SEND
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name))
        sendIntent.putExtra(Intent.EXTRA_TEXT, mainViewModel.updateLink)
        sendIntent.type = "text/plain"
        startActivity(sendIntent)
    }

    /**
     * Observers are tied to this activity's lifecycle, so values reach them only while it is
     * started. Each run re-wires readyState's sources; onCreate calls this once.
     */
    private fun observeViewModel() {

        // Success only marks the config ready, through onQuadaFenReady and only for an active app.
        // The QuadaFen data itself is applied by the readyState observer once the intro screen is
        // ready too.
        mainViewModel.quadaFenResult().observe(this) {
            when (it.status) {
                Resource.Status.SUCCESS -> {
                    onQuadaFenReady()
                }

                // An error stops the timer and resets the UI, session flag and server id, but does
                // not call stopVpn.
                Resource.Status.ERROR -> {
                    sendStopTimerBroadcast()
                    showDisconnectedState()
                    mainViewModel.setSessionConnected(false)
                    mainViewModel.setCurrentServerId(null)
                }

                else -> {}
            }
        }

        // Runs on each server pick, and also when the observer is first attached if a server is
        // already selected, since LiveData hands new observers the latest value. It clears both
        // ready flags, stops the VPN when the condition below holds, and paints the connecting
        // look and the new country. 500 ms later it picks the connect path.
        sharedViewModel.selectedServer().observe(this) { server ->
            if (!mainViewModel.isAppActive()) return@observe
            mainViewModel.introScreenReady().postValue(false)
            mainViewModel.configReady().postValue(false)

            if (sharedViewModel.isPremium() || !mainViewModel.isHssAdEnabled()) {
                mainViewModel.setAutoConnect(false)
            }
            // && binds tighter than ||, so this reads: (service running and no connected session)
            // or hss ads off or (hss ads on and premium).
            if (AppUtil.isVpnServiceRunning(this) && !mainViewModel.isSessionConnected() || !mainViewModel.isHssAdEnabled()
                || mainViewModel.isHssAdEnabled() && sharedViewModel.isPremium()
            ) {
                AppUtil.stopVpn(this)
                sendStopTimerBroadcast()
                showDisconnectedState(false)
                mainViewModel.setSessionConnected(false)
                mainViewModel.setCurrentServerId(null)
            }
            showConnectedStatus()
            updateCountry(VpnConfig.Country(server.countryName, server.persianLocation, null, server.flagLink))
            // After the delay, with hss ads on and no premium, the choice is the ad-first hss
            // flow, the plain hss flow when the VPN is up with a session, or the splash config
            // otherwise. With hss off or premium, the selected server is connected directly.
            Handler(Looper.getMainLooper()).postDelayed({
                if (mainViewModel.isAppActive()) {
                    if (mainViewModel.isHssAdEnabled() && !sharedViewModel.isPremium()) {
                        if (mainViewModel.isAdFirst() != null && mainViewModel.isAdFirst()!!) {
                            startConnectFlowAdFirst()
                            return@postDelayed
                        }
                        // startConnectFlow runs the hss ad around a new connect. The splash config
                        // goes to applyServerResponse as a splash config, which keeps the country
                        // drawn above and turns app blocking on.
                        if (mainViewModel.vpnConnected().value == true && mainViewModel.isSessionConnected()) {
                            mainViewModel.setAutoConnect(false)
                            startConnectFlow()
                        } else {
                            mainViewModel.getSplashVpnConfig()?.let {
                                applyServerResponse(it, true)
                            }
                        }
                    } else {
                        mainViewModel.introScreenReady().postValue(true)
                        sharedViewModel.selectedServer().value?.let {
                            mainViewModel.connectToServer(it.id)
                        }
                    }
                }
            }, 500)
        }

        // Values must be non-null. Zero or more is shown, and a negative value hides the timer
        // layout.
        mainViewModel.remainingTime().observe(this) { remainingTime ->
            if (remainingTime!! >= 0) {
                binding.timerText.text = remainingTime.toString()
            } else {
                binding.timerLayout.visibility = View.GONE
            }
        }

        // Every status string drives the connect state machine. A connected status confirms the
        // connection. Any other status while the VPN is up is re-checked until the check budget
        // runs out; then the VPN is stopped and, unless retries are disabled, the server is
        // retried up to getMaxServerTries(). Status texts and the connected string must have at
        // least five characters, or substring throws.
        mainViewModel.actionLiveData.observe(this) { status ->
            setStatusText(status)
            // Compare the first five characters with the "connected" status text
            val statusPrefix = status!!.substring(0, 5)
            val connectedPrefix = getString(R.string.status_connected).substring(0, 5)
            if (statusPrefix.startsWith(connectedPrefix)) {
                mainViewModel.setStatusCheckCount(1)
                if (mainViewModel.isAppActive()) {
                    mainViewModel.setSessionConnected(true)
                    // A status without a readable ping keeps the earlier ping time.
                    AppUtil.extractPing(status)?.let {
                        mainViewModel.setPingTime(it.toLong())
                    }
                    // In QuadaFen mode, an ad-first session goes straight to the connected look,
                    // timer and after-connect screen. Otherwise isHssAdRequired() chooses between
                    // the plain hss flow and that same connected path.
                    if (mainViewModel.isQuadaFen()) {
                        if (mainViewModel.isAdFirst() != null && mainViewModel.isAdFirst()!!) {
                            if (mainViewModel.isAdFirst()!!) {
                                showVpnConnectedState()
                                startTimerService()
                                Handler(Looper.getMainLooper()).postDelayed({
                                    openAfterConnectScreen()
                                }, 500)
                            }
                        } else if (mainViewModel.isHssAdRequired()) {
                            mainViewModel.setAutoConnect(false)
                            startConnectFlow()
                        } else {
                            showVpnConnectedState()
                            startTimerService()
                            Handler(Looper.getMainLooper()).postDelayed({
                                openAfterConnectScreen()
                            }, 500)
                        }
                    } else if (!mainViewModel.isSessionConnected()) {
                        showVpnConnectedState()
                        startTimerService()
                        Handler(Looper.getMainLooper()).postDelayed({
                            openAfterConnectScreen()
                        }, 500)
                    } else if (!mainViewModel.isConnectAdShown()) {
                        // Outside QuadaFen mode, with the session flag set, the hbc flow runs on
                        // each connected status until isConnectAdShown() turns true.
                        startConnectWithHbcAd()
                    }
                } else {
                    Toast.makeText(this, getString(R.string.auto_disconnect), Toast.LENGTH_LONG).show()
                    AppUtil.stopVpn(this)
                    sendStopTimerBroadcast()
                    mainViewModel.setSessionConnected(false)
                }
                // The button is enabled on every connected status, whichever branch ran above.
                binding.connectButton.isEnabled = true
            } else if (mainViewModel.vpnConnected().value == true) {
                // Example: getMaxStatusChecks() of 3 and a count starting at 1 allow two more
                // refreshes, at counts 2 and 3, before the VPN is stopped.
                if (mainViewModel.getStatusCheckCount() < mainViewModel.getMaxStatusChecks()) {
                    mainViewModel.setStatusCheckCount(mainViewModel.getStatusCheckCount() + 1)
                    Handler(Looper.getMainLooper()).postDelayed({
                        mainViewModel.refreshStatus()
                    }, mainViewModel.getStatusDelaySeconds() * 1000)
                    return@observe
                }
                // With the check budget used up, the VPN, timer and session are stopped.
                // isRetryDisabled() then ends at the disconnected state with the button enabled.
                AppUtil.stopVpn(this)
                sendStopTimerBroadcast()
                mainViewModel.setSessionConnected(false)
                if (mainViewModel.isRetryDisabled()) {
                    showDisconnectedState()
                    binding.connectButton.isEnabled = true
                    return@observe
                }
                // QuadaFen mode reconnects to the selected server with autoConnect off instead of
                // fetching a new server.
                if (mainViewModel.isQuadaFen() && mainViewModel.isSessionConnected()) {
                    mainViewModel.setAutoConnect(false)
                    sharedViewModel.selectedServer().value?.let {
                        mainViewModel.connectToServer(it.id)
                    }
                    mainViewModel.introScreenReady().postValue(true)
                    return@observe
                }
                // In ad-first mode, configReady is cleared and the intro screen marked ready, so
                // readyState waits for the config of the retry.
                if (mainViewModel.isAdFirst() != null && mainViewModel.isAdFirst()!!) {
                    mainViewModel.configReady().postValue(false)
                    mainViewModel.introScreenReady().postValue(true)
                }
                // The try count rises by one in applyAppBlocking for each applied config and
                // returns to 0 in showDisconnectedState. Below getMaxServerTries(), a new server
                // is fetched after 1 s; at the limit, the screen shows disconnected.
                if (mainViewModel.getServerTryCount() < mainViewModel.getMaxServerTries()) {
                    Handler(Looper.getMainLooper()).postDelayed({
                        requestConnection(
                            StatusRequest(
                                mainViewModel.getServerId(),
                                null,
                                mainViewModel.isAdFirst() ?: false,
                                false,
                                mainViewModel.isReconnect(),
                                Segment.Home
                            ),
                            true
                        )
                    }, 1000)
                } else {
                    showDisconnectedState()
                    binding.connectButton.isEnabled = true
                }
            }
        }

        // Values must be non-null. The adapter learns whether a pick should reconnect. When the
        // VPN comes up with the app active, the disconnecting-status text is shown and a status
        // refresh is asked for after the delay, with the check count at 1; an inactive app has the
        // VPN stopped instead. false does nothing more.
        mainViewModel.vpnConnected().observe(this) { connected ->
            serverAdapter.setReconnectOnSelect(connected!!)
            if (connected) {
                if (!mainViewModel.isAppActive()) {
                    AppUtil.stopVpn(this)
                    sendStopTimerBroadcast()
                    mainViewModel.setSessionConnected(false)
                    return@observe
                }
                setStatusText(getString(R.string.disconnecting_status))
                mainViewModel.setStatusCheckCount(1)
                Handler(Looper.getMainLooper()).postDelayed({
                    mainViewModel.refreshStatus()
                }, mainViewModel.getStatusDelaySeconds() * 1000)
            }
        }

        mainViewModel.startStatusUpdates()
        // A fetched server goes to applySplashConfig, which saves it. An error stops the VPN and
        // timer and shows disconnected.
        mainViewModel.serverResult().observe(this) {
            when (it.status) {
                Resource.Status.SUCCESS -> {
                    applySplashConfig(it.data!!)
                }

                Resource.Status.ERROR -> {
                    AppUtil.stopVpn(this)
                    sendStopTimerBroadcast()
                    showDisconnectedState()
                    binding.connectButton.isEnabled = true
                    val errorCode = it.message?.trim()

                    // Only the exact text 401, after trimming, leaves the screen: the timer
                    // receiver is unregistered if registered and SplashActivity opens. Other
                    // errors stay here with the button enabled.
                    if (errorCode == "401") {
                        if (mainViewModel.isReceiverRegistered()) {
                            try {
                                unregisterReceiver(timerReceiver)
                            } catch (e: Exception) {
                            }
                            mainViewModel.setReceiverRegistered(false)
                        }
                        startActivity(Intent(this, SplashActivity::class.java))
                        finish()
                    }
                }

                else -> {}
            }
        }

        // Only an error with message 401 acts, with the same teardown and return to SplashActivity
        // as serverResult; other results are ignored.
        mainViewModel.serverCheckResultLiveData.observe(this) {
            when (it.status) {
                Resource.Status.ERROR -> {
                    val errorCode = it.message?.trim()

                    if (errorCode == "401") {
                        AppUtil.stopVpn(this)
                        sendStopTimerBroadcast()
                        showDisconnectedState()
                        sendStopTimerBroadcast()
                        if (mainViewModel.isReceiverRegistered()) {
                            try {
                                unregisterReceiver(timerReceiver)
                            } catch (e: Exception) {
                            }
                            mainViewModel.setReceiverRegistered(false)
                        }
                        startActivity(Intent(this, SplashActivity::class.java))
                        finish()
                    }
                }

                else -> {}
            }
        }

        mainViewModel.reportAdsResultLiveData.observe(this) { }

        // Both sources are removed before being added again, because MediatorLiveData.addSource
        // throws when a source is already added with a different observer, and each call here
        // passes a new lambda. Each source rewrites one half of the pair and keeps the other,
        // starting from (null, null).
        mainViewModel.readyState().removeSource(mainViewModel.configReady())
        mainViewModel.readyState().removeSource(mainViewModel.introScreenReady())
        mainViewModel.readyState().addSource(mainViewModel.configReady()) { isConfigReady ->
            val current = mainViewModel.readyState().value ?: Pair(null, null)
            mainViewModel.readyState().setValue(Pair(isConfigReady, current.second))
        }
        mainViewModel.readyState().addSource(mainViewModel.introScreenReady()) { isIntroReady ->
            val current = mainViewModel.readyState().value ?: Pair(null, null)
            mainViewModel.readyState().setValue(Pair(current.first, isIntroReady))
        }

        // Acts only when both halves are true, then posts false to both, so the next apply needs
        // fresh true values from each side. Outside QuadaFen mode the home config is applied; in
        // QuadaFen mode, with the app active, the quadaFenResult data is applied. Example:
        // configReady true, then introScreenReady true, gives (true, true) and one apply.
        mainViewModel.readyState().observe(this) { (isConfigReady, isIntroReady) ->
            if (isConfigReady == true && isIntroReady == true) {
                mainViewModel.introScreenReady().postValue(false)
                mainViewModel.configReady().postValue(false)
                if (!mainViewModel.isQuadaFen()) {
                    mainViewModel.getHomeConfig()?.let {
                        applyServerResponse(it)
                    }
                } else if (mainViewModel.isAppActive()) {
                    mainViewModel.quadaFenResult().value?.data?.let {
                        applyServerResponse(it, isQuadaFen = true)
                    }
                }
            }
        }

        mainViewModel.showAdsResultLiveData.observe(this) { }

        mainViewModel.revenueResultLiveData.observe(this) { }
    }

    /**
     * Paints the in-progress look: brown ring and text, the connect image and a visible spinner.
     * Several checks read the visible spinner as a connection in progress, ignoring taps or
     * skipping prompts.
     */
    fun showConnectedStatus() {
        binding.connectRing.setColorFilter(ContextCompat.getColor(this, R.color.brown_box))
        binding.connectionStateText.text = getString(R.string.connected)
        binding.connectionStateText.setTextColor(ContextCompat.getColor(this, R.color.brown_box))
        binding.connectButton.setImageResource(R.drawable.connect_box)
        binding.connectingProgress.visibility = View.VISIBLE
    }

    /**
     * toString() on a null name or link sends the text "null" as the extra.
     */
    private fun openAfterConnectScreen() {
        val intent = Intent(this, AfterVpnConnectActivity::class.java)
        intent.putExtra("flagLink", mainViewModel.getSelectedCountry()?.flagLink.toString())
        intent.putExtra("location", mainViewModel.getSelectedCountry()?.countryName.toString())
        intent.putExtra("persianLocation", mainViewModel.getSelectedCountry()?.persianLocation.toString())
        startActivity(intent)
    }

    /**
     * Opens the disconnect screen at most once until showVpnConnectedState clears the flag, so
     * several disconnect paths firing together start it only once.
     */
    private fun openDisconnectScreen() {
        if (!mainViewModel.isDisconnectScreenShown()) {
            mainViewModel.setDisconnectScreenShown(true)
            startActivity(Intent(this, AfterVpnDisconnectActivity::class.java))
        }
    }

    /**
     * Only a Persian title switches fonts; otherwise the layout fonts stay.
     */
    private fun applyFonts() {
        if (AppUtil.isPersianText(binding.titleText.text.toString())) {
            binding.titleText.typeface = ResourcesCompat.getFont(this, R.font.medium)
            binding.timerLabelText.typeface = ResourcesCompat.getFont(this, R.font.medium)
            binding.timerText.typeface = ResourcesCompat.getFont(this, R.font.medium)
            binding.connectionStateText.typeface = ResourcesCompat.getFont(this, R.font.medium)
            binding.footerText.typeface = ResourcesCompat.getFont(this, R.font.light)
        }
    }

    /**
     * The timer is started with the view model's limit and stopped by the ACTION_STOP_TIMER
     * broadcast, not by stopService.
     */
    private fun startTimerService() {
        val intent = Intent(this, TimerService::class.java)
        intent.putExtra("extra_max_minutes_duration", mainViewModel.getMaxMinutes())
        startService(intent)
    }

    private fun startTimerServiceDefault() {
        val intent = Intent(this, TimerService::class.java)
        intent.putExtra("extra_max_minutes_duration", maxMinutesDuration)
        startService(intent)
    }

    private fun onQuadaFenReady() {
        if (!mainViewModel.isAppActive()) return
        mainViewModel.configReady().postValue(true)
    }

    /**
     * Ignored while the spinner is visible. In ad-first mode, a usable sp ad with the VPN down is
     * shown instead, a down VPN starts the ad-first hbc connect, and an up VPN disconnects with
     * the hbd ad. Otherwise, a usable sp ad with the VPN up is shown, a down VPN requests the
     * connection, an up VPN with a session runs the hbc flow, and anything else, including a null
     * VPN state, disconnects.
     */
    private fun onConnectButtonClicked() {
        if (binding.connectingProgress.visibility == View.VISIBLE) return
        mainViewModel.setServerPickerOpened(false)
        mainViewModel.setStatusCheckCount(1)
        // A null VPN state matches none of the ad-first branches, so the tap does nothing there.
        if (mainViewModel.isAdFirst() != null && mainViewModel.isAdFirst() == true) {
            if (AdGlobals.spAd != null && isSpWithinLimit() && mainViewModel.vpnConnected().value == false) {
                showSpAd()
                return
            }
            if (mainViewModel.vpnConnected().value == false) {
                showConnectedStatus()
                startConnectWithHbcAdAdFirst()
                return
            }
            if (mainViewModel.vpnConnected().value == true) {
                mainViewModel.setRetrying(false)
                startDisconnectWithAd()
            }
            return
        }
        if (AdGlobals.spAd != null && isSpWithinLimit() && mainViewModel.vpnConnected().value == true) {
            showSpAd()
        } else if (mainViewModel.vpnConnected().value == false) {
            mainViewModel.setRetrying(false)
            showConnectedStatus()
            // With hbc ads enabled the splash config is tried first; otherwise the home config is.
            requestConnection(
                StatusRequest(
                    mainViewModel.getServerId(),
                    null,
                    mainViewModel.isAdFirst() ?: false,
                    false,
                    mainViewModel.isReconnect(),
                    Segment.Home
                ),
                splashConfig = mainViewModel.isHbcAdEnabled()
            )
        } else if (mainViewModel.vpnConnected().value == true && mainViewModel.isSessionConnected()) {
            mainViewModel.setRetrying(false)
            showConnectedStatus()
            startConnectWithHbcAd()
        } else {
            mainViewModel.setRetrying(false)
            startDisconnectWithAd()
        }
    }

    /**
     * Reopens itself after each close until VPN permission is granted, then runs the click
     * handler.
     */
    private fun showVpnPermissionDialog() {
        VpnPermissionDialog(this).show {
            if (mainViewModel.hasVpnPermission(this)) {
                onConnectButtonClicked()
            } else {
                showVpnPermissionDialog()
            }
        }
    }

    /**
     * Scales the ring from 0 to full size while fading it out over 2 s. restartOnEnd starts the
     * set again each time it ends, and nothing in this class stops it.
     */
    private fun startPulseAnimation() {
        val scaleX = ObjectAnimator.ofFloat(binding.connectRing, View.SCALE_X, 0.0f, 1.0f)
        val scaleY = ObjectAnimator.ofFloat(binding.connectRing, View.SCALE_Y, 0.0f, 1.0f)
        val alpha = ObjectAnimator.ofFloat(binding.connectRing, View.ALPHA, 1.0f, 0.0f)
        val set = AnimatorSet()
        set.playTogether(scaleX, scaleY, alpha)
        set.duration = 2000L
        set.interpolator = AccelerateDecelerateInterpolator()
        // Restart the pulse each time it ends
        set.addListener(restartOnEnd(set))
        set.start()
    }

    /**
     * Sets or clears the blocked-app list in preferences and counts one more server try. The VPN
     * starts only when the multi-process store holds a non-empty SELECTED_SERVER; otherwise the
     * try is counted but no start happens.
     */
    private fun applyAppBlocking(blockApps: Boolean) {
        if (!blockApps) {
            AppUtil.setBlockedApps(false, mainViewModel.getPrefs())
        } else {
            AppUtil.setBlockedApps(true, mainViewModel.getPrefs(), mainViewModel.getBlockedApps())
        }
        mainViewModel.setServerTryCount(mainViewModel.getServerTryCount() + 1)
        // Read from the multi-process MMKV store, so a value written by another process is seen
        // too.
        val currentServer = mainStore.decodeString("SELECTED_SERVER")
        if (!currentServer.isNullOrEmpty()) {
            VpnController.startVpn(this)
        }
    }

    /**
     * Applies one server config. A call made while the in-progress flag is set returns at once.
     * The caches are cleared, and the id becomes the current and last server id. The config is
     * decoded and parsed, the host suffix is taken from the first outbound's websocket Host
     * header, and the country, prepared config and state are set. Then the connecting look is
     * shown and applyAppBlocking starts the VPN.
     */
    private fun applyServerResponse(
        getServerResponse: VpnConfig,
        isSplashConfig: Boolean? = false,
        isQuadaFen: Boolean? = false
    ) {
        // Prevent re-entry
        if (mainViewModel.getConnectInProgress().getAndSet(true)) return
        // Both flags must be non-null; the callers pass the defaults or explicit values.
        mainViewModel.setQuadaFen(isQuadaFen!!)
        mainViewModel.setSplashConfigUsed(isSplashConfig!!)
        ServerConfigStore.instance.clearAll()

        mainViewModel.getPingCache().clear()
        mainViewModel.getServerCache().clear()
        mainViewModel.getConfigStore().clearAll()

        mainViewModel.setCurrentServerId(getServerResponse.id!!)
        mainViewModel.setLastServerId(getServerResponse.id!!)

        // The config arrives encoded and becomes JSON text through decNative. Gson parses it only
        // to reach the websocket Host header.
        val config = mainViewModel.getNativeWrapper().decNative(getServerResponse.config!!)
        val parsedConfig = Gson().fromJson(config, VpnConfig.Config::class.java)

        // Example: a Host header of "x.y.z" stores the host suffix "y.z", which the revenue models
        // read back through getHostSuffix().
        parsedConfig?.outbounds?.get(0)?.streamSettings?.wsSettings?.headers?.host?.let {
            mainViewModel.setHostSuffix(extractFirstDomainLabel(it))
        }

        mainViewModel.setSelectedCountry(getServerResponse.country)

        // Splash configs keep the country already shown. isSplashConfig also becomes the blockApps
        // argument below.
        if (isSplashConfig == false) {
            updateCountry(mainViewModel.getSelectedCountry()!!)
        }

        // The country must be non-null here. prepareConfig receives the decoded JSON text, not the
        // parsed object.
        mainViewModel.prepareConfig(config, getServerResponse.country!!)
        mainViewModel.refreshState()

        showConnectedStatus()
        applyAppBlocking(isSplashConfig)
        mainViewModel.getConnectInProgress().set(false)
    }

    private fun sendStopTimerBroadcast() {
        sendBroadcast(Intent("com.dorsavik.vpn.ACTION_STOP_TIMER"))
    }

    /**
     * Called by the stored-servers list before it restarts the service for a newly picked server.
     */
    fun stopVpn() {
        AppUtil.stopVpn(this)
        sendStopTimerBroadcast()
    }

    /**
     * Starts the flag shimmer, then returns if the shown name already equals the country's English
     * or Persian name. A Persian title shows the Persian name; otherwise the English one is shown,
     * with the arrow rotated to 360. Each call builds a Coil ImageLoader with an SVG decoder and
     * memory and disk caches. Only a successful load stops and hides the shimmer, so after an
     * error it keeps running. The country must carry a flag link.
     */
    private fun updateCountry(country: VpnConfig.Country) {
        binding.flagLoadingView.startShimmer()
        if (binding.countryNameText.text == country.countryName) return
        if (binding.countryNameText.text == country.persianLocation) return
        if (!AppUtil.isPersianText(binding.titleText.text.toString())) {
            binding.arrowIcon.rotation = 360f
            binding.countryNameText.text = country.countryName
        } else {
            binding.countryNameText.text = country.persianLocation
        }
        val registryBuilder = ComponentRegistry.Builder()
        registryBuilder.add(SvgDecoder.Factory())
        val imageLoader = ImageLoader.Builder(this)
            .memoryCachePolicy(CachePolicy.ENABLED)
            .diskCachePolicy(CachePolicy.ENABLED)
            .components(registryBuilder.build())
            .build()
        val flagLink = country.flagLink!!
        val requestBuilder = ImageRequest.Builder(this).data(flagLink)
        imageLoader.enqueue(
            requestBuilder
                .target(binding.circleCountry)
                .listener(object : ImageRequest.Listener {
                    override fun onStart(request: ImageRequest) {}

                    override fun onCancel(request: ImageRequest) {}

                    override fun onSuccess(request: ImageRequest, result: SuccessResult) {
                        binding.flagLoadingView.stopShimmer()
                        binding.flagLoadingView.visibility = View.GONE
                    }

                    override fun onError(request: ImageRequest, result: ErrorResult) {}
                })
                .build()
        )
    }

    /**
     * From Android 13 it asks for POST_NOTIFICATIONS; a refusal only shows a toast.
     */
    private fun requestNotificationPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            RxPermissions(this)
                .request(Manifest.permission.POST_NOTIFICATIONS)
                .subscribe { granted ->
                    if (!granted) {
                        showToast(this, R.string.permission_denied_notifications)
                    }
                }
        }
    }

    private fun updateArrowVisibility() {
        binding.arrowIcon.visibility = if (mainViewModel.isServerListEnabled()) View.VISIBLE else View.INVISIBLE
    }

    /**
     * A connected session at destroy stops the VPN and finishes this activity and the ones below
     * it.
     */
    override fun onDestroy() {
        if (mainViewModel.isSessionConnected()) {
            AppUtil.stopVpn(this)
            finishAffinity()
        }
        super.onDestroy()
    }

    /**
     * Back and gamepad B move the task to the background instead of closing the activity;
     * moveTaskToBack(false) acts only when this activity is the task's root. Other keys take the
     * default path.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode != KeyEvent.KEYCODE_BACK && keyCode != KeyEvent.KEYCODE_BUTTON_B) {
            return super.onKeyDown(keyCode, event)
        }
        moveTaskToBack(false)
        return true
    }

    /**
     * consentInformation and binding are set first because the flows and observers wired below
     * read them. readIntentExtras runs before showAdOrContinue, which reads the ping time it
     * stores. The final updateCountry needs a home config with a country.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        consentInformation = AdGlobals.getConsentInformation(this)
        binding = ActivityMainBinding.inflate(layoutInflater)
        setContentView(binding.root)

        readIntentExtras()
        applyFonts()
        mainViewModel.initialize()
        updateArrowVisibility()
        sharedViewModel.setServerList(mainViewModel.getServerList())
        setupStatusBar()
        setupClickListeners()
        observeViewModel()
        mainViewModel.loadAssets(assets)
        requestNotificationPermission()
        startPulseAnimation()
        registerTimerReceiver()
        showAdOrContinue()
        updateCountry(mainViewModel.getHomeConfig()!!.country!!)
        showUpdateBanner()
    }

    /**
     * An expired session stops the timer, unregisters the receiver if registered and returns to
     * SplashActivity before anything else runs.
     */
    override fun onResume() {
        super.onResume()
        if (isSessionExpired()) {
            sendStopTimerBroadcast()
            if (mainViewModel.isReceiverRegistered()) {
                try {
                    unregisterReceiver(timerReceiver)
                } catch (e: Exception) {
                }
                mainViewModel.setReceiverRegistered(false)
            }
            startActivity(Intent(this, SplashActivity::class.java))
            finish()
            return
        }

        mainViewModel.refreshState()

        // A visible timer while the VPN reads down, or while its service is not running, means the
        // UI still shows a connection, so it is reset to disconnected.
        if (binding.timerText.visibility == View.VISIBLE &&
            (mainViewModel.vpnConnected().value == false || !AppUtil.isVpnServiceRunning(this))
        ) {
            AppUtil.stopVpn(this)
            sendStopTimerBroadcast()
            showDisconnectedState()
            binding.connectButton.isEnabled = true
        }

        // Prompts are scheduled only when no connection is in progress.
        if (binding.connectingProgress.visibility == View.GONE) {
            scheduleReviewCheck()
            scheduleOptionalUpdateCheck()
        }
    }

    /**
     * Mirrors scheduleReviewCheck with its own counter and getUpdateTriggers(); a match opens
     * UpdateDialog, whose first action opens updateLink. The flags are read when scheduling, not
     * again when the block runs.
     */
    private fun scheduleOptionalUpdateCheck() {
        if (!isOptionalUpdateChecked() && !isReviewChecked()) {
            Handler(Looper.getMainLooper()).postDelayed({
                incrementOptionalUpdateNumber()
                if (mainViewModel.getUpdateTriggers().contains(getOptionalUpdateNumber())) {
                    markOptionalUpdateChecked()
                    showInfoDialog(
                        mainViewModel.getUpdateTitle(),
                        mainViewModel.getUpdateDescription(),
                        mainViewModel.updateLink
                    )
                }
            }, 500)
        }
    }

    private fun getOptionalUpdateNumber(): Long =
        mainViewModel.getPrefs().getLong("pref_optional_update_number", 0L)

    private fun incrementOptionalUpdateNumber() {
        val current = getOptionalUpdateNumber()
        mainViewModel.getPrefs().edit()
            .putLong("pref_optional_update_number", current + 1L)
            .apply()
    }

    /**
     * A NOTIFICATION_CLICKED intent acts like a connect tap, without the VPN permission check that
     * taps go through.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)

        if (intent.action == "NOTIFICATION_CLICKED") {
            onConnectButtonClicked()
        }
    }

    private fun getConnectedNumber(): Long =
        mainViewModel.getPrefs().getLong("pref_connected_number", 0L)

    private fun incrementConnectedNumber() {
        val current = getConnectedNumber()
        mainViewModel.getPrefs().edit()
            .putLong("pref_connected_number", current + 1L)
            .apply()
    }

    private fun showReviewPrompt() {
        // The first RateAppDialog action opens a feedback dialog; the second does nothing.
        RateAppDialog(this).show(
            {
                val feedbackDialog = FeedbackDialog(this)
                // A like opens the store page; the dialog closes itself after either answer.
                feedbackDialog.show({ RateAppDialog(this).openStore() }, { })
            },
            { }
        )
    }

    /**
     * The first action opens the link; the second does nothing.
     */
    private fun showInfoDialog(title: String, description: String, externalLink: String) {
        UpdateDialog(this, title, description).show(
            { openUrl(externalLink) },
            { }
        )
    }

    private fun openUrl(url: String) {
        val intent = Intent(Intent.ACTION_VIEW)
        intent.data = Uri.parse(url)
        startActivity(intent)
    }

    /**
     * Milliseconds since the stored stay-at-home start; with none stored, the start reads as 0.
     */
    private fun getStayAtHomeElapsed(): Long {
        val homeStart = getStayAtHomeStart()
        return System.currentTimeMillis() - homeStart
    }

    private fun getStayAtHomeStart(): Long =
        mainViewModel.getPrefs().getLong("pref_start_stay_at_home", 0L)

    /**
     * A host with a single label, such as "localhost", gives an empty string.
     */
    fun extractFirstDomainLabel(urlString: String): String {
        // Drops the first label of the host, e.g. "a.b.c" -> "b.c"
        return urlString.split(".").drop(1).joinToString(".")
    }

    /**
     * A serverId extra of 0, or an absent one, is stored as null.
     */
    private fun readIntentExtras() {
        mainViewModel.setConnectedOnOpen(intent.getBooleanExtra("inOpenTimeVpnConnected", false))
        mainViewModel.setPingTime(intent.getLongExtra("pingTime", 0L))
        val serverId = intent.getLongExtra("serverId", 0L)
        mainViewModel.setLastServerId(if (serverId == 0L) null else serverId)

        // The splash-config flag starts true when the VPN service is already running at launch.
        mainViewModel.setSplashConfigUsed(AppUtil.isVpnServiceRunning(this))
    }

    private fun showAdOrContinue() {
        // A nonzero ping time is reported as a connected status at startup.
        if (mainViewModel.getPingTime() != 0L) {
            mainViewModel.sendStatus(
                StatusRequest(
                    mainViewModel.getServerId(),
                    mainViewModel.getPingTime(),
                    mainViewModel.isAdFirst() ?: false,
                    true,
                    mainViewModel.isReconnect(),
                    Segment.Home
                )
            )
        }

        // A reconnect shows the connecting look and applies the home config 1 s later.
        if (mainViewModel.isReconnect()) {
            showConnectedStatus()
            Handler(Looper.getMainLooper()).postDelayed({
                mainViewModel.getHomeConfig()?.let {
                    applyServerResponse(it)
                }
            }, 1_000)
        }
    }

    private fun setStatusText(content: String?) {
        binding.statusText.text = content
    }

    /**
     * Ignored when the app is inactive. A non-splash config is saved, its country stored and
     * configReady posted, so readyState applies the view model's home config once the intro screen
     * is ready. Only when isAdFirst() is exactly false is the config also applied here at once;
     * null or true leaves the apply to readyState.
     */
    private fun applySplashConfig(vpnConfig: VpnConfig, isSplashConfig: Boolean? = false) {
        if (!mainViewModel.isAppActive()) return

        if (isSplashConfig == false) mainViewModel.saveConfig(vpnConfig)
        mainViewModel.setSelectedCountry(vpnConfig.country!!)
        mainViewModel.configReady().postValue(true)

        if (mainViewModel.isAdFirst() != null && mainViewModel.isAdFirst() == false) {
            applyServerResponse(vpnConfig, isSplashConfig)
        }
    }
}
