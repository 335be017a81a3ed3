package com.dorsavik.vpn

import app.di.BaseApplication
import com.tencent.mmkv.MMKV

/**
 * The application. BaseApplication builds the Hilt graph and injects it; here the stores the app
 * opens everywhere (MMKV) are set up before any screen starts.
 */
class AngApplication : BaseApplication() {

    companion object {
        lateinit var application: AngApplication
            private set

        /** The app's version name from its manifest, sent in the backend's User-Agent. */
        fun getVersionName(): String =
            application.packageManager.getPackageInfo(application.packageName, 0).versionName.orEmpty()
    }

    override fun onCreate() {
        application = this
        super.onCreate()
        MMKV.initialize(this)
    }
}
