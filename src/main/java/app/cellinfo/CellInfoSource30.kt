package app.cellinfo

import android.content.Context

/**
 * The cell info source for API 30 (R) and up.
 */
class CellInfoSource30(val context: Context, val subscriptionId: Int) : CellInfoSource
