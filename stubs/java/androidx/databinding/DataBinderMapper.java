/*
 * Stand-in for androidx.databinding.DataBinderMapper of the data-binding runtime, which is not
 * served here. Only the members this app's mapper implements; it does not do everything the real
 * library does.
 */
package androidx.databinding;

import android.view.View;

import java.util.Collections;
import java.util.List;

/**
 * Picks the binding class of a layout. A mapper answers null for layouts it does not know and
 * names the mappers it depends on.
 */
public abstract class DataBinderMapper {
    public abstract ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId);

    public abstract ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId);

    public List<DataBinderMapper> collectDependencies() {
        return Collections.emptyList();
    }
}
