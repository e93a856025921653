package app.cellinfo

import android.content.Context

/**
 * The cell info source for API 29 (Q).
 */
class CellInfoSource29(val context: Context, val subscriptionId: Int) : CellInfoSource
