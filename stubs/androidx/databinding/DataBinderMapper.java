// Stand-in for the data binding runtime (androidx.databinding:databinding-runtime, not served here).
// The map from a layout to its binding class is the app's own (generated) code: the app provides
// <its package>.DataBinderMapperImpl extending this class, which DataBindingUtil loads.
package androidx.databinding;

import android.view.View;

public abstract class DataBinderMapper {
    /** The binding for a layout's root view, or null when the layout has no binding. */
    public abstract ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId);

    /** The layout id for a root tag such as "layout/activity_main_0", or 0 when unknown. */
    public abstract int getLayoutId(String tag);
}
