package app.quadafen;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.managers.FragmentComponentManager;
import dagger.hilt.internal.GeneratedComponentManagerHolder;

/**
 * Base class of the fragments that Hilt injects ({@link QuadaFenFragment}, {@link ServerListFragment}).
 *
 * <p>The fragment component is built from the host activity's component, the fragment is injected
 * once it is attached, and the default view model factory is Hilt's, so {@code by viewModels()}
 * builds the view models through the graph.
 */
public abstract class BaseFragment extends Fragment implements GeneratedComponentManagerHolder {

  /**
   * Volatile so the unlocked null check in componentManager sees a fully built manager.
   */
  private volatile FragmentComponentManager componentManager;
  private final Object lock = new Object();
  private boolean injected = false;

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    inject();
  }

  @Override
  public final FragmentComponentManager componentManager() {
    if (componentManager == null) {
      synchronized (lock) {
        if (componentManager == null) {
          componentManager = new FragmentComponentManager(this);
        }
      }
    }
    return componentManager;
  }

  @Override
  public final Object generatedComponent() {
    return componentManager().generatedComponent();
  }

  protected void inject() {
    // Attaching again after a detach must not inject twice.
    if (!injected) {
      injected = true;
      Object component = generatedComponent();
      if (this instanceof QuadaFenFragment) {
        ((ConfirmCallback) component).inject((QuadaFenFragment) this);
      } else if (this instanceof ServerListFragment) {
        ((ServerListFragmentInjector) component).inject((ServerListFragment) this);
      }
    }
  }

  @Override
  public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
    return DefaultViewModelFactories.getFragmentFactory(this, super.getDefaultViewModelProviderFactory());
  }
}
