package app.databinding;

import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

/**
 * View binding of the layout included into quada_fen (included_layout), whose root is the only
 * view it holds.
 */
public final class IncludedLayoutBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  private IncludedLayoutBinding(@NonNull FrameLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static IncludedLayoutBinding bind(@NonNull View rootView) {
    return new IncludedLayoutBinding((FrameLayout) rootView);
  }
}
