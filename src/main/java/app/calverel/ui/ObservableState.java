/*
 * Holds three observable strings for data binding; setting any field's value notifies the views
 * bound to it.
 */
package app.calverel.ui;

import androidx.databinding.BaseObservable;
import androidx.databinding.ObservableField;

public class ObservableState extends BaseObservable {
    public final ObservableField<String> first = new ObservableField<>();
    public final ObservableField<String> second = new ObservableField<>();
    public final ObservableField<String> third = new ObservableField<>();
}
