/*
 * Binds the after-disconnect screen, where the only binding is the back button's listener. The
 * view model setter marks a bit that no binding pass reads. The tap handler looks up the view
 * model when the button is pressed and calls its back action. statusText is held for the screen
 * but never written here.
 */
package bindings;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.dorsavik.vpn.BR;
import com.dorsavik.vpn.R;
import com.dorsavik.vpn.viewmodel.AfterVpnDisconnectViewModel;
import listener.ClickHandler;

/**
 * Dirty bits: 0x1 view model, 0x2 full rebind. Variable id 14 is the view model.
 */
public class AfterVpnDisconnectBindingImpl extends AfterVpnDisconnectBinding implements ClickHandler.OnClickCallback {

    private static final SparseIntArray sViewsWithIds;

    static {
        // Only the root in slot 0 is found by its tag; the button and status text are found by id.
        sViewsWithIds = new SparseIntArray();
        // Slots 1 and 2 must match the casts in the constructor.
        sViewsWithIds.put(R.id.backButton, 1);
        sViewsWithIds.put(R.id.statusText, 2);
    }

    private final LinearLayout mboundView0;
    // Source id 1 is the back button.
    private final View.OnClickListener mCallback1;
    /**
     * All bits stay set until the constructor's invalidateAll replaces the flags with 0x2.
     */
    private long mDirtyFlags = -1L;

    public AfterVpnDisconnectBindingImpl(DataBindingComponent bindingComponent, View root) {
        // Three slots: 0 the root layout, 1 the back button and 2 the status text.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 3, null, sViewsWithIds));
    }

    private AfterVpnDisconnectBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0, (android.widget.ImageView) bindings[1], (android.widget.TextView) bindings[2]);
        this.mboundView0 = (LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        mCallback1 = new ClickHandler(this, 1);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // A full rebind is the only pass that does any work, because executeBindings tests 0x2
            // alone.
            mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        boolean variableSet = true;
        if (BR.viewModel == variableId) {
            setViewModel((AfterVpnDisconnectViewModel) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public void setViewModel(AfterVpnDisconnectViewModel viewModel) {
        this.viewModel = viewModel;
        synchronized (this) {
            // Bit 0x1 makes hasPendingBindings true and schedules a pass, but that pass changes no
            // view.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.viewModel);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Nothing is observed.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            // Clearing under the lock keeps a bit set during binding for the next pass.
            mDirtyFlags = 0;
        }
        if ((dirtyFlags & 0x2L) != 0) {
            this.backButton.setOnClickListener(mCallback1);
        }
    }

    @Override
    public final void onClickCallback(int sourceId, View callbackArg_0) {
        // viewModel.onBackClick()
        AfterVpnDisconnectViewModel viewModel = this.viewModel;
        // A tap before setViewModel, or from any other source id, does nothing.
        if (sourceId == 1 && viewModel != null) {
            viewModel.onBackClick();
        }
    }
}
