package app.di;

import app.quadafen.QuadaFenFragmentInjector;
import app.quadafen.ServerListFragmentInjector;

import components.FragmentComponent;
import factories.ViewModelFactories;
import generated.GeneratedComponent;

/**
 * Base of the component created for each fragment.
 *
 * <p>It injects the fragments and provides the view model factory of the parent activity
 * component.
 */
public abstract class FragmentComponentBase
        implements
        QuadaFenFragmentInjector,
        ServerListFragmentInjector,
        FragmentComponent,
        ViewModelFactories.FragmentEntryPoint,
        GeneratedComponent {
}
