package app.factory;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Build;

import app.cellinfo.CellInfoSource29;
import app.cellinfo.CellInfoSource30;
import app.cellinfo.CellInfoSourceFallback;
import app.config.Config;
import app.provider.NoOpProvider;
import app.provider.ProviderImpl;
import app.signal.SignalSourceFallback;
import app.signal.SubscriptionSource;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/**
 * The factories pick their sources by the device's API level, and the provider by the config.
 */
@RunWith(RobolectricTestRunner.class)
public class ReaderFactoryTest {

    private final int sdk = Build.VERSION.SDK_INT;
    private final Context context = RuntimeEnvironment.getApplication();

    private static void sdk(int level) {
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", level);
    }

    @After
    public void restoreSdk() {
        sdk(sdk);
    }

    @Test
    public void sourcePickedByApiLevel() {
        assertTrue(ReaderFactory.INSTANCE.createCellInfoSource(context, 1) instanceof CellInfoSource30);
        sdk(Build.VERSION_CODES.Q);
        assertTrue(ReaderFactory.INSTANCE.createCellInfoSource(context, 1) instanceof CellInfoSource29);
        sdk(Build.VERSION_CODES.P);
        assertTrue(ReaderFactory.INSTANCE.createCellInfoSource(context, 1) instanceof CellInfoSourceFallback);
        sdk(Build.VERSION_CODES.LOLLIPOP_MR1);
        assertTrue(ReaderFactory.INSTANCE.createSignalSource(context) instanceof SubscriptionSource);
        sdk(Build.VERSION_CODES.LOLLIPOP);
        assertTrue(ReaderFactory.INSTANCE.createSignalSource(context) instanceof SignalSourceFallback);
    }

    @Test
    public void disabledConfigGetsNoProvider() {
        assertSame(NoOpProvider.INSTANCE, ProviderFactory.INSTANCE.select(context, new Config(false)));
        assertTrue(ProviderFactory.INSTANCE.select(context, new Config(true)) instanceof ProviderImpl);
    }
}
