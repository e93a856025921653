package app.settings;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.telephony.CellInfo;
import android.telephony.TelephonyManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.CellIdentityNrBuilder;
import org.robolectric.shadows.CellInfoNrBuilder;
import org.robolectric.shadows.CellSignalStrengthNrBuilder;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class CellInfoProviderTest {

    @Test
    public void registeredNrCellIsReadAsPciAndSsValues() {
        Application context = RuntimeEnvironment.getApplication();
        shadowOf(context).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        CellInfo nrCell = CellInfoNrBuilder.newBuilder()
                .setRegistered(true)
                .setCellIdentity(CellIdentityNrBuilder.newBuilder().setPci(7).build())
                .setCellSignalStrength(CellSignalStrengthNrBuilder.newBuilder().setSsRsrp(-95).setSsRsrq(-11).setSsSinr(12).build())
                .build();
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephonyManager).setAllCellInfo(Collections.singletonList(nrCell));

        assertEquals("CellNr(pci=7, ssRsrp=-95, ssRsrq=-11, ssSinr=12)", new CellInfoProvider(context).readCellInfo());
    }
}
