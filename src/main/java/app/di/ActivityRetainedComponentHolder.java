package app.di;

import contextfix.FragmentContextFix;
import generated.GeneratedComponent;
import managers.ActivityRetainedComponentManager;

/**
 * Base of the application-wide component, which injects the application and creates the
 * builder of the retained activity component.
 */
public abstract class ActivityRetainedComponentHolder implements AppInjector,
        FragmentContextFix.FragmentContextFixEntryPoint,
        ActivityRetainedComponentManager.ActivityRetainedComponentBuilderEntryPoint,
        GeneratedComponent {
}
