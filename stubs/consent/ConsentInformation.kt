/*
 * Stand-in for the ad consent SDK: it keeps only the consent it stored ("consent_status") in its
 * own preferences.
 */
package consent

import android.content.Context
import android.content.SharedPreferences

class ConsentInformation private constructor(context: Context) {
    val preferences: SharedPreferences =
        context.getSharedPreferences("consent_information", Context.MODE_PRIVATE)

    companion object {
        @JvmStatic
        fun getInstance(context: Context) = ConsentInformation(context.applicationContext)
    }
}
