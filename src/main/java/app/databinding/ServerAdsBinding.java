/*
 * Declares the views and bound variables of a server ad item for a data-binding subclass. Five
 * public view fields are set once in the constructor. Four protected variables hold the bound
 * values; position and connection state have abstract setters and plain getters here.
 */
package app.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.dorsavik.vpn.dto.QuadaFenResponse;
import com.dorsavik.vpn.viewmodel.ServerListViewModel;

public abstract class ServerAdsBinding extends ViewDataBinding {

    public final ImageView statusIcon;
    public final ConstraintLayout itemLayout;
    public final ImageView arrowIcon;
    public final ShimmerFrameLayout shimmerLayout;
    public final TextView titleText;

    /**
     * These are boxed types, so each one can be null until its setter runs.
     */
    protected Boolean isConnected;
    protected ServerListViewModel viewModel;
    protected Integer position;
    protected QuadaFenResponse.QuadaFenResponseItem item;

    /**
     * localFieldCount goes to ViewDataBinding unchanged, and the views are stored without any
     * lookup.
     */
    protected ServerAdsBinding(Object bindingComponent, View root, int localFieldCount, ImageView statusIconView, ConstraintLayout itemLayoutView, ImageView arrowIconView, ShimmerFrameLayout shimmerLayoutView, TextView titleTextView) {
        super(bindingComponent, root, localFieldCount);
        this.statusIcon = statusIconView;
        this.itemLayout = itemLayoutView;
        this.arrowIcon = arrowIconView;
        this.shimmerLayout = shimmerLayoutView;
        this.titleText = titleTextView;
    }


    /**
     * Implemented by the subclass; getPosition only returns whatever was last stored in the field.
     */
    public abstract void setPosition(Integer position);

    public Integer getPosition() {
        return position;
    }


    /**
     * Implemented by the subclass; getConnected returns the stored Boolean, which may be null.
     */
    public abstract void setConnected(Boolean isConnected);

    public Boolean getConnected() {
        return isConnected;
    }



}
