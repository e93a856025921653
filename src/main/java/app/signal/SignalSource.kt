package app.signal

/**
 * Where signal readings come from; ReaderFactory picks one by API level.
 */
interface SignalSource
