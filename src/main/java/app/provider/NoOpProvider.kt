package app.provider

/**
 * The shared provider for a disabled config; it holds nothing.
 */
object NoOpProvider : Provider
