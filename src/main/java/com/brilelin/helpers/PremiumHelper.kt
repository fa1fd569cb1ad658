package com.brilelin.helpers

import billing.Billing
import settings.SettingsFragment
import utils.AppPrefs

/**
 * Premium follows the store's active subscriptions; the active one's SKU is kept as "current_subs".
 */
class PremiumHelper private constructor() {

    /**
     * Stores the first active SKU, or null when there is none, which removes the key.
     */
    fun isPremium(): Boolean {
        val sku = Billing.activeSubscriptions().firstOrNull()
        AppPrefs.preferences().edit().putString("current_subs", sku).apply()
        return sku != null
    }

    /**
     * Reads the stored result of the last store check and does not ask the store.
     */
    fun hasSubscription(): Boolean = AppPrefs.preferences().getString("current_subs", null) != null

    /**
     * Asks the store again; once premium is gone, auto connect is turned off.
     */
    fun refreshSubscriptionState(fragment: SettingsFragment) {
        // A detached fragment has no activity, so nothing is switched. Otherwise the switch runs
        // on the UI thread.
        if (!isPremium()) fragment.activity?.runOnUiThread { fragment.disableAutoConnect() }
    }

    companion object {
        /**
         * Created eagerly, so getInstance never returns null.
         */
        private val instance = PremiumHelper()

        fun getInstance(): PremiumHelper = instance
    }
}
