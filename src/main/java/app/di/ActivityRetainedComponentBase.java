package app.di;

import app.quadafen.AfterVpnConnectActivityInjector;
import app.quadafen.AfterVpnDisconnectActivityInjector;
import app.quadafen.MainActivityInjector;
import app.quadafen.SplashActivityInjector;

import components.ActivityComponent;
import factories.ViewModelFactories;
import generated.GeneratedComponent;
import managers.FragmentComponentManager;

/**
 * Base of the component created for each activity.
 *
 * <p>It injects the activities and provides the view model factory and the fragment component
 * builder.
 */
public abstract class ActivityRetainedComponentBase implements
        AfterVpnConnectActivityInjector, AfterVpnDisconnectActivityInjector, MainActivityInjector, SplashActivityInjector, ActivityComponent,
        ViewModelFactories.ActivityEntryPoint, FragmentComponentManager.FragmentComponentBuilderEntryPoint, GeneratedComponent {

}
