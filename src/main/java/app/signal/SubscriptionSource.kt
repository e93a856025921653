package app.signal

import android.content.Context

/**
 * The signal source for API 22 (LOLLIPOP_MR1) and up, where the subscription APIs exist.
 */
class SubscriptionSource(val context: Context) : SignalSource
