/*
 * Routes many unrelated callback interfaces through one class, where `payload` holds the object
 * each callback acts on and `kind` picks a branch in the methods that switch on it. Each method
 * casts `payload` to the type it needs, so an instance only works through the interface that
 * matches what it was built with. The longest path is `onFile`: it reads a block file, renames its
 * blocks through a key table, builds a `Config`, and then, for each rule, either downloads the
 * rule file or hands the existing file straight to a `DispatchCallback`.
 */
package app.dispatch;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.appcompat.app.AlertDialog;

import com.brilelin.helpers.AdsManager;
import com.brilelin.vpn.R;
import com.facebook.internal.FeatureManager;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.firebase.remoteconfig.RemoteConfigRegistrar;

import components.ComponentFactory;
import components.Container;
import components.Key;

import core.Callback;

import crash.CrashReport;
import crash.CrashlyticsCore;

import diagnostics.CrashLog;

import download.Downloader;

import feed.Binder;
import feed.Fetcher;
import feed.Filter;
import feed.Request;
import feed.Resolver;
import feed.Worker;

import flags.Flags;

import guard.Guard;

import handlers.Handlers;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

import listeners.DispatchCallback;
import listeners.OpenSettingsClickListener;

import metrics.DroppedEvent;

import model.Block;
import model.Config;
import model.Rules;
import model.Storage;

import observers.Notifier;

import org.json.JSONArray;
import org.json.JSONObject;

import relay.Holder;

import io.reactivex.rxjava3.functions.Action;
import io.reactivex.rxjava3.functions.Function;
import io.reactivex.rxjava3.functions.Predicate;

import schedule.Event;

import settings.AlwaysOnPermissionDeniedAction;
import settings.SettingsFragment;

import signals.Signal;

import sources.DeferredSource;
import sources.TrackedSource;

import storage.Repository;

import strings.Strings;

import utils.AlwaysOnCancelClickListener;
import utils.AlwaysOnSettingsClickListener;

import wrappers.Wrapper;

