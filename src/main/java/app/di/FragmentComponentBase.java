package app.di;

import app.quadafen.QuadaFenFragmentInjector;
import app.quadafen.ServerListFragmentInjector;

import dagger.hilt.android.components.FragmentComponent;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.internal.GeneratedComponent;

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
        DefaultViewModelFactories.FragmentEntryPoint,
        GeneratedComponent {
}
