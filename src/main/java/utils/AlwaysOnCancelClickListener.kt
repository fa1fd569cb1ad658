package utils

/**
 * Runs the always-on dialog's cancel action.
 */
class AlwaysOnCancelClickListener(action: () -> Unit, kind: Int) : OverlayCancelClickListener(kind, action)
