/*
 * No-argument action that calls disconnect(null) on the controller's view model.
 */
package settings

class DisconnectCallback(private val dis: VpnController) : () -> Unit {
  override fun invoke() = dis.viewModel.disconnect(null)
}
