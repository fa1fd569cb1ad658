/*
 * Stand-in for the store's billing service, which this host lacks: it answers that there is no
 * active subscription (unpaid). Only a test's own call to subscribe adds one.
 */
package billing

import java.util.concurrent.CopyOnWriteArrayList

object Billing {
    private val active = CopyOnWriteArrayList<String>()

    fun activeSubscriptions(): List<String> = active.toList()

    fun subscribe(sku: String) {
        active.add(sku)
    }

    fun cancel(sku: String) {
        active.remove(sku)
    }
}
