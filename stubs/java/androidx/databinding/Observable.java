/*
 * Stand-in for androidx.databinding.Observable of the data-binding runtime, which is not served
 * here. Only the members this app's bindings call; it does not do everything the real library does.
 */
package androidx.databinding;

/**
 * An object whose property changes can be watched. Property id 0 means "the whole object".
 */
public interface Observable {
    void addOnPropertyChangedCallback(OnPropertyChangedCallback callback);

    void removeOnPropertyChangedCallback(OnPropertyChangedCallback callback);

    /** Told the id of each property that changed. */
    abstract class OnPropertyChangedCallback {
        public abstract void onPropertyChanged(Observable sender, int propertyId);
    }
}
