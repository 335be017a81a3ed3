package com.dorsavik.vpn.service

import android.app.Service
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.CountDownTimer
import android.os.IBinder
import java.util.Locale

/**
 * Counts a session down from extra_max_minutes_duration minutes. Every second it broadcasts
 * ACTION_UPDATE_TIMER with the time left as extra_timer_value ("mm:ss", or "h:mm:ss" from an
 * hour up), and at zero ACTION_END_TIME; then it stops. ACTION_STOP_TIMER stops it early. A new
 * start replaces the running count.
 */
class TimerService : Service() {
    private var timer: CountDownTimer? = null

    private val stopReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            stopSelf()
        }
    }

    override fun onCreate() {
        super.onCreate()
        val filter = IntentFilter(ACTION_STOP_TIMER)
        // From Android 13 a runtime receiver must say whether other apps may reach it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(stopReceiver, filter, Context.RECEIVER_NOT_EXPORTED)
        } else {
            registerReceiver(stopReceiver, filter)
        }
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        val minutes = intent?.getLongExtra(EXTRA_MAX_MINUTES_DURATION, 0L) ?: 0L
        timer?.cancel()
        timer = object : CountDownTimer(minutes * 60_000L, 1_000L) {
            override fun onTick(millisUntilFinished: Long) {
                // Rounded up, so the first tick shows the full duration and the last one 00:01.
                sendUpdate((millisUntilFinished + 999) / 1_000)
            }

            override fun onFinish() {
                sendUpdate(0)
                sendBroadcast(Intent(ACTION_END_TIME).setPackage(packageName))
                stopSelf()
            }
        }.start()
        return START_NOT_STICKY
    }

    private fun sendUpdate(secondsLeft: Long) {
        sendBroadcast(
            Intent(ACTION_UPDATE_TIMER).setPackage(packageName)
                .putExtra(EXTRA_TIMER_VALUE, formatTime(secondsLeft))
        )
    }

    override fun onDestroy() {
        timer?.cancel()
        timer = null
        unregisterReceiver(stopReceiver)
        super.onDestroy()
    }

    override fun onBind(intent: Intent?): IBinder? = null

    companion object {
        const val EXTRA_MAX_MINUTES_DURATION = "extra_max_minutes_duration"
        const val EXTRA_TIMER_VALUE = "extra_timer_value"
        const val ACTION_UPDATE_TIMER = "com.dorsavik.vpn.ACTION_UPDATE_TIMER"
        const val ACTION_END_TIME = "com.dorsavik.vpn.ACTION_END_TIME"
        const val ACTION_STOP_TIMER = "com.dorsavik.vpn.ACTION_STOP_TIMER"

        fun formatTime(seconds: Long): String {
            val h = seconds / 3600
            val m = seconds % 3600 / 60
            val s = seconds % 60
            return if (h > 0) String.format(Locale.US, "%d:%02d:%02d", h, m, s)
            else String.format(Locale.US, "%02d:%02d", m, s)
        }
    }
}
