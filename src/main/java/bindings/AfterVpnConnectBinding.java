/*
 * Declares the six views of after_vpn_connect and its country, status message and view model
 * variables. inflate goes through the data binding mapper, which builds
 * AfterVpnConnectBindingImpl, and that subclass implements the abstract setters.
 */
package bindings;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.dorsavik.vpn.R;
import com.dorsavik.vpn.dto.VpnConfig;
import com.dorsavik.vpn.viewmodel.AfterVpnConnectViewModel;
import com.facebook.shimmer.ShimmerFrameLayout;

/**
 * Base for the after-connect screen (layout after_vpn_connect). It holds the views and the three
 * variables, and the Impl does the binding.
 */
public abstract class AfterVpnConnectBinding extends ViewDataBinding {

    public final ImageView backButton;
    public final TextView countryNameText;
    public final ImageView flagImage;
    public final Button shareButton;
    public final ShimmerFrameLayout shimmerLayout;
    public final TextView statusText;

    /**
     * Written only by the subclass setters and read there, either during binding or when a click
     * is handled.
     */
    protected VpnConfig.Country country;
    protected String statusMessage;
    protected AfterVpnConnectViewModel viewModel;

    /**
     * The view arguments arrive in the order of slots 1 to 6 of the subclass.
     */
    protected AfterVpnConnectBinding(Object bindingComponent, View root, int localFieldCount, ImageView backButton, TextView countryNameText, ImageView flagImage, Button shareButton, ShimmerFrameLayout shimmerLayout, TextView statusText) {
        super(bindingComponent, root, localFieldCount);
        this.backButton = backButton;
        this.countryNameText = countryNameText;
        this.flagImage = flagImage;
        this.shareButton = shareButton;
        this.shimmerLayout = shimmerLayout;
        this.statusText = statusText;
    }


    /**
     * Each subclass setter marks its own dirty bit, so the next pass redraws only that variable's
     * views.
     */
    public abstract void setCountry(VpnConfig.Country country);


    public abstract void setStatusMessage(String statusMessage);


    public abstract void setViewModel(AfterVpnConnectViewModel viewModel);


    /**
     * Inflates with no parent and without attaching, so the caller must place the root itself.
     */
    public static AfterVpnConnectBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }


    public static AfterVpnConnectBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        // The cast holds because the mapper returns AfterVpnConnectBindingImpl for
        // after_vpn_connect.
        return (AfterVpnConnectBinding) ViewDataBinding.inflateInternal(inflater, R.layout.after_vpn_connect, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }


    /**
     * Binds a root inflated from after_vpn_connect without binding (found by its layout tag).
     */
    public static AfterVpnConnectBinding bind(View view) {
        return (AfterVpnConnectBinding) DataBindingUtil.bind(view);
    }
}
