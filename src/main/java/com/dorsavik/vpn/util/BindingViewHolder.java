/*
 * Row holder around a data binding. bind() sets the BR.viewModel and BR.item variables and runs
 * pending bindings at once, so the row shows the new item before it is drawn.
 */
package com.dorsavik.vpn.util;

import androidx.databinding.ViewDataBinding;
import com.dorsavik.vpn.BR;
import androidx.lifecycle.ViewModel;
import androidx.recyclerview.widget.RecyclerView;

public final class BindingViewHolder extends RecyclerView.ViewHolder {
  private final ViewDataBinding binding;

  public BindingViewHolder(ViewDataBinding binding) {
    // super must run first in Java, so a null binding already fails with NullPointerException on
    // getRoot(), before the check below.
    super(binding.getRoot());
    kotlin.jvm.internal.Intrinsics.checkNotNullParameter(binding, "binding");
    this.binding = binding;
  }

  public final void bind(Object item, ViewModel viewModel) {
    if (viewModel != null) {
      // A null view model leaves any previously set one on the binding unchanged.
      this.binding.setVariable(BR.viewModel, viewModel);
    }
    this.binding.setVariable(BR.item, item);
    this.binding.executePendingBindings();
  }

  public final ViewDataBinding getBinding() {
    return this.binding;
  }
}
