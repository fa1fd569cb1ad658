/*
 * Drives MultiCallback through each role it plays: download listener that builds rule configs,
 * cursor and request mapper, task continuation, event filter and several pass-through callbacks.
 * The first constructor argument picks the behavior for the same payload type, as the create and
 * then checks show. ruleFile writes binary rule files whose stated header length can be made false
 * to reach the rejection paths, and a local HTTP server answers the remote rule's download. Static
 * state, the storage directory and Config.KEYS, is set per test and KEYS is cleared in finally
 * blocks.
 */
package app.dispatch

import android.database.MatrixCursor
import android.os.Bundle
import android.os.Looper
import android.view.Choreographer
import app.tasks.DirectExecutor
import app.tasks.FrameCallbackAdapter
import com.brilelin.helpers.AdsManager
import com.google.android.gms.tasks.TaskCompletionSource
import com.google.android.gms.tasks.Tasks
import com.google.firebase.remoteconfig.RemoteConfigRegistrar
import com.sun.net.httpserver.HttpServer
import components.Container
import components.Key
import crash.CrashReport
import crash.CrashlyticsCore
import diagnostics.CrashLog
import feed.Binder
import feed.Filter
import feed.Request
import feed.Resolver
import feed.Worker
import handlers.Handlers
import metrics.DroppedEvent
import model.Config
import model.Rules
import model.Storage
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import relay.Holder
import schedule.Event
import signals.Signal
import sources.TrackedSource
import storage.Repository
import com.brilelin.vpn.idleUntil
import java.io.File
import java.net.InetSocketAddress
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.time.Duration
import wrappers.Wrapper

/**
 * Rule files: a 4-byte little-endian header length, a JSON header of names to shapes, then each
 * block's floats in sorted name order.
 */
fun ruleFile(dir: File, header: String, vararg floats: Float, headerLength: Int = header.length): File {
    // Size counts the real header, not headerLength, so a false length still writes everything;
    // header {"a":[1]} (9 chars) plus one float gives 4 + 9 + 4 = 17 bytes. Chars match UTF-8
    // bytes only for ASCII headers like these.
    val buffer = ByteBuffer.allocate(4 + header.length + 4 * floats.size).order(ByteOrder.LITTLE_ENDIAN)
    // headerLength is written as given, so a test can claim -1 or 100 for a 9-byte header.
    buffer.putInt(headerLength).put(header.toByteArray())
    // Floats go in the order passed, so callers list them by sorted block name.
    floats.forEach { buffer.putFloat(it) }
    // Each call gets a fresh temporary name, so many files share one folder.
    return File.createTempFile("rules", ".bin", dir).apply { writeBytes(buffer.array()) }
}

/**
 * Robolectric supplies the Android classes used here, such as MatrixCursor, Bundle, the main
 * looper and the log ShadowLog reads.
 */
@RunWith(RobolectricTestRunner::class)
class MultiCallbackTest {
    @get:Rule
    val folder = TemporaryFolder()

    @Test
    fun onFileBuildsConfigAndHandsItToEachRule() {
        // Rule files land in this subfolder, apart from the input files written to the root.
        Storage.directory = folder.newFolder("rules")
        // Block a must come out keyed alpha, while b, absent from KEYS, keeps its name.
        Config.KEYS["a"] = "alpha"
        // Port 0 lets the system pick a free port, read back from server.address.
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        // Serves three bytes, so the remote rule's file must hold exactly abc.
        server.createContext("/r") { it.sendResponseHeaders(200, 3); it.responseBody.use { out -> out.write("abc".toByteArray()) } }
        server.start()
        try {
            val remote = Rules.Rule("p", "remote", "http://127.0.0.1:${server.address.port}/r")
            val local = Rules.Rule("p", "local", null)
            // The header lists b first, yet the floats follow sorted names: a with shape [1,2]
            // takes 1 and 2, then b with shape [2] takes 3 and 4.
            MultiCallback(0, listOf(remote, local)).onFile(ruleFile(folder.root, """{"b":[2],"a":[1,2]}""", 1f, 2f, 3f, 4f))

            // The local rule has no URL, so it must already hold its config when onFile returns.
            val config = local.config!!
            // Expected name is prefix, suffix and "rule" joined by underscores, inside the storage
            // directory.
            assertEquals(File(Storage.directory, "p_local_rule"), local.file)
            assertArrayEquals(floatArrayOf(1f, 2f), config.blocks.getValue("alpha").values, 0f)
            assertArrayEquals(floatArrayOf(3f, 4f), config.blocks.getValue("b").values, 0f)
            // The remote rule gets its file only after its download, so the test waits for that
            // before checking.
            idleUntil { remote.file != null }
            // Both rules must share the very same Config instance.
            assertSame(config, remote.config)
            assertEquals("abc", File(Storage.directory, "p_remote_rule").readText())
        } finally {
            // Runs even when an assertion fails, so neither the port nor the static KEYS map leaks
            // into other tests.
            server.stop(0)
            Config.KEYS.clear()
        }
    }

