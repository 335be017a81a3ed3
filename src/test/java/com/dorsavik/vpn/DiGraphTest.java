/*
 * Checks under Robolectric that the splash and main screens get their view models from Hilt's
 * factory, which builds them through the app's dependency graph. Each test starts a BackendServer
 * in setUp and stops it in tearDown. The AppHost drives the screens: it launches the splash,
 * advances the clock, grants the VPN consent, then polls until the main screen is on top.
 */
package com.dorsavik.vpn;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import androidx.lifecycle.ViewModelProvider;

import com.dorsavik.vpn.ui.MainActivity;
import com.dorsavik.vpn.ui.SplashActivity;
import com.dorsavik.vpn.viewmodel.MainViewModel;
import com.dorsavik.vpn.viewmodel.SplashViewModel;

import dagger.hilt.android.internal.lifecycle.HiltViewModelFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.BackendServer;

/** The screens get their view models from Hilt's factory, built through the app's graph. */
@RunWith(RobolectricTestRunner.class)
public class DiGraphTest {
    private BackendServer backend;
    private final AppHost host = new AppHost();

    @Before
    public void setUp() throws Exception {
        // A new server is started for each test and stopped in tearDown, so no test sees another's
        // requests.
        backend = AppHost.startBackend();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    @Test
    public void splashAndMainReceiveTheirViewModelsFromHilt() {
        SplashActivity splash = host.launch(SplashActivity.class);
        assertTrue(splash.getDefaultViewModelProviderFactory() instanceof HiltViewModelFactory);
        // SplashViewModel has no no-arg constructor: only the graph can build it
        new ViewModelProvider(splash).get(SplashViewModel.class);

        host.pump(500);
        host.tap("okButton"); // the VPN consent, which the host grants
        // Polls up to 200 pumps of 100 ms, about 20 s of clock, for the splash to hand over to the
        // main screen.
        for (int t = 0; t < 200 && !(host.top() instanceof MainActivity); t++) host.pump(100);
        MainActivity main = (MainActivity) host.top();
        assertTrue(main.getDefaultViewModelProviderFactory() instanceof HiltViewModelFactory);
        // assertSame proves that the activity's own view model and the provider's lookup are one
        // instance from the same store.
        assertSame(main.getMainViewModel(), new ViewModelProvider(main).get(MainViewModel.class));
    }
}
