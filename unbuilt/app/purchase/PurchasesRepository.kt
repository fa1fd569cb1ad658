/*
 * Verifies a Google Play purchase with a backend and publishes the outcome through one shared
 * LiveData. checkSubscription posts CHECKING, gets an id from FirebaseHelper, sends it with the
 * purchase's original JSON to the verifier, then decodes and parses the body. It either hands
 * acknowledgement to PremiumHelper or posts SUCCESS, and posts ERROR on a failed response or any
 * exception.
 */
package app.purchase

import android.app.Application
import androidx.lifecycle.MutableLiveData
import api.SubscriptionVerifier
import com.android.billingclient.api.Purchase
import com.brilelin.data.models.CheckPurchaseResponse
import com.brilelin.helpers.PremiumHelper
import com.google.gson.Gson
import crash.CrashReporter
import firebase.FirebaseHelper
import kotlinx.coroutines.tasks.await
import logging.Logger
import utils.ErrorReporter
import utils.JsonUtils

object PurchasesRepository {
    /**
     * Starts as IDLE; this method pairs a response only with SUCCESS, and every other state
     * carries null.
     */
    val stateLiveData = MutableLiveData<Pair<CheckState, CheckPurchaseResponse?>>(CheckState.IDLE to null)

    /**
     * Assigns LiveData.value directly, so it must run on the main thread.
     */
    suspend fun checkSubscription(context: Application, purchase: Purchase) {
        Logger.get().debug("Start check_new_subscription request ")
        stateLiveData.value = CheckState.CHECKING to null
        try {
            val fid = FirebaseHelper.get().getId().await()
            Logger.get().setUserId(fid)
            val verifier = SubscriptionVerifier.create(context)
            val response = verifier.verify(fid, purchase.originalJson)
            val body = response.body()
            if (response.isSuccessful && body != null) {
                val json = JsonUtils.decode(body)
                val check = Gson().fromJson(json, CheckPurchaseResponse::class.java)
                // When acknowledgement is required, this method leaves the state at CHECKING and
                // lets PurchaseAcknowledgeCallback finish the check.
                if (check.requireAcknowledge) {
                    PremiumHelper.get().acknowledgePurchase(purchase, PurchaseAcknowledgeCallback(context, fid, purchase))
                } else {
                    stateLiveData.value = CheckState.SUCCESS to check
                }
            } else {
                Logger.get().debug("check error: ${response.raw().message}")
                stateLiveData.value = CheckState.ERROR to null
            }
        } catch (e: Exception) {
            // Failures from the id fetch, the request, decoding or parsing all end here as ERROR.
            ErrorReporter.report(e)
            CrashReporter.log(e)
            stateLiveData.value = CheckState.ERROR to null
        }
    }

    enum class CheckState {
        IDLE, CHECKING, SUCCESS, ERROR
    }
}
