package bindings;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.dorsavik.vpn.R;
import com.dorsavik.vpn.viewmodel.AfterVpnDisconnectViewModel;

/**
 * Base for the after-disconnect screen (layout after_vpn_disconnect). It holds the views and the
 * view model, and the Impl does the binding.
 */
public abstract class AfterVpnDisconnectBinding extends ViewDataBinding {

    public final ImageView backButton;
    public final TextView statusText;

    protected AfterVpnDisconnectViewModel viewModel;

    protected AfterVpnDisconnectBinding(Object bindingComponent, View root, int localFieldCount, ImageView backButton, TextView statusText) {
        super(bindingComponent, root, localFieldCount);
        this.backButton = backButton;
        this.statusText = statusText;
    }


    public abstract void setViewModel(AfterVpnDisconnectViewModel viewModel);


    public static AfterVpnDisconnectBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }


    public static AfterVpnDisconnectBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return (AfterVpnDisconnectBinding) ViewDataBinding.inflateInternal(inflater, R.layout.after_vpn_disconnect, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }


    /**
     * Binds a root inflated from after_vpn_disconnect without binding (found by its layout tag).
     */
    public static AfterVpnDisconnectBinding bind(View view) {
        return (AfterVpnDisconnectBinding) DataBindingUtil.bind(view);
    }
}
