package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.dorsavik.vpn.R;
import com.dorsavik.vpn.viewmodel.SplashViewModel;
import com.facebook.shimmer.ShimmerFrameLayout;

/**
 * Base for the splash screen (layout splash). It holds the views and the view model, and
 * SplashBindingImpl does the binding. The screen reads the title as titleTextView, the loading text
 * under it as subtitleTextView and the logo as logoImageView, and sets the model as viewModel.
 */
public abstract class BaseSplashBinding extends ViewDataBinding {

    public final ImageView backgroundImage;
    public final ImageView logoImage;
    public final ImageView actionImage;
    public final ProgressBar progressBar;
    public final ShimmerFrameLayout shimmerLayout;
    public final AppCompatTextView progressText;
    public final AppCompatTextView actionText;
    public final AppCompatTextView titleText;

    protected SplashViewModel model;

    /**
     * The parameters follow the order in which SplashBindingImpl passes its binding slots.
     */
    protected BaseSplashBinding(Object bindingComponent, View root, int localFieldCount, ImageView backgroundImageView, ImageView logoImageView, ImageView actionImageView, ProgressBar progressBarView, ShimmerFrameLayout shimmerLayoutView, AppCompatTextView progressTextView, AppCompatTextView actionTextView, AppCompatTextView titleTextView) {
        super(bindingComponent, root, localFieldCount);
        this.backgroundImage = backgroundImageView;
        this.logoImage = logoImageView;
        this.actionImage = actionImageView;
        this.progressBar = progressBarView;
        this.shimmerLayout = shimmerLayoutView;
        this.progressText = progressTextView;
        this.actionText = actionTextView;
        this.titleText = titleTextView;
    }

    public abstract void setModel(SplashViewModel model);

    public SplashViewModel getModel() {
        return model;
    }

    public SplashViewModel getViewModel() {
        return model;
    }

    public void setViewModel(SplashViewModel viewModel) {
        setModel(viewModel);
    }

    public AppCompatTextView getTitleTextView() {
        return titleText;
    }

    public AppCompatTextView getSubtitleTextView() {
        return progressText;
    }

    public ImageView getLogoImageView() {
        return logoImage;
    }

    public static BaseSplashBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false, DataBindingUtil.getDefaultComponent());
    }

    public static BaseSplashBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, Object bindingComponent) {
        // The cast requires the splash layout to produce this binding type.
        return (BaseSplashBinding) ViewDataBinding.inflateInternal(inflater, R.layout.splash, root, attachToRoot, bindingComponent);
    }
}
