package app.config

/**
 * Settings for the cell readers and providers; a disabled config makes ProviderFactory hand out
 * NoOpProvider.
 */
class Config(val isEnabled: Boolean = true)
