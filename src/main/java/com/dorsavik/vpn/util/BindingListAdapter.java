package com.dorsavik.vpn.util;

import O3.p_2;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.Q_2;
import androidx.recyclerview.widget.RecyclerView;

public abstract class BindingListAdapter extends RecyclerView.Adapter {
  private p_2 onBind;

  public BindingListAdapter(p_2 onBind) {
    P3.m_2.e(onBind, "onBind");
    this.onBind = onBind;
  }

  @Override
  public BindingViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    P3.m_2.e(parent, "parent");
    // attachToParent is false because RecyclerView adds the item view itself, and attaching it
    // here as well would fail.
    ViewDataBinding binding = DataBindingUtil.inflate(LayoutInflater.from(parent.getContext()), this.getLayoutRes(viewType), parent, false);
    P3.m_2.d(binding, "inflate(...)");
    return new BindingViewHolder(binding);
  }

  public void onBindViewHolder(BindingViewHolder holder, int position) {
    P3.m_2.e(holder, "holder");
    // The item is bound before onBind runs, so the callback sees a populated binding.
    holder.bind(this.getItem(position), this.getLifecycleOwner());
    this.onBind.r(holder.getBinding(), (int) position);
  }

  /**
   * This receives the view type from onCreateViewHolder, not an adapter position.
   */
  public abstract int getLayoutRes(int position);

  public abstract Object getItem(int position);

  public abstract Q_2 getLifecycleOwner();
}
