/*
 * Stand-in for androidx.databinding.ObservableField of the data-binding runtime, which is not
 * served here. Only the members this app's bindings call; it does not do everything the real
 * library does.
 */
package androidx.databinding;

/**
 * Holds one value and tells its callbacks when a different value is set.
 */
public class ObservableField<T> extends BaseObservable {
    private T value;

    public ObservableField() {
    }

    public ObservableField(T value) {
        this.value = value;
    }

    public T get() {
        return value;
    }

    public void set(T value) {
        if (value != this.value) {
            this.value = value;
            notifyChange();
        }
    }
}
