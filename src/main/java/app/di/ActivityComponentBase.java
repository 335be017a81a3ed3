package app.di;

import app.quadafen.AfterVpnConnectActivityInjector;
import app.quadafen.AfterVpnDisconnectActivityInjector;
import app.quadafen.MainActivityInjector;
import app.quadafen.SplashActivityInjector;

import dagger.hilt.android.components.ActivityComponent;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.internal.GeneratedComponent;
import dagger.hilt.android.internal.managers.FragmentComponentManager;

/**
 * Base of the component created for each activity.
 *
 * <p>It injects the activities and provides the view model factory and the fragment component
 * builder.
 */
public abstract class ActivityComponentBase implements
        AfterVpnConnectActivityInjector, AfterVpnDisconnectActivityInjector, MainActivityInjector, SplashActivityInjector, ActivityComponent,
        DefaultViewModelFactories.ActivityEntryPoint, FragmentComponentManager.FragmentComponentBuilderEntryPoint, GeneratedComponent {

}
