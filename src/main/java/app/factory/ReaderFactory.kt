/*
 * Builds the reading components and picks each implementation by the device's API level at call
 * time. createReader wraps the context, the config (a default Config when none is passed) and a
 * signal source from createSignalSource in a CellReaderImpl. createCellInfoSource is separate, and
 * its caller must supply the subscription id.
 */
package app.factory

import android.content.Context
import android.os.Build
import app.cell.CellReader
import app.cell.CellReaderImpl
import app.cellinfo.CellInfoSource
import app.cellinfo.CellInfoSource29
import app.cellinfo.CellInfoSource30
import app.cellinfo.CellInfoSourceFallback
import app.config.Config
import app.signal.SignalSource
import app.signal.SignalSourceFallback
import app.signal.SubscriptionSource

object ReaderFactory {
    fun createReader(context: Context, config: Config = Config()): CellReader {
        return CellReaderImpl(context, createSignalSource(context), config)
    }

    fun createSignalSource(context: Context): SignalSource {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            SubscriptionSource(context)
        } else {
            SignalSourceFallback(context)
        }
    }

    fun createCellInfoSource(context: Context, subscriptionId: Int): CellInfoSource {
        return when {
            // R is checked before Q, so API 30 and above never fall through to CellInfoSource29.
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.R -> CellInfoSource30(context, subscriptionId)
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q -> CellInfoSource29(context, subscriptionId)
            else -> CellInfoSourceFallback(context, subscriptionId)
        }
    }
}
