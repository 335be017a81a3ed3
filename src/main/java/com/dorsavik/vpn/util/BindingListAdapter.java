/*
 * Base RecyclerView adapter for data-bound rows. onCreateViewHolder inflates the layout chosen by
 * getLayoutRes(viewType) into a BindingViewHolder. bindItemHolder binds getItem(position) and
 * getViewModel() to that holder, then passes the binding and position to the onBind callback for
 * extra per-row work. Subclasses supply the layout, item and view model.
 */
package com.dorsavik.vpn.util;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.ViewModel;
import androidx.recyclerview.widget.RecyclerView;

public abstract class BindingListAdapter<B extends ViewDataBinding> extends RecyclerView.Adapter {
  private Function2<? super B, ? super Integer, Unit> onBind;

  public BindingListAdapter(Function2<? super B, ? super Integer, Unit> onBind) {
    Intrinsics.checkNotNullParameter(onBind, "onBind");
    this.onBind = onBind;
  }

  @Override
  public BindingViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    Intrinsics.checkNotNullParameter(parent, "parent");
    // Not attached to the parent here because RecyclerView attaches row views itself.
    ViewDataBinding binding = DataBindingUtil.inflate(LayoutInflater.from(parent.getContext()), this.getLayoutRes(viewType), parent, false);
    Intrinsics.checkNotNullExpressionValue(binding, "inflate(...)");
    return new BindingViewHolder(binding);
  }

  public void bindItemHolder(BindingViewHolder holder, int position) {
    Intrinsics.checkNotNullParameter(holder, "holder");
    holder.bind(this.getItem(position), this.getViewModel());
    // Unchecked cast: every layout from getLayoutRes must inflate to a binding of type B for the
    // callback to get what it expects.
    this.onBind.invoke((B) holder.getBinding(), position);
  }

  public abstract int getLayoutRes(int viewType);

  public abstract Object getItem(int position);

  public abstract ViewModel getViewModel();
}
