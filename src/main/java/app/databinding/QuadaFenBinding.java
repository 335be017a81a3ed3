/*
 * Declares the data-binding contract for a location item: public view fields filled by a generated
 * subclass, three bound variables held in protected fields, and static inflate helpers. Callers
 * inflate through inflateInternal, which creates the concrete subclass for quada_fen. The setters
 * are abstract so the subclass can mark what changed and schedule a rebind, while the getters here
 * only return the stored values.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.dorsavik.vpn.R;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.dorsavik.vpn.dto.QuadaFenResponse;
import com.dorsavik.vpn.viewmodel.QuadaFenAdsViewModel;

public abstract class QuadaFenBinding extends ViewDataBinding {

    public final Button selectButton;
    public final ImageView flagImage;
    public final ConstraintLayout locationLayout;
    public final ImageView arrowImage;
    public final ConstraintLayout shimmerContainer;
    public final ShimmerFrameLayout shimmerLayout;
    public final TextView locationText;
    public final TextView persianLocationText;

    /**
     * These fields are written by the subclass setters and stay null until set; the subclass
     * checks item for null before reading from it.
     */
    protected QuadaFenResponse.QuadaFenResponseItem item;
    protected Boolean isSelected;
    protected QuadaFenAdsViewModel model;

    /**
     * localFieldCount is passed to ViewDataBinding unchanged. The view arguments arrive already
     * resolved and are only stored.
     */
    protected QuadaFenBinding(Object bindingComponent, View root, int localFieldCount, Button selectButtonView, ImageView flagImageView, ConstraintLayout locationLayoutView, ImageView arrowImageView, ConstraintLayout shimmerContainerView, ShimmerFrameLayout shimmerLayoutView, TextView locationTextView, TextView persianLocationTextView) {
        super(bindingComponent, root, localFieldCount);
        this.selectButton = selectButtonView;
        this.flagImage = flagImageView;
        this.locationLayout = locationLayoutView;
        this.arrowImage = arrowImageView;
        this.shimmerContainer = shimmerContainerView;
        this.shimmerLayout = shimmerLayoutView;
        this.locationText = locationTextView;
        this.persianLocationText = persianLocationTextView;
    }


    public abstract void setIsSelected(Boolean isSelected);

    public Boolean getIsSelected() {
        return isSelected;
    }


    public abstract void setItem(QuadaFenResponse.QuadaFenResponseItem item);

    public QuadaFenResponse.QuadaFenResponseItem getItem() {
        return item;
    }


    public abstract void setViewModel(QuadaFenAdsViewModel viewModel);

    public QuadaFenAdsViewModel getViewModel() {
        return model;
    }


    public static QuadaFenBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        // The default component's return value is discarded, and null is what gets passed on as
        // the binding component.
        DataBindingUtil.getDefaultComponent();
        return inflate(inflater, root, attachToRoot, null);
    }


    public static QuadaFenBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, Object bindingComponent) {
        // Inflates quada_fen and lets the data-binding runtime create the binding; the cast
        // assumes that layout maps to this type.
        return (QuadaFenBinding) ViewDataBinding.inflateInternal(inflater, R.layout.quada_fen, root, attachToRoot, bindingComponent);
    }
}
