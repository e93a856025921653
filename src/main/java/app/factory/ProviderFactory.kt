/*
 * Returns ProviderImpl built from the context when config.isEnabled is true, otherwise the shared
 * NoOpProvider.
 */
package app.factory

import android.content.Context
import app.config.Config
import app.provider.NoOpProvider
import app.provider.Provider
import app.provider.ProviderImpl

object ProviderFactory {
    fun select(context: Context, config: Config): Provider {
        return if (config.isEnabled) ProviderImpl.create(context) else NoOpProvider
    }
}
