/*
 * Checks that once Guard has disabled Storage, a well-formed rule file handed to a MultiCallback
 * leaves the rule with no config.
 */
package app.dispatch

import guard.Guard
import model.Rules
import model.Storage
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** In a class of its own: a disabled class stays disabled in this JVM. */
@RunWith(RobolectricTestRunner::class)
class GuardTest {
    @get:Rule
    val folder = TemporaryFolder()

    @Test
    fun onceStorageThrewRuleFilesAreNotRead() {
        // Without this, reading the uninitialized directory could throw and leave the config null
        // for another reason.
        Storage.directory = folder.root
        val rule = Rules.Rule("p", "s", null)
        // handle only records the class and logs, so the error type does not matter.
        Guard.handle(Storage::class.java, OutOfMemoryError())
        MultiCallback(0, listOf(rule)).onFile(ruleFile(folder.root, """{"a":[1]}""", 1f))
        assertNull(rule.config)
    }
}
