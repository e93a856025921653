package app.cellinfo

import android.content.Context

/**
 * The cell info source for devices below API 29 (Q).
 */
class CellInfoSourceFallback(val context: Context, val subscriptionId: Int) : CellInfoSource
