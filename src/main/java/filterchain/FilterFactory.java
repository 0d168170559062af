/*
 * Assembles a three-layer filter: a PrimaryFilter built from the settings, wrapped by a
 * SecondaryFilter, then by a FilterWrapper that also reads the settings.
 */
package filterchain;

import filter.Filter;

import settings.FilterSettings;

public abstract class FilterFactory {
    public static Filter create(FilterSettings settings) {

        PrimaryFilter primaryFilter = new PrimaryFilter(settings);

        SecondaryFilter secondaryFilter = new SecondaryFilter(primaryFilter);

        return new FilterWrapper(secondaryFilter, settings);
    }
}
