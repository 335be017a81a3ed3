package app.di;

import dagger.hilt.android.internal.modules.ApplicationContextModule;
import dagger.hilt.internal.GeneratedComponentManager;
import dagger.hilt.internal.UnsafeCasts;
import dagger.hilt.android.internal.managers.ApplicationComponentManager;
import dagger.hilt.android.internal.managers.ComponentSupplier;
import androidx.multidex.MultiDexApplication;

import com.dorsavik.vpn.AngApplication;

/**
 * Base application that lazily creates the application component and injects the application
 * when it is created.
 */
public abstract class BaseApplication extends MultiDexApplication
        implements
        GeneratedComponentManager {
    /**
     * Creates and holds the application component.
     */
    private final ApplicationComponentManager componentManager = new ApplicationComponentManager(new ComponentSupplier() {
        @Override
        public Object get() {
            // Runs only when the manager first asks for the component, building the graph on this
            // application instance.
            return DaggerAppComponent.builder()
                    .appModule(new ApplicationContextModule(BaseApplication.this)).build();
        }
    });

    /**
     * Returns the holder of the application component.
     */
    public final ApplicationComponentManager getComponentManager() {
        return componentManager;
    }

    private boolean injected = false;

    /**
     * The flag is set before injecting, so a re-entrant call does nothing. There is no
     * synchronization, so this assumes calls come from one thread.
     */
    protected void injectIfNecessary() {
        if (!injected) {
            injected = true;
            ((AppInjector) generatedComponent()).inject(UnsafeCasts.<AngApplication>unsafeCast(this));
        }
    }

    /**
     * Returns the top-level component.
     */
    @Override
    public final Object generatedComponent() {
        // The first call triggers creation of the component through the supplier above.
        return getComponentManager().generatedComponent();
    }

    @Override
    public void onCreate() {
        // Injection comes before super.onCreate, so injected members are ready when subclass
        // startup code runs.
        injectIfNecessary();
        super.onCreate();
    }
}
