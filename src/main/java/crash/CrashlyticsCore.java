package crash;

/**
 * Sends crash reports; its continuation deletes each report once it is enqueued.
 */
public final class CrashlyticsCore {
}
