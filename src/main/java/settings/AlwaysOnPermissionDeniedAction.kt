/*
 * No-argument action that unchecks auto connect in the given settings fragment.
 */
package settings

class AlwaysOnPermissionDeniedAction(private val fragment: SettingsFragment) : () -> Unit {
  override fun invoke() = fragment.disableAutoConnect()
}
