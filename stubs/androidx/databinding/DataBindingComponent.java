// Stand-in for the data binding runtime (androidx.databinding:databinding-runtime, not served here).
// The data binding compiler would list the app's binding-adapter owners here; the app declares none.
package androidx.databinding;

public interface DataBindingComponent {
}
