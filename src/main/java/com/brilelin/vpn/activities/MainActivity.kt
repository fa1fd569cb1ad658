package com.brilelin.vpn.activities

import android.os.Bundle
import app.dispatch.BaseActivity
import com.brilelin.helpers.AdsManager
import settings.SettingsFragment
import utils.AppPrefs
import java.util.Locale

/**
 * The launcher: shows the settings screen.
 */
class MainActivity : BaseActivity<SettingsFragment>() {

    /**
     * Holds the default locale at the time the activity was created.
     */
    val localeState = LocaleState()

    override fun onCreate(savedInstanceState: Bundle?) {
        // The settings screen reads both while it is created, also when it is restored here.
        AppPrefs.init(this)
        AdsManager.init()
        // These calls come after the inits because super.onCreate recreates saved fragments.
        super.onCreate(savedInstanceState)

        // After recreation the restored fragment is reused, so a second screen is not stacked on
        // it.
        val fragment = supportFragmentManager.findFragmentById(android.R.id.content) as? SettingsFragment
            ?: SettingsFragment().also {
                supportFragmentManager.beginTransaction()
                    .replace(android.R.id.content, it, it.fragmentTag)
                    .commit()
            }
        // Runs for both a new and a restored fragment.
        setTitle(fragment.titleRes)
    }

    /**
     * The locale the activity shows its strings in.
     */
    class LocaleState {
        var currentLocale: Locale = Locale.getDefault()
    }
}
