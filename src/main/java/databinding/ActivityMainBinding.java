/*
 * Holds the 25 views of the activity_main layout as public final fields, each assigned once by the
 * protected constructor. A concrete subclass calls that constructor with the views it has looked
 * up. The inflate overloads go through ViewDataBinding.inflateInternal with the layout id, so the
 * object returned is whatever class data binding maps to that layout, and the cast to this base
 * type relies on that mapping. The one-argument inflate builds a detached tree, which the caller
 * must then attach, for example as the activity's content view.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.dorsavik.vpn.R;
import com.facebook.shimmer.ShimmerFrameLayout;

/**
 * Base for the main screen (layout activity_main). It only holds the views; the layout binds no
 * variables, so the Impl maps the views and has nothing to execute.
 */
public abstract class ActivityMainBinding extends ViewDataBinding {

    public final FrameLayout adLoadingView;
    public final ImageView arrowIcon;
    public final ImageView circleCountry;
    public final ImageView connectButton;
    public final ImageView connectRing;
    public final ProgressBar connectingProgress;
    public final TextView connectionStateText;
    public final TextView countryNameText;
    public final ShimmerFrameLayout flagLoadingView;
    public final TextView footerText;
    public final FrameLayout fragmentContainer;
    public final FrameLayout frame;
    public final FrameLayout hbdLoadingView;
    public final LottieAnimationView lottieIcon;
    public final RecyclerView serverList;
    public final LinearLayout serverSelector;
    public final ImageView shareButton;
    public final ImageView statusRefreshButton;
    public final TextView statusText;
    public final TextView timerLabelText;
    public final LinearLayout timerLayout;
    public final TextView timerText;
    public final TextView titleText;
    public final LinearLayout updateBanner;
    public final TextView updateMessageText;

    /**
     * The view parameters arrive in the same order as the subclass's binding slots 1 to 25.
     * Swapping two parameters of the same type still compiles but wires the wrong view to a field.
     * localFieldCount is the number of observable fields the binding tracks.
     */
    protected ActivityMainBinding(Object bindingComponent, View root, int localFieldCount, FrameLayout adLoadingView, ImageView arrowIcon, ImageView circleCountry, ImageView connectButton, ImageView connectRing, ProgressBar connectingProgress, TextView connectionStateText, TextView countryNameText, ShimmerFrameLayout flagLoadingView, TextView footerText, FrameLayout fragmentContainer, FrameLayout frame, FrameLayout hbdLoadingView, LottieAnimationView lottieIcon, RecyclerView serverList, LinearLayout serverSelector, ImageView shareButton, ImageView statusRefreshButton, TextView statusText, TextView timerLabelText, LinearLayout timerLayout, TextView timerText, TextView titleText, LinearLayout updateBanner, TextView updateMessageText) {
        // The super call has to come first, because the base class stores the root and the binding
        // component before any view field is assigned.
        super(bindingComponent, root, localFieldCount);
        this.adLoadingView = adLoadingView;
        this.arrowIcon = arrowIcon;
        this.circleCountry = circleCountry;
        this.connectButton = connectButton;
        this.connectRing = connectRing;
        this.connectingProgress = connectingProgress;
        this.connectionStateText = connectionStateText;
        this.countryNameText = countryNameText;
        this.flagLoadingView = flagLoadingView;
        this.footerText = footerText;
        this.fragmentContainer = fragmentContainer;
        this.frame = frame;
        this.hbdLoadingView = hbdLoadingView;
        this.lottieIcon = lottieIcon;
        this.serverList = serverList;
        this.serverSelector = serverSelector;
        this.shareButton = shareButton;
        this.statusRefreshButton = statusRefreshButton;
        this.statusText = statusText;
        this.timerLabelText = timerLabelText;
        this.timerLayout = timerLayout;
        this.timerText = timerText;
        this.titleText = titleText;
        this.updateBanner = updateBanner;
        this.updateMessageText = updateMessageText;
    }


    /**
     * A null parent with attachToRoot false gives a tree that takes no layout params from a
     * parent, so the caller attaches it, for example through setContentView(binding.getRoot()).
     */
    public static ActivityMainBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }


    /**
     * getDefaultComponent supplies the app-wide binding component, or null when none was set. Here
     * nothing reads it, because the binding evaluates no expressions.
     */
    public static ActivityMainBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return (ActivityMainBinding) ViewDataBinding.inflateInternal(inflater, R.layout.activity_main, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }


    /**
     * Binds a root inflated from activity_main without binding (found by its layout tag).
     */
    public static ActivityMainBinding bind(View view) {
        // The cast depends on the root's layout tag naming activity_main. A view inflated from
        // another layout yields another binding class, and the cast then fails with
        // ClassCastException.
        return (ActivityMainBinding) DataBindingUtil.bind(view);
    }
}
