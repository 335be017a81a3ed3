package app.di;

import components.ActivityRetainedComponent;
import generated.GeneratedComponent;
import managers.ActivityComponentManager;
import managers.ActivityRetainedComponentManager;

/**
 * Base of the component retained across activity configuration changes.
 *
 * <p>It provides the retained lifecycle and the builder of the per-activity component.
 */
public abstract class ActivityComponentBase implements
        ActivityRetainedComponent,
        ActivityComponentManager.ActivityComponentBuilderEntryPoint,
        ActivityRetainedComponentManager.ActivityRetainedLifecycleEntryPoint,
        GeneratedComponent {

}