    @Test
    fun badOrTruncatedFilesGiveNoConfig() {
        Storage.directory = folder.root
        val rule = Rules.Rule("p", "s", null)
        // Each file fails one way: negative header length, a length past the file's 17 bytes, a
        // negative dimension, 2 floats for shape [2,3], 2 floats for 3 values, and a header that
        // is not JSON.
        val files = listOf(
            ruleFile(folder.root, """{"a":[1]}""", 1f, headerLength = -1),
            ruleFile(folder.root, """{"a":[1]}""", 1f, headerLength = 100),
            ruleFile(folder.root, """{"a":[-1]}""", 1f),
            ruleFile(folder.root, """{"a":[2,3]}""", 1f, 2f),
            ruleFile(folder.root, """{"a":[1],"b":[2]}""", 1f, 2f),
            ruleFile(folder.root, "not json", 1f),
        )
        // One rule is reused, so a config from any single file fails the check.
        files.forEach { MultiCallback(0, listOf(rule)).onFile(it) }
        assertNull(rule.config)

        // A name mapped to null must reject an otherwise valid file.
        Config.KEYS["a"] = null
        try {
            MultiCallback(0, listOf(rule)).onFile(ruleFile(folder.root, """{"a":[1]}""", 1f))
        } finally {
            Config.KEYS.clear()
        }
        assertNull(rule.config)
    }

    @Test
    fun applyRecordsRemainingRowsAsDropped() {
        val repository = Repository()
        // Two rows; every row must be recorded as dropped with its id and data, and apply must
        // return null.
        val cursor = MatrixCursor(arrayOf("id", "data")).apply {
            addRow(arrayOf<Any>(1, "first"))
            addRow(arrayOf<Any>(2, "second"))
        }
        cursor.use { assertNull(MultiCallback(6, repository).apply(it)) }
        assertEquals(listOf(1, 2), repository.dropped.map { it.jobId })
        assertEquals(listOf("first", "second"), repository.dropped.map { it.data })
        assertTrue(repository.dropped.all { it.reason == DroppedEvent.Reason.MESSAGE_TOO_OLD })
    }

    @Test
    fun applyTracksADeferredFetchOfTheRequest() {
        val resolver = object : Resolver {}
        val request = object : Request {}
        val binder = Binder(resolver)
        // kind 0 with a binder wraps the request in a deferred fetch through the binder's
        // resolver, plus the shared no-op handler and a kind 5 callback aimed at the binder.
        val tracked = MultiCallback(0, binder).apply(request) as TrackedSource
        assertSame(resolver, tracked.source.fetcher.resolver)
        assertSame(request, tracked.source.fetcher.request)
        assertSame(Handlers.NO_OP, tracked.handler)
        assertEquals(5, tracked.callback.kind)
        assertSame(binder, tracked.callback.target)
        assertSame(request, tracked.callback.argument)
    }

