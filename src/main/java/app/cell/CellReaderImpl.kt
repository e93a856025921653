package app.cell

import android.content.Context
import app.config.Config
import app.signal.SignalSource

/**
 * A cell reader over the signal source ReaderFactory picked for the device's API level.
 */
class CellReaderImpl(
    val context: Context,
    val signalSource: SignalSource,
    val config: Config,
) : CellReader
