/*
 * Packs many unrelated deferred actions into one Runnable: run() switches on kind and casts target
 * and argument to the types that case expects, so a mismatched pair throws ClassCastException.
 * Kind 0 posts a delayed task on the main thread, kind 1 publishes a launcher shortcut for a
 * server, kind 2 records which optional SDK classes are present, kind 3 restarts a periodic
 * indexing timer, kind 4 sends one app event, kind 5 lazily opens a preference file, and kind 6
 * stores a CPU reading. Kinds 7 to 13 and any other value forward the pair to static helpers.
 * Kinds 3 and 4 route throwables to CrashShield.handleThrowable instead of letting them escape.
 */
package app.tasks;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import androidx.activity.e_2;
import androidx.appcompat.widget.l1_2;
import androidx.core.graphics.drawable.IconCompat;
import androidx.profileinstaller.ProfileInstallerInitializer;

import collections.ListUtils;

import com.brilelin.data.models.Server;
import com.brilelin.vpn.R;
import com.brilelin.vpn.activities.ShortcutToServiceActivity;
import com.facebook.appevents.m_2;
import com.inmobi.ads.AdMetaInfo;
import com.inmobi.media.af_2;
import com.inmobi.media.af_2.g;
import com.inmobi.media.as;
import com.inmobi.media.av;
import com.inmobi.media.ay;
import com.inmobi.media.bh_2;
import com.inmobi.media.ck;
import com.inmobi.media.cl;
import com.inmobi.media.cx;
import com.inmobi.media.fm;
import com.inmobi.media.fx;
import com.inmobi.media.q;

import gauges.CpuSampler;

import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import lf.Intrinsics;
import lf.j_2;

import logging.PerfLogger;

import metrics.CpuReading;

import perf.DeviceCache;

import prefs.AppPrefs;

import remote.EventForwarder;
import remote.RemoteEventService;

import safety.CrashShield;

import settings.ServerListFragment;

import shortcut.ShortcutApi;
import shortcut.ShortcutData;
import shortcut.ShortcutHelper;
import shortcut.ShortcutListener;
import shortcut.ShortcutSaver;

import timing.TimeMark;

import v4.ViewIndexScheduler;

/**
 * Runs one of several deferred actions, chosen by {@code kind}, on a target and an argument.
 */
public final class ActionRunnable implements Runnable {
	/**
	 * Selects the case in run(); any value outside 0 to 13 falls to the default branch.
	 */
	public final int kind;
	public final Object argument;
	public final Object target;

	/**
	 * Always builds kind 2, so the context and logger go to the class-probing case.
	 */
	public ActionRunnable(Context context, m_2 logger) {
		this.kind = 2;
		this.argument = context;
		this.target = logger;
	}

	/**
	 * The caller must pair kind with a target and argument of the types that case casts to.
	 */
	public ActionRunnable(final Object target, final int kind, final Object argument) {
		this.kind = kind;
		this.target = target;
		this.argument = argument;
	}

