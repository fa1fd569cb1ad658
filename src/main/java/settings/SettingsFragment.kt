/*
 * Builds the settings screen from the preference XML and fills in list entries, summaries and
 * visibility. Premium and consent state decide which of these stay enabled or visible. onResume
 * registers the fragment as the shared-preference listener and onPause unregisters it, so
 * onSharedPreferenceChanged reacts only while the screen is resumed. Turning on auto start or auto
 * connect can open permission dialogs, or launch the overlay or VPN consent screens through the
 * two result launchers. vpnPermissionPending carries the VPN consent launch over to the next
 * onResume so that its auto-connect check is skipped once, and a language change stores the new
 * locale and recreates the activity.
 */
package settings

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.res.Resources
import android.net.Uri
import android.net.VpnService
import android.os.Build
import android.provider.Settings
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.core.os.ConfigurationCompat
import androidx.lifecycle.lifecycleScope
import androidx.preference.ListPreference
import androidx.preference.Preference
import androidx.preference.SeekBarPreference
import app.dispatch.BaseActivity
import app.dispatch.MultiCallback
import app.dispatch.TitledFragment
import base.BasePreferenceFragment
import com.brilelin.data.models.Server
import com.brilelin.helpers.AdsManager
import com.brilelin.helpers.NotificationHelper
import com.brilelin.helpers.PremiumHelper
import com.brilelin.vpn.R
import com.brilelin.vpn.activities.MainActivity
import com.takisoft.preferencex.PreferenceCategory
import com.takisoft.preferencex.SwitchPreferenceCompat
import com.zeugmasolutions.localehelper.LocaleHelper
import consent.ConsentInformation
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import utils.AlwaysOnCancelClickListener
import utils.AlwaysOnSettingsClickListener
import utils.AppPrefs
import utils.DisplayModes
import utils.LanguageOptions
import utils.OverlayCancelClickListener
import utils.OverlaySettingsClickListener
import utils.VpnHelper
import java.util.Locale

