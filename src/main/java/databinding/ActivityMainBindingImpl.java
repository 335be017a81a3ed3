/*
 * Looks up every view of activity_main in a single walk of the inflated tree and passes them to
 * the base constructor in fixed slot order. mapBindings fills an array of 26 entries: the id table
 * decides which view lands in which slot, and the remaining entry is the root. The data binding
 * runtime calls invalidateAll, then requestRebind, then later executeBindings. Since there are no
 * variables or observable fields, that cycle only sets and clears a single flag and never touches
 * a view.
 */
package databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.dorsavik.vpn.R;

/**
 * The layout binds no variables: slot 0 is the root (tagged layout/activity_main_0), the other
 * slots are the views found by id. Dirty bit 0x1 is the full rebind, which has nothing to set.
 */
public class ActivityMainBindingImpl extends ActivityMainBinding {

    /**
     * Maps each view id to its index in the bindings array. mapBindings checks every child's id
     * against this table, and views whose ids are not listed are not collected.
     */
    private static final SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new SparseIntArray();
        // Slots 1 to 25 must match the casts in the constructor.
        sViewsWithIds.put(R.id.adLoadingView, 1);
        sViewsWithIds.put(R.id.arrowIcon, 2);
        sViewsWithIds.put(R.id.circleCountry, 3);
        sViewsWithIds.put(R.id.connectButton, 4);
        sViewsWithIds.put(R.id.connectRing, 5);
        sViewsWithIds.put(R.id.connectingProgress, 6);
        sViewsWithIds.put(R.id.connectionStateText, 7);
        sViewsWithIds.put(R.id.countryNameText, 8);
        sViewsWithIds.put(R.id.flagLoadingView, 9);
        sViewsWithIds.put(R.id.footerText, 10);
        // This id is written in snake case, unlike the others. It still reaches the
        // fragmentContainer field, because the match is made by slot 11 and not by name.
        sViewsWithIds.put(R.id.fragment_container, 11);
        sViewsWithIds.put(R.id.frame, 12);
        sViewsWithIds.put(R.id.hbdLoadingView, 13);
        sViewsWithIds.put(R.id.lottieIcon, 14);
        sViewsWithIds.put(R.id.serverList, 15);
        sViewsWithIds.put(R.id.serverSelector, 16);
        sViewsWithIds.put(R.id.shareButton, 17);
        sViewsWithIds.put(R.id.statusRefreshButton, 18);
        sViewsWithIds.put(R.id.statusText, 19);
        sViewsWithIds.put(R.id.timerLabelText, 20);
        sViewsWithIds.put(R.id.timerLayout, 21);
        sViewsWithIds.put(R.id.timerText, 22);
        sViewsWithIds.put(R.id.titleText, 23);
        sViewsWithIds.put(R.id.updateBanner, 24);
        sViewsWithIds.put(R.id.updateMessageText, 25);
    }

    private final FrameLayout mboundView0;
    /**
     * Starting at -1 sets every bit until the constructor's invalidateAll narrows the value to
     * 0x1. Either way, hasPendingBindings reports true until the first executeBindings runs.
     */
    private long mDirtyFlags = -1L;

    public ActivityMainBindingImpl(DataBindingComponent bindingComponent, View root) {
        // 26 is the array size: one entry for the root plus 25 id slots. The null argument means
        // the layout has no included layouts to bind.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 26, null, sViewsWithIds));
    }

    private ActivityMainBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // A localFieldCount of 0 means no observable objects get listeners, so onFieldChange has
        // nothing that would call it.
        super(bindingComponent, root, 0, (android.widget.FrameLayout) bindings[1], (android.widget.ImageView) bindings[2], (android.widget.ImageView) bindings[3], (android.widget.ImageView) bindings[4], (android.widget.ImageView) bindings[5], (android.widget.ProgressBar) bindings[6], (android.widget.TextView) bindings[7], (android.widget.TextView) bindings[8], (com.facebook.shimmer.ShimmerFrameLayout) bindings[9], (android.widget.TextView) bindings[10], (android.widget.FrameLayout) bindings[11], (android.widget.FrameLayout) bindings[12], (android.widget.FrameLayout) bindings[13], (com.airbnb.lottie.LottieAnimationView) bindings[14], (androidx.recyclerview.widget.RecyclerView) bindings[15], (android.widget.LinearLayout) bindings[16], (android.widget.ImageView) bindings[17], (android.widget.ImageView) bindings[18], (android.widget.TextView) bindings[19], (android.widget.TextView) bindings[20], (android.widget.LinearLayout) bindings[21], (android.widget.TextView) bindings[22], (android.widget.TextView) bindings[23], (android.widget.LinearLayout) bindings[24], (android.widget.TextView) bindings[25]);
        this.mboundView0 = (FrameLayout) bindings[0];
        // The root's tag is cleared once mapBindings has read it. setRootTag then attaches this
        // binding to the root, so a later DataBindingUtil lookup on that view returns this
        // binding.
        this.mboundView0.setTag(null);
        setRootTag(root);
        // Queues the first, full rebind. Until it runs, hasPendingBindings stays true.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        // invalidateAll, hasPendingBindings and executeBindings all read and write the flags under
        // this same lock, so a set and a clear cannot interleave.
        synchronized (this) {
            mDirtyFlags = 0x1L;
        }
        // requestRebind schedules the rebind instead of running it, and the flag is cleared only
        // when executeBindings later runs.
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
        // The layout declares no variables.
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Returning false reports that no field changed, so no rebind is requested.
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            // Clearing the flags under the lock before evaluating means any change made while the
            // bindings run sets a fresh bit instead of being lost.
            mDirtyFlags = 0;
        }
        // No expressions to evaluate.
    }
}