	@Override
	public final void run() {
		int kind = this.kind;
		String defaultValue = null;
		switch (kind) {
			// Taken for every kind not listed below, including negative values and anything above
			// 13.
			default: {
				fx.b((ck) target, (cl) argument);
				return;
			}
			case 0: {
				ProfileInstallerInitializer initializer = (ProfileInstallerInitializer) target;
				Context context = (Context) argument;
				initializer.getClass();
				Handler handler;
				// API 28 and later get their main-thread handler from the initializer's helper;
				// older versions use a plain Handler on the main looper.
				if (Build.VERSION.SDK_INT >= 28) {
					handler = ProfileInstallerInitializer.b_2.a(Looper.getMainLooper());
				} else {
					handler = new Handler(Looper.getMainLooper());
				}

				Random rand = new Random();
				// The bound evaluates to 1000, so the random part is 0 to 999 and the total delay
				// is 5000 to 5999 ms.
				int max = Math.max(1000, 1);
				int randomValue = rand.nextInt(max);
				handler.postDelayed(new l1_2(1, context), (long) (5000 + randomValue));
				return;
			}
			case 1: {
				ServerListFragment fragment = (ServerListFragment) target;
				Server server = (Server) argument;
				int initMarker = ServerListFragment.initMarker;
				Intrinsics.checkNotNullParameter(fragment, "this$0");
				Intrinsics.checkNotNullParameter(server, "$server");
				// Without the fallback drawable no shortcut is built and nothing else happens.
				Drawable drawable = fragment.getDrawableOrNull(R.drawable.ic_auto);
				if (drawable == null) {
					return;
				}

				Context context = fragment.requireContext();
				Intent intent = new Intent(context, ShortcutToServiceActivity.class);
				// The intent carries the action and server id that the shortcut activity reads
				// when the shortcut is tapped.
				intent.setAction("start_vpn");
				intent.putExtra("selected_server_id", server.getId());

				// The id is formed from "server_" and the server id, so republishing for the same
				// server reuses one id.
				String shortcutId = e_2.e("server_", server.getId());

				String countryCode = server.getCountryCode();
				// Locale.ROOT keeps upper-casing independent of the device locale, so a code
				// containing "i" does not become a dotted capital under a Turkish locale.
				Locale locale = Locale.ROOT;
				String upperCase = countryCode.toUpperCase(locale);
				Intrinsics.checkNotNullExpressionValue(upperCase, "this as java.lang.String).toUpperCase(Locale.ROOT)");
				String string = context.getString(R.string.connect_to, upperCase);
				String longLabel = context.getString(R.string.connect_to, j_2.j(AppPrefs.getCountryNames(), server.getCountryCode()));

				Drawable flagDrawable = server.getFlagDrawable(context, drawable);
				// The flag must report a positive intrinsic size; Bitmap.createBitmap and
				// createScaledBitmap reject zero or negative dimensions, such as the -1 a drawable
				// returns when it has no intrinsic size.
				int width = flagDrawable.getIntrinsicWidth();
				int height = flagDrawable.getIntrinsicHeight();
				Bitmap bitmap;
				if (flagDrawable instanceof BitmapDrawable) {
					BitmapDrawable bitmapDrawable = (BitmapDrawable) flagDrawable;
					if (bitmapDrawable.getBitmap() == null) {
						throw new IllegalArgumentException("bitmap is null");
					}
					// The existing bitmap is reused only when it already matches the intrinsic
					// size; a 64x48 bitmap with a 32x24 intrinsic size is scaled down with
					// filtering.
					if (width == bitmapDrawable.getBitmap().getWidth()
							&& height == bitmapDrawable.getBitmap().getHeight()) {
						bitmap = bitmapDrawable.getBitmap();
						Intrinsics.checkNotNullExpressionValue(bitmap, "bitmap");
					} else {
						bitmap = Bitmap.createScaledBitmap(bitmapDrawable.getBitmap(), width, height, true);
						Intrinsics.checkNotNullExpressionValue(bitmap, "createScaledBitmap(bitmap, width, height, true)");
					}
				} else {
					Rect bounds = flagDrawable.getBounds();
					Intrinsics.checkNotNullExpressionValue(bounds, "bounds");
					int left = bounds.left;
					int top = bounds.top;
					int right = bounds.right;
					int bottom = bounds.bottom;
					bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
					// Bounds are moved to the bitmap's frame only while drawing and restored
					// afterwards, so the drawable as used elsewhere keeps its own layout.
					flagDrawable.setBounds(0, 0, width, height);
					flagDrawable.draw(new Canvas(bitmap));
					flagDrawable.setBounds(left, top, right, bottom);
					Intrinsics.checkNotNullExpressionValue(bitmap, "bitmap");
				}

				IconCompat iconCompat = new IconCompat(1);
				iconCompat.b = bitmap;


				ShortcutData shortcut = new ShortcutData();
				shortcut.context = context;
				shortcut.id = shortcutId;
				shortcut.shortLabel = string;
				shortcut.longLabel = longLabel;
				shortcut.icon = iconCompat;
				shortcut.intents = new Intent[]{intent};


				// Both checks run before any system call, so an invalid shortcut throws without
				// touching the launcher or the saver.
				if (TextUtils.isEmpty(shortcut.shortLabel)) {
					throw new IllegalArgumentException("Shortcut must have a non-empty label");
				} else {
					Intent[] intents = shortcut.intents;
					if (intents != null && intents.length != 0) {
						int sdkInt = Build.VERSION.SDK_INT;
						// Below API 25 there is no ShortcutManager, so a fixed limit of 5 is
						// assumed; from 25 on the system's per-activity maximum is used.
						int shortcutPerActivity = 5;
						if (sdkInt >= 25) {
							shortcutPerActivity = ((ShortcutManager) context.getSystemService(ShortcutManager.class)).getMaxShortcutCountPerActivity();
						}

						// A limit of 0 skips publishing, saving and listener notification
						// entirely.
						if (shortcutPerActivity != 0) {
							// Before API 30, URI-based icons are decoded into bitmap icons
							if (sdkInt <= 29) {
								IconCompat icon = shortcut.icon;
								if (icon != null) {
									int iconType = icon.a;
									if (iconType == 6 || iconType == 4) {
										InputStream stream = icon.g(context);
										if (stream != null) {
											Bitmap decodeStream = BitmapFactory.decodeStream(stream);
											if (decodeStream != null) {
												IconCompat convertedIcon;
												if (iconType == 6) {
													convertedIcon = new IconCompat(5);
													convertedIcon.b = decodeStream;
												} else {
													convertedIcon = new IconCompat(1);
													convertedIcon.b = decodeStream;
												}
												shortcut.icon = convertedIcon;
											}
										}
									}
								}
							}

							// API 30 and later let the system handle capacity itself; API 25 to 29
							// must make room by hand; below 25 no system call is made and only the
							// saver and listeners run.
							if (sdkInt >= 30) {
								((ShortcutManager) context.getSystemService(ShortcutManager.class)).pushDynamicShortcut(shortcut.toShortcutInfo());
							} else if (sdkInt >= 25) {
								ShortcutManager shortcutManager = (ShortcutManager) context.getSystemService(ShortcutManager.class);
								boolean rateLimittingActive = shortcutManager.isRateLimitingActive();
								// While rate limiting is active the method returns here, so the
								// saver and listeners are skipped too.
								if (rateLimittingActive) {
									return;
								}

								List<ShortcutInfo> dynamicShortcuts = shortcutManager.getDynamicShortcuts();
								// At capacity one shortcut is dropped first; with ranks 0, 1, 2,
								// 3, 4 and a limit of 5, the shortcut at rank 4 is removed, and on
								// ties the first one found wins because the comparison is strict.
								if (dynamicShortcuts.size() >= shortcutPerActivity) {
									// Make room by removing the shortcut with the highest rank
									int highestRank = -1;
									String highestRankId = null;
									for (ShortcutInfo shortcutInfo : dynamicShortcuts) {
										if (shortcutInfo.getRank() > highestRank) {
											highestRank = shortcutInfo.getRank();
											highestRankId = shortcutInfo.getId();
										}
									}
									shortcutManager.removeDynamicShortcuts(Arrays.asList(highestRankId));
								}
								ShortcutApi.addDynamicShortcuts(shortcutManager, Arrays.asList(shortcut.toShortcutInfo()));
							}

							ShortcutSaver<?> saver = ShortcutHelper.getSaver(context);

							// An Exception from the saver is swallowed; any other Throwable still
							// notifies listeners and reports use before it is rethrown, so
							// listeners hear about the shortcut on every path through this block.
							try {
								saver.getClass();
								ArrayList savedShortcuts = new ArrayList();
								if (savedShortcuts.size() >= shortcutPerActivity) {
									int highestRank = -1;
									for (ShortcutData info : (ArrayList<ShortcutData>) savedShortcuts) {
										int rank = info.rank;
										if (rank > highestRank) {
											defaultValue = info.id;
											highestRank = rank;
										}
									}
									Arrays.asList(defaultValue);
									saver.removeShortcuts();
								}
								Arrays.asList(shortcut);
								saver.addShortcuts();
							} catch (Exception e) {
								// A failing saver is ignored; listeners are still notified below
							} catch (Throwable th) {
								for (ShortcutListener listener : (ArrayList<ShortcutListener>) (ArrayList) ShortcutHelper.getListeners(context)) {
									listener.onShortcutAdded(Collections.singletonList(shortcut));
								}
								ShortcutHelper.reportUsed(context, shortcut.id);
								throw th;
							}
							// Each listener receives a single-element list holding only the new
							// shortcut.
							for (ShortcutListener listener : (ArrayList<ShortcutListener>) (ArrayList) ShortcutHelper.getListeners(context)) {
								listener.onShortcutAdded(Collections.singletonList(shortcut));
							}

							// Reports use of the shortcut id after publishing and notification.
							ShortcutHelper.reportUsed(context, shortcut.id);
						}
					} else {
						throw new IllegalArgumentException("Shortcut must have an intent");
					}
				}
				return;
			}
			case 2: {
				Context context = (Context) argument;
				m_2 logger = (m_2) target;
				Intrinsics.checkNotNullParameter(context, "$context");
				Intrinsics.checkNotNullParameter(logger, "$logger");
				Bundle bundle = new Bundle();
				// The two arrays are parallel: entry i of flagKeys names the bundle flag for class
				// i, and bit i of the mask records the same result.
				String[] classNames = {"com.facebook.core.Core", "com.facebook.login.Login", "com.facebook.share.Share", "com.facebook.places.Places", "com.facebook.messenger.Messenger", "com.facebook.applinks.AppLinks", "com.facebook.marketing.Marketing", "com.facebook.gamingservices.GamingServices", "com.facebook.all.All", "com.android.billingclient.api.BillingClient", "com.android.vending.billing.IInAppBillingService"};
				String[] flagKeys = {"core_lib_included", "login_lib_included", "share_lib_included", "places_lib_included", "messenger_lib_included", "applinks_lib_included", "marketing_lib_included", "gamingservices_lib_included", "all_lib_included", "billing_client_lib_included", "billing_service_lib_included"};
				int index = 0;
				int bitmask = 0;
				// Runs for indices 0 to 10 inclusive, once per entry of the 11-element arrays; if
				// only the first and third classes load, bitmask is 1 | 4 = 5.
				do {
					int next = index + 1;
					String className = classNames[index];
					String flagKey = flagKeys[index];
					try {
						// Class.forName only tests presence; a missing class leaves both its flag
						// and its bit unset.
						Class.forName(className);
						bundle.putInt(flagKey, 1);
						bitmask |= 1 << index;
					} catch (ClassNotFoundException e) {
					}
					index = next;
				} while (index <= 10);
				SharedPreferences sharedPreferences = context.getSharedPreferences("com.facebook.sdk.appEventPreferences", 0);
				// The event is logged only when the set of present classes differs from the stored
				// mask, so an unchanged build logs nothing on later runs; apply() writes the new
				// mask asynchronously.
				if (sharedPreferences.getInt("kitsBitmask", 0) != bitmask) {
					sharedPreferences.edit().putInt("kitsBitmask", bitmask).apply();
					logger.f("fb_sdk_initialize", bundle);
				}
				return;
			}
			case 3: {
				String tag = ViewIndexScheduler.TAG;
				ViewIndexScheduler scheduler = (ViewIndexScheduler) target;
				TimerTask timerTask = (TimerTask) argument;
				// When CrashShield has disabled this class, the timer is left as it is.
				if (CrashShield.isDisabled(ViewIndexScheduler.class)) {
					return;
				}
				try {
					Intrinsics.checkNotNullParameter(scheduler, "this$0");
					Intrinsics.checkNotNullParameter(timerTask, "$indexingTask");
					try {
						// Cancelling the previous timer first keeps at most one indexing timer
						// running for this scheduler.
						Timer oldTimer = scheduler.timer;
						if (oldTimer != null) {
							oldTimer.cancel();
						}
						// Clearing the previous result makes the first tick of the new timer start
						// without an earlier result to compare against.
						scheduler.previousResult = null;
						Timer newTimer = new Timer();
						// Runs the task immediately and then every 1000 ms; Timer throws
						// IllegalStateException if this TimerTask was already scheduled or
						// cancelled, and the inner catch logs that instead of failing.
						newTimer.scheduleAtFixedRate(timerTask, 0L, 1000L);
						scheduler.timer = newTimer;
					} catch (Exception e) {
						Log.e(tag, "Error scheduling indexing job", e);
					}
				} catch (Throwable th) {
					CrashShield.handleThrowable(ViewIndexScheduler.class, th);
				}
				return;
			}
			case 4: {
				String applicationId = (String) target;
				com.facebook.appevents.d_2 event = (com.facebook.appevents.d_2) argument;
				EventForwarder forwarder = EventForwarder.INSTANCE;
				// Each guard is scoped to its own class, so a failure in sending is reported
				// against RemoteEventService while a failure in the argument checks is reported
				// against EventForwarder.
				if (!CrashShield.isDisabled(EventForwarder.class)) {
					try {
						Intrinsics.checkNotNullParameter(applicationId, "$applicationId");
						Intrinsics.checkNotNullParameter(event, "$event");
						RemoteEventService service = RemoteEventService.INSTANCE;
						// The single event is wrapped in a list because sendEvents takes a batch.
						List events = ListUtils.listOf(event);
						if (!CrashShield.isDisabled(RemoteEventService.class)) {
							try {
								RemoteEventService.INSTANCE.sendEvents(RemoteEventService.EventType.CUSTOM_APP_EVENTS, applicationId, events);
							} catch (Throwable th) {
								CrashShield.handleThrowable(RemoteEventService.class, th);
							}
						}
					} catch (Throwable th) {
						CrashShield.handleThrowable(EventForwarder.class, th);
					}
				}
				return;
			}
			case 5: {
				DeviceCache deviceCache = (DeviceCache) target;
				Context context = (Context) argument;
				// Opens the preference file at most once; a null context leaves the field unset so
				// a later call can still initialize it.
				if (deviceCache.sharedPreferences != null || context == null) return;
				deviceCache.sharedPreferences = context.getSharedPreferences("FirebasePerfSharedPrefs", 0);
				return;
			}
			case 6: {
				CpuSampler sampler = (CpuSampler) target;
				final TimeMark timeMark = (TimeMark) argument;
				PerfLogger logger = CpuSampler.logger;
				// Only non-null readings are kept, so a failed collection adds nothing to the
				// list.
				final CpuReading reading = sampler.collect(timeMark);
				if (reading != null) {
					sampler.readings.add(reading);
				}
				return;
			}
			// From here on, each case is a straight call to a static helper with the casted target
			// and argument.
			case 7: {
				af_2.n((af_2) target, (q) argument);
				return;
			}
			case 8: {
				g.d((af_2) target, (WeakReference) argument);
				return;
			}
			case 9: {
				as.K((as) target, (AdMetaInfo) argument);
				return;
			}
			case 10: {
				av.l((av) target, (Map) argument);
				return;
			}
			case 11: {
				bh_2.h((ay) target, (String) argument);
				return;
			}
			case 12: {
				cx.j((cx) target, (String) argument);
				return;
			}
			case 13: {
				fm.b(target, (fm) argument);
			}
		}
	}
}
