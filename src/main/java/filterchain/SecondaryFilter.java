/*
 * Middle filter layer that only stores the filter it wraps.
 */
package filterchain;

import filter.Filter;

class SecondaryFilter implements Filter {

    private final Filter delegate;


    public SecondaryFilter(Filter delegate) {
        this.delegate = delegate;
    }


}
