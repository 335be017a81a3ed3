package com.dorsavik.vpn.ui

import android.animation.Animator
import android.animation.AnimatorSet
import androidx.activity.ComponentActivity
import com.tencent.mmkv.MMKV

class MainActivity : ComponentActivity() {

    /**
     * Uses the "MAIN" MMKV instance with mode flag 2, created only on first access.
     */
    private val sharedPrefs by lazy { MMKV.mmkvWithID("MAIN", 2) }

    // Starts the given set again once the listened animation ends.
    private fun restartOnEnd(set: AnimatorSet) = object : Animator.AnimatorListener {
        override fun onAnimationEnd(animation: Animator) {
            set.start()
        }

        override fun onAnimationCancel(animation: Animator) {}

        override fun onAnimationRepeat(animation: Animator) {}

        override fun onAnimationStart(animation: Animator) {}
    }
}
