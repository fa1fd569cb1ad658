package com.brilelin.helpers

import android.app.Activity
import consent.ConsentInformation

class AdsManager {
    /**
     * The ad waiting to be shown; dropped when the app crashes.
     */
    @JvmField
    var pendingAd: Any? = null

    /**
     * Forgets the stored ad consent, so it is asked for again; the write happens in the background.
     */
    fun resetConsentAndInformAsync(activity: Activity) {
        // Only this key is removed; the other consent settings stay.
        ConsentInformation.getInstance(activity).preferences.edit().remove("consent_status").apply()
    }

    companion object {
        /**
         * Reading this before init runs throws UninitializedPropertyAccessException.
         */
        lateinit var instance: AdsManager

        fun init() {
            // Checked first, so a later activity creation keeps the existing manager and its
            // pending ad.
            if (!::instance.isInitialized) instance = AdsManager()
        }
    }
}
