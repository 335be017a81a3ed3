/*
 * Binds a location item's data to its views and routes two click listeners to the view model. Each
 * setter stores a variable, ORs a bit into mDirtyFlags and requests a rebind. executeBindings
 * later snapshots and clears those bits under the lock and refreshes only the views whose inputs
 * changed. The bits are 0x1 item, 0x2 isSelected, 0x4 viewModel and 0x8 full rebind, with 0x10 and
 * 0x20 added locally during a pass to pick the text branch.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.dorsavik.vpn.BR;
import com.dorsavik.vpn.R;
import com.dorsavik.vpn.dto.QuadaFenResponse;
import com.dorsavik.vpn.viewmodel.QuadaFenAdsViewModel;
import listener.ClickHandler;

public class QuadaFenBindingImpl extends QuadaFenBinding implements ClickHandler.OnClickCallback {

    /**
     * Views with no binding expression are located by id and stored at the slot given here; the
     * constructor's casts depend on these slot numbers.
     */
    private static final SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.arrowImage, 7);
        sViewsWithIds.put(R.id.shimmerContainer, 8);
        sViewsWithIds.put(R.id.shimmerLayout, 9);
        sViewsWithIds.put(R.id.titleText, 10);
    }

    private final AppCompatImageView flagIcon;
    private final LinearLayout locationContainer;
    /**
     * Binding for the included layout in slot 6, or null when that slot holds no view.
     */
    private final IncludedLayoutBinding includedBinding;
    /**
     * The listeners are created with source ids 2 and 1, and onClickCallback switches on those
     * ids.
     */
    private final View.OnClickListener mCallback2;
    private final View.OnClickListener mCallback1;
    /**
     * Starts with every bit set, but the constructor's invalidateAll replaces it with 0x8 before
     * any binding pass runs.
     */
    private long mDirtyFlags = -1L;

    public QuadaFenBindingImpl(DataBindingComponent bindingComponent, View root) {
        // 11 is the number of binding slots, matching indices 0 to 10 read by the private
        // constructor.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 11, null, sViewsWithIds));
    }

    private QuadaFenBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0, (android.widget.Button) bindings[5], (android.widget.ImageView) bindings[3], (androidx.constraintlayout.widget.ConstraintLayout) bindings[0], (android.widget.ImageView) bindings[7], (androidx.constraintlayout.widget.ConstraintLayout) bindings[8], (com.facebook.shimmer.ShimmerFrameLayout) bindings[9], (android.widget.TextView) bindings[10], (android.widget.TextView) bindings[4]);
        this.selectButton.setTag(null);
        this.flagImage.setTag(null);
        this.locationLayout.setTag(null);

        this.flagIcon = (androidx.appcompat.widget.AppCompatImageView) bindings[1];
        this.flagIcon.setTag(null);

        this.locationContainer = (android.widget.LinearLayout) bindings[2];
        this.locationContainer.setTag(null);

        // Slot 6 may be empty, so the included binding is created only when a view exists there.
        this.includedBinding = (bindings[6] != null) ? IncludedLayoutBinding.bind((View) bindings[6]) : null;
        this.persianLocationText.setTag(null);

        // Stores this binding on the root view so it can later be retrieved from that view.
        setRootTag(root);
        mCallback2 = new ClickHandler(this, 2);

        mCallback1 = new ClickHandler(this, 1);
        // Runs last so the first pass sees every listener and view field already assigned.
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized (this) {
            // Assigns rather than ORs: 0x8 is part of every top-level mask tested in
            // executeBindings, so it alone refreshes every view and wires the listeners.
            mDirtyFlags = 0x8L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // Any bit still set means a change has not been applied to the views yet.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        boolean variableSet = true;
        // Any other id returns false.
        if (BR.item == variableId) {
            setItem((QuadaFenResponse.QuadaFenResponseItem) variable);
        } else if (BR.isSelected == variableId) {
            setIsSelected((Boolean) variable);
        } else if (BR.viewModel == variableId) {
            setViewModel((QuadaFenAdsViewModel) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public void setIsSelected(Boolean isSelected) {
        // 0x2 falls only in mask 0xb, so a new selection recomputes the displayed text but does
        // not reload the flag image, which needs mask 0x9.
        this.isSelected = isSelected;
        synchronized (this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(BR.isSelected);
        super.requestRebind();
    }

    @Override
    public void setItem(QuadaFenResponse.QuadaFenResponseItem item) {
        // 0x1 falls in both 0x9 and 0xb, so a new item reloads the flag image and recomputes the
        // text.
        this.item = item;
        synchronized (this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.item);
        super.requestRebind();
    }

    @Override
    public void setViewModel(QuadaFenAdsViewModel viewModel) {
        // 0x4 appears in no mask in executeBindings. The click handlers read this field when a
        // click happens, so a new view model takes effect without any view update.
        this.model = viewModel;
        synchronized (this) {
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(BR.viewModel);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // The superclass was given a local field count of 0, so no observable field is registered
        // and there is nothing to react to.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Snapshot and clear under the lock, so a setter running during the pass sets fresh bits
        // for the next pass instead of having them wiped.
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        com.dorsavik.vpn.dto.QuadaFenResponse.QuadaFenResponseItem item = this.item;
        java.lang.Boolean isSelected = this.isSelected;
        java.lang.String flagItemFlag = null;
        java.lang.String persianLocation = null;
        java.lang.String location = null;
        boolean isSelectedBoolean = false;
        java.lang.String isSelectedBooleanItemPersianLocationItemLocation = null;

        if ((dirtyFlags & 0x9L) != 0) {


                // A null item leaves the flag value null, and that null is still passed to
                // loadImage.
                if (item != null) {
                    // read item.flag
                    flagItemFlag = item.getFlag();
                }
        }
        if ((dirtyFlags & 0xbL) != 0) {
            // read isSelected.booleanValue()
            isSelectedBoolean = ViewDataBinding.safeUnbox(isSelected);
            // Records the chosen branch as a local bit, 0x20 for selected and 0x10 for unselected;
            // these bits live only in the local copy and never reach mDirtyFlags.
            if ((dirtyFlags & 0xbL) != 0) {
                if (isSelectedBoolean) {
                        dirtyFlags |= 0x20L;
                } else {
                        dirtyFlags |= 0x10L;
                }
            }
        }
        // Only the getter for the chosen branch runs. Example: dirty 0x2 with isSelected true sets
        // 0x20, reads persianLocation only, and location stays null.
        if ((dirtyFlags & 0x30L) != 0) {

                if ((dirtyFlags & 0x20L) != 0) {
                    if (item != null) {
                        // read item.persianLocation
                        persianLocation = item.getPersianLocation();
                    }
                }


                if ((dirtyFlags & 0x10L) != 0) {
                    if (item != null) {
                        // read item.location
                        location = item.getLocation();
                    }
                }
        }

        // With a null item both branches stay null, so null text is passed to the view.
        if ((dirtyFlags & 0xbL) != 0) {
            // read isSelected.booleanValue() ? item.persianLocation : item.location
            isSelectedBooleanItemPersianLocationItemLocation = ((isSelectedBoolean) ? (persianLocation) : (location));
        }
        if ((dirtyFlags & 0x8L) != 0) {
            // The listeners never change after construction, so they are set only on a full
            // rebind.
            this.selectButton.setOnClickListener(mCallback2);
            this.flagIcon.setOnClickListener(mCallback1);
        }
        if ((dirtyFlags & 0x9L) != 0) {
            // Runs on an item change or a full rebind; the shimmer layout is passed to the same
            // call together with the target image view.
            com.dorsavik.vpn.util.ViewUtils.loadImage(this.flagImage, flagItemFlag, this.shimmerLayout);
        }
        if ((dirtyFlags & 0xbL) != 0) {
            // Shows persianLocation when selected and location otherwise. Example: item change
            // with isSelected null shows location.
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.persianLocationText, isSelectedBooleanItemPersianLocationItemLocation);
        }
    }

    @Override
    public final void onClickCallback(int sourceId, View callbackArg_0) {
        // The source ids match the ClickHandler instances: 1 belongs to flagIcon and 2 to
        // selectButton.
        switch (sourceId) {
            case 1: {
                // model.onIconClick()
                QuadaFenAdsViewModel model = this.model;
                // model != null
                boolean modelJavaLangObjectNull = false;


                // A null model turns the click into a no-op instead of throwing.
                modelJavaLangObjectNull = (model) != (null);
                if (modelJavaLangObjectNull) {

                    model.onIconClick();
                }
                break;
            }
            case 2: {
                // model.onSelectClick()
                QuadaFenAdsViewModel model = this.model;
                // model != null
                boolean modelJavaLangObjectNull = false;


                modelJavaLangObjectNull = (model) != (null);
                if (modelJavaLangObjectNull) {

                    // The model is read at click time, so the latest setViewModel value receives
                    // the call.
                    model.onSelectClick();
                }
                break;
            }
        }
    }

}
