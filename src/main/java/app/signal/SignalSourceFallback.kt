package app.signal

import android.content.Context

/**
 * The signal source for devices below API 22, which have no subscription APIs.
 */
class SignalSourceFallback(val context: Context) : SignalSource
