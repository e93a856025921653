package app.provider

/**
 * What ProviderFactory hands out: ProviderImpl when the config is enabled, NoOpProvider otherwise.
 */
interface Provider
