package base

import android.os.Bundle
import com.takisoft.preferencex.PreferenceFragmentCompat

/**
 * A preference screen whose subclasses only need the root key to build their preferences.
 */
abstract class BasePreferenceFragment : PreferenceFragmentCompat() {
    /**
     * The saved state is dropped, so subclasses build from the root key alone, also when restored.
     */
    override fun onCreatePreferencesFix(savedInstanceState: Bundle?, rootKey: String?) {
        onCreatePreferences(rootKey)
    }

    /**
     * A null rootKey means the whole preference tree.
     */
    abstract fun onCreatePreferences(rootKey: String?)
}