class SettingsFragment : BasePreferenceFragment(), TitledFragment, SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Returned both as fragmentTag and from toString.
     */
    private val tag = "PreferencesFragment"

    /**
     * Each lazy lookup caches its first result, so a read before setPreferencesFromResource in
     * onCreatePreferences would keep null for good; every use below is null-safe.
     */
    val displayModePref: ListPreference? by lazy {
        findPreference<ListPreference>("display_mode")
    }

    val autoModePref: ListPreference? by lazy {
        findPreference<ListPreference>("auto_mode")
    }

    val quickTileConnectModePref: ListPreference? by lazy {
        findPreference<ListPreference>("quick_tile_connect_mode")
    }

    val autoStartPref: SwitchPreferenceCompat? by lazy {
        findPreference<SwitchPreferenceCompat>("auto_start")
    }

    val autoConnectPref: SwitchPreferenceCompat? by lazy {
        findPreference<SwitchPreferenceCompat>("auto_connect")
    }

    val autoConnectServerPref: ListPreference? by lazy {
        findPreference<ListPreference>("auto_connect_server")
    }

    private val reconnectTimeoutPref: SeekBarPreference? by lazy {
        findPreference<SeekBarPreference>("reconnect_timeout")
    }

    private val reconnectRetriesPref: SeekBarPreference? by lazy {
        findPreference<SeekBarPreference>("reconnect_retries")
    }

    /**
     * Registered as a field initializer because result launchers must be registered before the
     * fragment starts; results go to a MultiCallback built with 2 and this fragment.
     */
    private val vpnPermissionLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult(),
        MultiCallback(2, this)::onActivityResult,
    )

    /**
     * Launches the overlay permission screen from the auto-start dialog; its results go to a
     * MultiCallback built with 1 and this fragment.
     */
    private val overlayPermissionLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult(),
        MultiCallback(1, this)::onActivityResult,
    )

    /**
     * Set right after the VPN consent screen is launched, so the onResume that follows returning
     * from it does not force auto connect off.
     */
    private var vpnPermissionPending = false

    /**
     * After handling the on click event of certain preferences,
     * update them to reflect the settings that was changed.
     */
    @Suppress("NestedBlockDepth")
    override fun onSharedPreferenceChanged(sp: SharedPreferences, key: String?) {
        // A null key matches no branch, so nothing happens.
        when (key) {
            "auto_mode" -> updateAutoModeSummary()

            "lang" -> {
                (activity as MainActivity).apply {
                    // A blank value or "default" means following the system locale rather than a
                    // chosen language.
                    val settingsLang = sp.getString("lang", "default")
                    val newLocale = if (settingsLang.isNullOrBlank() || settingsLang == "default") {
                        // Reads the system-wide configuration instead of the app's own, so an
                        // earlier in-app override does not leak in; the !! assumes the system
                        // reports at least one locale.
                        ConfigurationCompat.getLocales(Resources.getSystem().configuration)[0]!!
                    } else {
                        // The whole stored value becomes the language code, so the country stays
                        // empty; for example "de" gives language "de" and country "".
                        Locale(settingsLang)
                    }
                    // Persists the language and country in the preference file named after
                    // LocaleHelper, so the choice survives the recreate below.
                    getSharedPreferences(LocaleHelper::class.java.name, Context.MODE_PRIVATE).edit()
                        .putString("Locale.Helper.Selected.Language", newLocale.language)
                        .putString("Locale.Helper.Selected.Country", newLocale.country)
                        .apply()
                    // The default and the activity locale are both set before recreate, so the
                    // rebuilt activity loads its strings in the new locale.
                    Locale.setDefault(newLocale)
                    LocaleHelper.setLocale(this, newLocale)

                    // Updated before recreate so the new activity instance sees the current
                    // locale.
                    localeState.currentLocale = newLocale
                    recreate()
                }
            }
            "display_mode" -> {
                // A missing value falls back to "default", and both the summary and the applied
                // mode use this key.
                val modeKey = sp.getString("display_mode", "default")
                updateDisplayModeSummary(modeKey)

                DisplayModes.applyMode(modeKey)
            }
            "auto_start" -> {
                // Only switching auto start on needs the overlay check; switching it off needs no
                // further action.
                val checked = AppPrefs.preferences().getBoolean("auto_start", false)

                if (checked) {
                    // While the activity is busy no prompt is shown, and the switch stays on.
                    if ((activity as BaseActivity<*>).isBusy) return

                    val context = requireContext()
                    // Overlay permission exists only from API 23; below that, or once it is
                    // granted, no dialog appears.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(context)) {
                        val mainActivity = activity as MainActivity
                        // Unchecking the switch rewrites the preference, which calls this listener
                        // again with false and takes no branch.
                        val onCancel = { autoStartPref?.isChecked = false }
                        // The dialog cannot be dismissed by back or outside taps, so the user must
                        // go to settings or cancel; going to settings uses
                        // overlayPermissionLauncher.
                        AlertDialog.Builder(mainActivity)
                            .setTitle(R.string.prompt_draw_over_apps_title)
                            .setMessage(R.string.prompt_draw_over_apps)
                            .setCancelable(false)
                            .setPositiveButton(
                                R.string.go_to_app_settings,
                                OverlaySettingsClickListener(mainActivity, 0, overlayPermissionLauncher),
                            )
                            .setNegativeButton(android.R.string.cancel, OverlayCancelClickListener(0, onCancel))
                            .show()
                    }
                }
            }
            "auto_connect" -> {
                // When the switch is on, the server choice is enabled at the end whether or not a
                // prompt was shown.
                val checked = AppPrefs.preferences().getBoolean("auto_connect", false)

                if (checked) {
                    // No prompt is shown while the activity is busy or a VPN is already active.
                    if (!(activity as BaseActivity<*>).isBusy) {
                        if (!VpnHelper.isVpnActive((activity as BaseActivity<*>))) {
                            // VpnService.prepare returns an intent while VPN consent is still
                            // needed, and null once it has been granted.
                            val intent = VpnService.prepare(context)
                            if (intent != null) {
                                vpnPermissionLauncher.launch(intent)
                                // Set after launch but before the fragment pauses, so the
                                // following onResume sees it.
                                vpnPermissionPending = true
                            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N &&
                                !VpnHelper.isAlwaysOnEnabled(requireContext())
                            ) {
                                // VPN consent is already given, but the app is not the always-on VPN yet
                                val dialogContext = requireContext()
                                // Cancelling unchecks auto connect and disables the server choice
                                // through disableAutoConnect.
                                val cancelAction = AutoConnectPermissionDeniedAction(this)
                                AlertDialog.Builder(dialogContext)
                                    .setTitle(R.string.prompt_vpn_always_on_title)
                                    .setMessage(R.string.prompt_vpn_always_on)
                                    .setCancelable(false)
                                    .setPositiveButton(
                                        R.string.go_to_app_settings,
                                        AlwaysOnSettingsClickListener(dialogContext, 3),
                                    )
                                    .setNegativeButton(
                                        android.R.string.cancel,
                                        AlwaysOnCancelClickListener(cancelAction, 0),
                                    )
                                    .show()
                            }
                        }
                    }

                    // Server choice follows the switch: on enables it and off disables it.
                    autoConnectServerPref?.isEnabled = true
                } else {
                    autoConnectServerPref?.isEnabled = false
                }
            }
            "auto_connect_server" -> {
                // Shows the label of the selected server entry instead of its stored value.
                autoConnectServerPref?.summary = this.getString(
                    R.string.auto_connect_server_summary,
                    autoConnectServerPref?.entry,
                )
            }
            "persistent_notif" -> {
                // A missing value counts as true, so the notification is shown by default.
                val showPersistNotification = sp.getBoolean("persistent_notif", true)

                if (showPersistNotification) {
                    NotificationHelper.showNotification(requireContext(), MainActivity::class.java)
                } else {
                    NotificationHelper.removeNotification(requireContext())
                }
            }
            "reconnect_timeout" -> updateReconnectTimeoutSummary()
            "reconnect_retries" -> updateReconnectRetriesSummary()
        }
    }

    /**
     * A missing auto_mode falls back to "load" before Server turns it into display text.
     */
    fun updateAutoModeSummary() {
        autoModePref?.summary = getString(
            R.string.auto_mode_summary,
            Server.getAutoModeString(
                requireContext(),
                AppPrefs.preferences().getString("auto_mode", "load"),
            ),
        )
    }

    /**
     * Looks up the label resource for the key in DisplayModes.modes; a null or unknown key falls
     * back to R.string.default_mode.
     */
    fun updateDisplayModeSummary(modeKey: String?) {
        displayModePref?.summary = getString(R.string.display_mode_summary, getString(DisplayModes.modes[modeKey] ?: R.string.default_mode))
    }

    /**
     * Handled keys return true to consume the click even when the activity is gone; all other keys
     * go to the superclass.
     */
    override fun onPreferenceTreeClick(preference: Preference): Boolean {
        val activityCompat = activity
        return when (preference.key) {
            "reset_gdpr" -> {
                // Hands consent reset and its notice to AdsManager, which runs them
                // asynchronously.
                AdsManager.instance.resetConsentAndInformAsync(activity as MainActivity)
                true
            }
            "go_to_subs_page" -> {
                if (activityCompat != null) {
                    // With no stored subscription the click is consumed and nothing opens.
                    val sku = AppPrefs.preferences().getString("current_subs", null) ?: return true
                    try {
                        // Opens the store's subscription page for the stored sku and this package
                        // through any app that handles the URL.
                        activityCompat.startActivity(
                            Intent(
                                Intent.ACTION_VIEW,
                                Uri.parse(
                                    "https://play.google.com/store/account/subscriptions?sku=$sku&package=" +
                                        activityCompat.packageName,
                                ),
                            ),
                        )
                    } catch (activityNotFound: ActivityNotFoundException) {
                        // Shown when no installed app can open the subscription URL.
                        Toast.makeText(activityCompat, R.string.no_app_event, Toast.LENGTH_SHORT).show()
                    }
                }
                true
            }
            "go_to_info_page_key" -> {
                if (activityCompat != null) {
                    try {
                        // Opens this app's details screen in system settings.
                        activityCompat.startActivity(
                            Intent(
                                Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.parse("package:" + activityCompat.packageName),
                            ),
                        )
                    } catch (activityNotFound: ActivityNotFoundException) {
                        // Falls back to the general list of applications when the details screen
                        // cannot be opened.
                        activityCompat.startActivity(
                            Intent(Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS),
                        )
                    }
                }
                true
            }
            "go_to_vpn_settings" -> {
                if (activityCompat != null) {
                    try {
                        // Opens the system VPN settings screen through its action string.
                        activityCompat.startActivity(Intent("android.settings.VPN_SETTINGS"))
                    } catch (activityNotFound: ActivityNotFoundException) {
                        // Shown when no activity handles the VPN settings action.
                        Toast.makeText(activityCompat, R.string.no_app_event, Toast.LENGTH_SHORT).show()
                    }
                }
                true
            }
            else -> super.onPreferenceTreeClick(preference)
        }
    }

    /**
     * Changes made while the fragment is paused trigger none of the listener's dialogs or
     * launches.
     */
    override fun onPause() {
        super.onPause()
        preferenceManager.sharedPreferences?.unregisterOnSharedPreferenceChangeListener(this)
    }

    override fun onResume() {
        super.onResume()
        // Registered again on each resume, pairing with the unregister in onPause.
        preferenceManager.sharedPreferences?.registerOnSharedPreferenceChangeListener(this)

        // Skipped once right after the VPN consent screen, so the launch flow is not undone before
        // it finishes.
        if (!vpnPermissionPending) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && !VpnHelper.isAlwaysOnEnabled(requireContext())) {
                // auto connect needs the app to be the always-on VPN
                disableAutoConnect()
            } else {
                // Below API 24, or once always-on is set, the server choice follows the switch
                // while the premium gate keeps the switch open.
                autoConnectServerPref?.isEnabled = autoConnectPref?.isChecked == true && autoConnectPref?.isEnabled == true
            }
        }
        // Cleared on every resume, so the skip lasts for exactly one resume.
        vpnPermissionPending = false
    }

    /**
     * Result of the overlay permission screen: auto start goes back off while the permission is
     * still missing, as cancelling the dialog does.
     */
    fun applyResult(resultCode: Int) {
        // The decision comes from canDrawOverlays rather than the result code; below API 23 the
        // switch is left as it is.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(requireContext())) {
            autoStartPref?.isChecked = false
        }
    }

    /**
     * Disable auto connect preference
     */
    fun disableAutoConnect() {
        // Unchecking writes the preference, so while registered the auto_connect branch also runs
        // and disables the server choice.
        autoConnectPref?.isChecked = false
        // Also set directly, because while paused the listener does not run.
        autoConnectServerPref?.isEnabled = false
    }

    /**
     * Resource for the title shown by the hosting screen.
     */
    override val titleRes: Int
        get() = R.string.settings

    /**
     * Same value as the private tag.
     */
    override val fragmentTag: String
        get() = tag

    override fun toString(): String = tag

    /**
     * Inflates the preference screen and fills in entries and summaries.
     */
    override fun onCreatePreferences(rootKey: String?) {
        // Must come first, since every lazy preference lookup depends on the inflated screen.
        setPreferencesFromResource(R.xml.preferences, rootKey)

        // Premium status gates both auto-connect preferences; without premium both are disabled.
        PremiumHelper.getInstance().apply {
            val isPremium = isPremium()
            autoConnectPref?.isEnabled = isPremium
            autoConnectServerPref?.isEnabled = isPremium
            // Sets the initial reconnect summaries; later changes update them through the
            // listener.
            updateReconnectTimeoutSummary()
            updateReconnectRetriesSummary()
            if (isPremium) {
                // Runs on the IO dispatcher within the fragment's lifecycleScope, so it is
                // cancelled when the fragment is destroyed.
                lifecycleScope.launch(Dispatchers.IO) {
                    refreshSubscriptionState(this@SettingsFragment)
                }
            } else {
                // Replaces the server summary to explain why the preference is disabled.
                autoConnectServerPref?.summary = getString(R.string.premium_only)
            }
        }

        // From API 24 the auto-connect switch, the server choice and the VPN settings link are all
        // hidden.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            autoConnectPref?.isVisible = false
            autoConnectServerPref?.isVisible = false
            findPreference<Preference>("go_to_vpn_settings")?.isVisible = false
        }

        (activity as MainActivity).apply {
            // fails early when the ads manager is not initialized yet
            AdsManager.instance
            // Any stored consent_status other than 1, including the default 0 when none is stored,
            // hides the ads category and the consent reset item.
            if (ConsentInformation.getInstance(this).preferences.getInt("consent_status", 0) != 1) {
                findPreference<PreferenceCategory>("ads_category")?.isVisible = false
                findPreference<Preference?>("reset_gdpr")?.isVisible = false
            }
        }

        PremiumHelper.getInstance().apply {
            // With a subscription, the ads category and the subscription page link are hidden.
            if (hasSubscription()) {
                findPreference<PreferenceCategory>("ads_category")?.isVisible = false
                findPreference<Preference?>("go_to_subs_page")?.isVisible = false
            }
        }

        // Languages
        val langPref = findPreference<ListPreference?>("lang")
        langPref?.apply {
            // Display names are built from the same list, in the same order, as the entry values
            // below, so index i of each refers to one language.
            this.entries = LanguageOptions.languages.map { LanguageOptions.getLanguageName(requireContext(), it) }.toTypedArray()
        }
        langPref?.apply {
            // The stored value is the language code itself.
            this.entryValues = LanguageOptions.languages.toTypedArray()
        }
        langPref?.apply {
            // The summary names the current language, not the one stored under "lang" alone.
            val lang = LanguageOptions.getLanguageName(requireContext(), AppPrefs.currentLanguage())

            this.summary = getString(R.string.lang_summary, lang)
        }

        // Auto mode and the quick tile share one set of entries and values.
        val autoConnectServerEntries = Server.getConnectModeEntries(requireContext())
        val autoConnectServerEntryValues = Server.getConnectModeValues()

        // Auto mode
        autoModePref?.entries = autoConnectServerEntries
        autoModePref?.entryValues = autoConnectServerEntryValues
        // Fills the auto-mode summary from the stored mode.
        updateAutoModeSummary()

        // Quick Tile
        quickTileConnectModePref?.entries = autoConnectServerEntries
        quickTileConnectModePref?.entryValues = autoConnectServerEntryValues
        // The summary shows the stored quick-tile mode as display text.
        quickTileConnectModePref?.summary = getString(
            R.string.tile_click_connect_summary,
            Server.getAutoModeString(requireContext(), AppPrefs.quickTileConnectMode()),
        )

        // Display mode
        displayModePref?.entries = DisplayModes.modes.map { getString(it.value) }.toTypedArray()
        // Keys come from the same map, in the same order, as the labels above, so entries and
        // values line up.
        displayModePref?.entryValues = DisplayModes.modes.keys.toTypedArray()
        // The summary is skipped if the stored value is null.
        AppPrefs.preferences().getString("display_mode", "default")?.let {
            updateDisplayModeSummary(it)
        }
    }

    private fun updateReconnectTimeoutSummary() {
        // Uses 8 when nothing is stored.
        val seconds = AppPrefs.preferences().getInt("reconnect_timeout", 8)
        reconnectTimeoutPref?.summary = getString(R.string.reconnect_timeout_summary, seconds)
    }

    private fun updateReconnectRetriesSummary() {
        // Uses 5 when nothing is stored.
        val retries = AppPrefs.preferences().getInt("reconnect_retries", 5)
        reconnectRetriesPref?.summary = getString(R.string.reconnect_retries_summary, retries)
    }
}