public final class MultiCallback implements
    OnSuccessListener,
    Notifier.Listener,
    ActivityResultCallback,
    FeatureManager.Callback,
    Downloader.Listener,
    Repository.Listener,
    bridge.Listener,
    Continuation,
    Action,
    Predicate,
    Function,
    Callback,
    ComponentFactory
{
    /**
     * Only `apply`, `onActivityResult`, `then` and `create` read this value; the shown cases are
     * 0, 2, 6 and 8, and any other value takes the default branch of that method.
     */
    public final int kind;
    /**
     * Every method casts this to a different type, so a payload that doesn't match the interface
     * being called fails with a ClassCastException at the cast.
     */
    public final Object payload;

    public MultiCallback(int kind, Object payload)
    {
        this.kind = kind;
        this.payload = payload;
    }

    @Override // com.google.android.gms.tasks.OnSuccessListener
    public void onSuccess(Object result)
    {
        // The payload must be a Function1. The result is forwarded unchanged.
        Function1 callback = (Function1) payload;
        // Throws NullPointerException when the payload is null, before anything is invoked.
        Intrinsics.checkNotNullParameter(callback, "$tmp0");
        callback.invoke(result);
    }

    @Override
    public Object apply(Object input)
    {
        // Kind 6 drains a cursor into the repository. Any other kind treats the payload as a
        // Binder and builds a source for the request.
        switch (kind) {

            case 6:
                Repository repository = (Repository) payload;
                // Rows are read from the cursor's current position onward, with column 0 as the
                // job id and column 1 as the data. The cursor is not closed here, so whoever
                // supplied it still owns it.
                Cursor cursor = (Cursor) input;
                // The result is discarded; the call only fails fast with a NullPointerException
                // when the repository is null, before any row is consumed.
                repository.getClass();
                while (cursor.moveToNext()) {
                    int jobId = cursor.getInt(0);
                    String data = cursor.getString(1);
                    repository.recordDropped(jobId, DroppedEvent.Reason.MESSAGE_TOO_OLD, data);
                }
                // The Function's result is always null for this kind; the work is done by the
                // recorded drops.
                return null;

            default:

                Binder binder = (Binder)payload;
                Request request = (Request)input;

                Resolver resolver = binder.resolver;
                resolver.getClass();
                // The fetcher, the deferred wrapper and the kind-5 DispatchCallback all share the
                // same resolver, binder and request, so the returned TrackedSource is tied to this
                // one request.
                Fetcher fetcher = new Fetcher(resolver, 0, request);
                DeferredSource source = new DeferredSource(fetcher);
                DispatchCallback dispatchCallback = new DispatchCallback(binder, 5, request);
                return new TrackedSource(source, Handlers.NO_OP, dispatchCallback);

        }
    }

    @Override // androidx.activity.result.ActivityResultCallback
    public void onActivityResult(Object o) {
        switch (kind) {

            case 2:
                Context context;
                AlertDialog.Builder builder;
                SettingsFragment fragment = (SettingsFragment)payload;
                ActivityResult consentResult = (ActivityResult)o;

                Intrinsics.checkNotNullParameter(fragment, "this$0");
                // Any code but RESULT_OK turns auto-connect off and, from API 24, shows a warning
                // pointing to settings.
                if (consentResult.getResultCode() == Activity.RESULT_OK) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        context = fragment.requireContext();
                        // Below Android 12 the prompt is skipped when this app already is the always-on VPN
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S || !Intrinsics.areEqual(Settings.Secure.getString(context.getContentResolver(), "always_on_vpn_app"), context.getPackageName())) {
                            context = fragment.requireContext();
                            AlwaysOnPermissionDeniedAction action = new AlwaysOnPermissionDeniedAction(fragment);
                            builder = new AlertDialog.Builder(context);
                            builder.setTitle(R.string.prompt_vpn_always_on_title);
                            builder.setMessage(R.string.prompt_vpn_always_on);
                            builder.setCancelable(false);
                            builder.setPositiveButton(R.string.go_to_app_settings, new AlwaysOnSettingsClickListener(context, 3));
                            // The dialog is not cancelable, so the user must pick a button. Cancel
                            // runs the always-on-denied action on the fragment.
                            builder.setNegativeButton(android.R.string.cancel, new AlwaysOnCancelClickListener(action, 0));
                            builder.show();
                            break;
                        }
                    }
                } else {
                    // Auto-connect is switched off before any dialog, so it stays off on API
                    // levels below 24, where no warning is shown, and whichever button the user
                    // presses.
                    fragment.disableAutoConnect();
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        context = fragment.requireContext();
                        builder = new AlertDialog.Builder(context);
                        builder.setMessage(R.string.nought_alwayson_warning);
                        builder.setPositiveButton(R.string.open_settings, new OpenSettingsClickListener(context, 0));
                        // A null listener means Cancel only dismisses the dialog.
                        builder.setNegativeButton(android.R.string.cancel, null);
                        builder.setCancelable(false);
                        builder.show();
                    }
                }
                break;

            default:

                // Any result code, including RESULT_OK, is passed on unchanged; this branch makes
                // no decision of its own.
                ActivityResult overlayResult = (ActivityResult)o;

                SettingsFragment settingsFragment = (SettingsFragment)payload;
                Intrinsics.checkNotNullParameter(settingsFragment, "this$0");
                settingsFragment.applyResult(overlayResult.getResultCode());
                break;

        }
    }

    @Override // download.Downloader.Listener
    public void onFile(File file) {
        List<Rules.Rule> rules = (List<Rules.Rule>) payload;

        Intrinsics.checkNotNullParameter(rules, "$rules");
        Intrinsics.checkNotNullParameter(file, "file");

        // File layout: 4-byte little-endian header length, a JSON header mapping names to shapes,
        // then the float data of every block in sorted name order.
        HashMap<String, Block> blocks = null;
        // When Storage is disabled in the guard, `blocks` stays null, so no Config is built and
        // none of the rules are processed.
        if (!Guard.isDisabled(Storage.class)) {
            try {
                InputStream stream = new FileInputStream(file);
                // The whole file is read into one array sized by available(), and every later
                // offset check is made against that count.
                int available = stream.available();
                DataInputStream dataStream = new DataInputStream(stream);
                byte[] bytes = new byte[available];
                dataStream.readFully(bytes);
                dataStream.close();
                // Files shorter than the 4-byte length field leave `blocks` null.
                if (available >= 4) {
                    ByteBuffer header = ByteBuffer.wrap(bytes, 0, 4);
                    header.order(ByteOrder.LITTLE_ENDIAN);
                    int headerLength = header.getInt();
                    int offset = headerLength + 4;
                    // The header must fit in the bytes after the length field. For example, a
                    // 100-byte file allows a header length from 0 to 96, and the first block's
                    // data then starts at offset headerLength + 4.
                    if (headerLength >= 0 && headerLength <= available - 4) {
                        String json = new String(bytes, 4, headerLength, StandardCharsets.UTF_8);
                        JSONObject object = new JSONObject(json);
                        JSONArray array = object.names();
                        int length = array.length();
                        String[] names = new String[length];
                        for (int i = 0; i < length; i++) {
                            names[i] = array.getString(i);
                        }
                        // Sorting fixes the order in which blocks are read, because each block's
                        // floats start where the previous block's ended.
                        if (length > 1) {
                            Arrays.sort(names);
                        }
                        HashMap<String, Block> parsed = new HashMap<>();
                        boolean complete = true;
                        for (String name : names) {
                            if (name == null) {
                                continue;
                            }
                            JSONArray shapeArray = object.getJSONArray(name);
                            int dimensions = shapeArray.length();
                            int[] shape = new int[dimensions];
                            long total = 1;
                            boolean valid = true;
                            // The element count is the product of the dimensions, checked after
                            // each multiply against the floats left after `offset`. For example,
                            // shape [3,4] with 40 bytes left gives total 3, which is at most 10,
                            // and then 12, which is over 10, so it is invalid. An empty shape
                            // gives one float, and a zero dimension gives an empty block that uses
                            // no bytes.
                            for (int i = 0; i < dimensions; i++) {
                                shape[i] = shapeArray.getInt(i);
                                if (shape[i] < 0) {
                                    valid = false;
                                    break;
                                }
                                total *= shape[i];
                                if (total > (available - offset) / 4) {
                                    valid = false;
                                    break;
                                }
                            }
                            // One bad block sets `complete` to false and throws away every block
                            // parsed so far, not just this one.
                            if (!valid) {
                                complete = false;
                                break;
                            }
                            // The cast cannot overflow, because total was kept at or below
                            // (available - offset) / 4, and size is the matching number of bytes.
                            int count = (int) total;
                            int size = count * 4;
                            int end = offset + size;
                            if (end > available) {
                                complete = false;
                                break;
                            }
                            ByteBuffer buffer = ByteBuffer.wrap(bytes, offset, size);
                            buffer.order(ByteOrder.LITTLE_ENDIAN);
                            Block block = new Block(shape);
                            buffer.asFloatBuffer().get(block.values, 0, count);
                            parsed.put(name, block);
                            // The next block starts right after this one. Any bytes left after the
                            // last block are ignored.
                            offset = end;
                        }
                        if (complete) {
                            blocks = parsed;
                        }
                    }
                }
            } catch (Exception e) {
            } catch (Throwable th) {
                Guard.handle(Storage.class, th);
            }
        }

        Config config = null;

        // Rename the blocks through the key table; a key mapped to null discards the whole result
        HashMap<String, Block> mapped = null;
        // A name missing from `keys` keeps its own name, and a name mapped to a value is renamed.
        // With keys {"a"→"x","b"→null}, block "a" becomes "x", "c" stays "c", and any "b" makes
        // the whole mapping null. When two names map to one target, one block replaces the other
        // in HashMap iteration order.
        if (blocks != null) {
            HashMap<String, Block> hashMap = new HashMap<>();
            Map keys = null;
            if (!Guard.isDisabled(Config.class)) {
                try {
                    keys = Config.KEYS;
                } catch (Throwable th) {
                    Guard.handle(Config.class, th);
                }
            }
            mapped = hashMap;
            for (Map.Entry<String, Block> entry : blocks.entrySet()) {
                String name = entry.getKey();
                if (keys.containsKey(entry.getKey()) && (name = (String) keys.get(entry.getKey())) == null) {
                    mapped = null;
                    break;
                }
                hashMap.put(name, entry.getValue());
            }
        }
        if (mapped != null) {
            try {
                // If the Config constructor throws, config stays null and no rule is processed.
                config = new Config(mapped);
            } catch (Exception e) {
                config = null;
            }
        }
        if (config != null) {
            // Every rule gets its own kind-1 DispatchCallback carrying that rule and the one
            // shared config.
            for (Rules.Rule rule : rules) {
                String filename = Strings.concat(new StringBuilder().append(rule.prefix).append('_'), rule.suffix, "_rule");

                DispatchCallback callback = new DispatchCallback(rule, 1, config);

                File ruleFile = new File(Storage.getDirectory(), filename);

                String endpoint = rule.url;
                // A download starts only when the rule has a url and its file is not already in
                // the storage directory. Otherwise the callback gets the file directly, which may
                // not exist when the url is null.
                if (endpoint != null && !ruleFile.exists()) {
                    new Downloader(endpoint, ruleFile, callback).execute(new String[0]);
                }
                else {
                    callback.onFile(ruleFile);
                }
            }
        }
    }

    @Override
    public void onCrash(CrashLog log)
    {
        AdsManager adsManager = (AdsManager) payload;
        Intrinsics.checkNotNullParameter(adsManager, "this$0");
        // Drops the reference held in `pendingAd`; the crash log itself is not read.
        adsManager.pendingAd = null;
    }

    @Override
    public void onEvent(Signal.Data msg)
    {
        ((Wrapper) payload).delegate.getClass();
    }

    @Override // com.google.android.gms.tasks.Continuation
    public Object then(Task task)
    {
        // Kind 8 reports whether a crash report was enqueued as a Boolean. Any other kind copies
        // the task's outcome into a TaskCompletionSource.
        switch (kind) {

            case 8:
                CrashlyticsCore core = (CrashlyticsCore) payload;

                boolean enqueued;
                core.getClass();
                // On success the report file is deleted. A failed delete is only logged as a
                // warning and still returns true. On failure the result is false and the file is
                // left alone.
                if (task.isSuccessful()) {
                    CrashReport pendingReport = (CrashReport) task.getResult();
                    CrashLog logger = CrashLog.DEFAULT;
                    logger.debug("Crashlytics report successfully enqueued to DataTransport: " + pendingReport.getId());
                    File file = pendingReport.getFile();
                    if (file.delete()) {
                        logger.debug("Deleted report file: " + file.getPath());
                    } else {
                        logger.warn("Crashlytics could not delete report file: " + file.getPath(), null);
                    }
                    enqueued = true;
                } else {
                    Log.w("FirebaseCrashlytics", "Crashlytics report could not be enqueued to DataTransport", task.getException());
                    enqueued = false;
                }
                return Boolean.valueOf(enqueued);

            default:

                TaskCompletionSource tcs = (TaskCompletionSource) payload;

                // A task that failed without an exception leaves the completion source unset, and
                // this branch returns null either way.
                if (task.isSuccessful()) {
                    tcs.setResult(task.getResult());
                } else if (task.getException() != null) {
                    tcs.setException(task.getException());
                }
                return null;

        }
    }

    @Override // com.facebook.internal.FeatureManager.Callback
    public void onCompleted(boolean enabled) {
        // The payload string is the only input used to build the entry.
        String name = (String) payload;
        // The entry is written only when the feature is enabled and both its key and value are
        // non-null. Failures while building it are ignored.
        if (enabled)
            try {
                reports.Entry entry = new reports.Entry(name);

                if ((entry.key != null) && (entry.value != null)) {
                    Log.i(entry.tag, entry.toString());
                }
            } catch (Exception exception) { }
    }

    @Override // components.ComponentFactory
    public Object create(Container container)
    {
        // Kind 0 returns the payload itself, so every `create` call yields the same instance.
        // Other kinds pass the key and container on to RemoteConfigRegistrar.a.
        switch (kind) {

            case 0:
                return payload;

            default:
                return RemoteConfigRegistrar.a((Key) payload, container);

        }
    }

    @Override
    public void onCreate(Bundle extras)
    {
        ((Holder) payload).delegate.onCreate(extras);
    }

    @Override
    public void run()
    {
        ((Worker) payload).finished = true;
    }

    @Override
    public boolean test(Object value)
    {
        Filter filter = (Filter) payload;

        Event event = (Event) value;
        // When the filter's settings are disabled, every event passes.
        if (filter.settings.disabled) {
            return true;
        }
        else {

            long start;
            long end;

            // Flag 1 is checked before flag 2, so an event with both uses its primary window, and
            // an event with neither is rejected. The window is open at both ends: with start 100
            // and end 200, a time of 100 or 200 fails and 150 passes.
            if (Flags.has(event.getFlags(), 1)) {
                start = event.getPrimary().getStart();
                end = event.getPrimary().getEnd();
            }
            else if (Flags.has(event.getFlags(), 2)) {
                start = event.getSecondary().getStart();
                end = event.getSecondary().getEnd();
            }
            else {
                return false;
            }

            long time = filter.clock.now();
            return (time > start) && (time < end);

        }
    }
}
