package utils

import android.content.Context
import com.brilelin.vpn.R
import java.util.Locale

object LanguageOptions {
    /**
     * Language codes to choose from; "default" follows the system language.
     */
    val languages = listOf("default", "en", "de", "es", "fr", "ru")

    /**
     * The name of a language in that language itself.
     */
    fun getLanguageName(context: Context, code: String?): String {
        if (code.isNullOrBlank() || code == "default") return context.getString(R.string.default_language)
        // Uses the language only, with no country. For example, "de" is shown as "Deutsch".
        val locale = Locale(code)
        // Titlecased because some languages write their own name in lower case, such as "español"
        // becoming "Español".
        return locale.getDisplayName(locale).replaceFirstChar { it.titlecase(locale) }
    }
}
