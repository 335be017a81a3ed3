/*
 * Connects the server list screen to its view model and adapter. Setters and LiveData callbacks
 * set bits in mDirtyFlags and request a rebind: 0x1 is the isEmpty value, 0x2 the adapter, 0x4 the
 * viewModel and 0x8 a full rebind. executeBindings snapshots and clears the bits, re-reads
 * getIsEmpty when its mask matches, sets the visibility of the add button, scroll view and empty
 * text, and hands the adapter to the recycler view. Three click listeners call back into
 * onClickCallback, which forwards to the current view model.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.core.widget.NestedScrollView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.MutableLiveData;
import androidx.recyclerview.widget.RecyclerView;

import com.dorsavik.vpn.BR;
import com.dorsavik.vpn.R;
import com.dorsavik.vpn.util.ServerListAdapter;
import com.dorsavik.vpn.viewmodel.ServerListViewModel;
import listener.ClickHandler;

public class ServerListBindingImpl extends ServerListBinding implements ClickHandler.OnClickCallback {

    /**
     * Views with no binding expression are stored at the listed slots; the constructor's casts
     * depend on these numbers.
     */
    private static final SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.progressIndicator, 6);
        sViewsWithIds.put(R.id.titleText, 7);
    }

    /**
     * Private views taken from slots 4 and 5; only the scroll view's visibility and the recycler's
     * adapter are bound.
     */
    private final NestedScrollView scrollView;
    private final RecyclerView recyclerView;
    private final View.OnClickListener mCallback3;
    private final View.OnClickListener mCallback1;
    private final View.OnClickListener mCallback2;
    /**
     * Overwritten by invalidateAll in the constructor before any pass runs.
     */
    private long mDirtyFlags = -1L;


    private ServerListBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // A local field count of 1 reserves slot 0 for the isEmpty LiveData registered in
        // executeBindings.
        super(bindingComponent, root, 1, (com.google.android.material.progressindicator.CircularProgressIndicator) bindings[6], (androidx.appcompat.widget.AppCompatImageView) bindings[1], (androidx.constraintlayout.widget.ConstraintLayout) bindings[0], (android.widget.ImageView) bindings[2], (androidx.appcompat.widget.AppCompatTextView) bindings[7], (androidx.appcompat.widget.AppCompatTextView) bindings[3]);
        this.backButton.setTag(null);

        this.rootLayout.setTag(null);

        this.addButton.setTag(null);
        this.scrollView = (androidx.core.widget.NestedScrollView) bindings[4];
        this.scrollView.setTag(null);

        this.recyclerView = (androidx.recyclerview.widget.RecyclerView) bindings[5];
        this.recyclerView.setTag(null);

        this.emptyText.setTag(null);

        setRootTag(root);
        // Source ids: 1 is backButton, 2 is addButton and 3 is emptyText, as wired in
        // executeBindings.
        mCallback3 = new ClickHandler(this, 3);

        mCallback1 = new ClickHandler(this, 1);

        mCallback2 = new ClickHandler(this, 2);
        invalidateAll();
    }


    public ServerListBindingImpl(DataBindingComponent bindingComponent, View root) {
        // 8 binding slots, matching indices 0 to 7 used by the private constructor.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 8, null, sViewsWithIds));
    }

    public void invalidateAll() {
        synchronized (this) {
            // 0x8 is in every mask, so one pass after construction refreshes all views and sets
            // the listeners.
            mDirtyFlags = 0x8L;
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
        if (BR.adapter == variableId) {
            setAdapter((ServerListAdapter) variable);
        } else if (BR.viewModel == variableId) {
            setViewModel((ServerListViewModel) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public void setAdapter(ServerListAdapter adapter) {
        this.adapter = adapter;
        synchronized (this) {
            // 0x2 hits only mask 0xa, so a new adapter does not cause getIsEmpty to be read again.
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(BR.adapter);
        super.requestRebind();
    }

    @Override
    public void setViewModel(ServerListViewModel viewModel) {
        this.viewModel = viewModel;
        synchronized (this) {
            // 0x4 hits mask 0xd, which re-reads getIsEmpty and moves the slot 0 registration to
            // the new view model's LiveData.
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(BR.viewModel);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Local field 0 is the isEmpty LiveData; no other id is registered, so anything else
        // returns false.
        switch (localFieldId) {
            case 0:
                return onChangeViewModelIsEmpty((MutableLiveData) object, fieldId);
        }
        return false;
    }

    private boolean onChangeViewModelIsEmpty(MutableLiveData ViewModelIsEmpty, int fieldId) {
        // fieldId 0 is the whole-value change id; returning true makes the base class schedule a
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
        // Snapshot and clear under the lock, so bits set by a setter during the pass survive for
        // the next one.
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        com.dorsavik.vpn.util.ServerListAdapter adapter = this.adapter;
        com.dorsavik.vpn.viewmodel.ServerListViewModel viewModel = this.viewModel;
        androidx.lifecycle.LiveData<java.lang.Boolean> viewModelIsEmpty = null;
        java.lang.Boolean viewModelIsEmptyGetValue = null;
        boolean viewModelIsEmptyGetValueJavaLangBooleanFalse = false;
        boolean notViewModelIsEmptyGetValue = false;

        // Runs for an isEmpty change, a viewModel change or a full rebind. A null view model,
        // LiveData or value unboxes to false, so the list is treated as non-empty.
        if ((dirtyFlags & 0xdL) != 0) {


                if (viewModel != null) {
                    // read viewModel.getIsEmpty()
                    viewModelIsEmpty = viewModel.getIsEmpty();
                }
                // Called even when viewModelIsEmpty is null, so slot 0 always follows whatever
                // LiveData the current view model returns.
                updateLiveDataRegistration(0, viewModelIsEmpty);

                if (viewModelIsEmpty != null) {
                    // read viewModel.getIsEmpty().getValue()
                    viewModelIsEmptyGetValue = viewModelIsEmpty.getValue();
                }


                // read viewModel.getIsEmpty().getValue()
                viewModelIsEmptyGetValueJavaLangBooleanFalse = ViewDataBinding.safeUnbox(viewModelIsEmptyGetValue);


            // read !(viewModel.getIsEmpty().getValue())
            notViewModelIsEmptyGetValue = ViewDataBinding.safeUnbox(!viewModelIsEmptyGetValueJavaLangBooleanFalse);
        }
        if ((dirtyFlags & 0x8L) != 0) {
            // The listeners are fixed, so they are set only on a full rebind.
            this.backButton.setOnClickListener(mCallback1);
            this.addButton.setOnClickListener(mCallback2);
            this.emptyText.setOnClickListener(mCallback3);
        }
        if ((dirtyFlags & 0xdL) != 0) {
            // Example: isEmpty true passes true for the add button and the empty text and false
            // for the scroll view; false or null passes the opposite.
            com.dorsavik.vpn.util.ViewUtils.setVisible(this.addButton, viewModelIsEmptyGetValueJavaLangBooleanFalse);
            com.dorsavik.vpn.util.ViewUtils.setVisible(this.scrollView, notViewModelIsEmptyGetValue);
            com.dorsavik.vpn.util.ViewUtils.setVisible(this.emptyText, viewModelIsEmptyGetValueJavaLangBooleanFalse);
        }
        if ((dirtyFlags & 0xaL) != 0) {
            // Runs when the adapter changes or on a full rebind; a null adapter is passed straight
            // to the RecyclerView.
            this.recyclerView.setAdapter(adapter);
        }
    }

    @Override
    public final void onClickCallback(int sourceId, View callbackArg_0) {
        // Ids 2 and 3 both call onAddClick, so the add button and the empty text trigger the same
        // action.
        switch (sourceId) {
            case 3: {
                // viewModel.onAddClick()
                ServerListViewModel viewModel = this.viewModel;
                // viewModel != null
                boolean viewModelJavaLangObjectNull = false;


                // The view model is read at click time, and a null one makes the click a no-op.
                viewModelJavaLangObjectNull = (viewModel) != (null);
                if (viewModelJavaLangObjectNull) {

                    viewModel.onAddClick();
                }
                break;
            }
            case 1: {
                // viewModel.onBackClick()
                ServerListViewModel viewModel = this.viewModel;
                // viewModel != null
                boolean viewModelJavaLangObjectNull = false;


                viewModelJavaLangObjectNull = (viewModel) != (null);
                if (viewModelJavaLangObjectNull) {

                    // Only the back button, id 1, reaches onBackClick.
                    viewModel.onBackClick();
                }
                break;
            }
            case 2: {
                // viewModel.onAddClick()
                ServerListViewModel viewModel = this.viewModel;
                // viewModel != null
                boolean viewModelJavaLangObjectNull = false;


                viewModelJavaLangObjectNull = (viewModel) != (null);
                if (viewModelJavaLangObjectNull) {

                    viewModel.onAddClick();
                }
                break;
            }
        }
    }
}
