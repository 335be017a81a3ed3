/*
 * Declares the data-binding contract for the server list screen. Six public view fields are set
 * once by the subclass constructor, and two bound variables hold the list adapter and the view
 * model. The static inflate helpers go through inflateInternal for server_list, which creates the
 * concrete subclass. The setters are abstract so that subclass can mark changes and rebind, and
 * the getters return the stored fields.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.dorsavik.vpn.R;
import com.google.android.material.progressindicator.CircularProgressIndicator;
import com.dorsavik.vpn.util.ServerListAdapter;
import com.dorsavik.vpn.viewmodel.ServerListViewModel;

public abstract class ServerListBinding extends ViewDataBinding {

    public final CircularProgressIndicator progressIndicator;
    public final AppCompatImageView backButton;
    public final ConstraintLayout rootLayout;
    public final ImageView addButton;
    public final AppCompatTextView titleText;
    public final AppCompatTextView emptyText;

    /**
     * Both stay null until setAdapter or setViewModel stores a value.
     */
    protected ServerListAdapter adapter;
    protected ServerListViewModel viewModel;

    /**
     * The views arrive already resolved from the subclass and are only stored here.
     */
    protected ServerListBinding(Object bindingComponent, View root, int localFieldCount, CircularProgressIndicator progressIndicatorView, AppCompatImageView backButtonView, ConstraintLayout rootLayoutView, ImageView addButtonView, AppCompatTextView titleTextView, AppCompatTextView emptyTextView) {
        super(bindingComponent, root, localFieldCount);
        this.progressIndicator = progressIndicatorView;
        this.backButton = backButtonView;
        this.rootLayout = rootLayoutView;
        this.addButton = addButtonView;
        this.titleText = titleTextView;
        this.emptyText = emptyTextView;
    }


    public abstract void setAdapter(ServerListAdapter adapter);


    public ServerListAdapter getAdapter() {
        return adapter;
    }


    public abstract void setViewModel(ServerListViewModel viewModel);

    public ServerListViewModel getViewModel() {
        return viewModel;
    }


    public static ServerListBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        // The return value is discarded, and null is passed on as the binding component.
        DataBindingUtil.getDefaultComponent();
        return inflate(inflater, root, attachToRoot, null);
    }


    public static ServerListBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, Object bindingComponent) {
        // Inflates server_list; the cast assumes that layout is generated to this binding type.
        return (ServerListBinding) ViewDataBinding.inflateInternal(inflater, R.layout.server_list, root, attachToRoot, bindingComponent);
    }
}
