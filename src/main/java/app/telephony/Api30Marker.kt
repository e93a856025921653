/*
 * Empty internal class whose only content is a TargetApi annotation for API level R.
 */
package app.telephony

import android.annotation.TargetApi
import android.os.Build

@TargetApi(Build.VERSION_CODES.R)
internal class Api30Marker
