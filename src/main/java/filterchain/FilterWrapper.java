/*
 * Outermost filter layer, holding the delegate filter and the item list read from the settings
 * once, at construction.
 */
package filterchain;

import filter.Filter;

import settings.FilterSettings;

import java.util.List;

class FilterWrapper implements Filter {

    private final Filter delegate;

    final private List items;


    public FilterWrapper(Filter delegate,FilterSettings settings) {
        this.delegate = delegate;
        items = settings.getItems();
    }


}
