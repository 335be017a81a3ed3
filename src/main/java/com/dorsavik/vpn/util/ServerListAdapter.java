/*
 * Adapts a list to RecyclerView rows built with data binding. Every row inflates the one layout
 * resource given at construction, and getItem reads from the stored list by position. Binding is
 * delegated to BindingListAdapter together with the onBind callback passed to its constructor.
 */
package com.dorsavik.vpn.util;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.ViewModel;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;

public class ServerListAdapter<B extends ViewDataBinding> extends BindingListAdapter<B> {
    private final int layoutRes;
    /**
     * Holds the caller's list itself, so later changes to it show up in getItemCount and getItem;
     * RecyclerView only notices them after a notify call.
     */
    private List items;
    private final ViewModel viewModel;

    /**
     * viewModel may be null; items and onBind may not.
     */
    public ServerListAdapter(int layoutRes, List items, ViewModel viewModel, Function2<? super B, ? super Integer, Unit> onBind) {
        super(onBind);
        Intrinsics.checkNotNullParameter(items, "items");
        Intrinsics.checkNotNullParameter(onBind, "onBind");
        this.layoutRes = layoutRes;
        this.items = items;
        this.viewModel = viewModel;
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    @Override
    public ViewModel getViewModel() {
        return this.viewModel;
    }

    @Override
    public Object getItem(int position) {
        return this.items.get(position);
    }

    @Override
    public int getLayoutRes(int viewType) {
        // viewType is ignored, so all rows share one layout.
        return this.layoutRes;
    }

    @Override
    public void bindItemHolder(BindingViewHolder bindingViewHolder, int position) {
        Intrinsics.checkNotNullParameter(bindingViewHolder, "holder");
        super.bindItemHolder(bindingViewHolder, position);

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // A holder that is not a BindingViewHolder fails here with a ClassCastException.
        bindItemHolder((BindingViewHolder) viewHolder, position);
    }
}
