package com.dorsavik.vpn.util;

import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.Q_2;
import androidx.recyclerview.widget.RecyclerView;

public final class BindingViewHolder extends RecyclerView.ViewHolder {
  private final ViewDataBinding binding;

  public BindingViewHolder(ViewDataBinding binding) {
    super(binding.o());
    P3.m_2.e(binding, "binding");
    this.binding = binding;
  }

  public final void bind(Object item, Q_2 lifecycleOwner) {
    if (lifecycleOwner != null) {
      // A null owner leaves any previously set lifecycle owner on the binding unchanged.
      this.binding.setVariable(14, lifecycleOwner);
    }
    this.binding.setVariable(7, item);
    this.binding.m();
  }

  public final ViewDataBinding getBinding() {
    return this.binding;
  }
}
