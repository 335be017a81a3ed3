/*
 * Binds one row of server_list_item. Each setter stores its variable, sets its dirty bit and
 * requests a rebind. executeBindings later takes the bits and updates only the views whose inputs
 * changed: the title, flag and selection come from item and connected. Position and the view model
 * change no view; they are read only when ClickHandler reports a tap on the row, and that tap
 * passes the position to the view model.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.dorsavik.vpn.BR;
import com.dorsavik.vpn.R;
import com.dorsavik.vpn.dto.QuadaFenResponse;
import com.dorsavik.vpn.viewmodel.ServerListViewModel;
import listener.ClickHandler;

/**
 * Binds one location row of server_list_item. Dirty bits: 0x1 position, 0x2 connected, 0x4 item,
 * 0x8 view model, 0x10 full rebind.
 */
public class ServerAdsBindingImpl extends ServerAdsBinding implements ClickHandler.OnClickCallback {

    /**
     * Maps view ids to binding slots for views that have no binding tag. Slots 0 to 2 are the
     * tagged row, icon and title.
     */
    private static final SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.arrowIcon, 3);
        sViewsWithIds.put(R.id.shimmerLayout, 4);
    }

    private final View.OnClickListener mCallback1;
    /**
     * Starts with every bit set. The constructor's invalidateAll replaces this with 0x10 before
     * any binding runs.
     */
    private long mDirtyFlags = -1L;

    public ServerAdsBindingImpl(DataBindingComponent bindingComponent, View root) {
        // Five slots: 0 row layout, 1 status icon, 2 title, 3 arrow and 4 shimmer, in the order
        // the super constructor casts them.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, null, sViewsWithIds));
    }

    private ServerAdsBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0, (android.widget.ImageView) bindings[1], (androidx.constraintlayout.widget.ConstraintLayout) bindings[0], (android.widget.ImageView) bindings[3], (com.facebook.shimmer.ShimmerFrameLayout) bindings[4], (android.widget.TextView) bindings[2]);
        // Drops the tags that mapBindings used to find these views.
        this.statusIcon.setTag(null);
        this.itemLayout.setTag(null);
        this.titleText.setTag(null);
        setRootTag(root);
        mCallback1 = new ClickHandler(this, 1);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 0x10L;
        }
        // requestRebind only schedules executeBindings, so several setters in a row still cost one
        // binding pass.
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return mDirtyFlags != 0;
        }
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // An unknown id returns false, so the caller can tell the variable is not in this layout.
        // A value of the wrong type throws ClassCastException at the cast.
        boolean variableSet = true;
        if (BR.position == variableId) {
            setPosition((Integer) variable);
        } else if (BR.connected == variableId) {
            setConnected((Boolean) variable);
        } else if (BR.item == variableId) {
            setItem((QuadaFenResponse.QuadaFenResponseItem) variable);
        } else if (BR.viewModel == variableId) {
            setViewModel((ServerListViewModel) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public void setPosition(Integer position) {
        this.position = position;
        synchronized (this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.position);
        super.requestRebind();
    }

    @Override
    public void setConnected(Boolean isConnected) {
        this.isConnected = isConnected;
        synchronized (this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(BR.connected);
        super.requestRebind();
    }

    public void setItem(QuadaFenResponse.QuadaFenResponseItem item) {
        this.item = item;
        synchronized (this) {
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(BR.item);
        super.requestRebind();
    }

    public void setViewModel(ServerListViewModel viewModel) {
        this.viewModel = viewModel;
        synchronized (this) {
            mDirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(BR.viewModel);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are registered, so there is no field change to handle.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            // Taking and clearing the flags in one locked step means a setter called during
            // binding sets a fresh bit for the next pass instead of losing it.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        QuadaFenResponse.QuadaFenResponseItem item = this.item;
        // A null connected unboxes to false, which selects getLocation below.
        boolean connected = ViewDataBinding.safeUnbox(this.isConnected);

        // The title is the Persian location when the screen shows Persian text, else the location.
        if ((dirtyFlags & 0x16L) != 0) {
            // 0x16 covers connected, item and a full rebind. Setting only connected (0x2) reaches
            // this block, but position (0x1) or the view model (0x8) alone do not. A null item
            // clears the title.
            String title = item == null ? null : (connected ? item.getPersianLocation() : item.getLocation());
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.titleText, title);
        }
        // 0x14 covers item or a full rebind, so the flag and selection are not redone when only
        // connected changes.
        if ((dirtyFlags & 0x14L) != 0) {
            com.dorsavik.vpn.util.ViewUtils.loadImage(this.statusIcon, item == null ? null : item.getFlag(), this.shimmerLayout);
            // The chosen row is drawn in its selected state.
            this.itemLayout.setSelected(item != null && item.getSelected());
        }
        if ((dirtyFlags & 0x10L) != 0) {
            // The listener is attached only on a full rebind. It reads the view model and position
            // at tap time, so changing those needs no rebind.
            this.itemLayout.setOnClickListener(mCallback1);
        }
    }

    @Override
    public final void onClickCallback(int sourceId, View callbackArg_0) {
        // viewModel.onItemClick(position)
        ServerListViewModel viewModel = this.viewModel;
        if (sourceId == 1 && viewModel != null) {
            // A null position unboxes to 0, so row 0 is reported. A tap before the view model is
            // set is ignored.
            viewModel.onItemClick(ViewDataBinding.safeUnbox(this.position));
        }
    }
}
