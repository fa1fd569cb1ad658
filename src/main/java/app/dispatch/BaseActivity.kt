package app.dispatch

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment

/**
 * An activity showing a screen of type [T]. While it is busy, its screen asks the system for no
 * permissions.
 */
abstract class BaseActivity<T : Fragment> : AppCompatActivity() {
    /**
     * Starts false, so a new activity's screen may ask for permissions.
     */
    var isBusy = false
}
