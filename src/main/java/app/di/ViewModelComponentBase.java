package app.di;

import components.ViewModelComponent;
import factories.MappedViewModelFactory;
import generated.GeneratedComponent;

/**
 * Base of the component created for each view model owner.
 *
 * <p>It provides the map from view model class names to their providers.
 */
public abstract class ViewModelComponentBase implements
        ViewModelComponent,
        MappedViewModelFactory.ViewModelMapEntryPoint,
        GeneratedComponent {

}
