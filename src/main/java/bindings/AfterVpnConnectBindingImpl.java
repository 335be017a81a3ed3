/*
 * Binds the after-connect screen. The three setters each store a variable, set its dirty bit and
 * request a rebind. executeBindings then takes and clears the bits under the lock and writes the
 * country name, flag and status text. The back and share buttons use one callback type, told apart
 * by source id, and each tap goes to whichever view model is set at that moment, so setting the
 * view model changes no view.
 */
package bindings;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import com.dorsavik.vpn.BR;
import com.dorsavik.vpn.R;
import com.dorsavik.vpn.dto.VpnConfig;
import com.dorsavik.vpn.util.ViewUtils;
import com.dorsavik.vpn.viewmodel.AfterVpnConnectViewModel;
import listener.ClickHandler;

/**
 * Dirty bits: 0x1 country, 0x2 status message, 0x4 view model, 0x8 full rebind. Variable ids:
 * 3 country, 12 status message, 14 view model.
 */
public class AfterVpnConnectBindingImpl extends AfterVpnConnectBinding implements ClickHandler.OnClickCallback {

    /**
     * Every view here is found by id; only the root in slot 0 is found by its tag.
     */
    private static final SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new SparseIntArray();
        // Slots 1 to 6 must match the casts in the constructor.
        sViewsWithIds.put(R.id.backButton, 1);
        sViewsWithIds.put(R.id.countryNameText, 2);
        sViewsWithIds.put(R.id.flagImage, 3);
        sViewsWithIds.put(R.id.shareButton, 4);
        sViewsWithIds.put(R.id.shimmerLayout, 5);
        sViewsWithIds.put(R.id.statusText, 6);
    }

    private final LinearLayout mboundView0;
    // Source ids: 1 is the back button, 2 the share button.
    private final View.OnClickListener mCallback1;
    private final View.OnClickListener mCallback2;
    /**
     * Every bit stays set until the constructor's invalidateAll replaces the flags with 0x8.
     */
    private long mDirtyFlags = -1L;

    public AfterVpnConnectBindingImpl(DataBindingComponent bindingComponent, View root) {
        // Seven slots: 0 is the root, and 1 to 6 are the views listed in sViewsWithIds.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 7, null, sViewsWithIds));
    }

    private AfterVpnConnectBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0, (android.widget.ImageView) bindings[1], (android.widget.TextView) bindings[2], (android.widget.ImageView) bindings[3], (android.widget.Button) bindings[4], (com.facebook.shimmer.ShimmerFrameLayout) bindings[5], (android.widget.TextView) bindings[6]);
        this.mboundView0 = (LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        // setRootTag stores this binding on the root, so DataBindingUtil.getBinding can find it
        // later.
        setRootTag(root);
        mCallback1 = new ClickHandler(this, 1);
        mCallback2 = new ClickHandler(this, 2);
        // Leaves only 0x8 set. The first pass therefore writes the country views with nulls,
        // attaches both listeners and leaves statusText alone.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 0x8L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // True from construction until the first executeBindings, and again after any setter.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // An unknown id returns false. A value of the wrong type throws ClassCastException.
        boolean variableSet = true;
        if (BR.country == variableId) {
            setCountry((VpnConfig.Country) variable);
        } else if (BR.statusMessage == variableId) {
            setStatusMessage((String) variable);
        } else if (BR.viewModel == variableId) {
            setViewModel((AfterVpnConnectViewModel) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public void setCountry(VpnConfig.Country country) {
        this.country = country;
        synchronized (this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.country);
        // Calling setCountry and then setStatusMessage before the pass runs leaves 0x3, and that
        // one pass updates the country views and the status text together.
        super.requestRebind();
    }

    @Override
    public void setStatusMessage(String statusMessage) {
        this.statusMessage = statusMessage;
        synchronized (this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(BR.statusMessage);
        super.requestRebind();
    }

    @Override
    public void setViewModel(AfterVpnConnectViewModel viewModel) {
        this.viewModel = viewModel;
        synchronized (this) {
            // executeBindings never tests 0x4, so a new view model only takes effect at the next
            // tap.
            mDirtyFlags |= 0x4L;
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
            // Clearing the flags under the lock keeps a setter that runs during binding from
            // losing its bit.
            mDirtyFlags = 0;
        }
        VpnConfig.Country country = this.country;
        String statusMessage = this.statusMessage;
        String countryCountryName = null;
        String countryFlagLink = null;

        // 0x9 covers country or a full rebind. With a null country, the name is cleared and
        // loadImage gets a null link.
        if ((dirtyFlags & 0x9L) != 0) {
            if (country != null) {
                // read country.countryName and country.flagLink
                countryCountryName = country.getCountryName();
                countryFlagLink = country.getFlagLink();
            }
            TextViewBindingAdapter.setText(this.countryNameText, countryCountryName);
            // A missing flag link loads nothing and leaves the shimmer as it is.
            ViewUtils.loadImage(this.flagImage, countryFlagLink, this.shimmerLayout);
        }
        // Only a set message replaces statusText: the layout's own text is what the activity
        // converts into the message, so a full rebind before that must not clear it.
        if ((dirtyFlags & 0x2L) != 0) {
            TextViewBindingAdapter.setText(this.statusText, statusMessage);
        }
        if ((dirtyFlags & 0x8L) != 0) {
            this.backButton.setOnClickListener(mCallback1);
            // Listeners are set only on a full rebind, and they stay because later passes never
            // clear them.
            this.shareButton.setOnClickListener(mCallback2);
        }
    }

    @Override
    public final void onClickCallback(int sourceId, View callbackArg_0) {
        AfterVpnConnectViewModel viewModel = this.viewModel;
        // A tap before setViewModel is ignored.
        if (viewModel == null) {
            return;
        }
        switch (sourceId) {
            case 1:
                // viewModel.onBackClick()
                viewModel.onBackClick();
                break;
            case 2:
                // viewModel.onShareClick()
                viewModel.onShareClick();
                break;
        }
    }
}