    @Test
    fun thenDeletesEnqueuedReportOrPassesTheTaskOn() {
        val report = folder.newFile("report")
        // With kind 8, a successful report task deletes the report file and yields true; a failed
        // task yields false.
        assertEquals(true, MultiCallback(8, CrashlyticsCore()).then(Tasks.forResult(CrashReport("1", report))))
        assertFalse(report.exists())
        assertEquals(false, MultiCallback(8, CrashlyticsCore()).then(Tasks.forException<Any>(Exception("down"))))

        // With kind 0 and a completion source, then copies the task's result or exception into the
        // source.
        val passed = TaskCompletionSource<Any>()
        MultiCallback(0, passed).then(Tasks.forResult("done"))
        assertEquals("done", passed.task.result)
        val failed = TaskCompletionSource<Any>()
        val error = Exception("failed")
        MultiCallback(0, failed).then(Tasks.forException<Any>(error))
        // The same exception instance must arrive, not a wrapped one.
        assertSame(error, failed.task.exception)
    }

    @Test
    fun testPassesEventsInsideTheirFlaggedWindow() {
        val settings = Filter.Settings()
        // The clock always reads 100.
        val filter = Filter(settings) { 100L }
        fun passes(flags: Int, primary: Pair<Long, Long>, secondary: Pair<Long, Long> = 0L to 0L) =
            MultiCallback(0, filter).test(
                Event(flags, Event.Window(primary.first, primary.second), Event.Window(secondary.first, secondary.second)),
            )

        // Flag 1 checks the primary window with both ends exclusive: 99 to 101 passes, while a
        // start or end of 100 fails.
        assertTrue(passes(1, 99L to 101L))
        assertFalse(passes(1, 100L to 101L))
        assertFalse(passes(1, 99L to 100L))
        // With flags 3 the primary window, which misses 100, still fails the event; flag 2 alone
        // uses the secondary window, which holds 100.
        assertFalse(passes(3, 0L to 50L, 99L to 101L))
        assertTrue(passes(2, 0L to 50L, 99L to 101L))
        // Flag 4 fails even when both windows hold the time.
        assertFalse(passes(4, 99L to 101L, 99L to 101L))
        // Once disabled, any event passes, even with empty windows.
        settings.disabled = true
        assertTrue(passes(0, 0L to 0L))
    }

    @Test
    fun simpleCallbacksForwardToTheirPayload() {
        var got: Any? = null
        MultiCallback(0, { value: Any? -> got = value }).onSuccess("session")
        assertEquals("session", got)

        // Only a true completion of an entry with a value logs, under tag Report as key: value;
        // the false and novalue calls log nothing.
        MultiCallback(0, "vpn=on").onCompleted(true)
        MultiCallback(0, "vpn=off").onCompleted(false)
        MultiCallback(0, "novalue").onCompleted(true)
        assertEquals(listOf("vpn: on"), ShadowLog.getLogsForTag("Report").map { it.msg })

        val key = object : Key {}
        val container = object : Container {}
        // Kind 0 returns the key itself; kind 1 builds a new registrar each call that holds the
        // container.
        assertSame(key, MultiCallback(0, key).create(container))
        val first = MultiCallback(1, key).create(container) as RemoteConfigRegistrar
        assertNotSame(first, MultiCallback(1, key).create(container))
        assertSame(container, first.container)

        val extras = Bundle()
        // onCreate must relay the very same extras bundle to the held listener.
        MultiCallback(0, Holder { got = it }).onCreate(extras)
        assertSame(extras, got)

        val worker = Worker()
        MultiCallback(0, worker).run()
        assertTrue(worker.finished)

        val ads = AdsManager().apply { pendingAd = "ad" }
        MultiCallback(0, ads).onCrash(CrashLog.DEFAULT)
        assertNull(ads.pendingAd)

        // Passes as long as onEvent does not throw; nothing is asserted.
        MultiCallback(0, Wrapper("kept")).onEvent(Signal.Data())
    }

    @Test
    fun executorRunsInlineAndFrameCallbackRunsOnFrame() {
        val thread = Thread.currentThread()
        var ranOn: Thread? = null
        // The task must run on the calling thread before execute returns.
        DirectExecutor(1).execute { ranOn = Thread.currentThread() }
        assertSame(thread, ranOn)

        var framed = false
        Choreographer.getInstance().postFrameCallback(FrameCallbackAdapter { framed = true })
        // Advancing the main looper's clock by 50 ms lets a frame run and fire the callback.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        assertTrue(framed)
    }
}
