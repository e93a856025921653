package app.db;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.mitavan.smartagentpro.qoe.models.Connectivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ConnectivityDataStoreTest {

    @Test
    public void storedConnectivityRecordMakesTheTableNonEmpty() {
        Context context = RuntimeEnvironment.getApplication();
        ConnectivityDataStore store = new ConnectivityDataStore(context);
        assertTrue(store.isEmpty());

        ConnectivityDataStore.insert(new Connectivity("42", "noInternet", "2026-12-16 10:00:00", "30", "Op", "Sim"));

        assertFalse(store.isEmpty());
    }
}
