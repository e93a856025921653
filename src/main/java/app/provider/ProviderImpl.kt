package app.provider

import android.content.Context

/**
 * The provider for an enabled config. It keeps the application context, so no Activity is held.
 */
class ProviderImpl private constructor(val context: Context) : Provider {

    companion object {
        fun create(context: Context): Provider = ProviderImpl(context.applicationContext ?: context)
    }
}
