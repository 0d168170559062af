/*
 * Stand-in for androidx.databinding.DataBindingComponent of the data-binding runtime, which is not
 * served here. The app's bindings use no binding-adapter instances, so it declares nothing.
 */
package androidx.databinding;

/**
 * The component handed to bindings; this app's layouts need none of its adapters.
 */
public interface DataBindingComponent {
}
