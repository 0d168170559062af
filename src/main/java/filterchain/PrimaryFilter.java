/*
 * Innermost filter layer: keeps the settings, a fresh FilterState, and a FilterHelper built from
 * those same settings, so helper and filter share one settings object.
 */
package filterchain;

import state.FilterState;

import helper.FilterHelper;

import filter.Filter;

import settings.FilterSettings;

public class PrimaryFilter implements Filter {
    FilterState cache = new FilterState();

    FilterHelper processor;

    private final FilterSettings settings;

    public PrimaryFilter(FilterSettings settings) {

        this.settings = settings;
        cache = new FilterState();
        processor = new FilterHelper(settings);
    }


}
