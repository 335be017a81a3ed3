/*
 * Binds the splash screen's loading state and two tap targets to a view model. setModel and
 * changes of the loading LiveData set bits in mDirtyFlags and request a rebind: 0x2 is the model,
 * 0x1 the loading value and 0x4 a full rebind. executeBindings then reads the loading value,
 * passes it to two action views and its negation to four progress views, and sets the click
 * listeners on a full rebind. Both listeners end in triggerNavigate on the model current at click
 * time.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.MutableLiveData;

import com.dorsavik.vpn.BR;
import com.dorsavik.vpn.R;
import com.dorsavik.vpn.viewmodel.SplashViewModel;
import listener.ClickHandler;

public class SplashBindingImpl extends BaseSplashBinding implements ClickHandler.OnClickCallback {

    /**
     * Views with no binding expression are stored at slots 7 and 8; the constructor's casts depend
     * on these numbers.
     */
    private static final SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.logoImage, 7);
        sViewsWithIds.put(R.id.backgroundImage, 8);
    }

    /**
     * The root layout from slot 0; only its tag is touched, and no attribute is bound on it.
     */
    private final ConstraintLayout mRoot;
    private final View.OnClickListener mCallback2;
    private final View.OnClickListener mCallback1;
    private long mDirtyFlags = -1L;


    private SplashBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // A local field count of 1 reserves slot 0 for the loading LiveData registered in
        // executeBindings.
        super(bindingComponent, root, 1, (android.widget.ImageView) bindings[8], (android.widget.ImageView) bindings[7], (android.widget.ImageView) bindings[5], (android.widget.ProgressBar) bindings[4], (com.facebook.shimmer.ShimmerFrameLayout) bindings[2], (androidx.appcompat.widget.AppCompatTextView) bindings[3], (androidx.appcompat.widget.AppCompatTextView) bindings[6], (androidx.appcompat.widget.AppCompatTextView) bindings[1]);
        this.actionImage.setTag(null);

        this.mRoot = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.mRoot.setTag(null);

        this.progressBar.setTag(null);
        this.shimmerLayout.setTag(null);
        this.progressText.setTag(null);
        this.actionText.setTag(null);
        this.titleText.setTag(null);

        setRootTag(root);
        // Source ids: 1 is actionImage and 2 is actionText, as wired in executeBindings.
        mCallback2 = new ClickHandler(this, 2);

        mCallback1 = new ClickHandler(this, 1);
        invalidateAll();
    }

    public SplashBindingImpl(DataBindingComponent bindingComponent, View root) {
        // 9 binding slots, matching indices 0 to 8 used by the private constructor.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 9, null, sViewsWithIds));
    }

    public void invalidateAll() {
        synchronized (this) {
            // 0x4 falls in both mask 0x7 and mask 0x4, so one pass refreshes every visibility and
            // sets the listeners.
            mDirtyFlags = 0x4L;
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
        // Any other id is refused with false, so a caller can tell the variable was not taken.
        if (BR.viewModel == variableId) {
            // The value registered under the viewModel id is stored through setModel.
            setModel((SplashViewModel) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public void setModel(SplashViewModel Model) {
        // 0x2 is in mask 0x7, so a new model re-reads getLoadingLiveData and re-registers slot 0.
        this.model = Model;
        synchronized (this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(BR.viewModel);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Local field 0 is the loading LiveData; any other id is not registered and returns false.
        switch (localFieldId) {
            case 0:
                return onChangeModelData((MutableLiveData<Boolean>) object, fieldId);
        }
        return false;
    }

    private boolean onChangeModelData(MutableLiveData<Boolean> ModelData, int fieldId) {
        // fieldId 0 is the whole-value change id; returning true lets the base class schedule the
        // rebind.
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Snapshot and clear under the lock, so changes arriving mid-pass are kept for the next
        // pass.
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        androidx.lifecycle.LiveData<java.lang.Boolean> ModelData = null;
        java.lang.Boolean modelDataGetValue = null;
        boolean modelDataGetValueJavaLangBooleanFalse = false;
        com.dorsavik.vpn.viewmodel.SplashViewModel Model = model;
        boolean ModelDataGetValueBoolean = false;

        if ((dirtyFlags & 0x7L) != 0) {


                if (Model != null) {
                    // read Model.LoadingLiveData
                    ModelData = Model.getLoadingLiveData();
                }
                // Called even when ModelData is null, so slot 0 follows the LiveData of whichever
                // model is current.
                updateLiveDataRegistration(0, ModelData);

                if (ModelData != null) {
                    // read Model.LoadingLiveData.getValue()
                    modelDataGetValue = ModelData.getValue();
                }
                // A null model, LiveData or value unboxes to false, which counts as not loading.
                boolean ModelDataJavaLangBooleanFalse = ViewDataBinding.safeUnbox(modelDataGetValue);


            // read Model.LoadingLiveData.getValue()
            modelDataGetValueJavaLangBooleanFalse = ModelDataJavaLangBooleanFalse;
            // read !Model.LoadingLiveData.getValue()
            ModelDataGetValueBoolean = ViewDataBinding.safeUnbox(!modelDataGetValueJavaLangBooleanFalse);
        }
        if ((dirtyFlags & 0x7L) != 0) {
            // Example: loading true passes true to the action image and action text and false to
            // the progress bar, shimmer, progress text and title; false or null reverses all six.
            com.dorsavik.vpn.util.ViewUtils.setVisible(this.actionImage, modelDataGetValueJavaLangBooleanFalse);
            com.dorsavik.vpn.util.ViewUtils.setVisible(this.progressBar, ModelDataGetValueBoolean);
            com.dorsavik.vpn.util.ViewUtils.setVisible(this.shimmerLayout, ModelDataGetValueBoolean);
            com.dorsavik.vpn.util.ViewUtils.setVisible(this.progressText, ModelDataGetValueBoolean);
            com.dorsavik.vpn.util.ViewUtils.setVisible(this.actionText, modelDataGetValueJavaLangBooleanFalse);
            com.dorsavik.vpn.util.ViewUtils.setVisible(this.titleText, ModelDataGetValueBoolean);
        }
        if ((dirtyFlags & 0x4L) != 0) {
            // The listeners never change, so they are set only on a full rebind.
            this.actionImage.setOnClickListener(mCallback1);
            this.actionText.setOnClickListener(mCallback2);
        }
    }

    @Override
    public final void onClickCallback(int sourceId, View callbackArg_0) {
        // Both ids call triggerNavigate, so tapping the image or the text has the same effect.
        switch (sourceId) {
            case 1: {
                // Model.triggerNavigate()
                SplashViewModel Model = model;
                // Model != null
                boolean ModelJavaLangObjectNull = false;




                // The model is read at click time, and a null one makes the click a no-op.
                ModelJavaLangObjectNull = (Model) != (null);
                if (ModelJavaLangObjectNull) {


                    Model.triggerNavigate();
                }
                break;
            }
            case 2: {
                // Model.triggerNavigate()
                SplashViewModel Model = model;
                // Model != null
                boolean ModelJavaLangObjectNull = false;




                ModelJavaLangObjectNull = (Model) != (null);
                if (ModelJavaLangObjectNull) {


                    Model.triggerNavigate();
                }
                break;
            }
        }
    }
}
