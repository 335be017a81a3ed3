// Stand-in for the data binding runtime (androidx.databinding:databinding-runtime, not served here).
// Layouts are turned into bindings by the app's mapper, the class <app package>.DataBinderMapperImpl
// (a DataBinderMapper with a public no-argument constructor), found through the view's context.
package androidx.databinding;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.HashMap;
import java.util.Map;

public class DataBindingUtil {
    private static final Map<String, DataBinderMapper> mappers = new HashMap<>();
    private static DataBindingComponent defaultComponent;

    private DataBindingUtil() {
    }

    public static void setDefaultComponent(DataBindingComponent bindingComponent) {
        defaultComponent = bindingComponent;
    }

    public static DataBindingComponent getDefaultComponent() {
        return defaultComponent;
    }

    public static <T extends ViewDataBinding> T inflate(LayoutInflater inflater, int layoutId, ViewGroup parent, boolean attachToParent) {
        return inflate(inflater, layoutId, parent, attachToParent, defaultComponent);
    }

    public static <T extends ViewDataBinding> T inflate(LayoutInflater inflater, int layoutId, ViewGroup parent,
            boolean attachToParent, DataBindingComponent bindingComponent) {
        boolean useChildren = parent != null && attachToParent;
        int startChildren = useChildren ? parent.getChildCount() : 0;
        View view = inflater.inflate(layoutId, parent, attachToParent);
        if (useChildren) {
            // The library also binds a layout that adds several views to the parent, such as a
            // merge root; this stub accepts exactly one added view and throws otherwise.
            if (parent.getChildCount() - startChildren != 1) {
                throw new IllegalArgumentException("layout " + layoutId + " did not add exactly one view");
            }
            view = parent.getChildAt(parent.getChildCount() - 1);
        }
        return bind(bindingComponent, view, layoutId);
    }

    /** Binds a layout root inflated without binding, by its "layout/<name>_0" tag. */
    public static <T extends ViewDataBinding> T bind(View root) {
        return bind(root, defaultComponent);
    }

    @SuppressWarnings("unchecked")
    public static <T extends ViewDataBinding> T bind(View root, DataBindingComponent bindingComponent) {
        T binding = (T) ViewDataBinding.getBinding(root);
        if (binding != null) return binding;
        Object tag = root.getTag();
        if (!(tag instanceof String)) throw new IllegalArgumentException("View is not a binding layout");
        int layoutId = mapper(root.getContext()).getLayoutId((String) tag);
        if (layoutId == 0) throw new IllegalArgumentException("View is not a binding layout. Tag: " + tag);
        return (T) mapper(root.getContext()).getDataBinder(bindingComponent, root, layoutId);
    }

    @SuppressWarnings("unchecked")
    static <T extends ViewDataBinding> T bind(DataBindingComponent bindingComponent, View root, int layoutId) {
        return (T) mapper(root.getContext()).getDataBinder(bindingComponent, root, layoutId);
    }

    /**
     * The library uses one generated mapper class, while this stub loads "<package
     * name>.DataBinderMapperImpl" by reflection, caches it by that name and throws
     * IllegalStateException when it is missing.
     */
    private static synchronized DataBinderMapper mapper(Context context) {
        String name = context.getPackageName() + ".DataBinderMapperImpl";
        DataBinderMapper mapper = mappers.get(name);
        if (mapper == null) {
            try {
                mapper = (DataBinderMapper) Class.forName(name).getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("no data binding mapper " + name, e);
            }
            mappers.put(name, mapper);
        }
        return mapper;
    }
}
