package app.settings;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.telephony.CellIdentityNr;
import android.telephony.CellInfo;
import android.telephony.CellInfoNr;
import android.telephony.CellSignalStrength;
import android.telephony.CellSignalStrengthNr;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

import java.util.List;

/**
 * Reads the 5G NR values of the serving cell as one line of text, "CellNr(pci=.., ssRsrp=..,
 * ssRsrq=.., ssSinr=..)" for a registered NR cell, or "SignalNr(ssRsrp=.., ssRsrq=.., ssSinr=..)"
 * when only the NR signal is reported (NSA). An unknown PCI is written as "null"; the signal
 * values keep the telephony classes' Integer.MAX_VALUE for "unavailable".
 */
public class CellInfoProvider {

    private final TelephonyManager telephonyManager;

    public CellInfoProvider(Context context) {
        telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    /**
     * Returns null below Android 10, without a telephony service, or when no NR value is reported.
     */
    @SuppressLint("MissingPermission")
    public String readCellInfo() {
        if (telephonyManager == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.Q)
            return null;

        List<CellInfo> cellInfoList = telephonyManager.getAllCellInfo();
        if (cellInfoList != null) {
            for (CellInfo cellInfo : cellInfoList) {
                if (cellInfo instanceof CellInfoNr && cellInfo.isRegistered()) {
                    CellIdentityNr identity = (CellIdentityNr) ((CellInfoNr) cellInfo).getCellIdentity();
                    CellSignalStrengthNr signal = (CellSignalStrengthNr) ((CellInfoNr) cellInfo).getCellSignalStrength();
                    String pci = identity.getPci() == CellInfo.UNAVAILABLE ? "null" : String.valueOf(identity.getPci());
                    return "CellNr(pci=" + pci + ", " + signalText(signal) + ")";
                }
            }
        }

        SignalStrength signalStrength = telephonyManager.getSignalStrength();
        if (signalStrength != null) {
            for (CellSignalStrength strength : signalStrength.getCellSignalStrengths()) {
                if (strength instanceof CellSignalStrengthNr)
                    return "SignalNr(" + signalText((CellSignalStrengthNr) strength) + ")";
            }
        }
        return null;
    }

    private static String signalText(CellSignalStrengthNr signal) {
        return "ssRsrp=" + signal.getSsRsrp() + ", ssRsrq=" + signal.getSsRsrq() + ", ssSinr=" + signal.getSsSinr();
    }
}
