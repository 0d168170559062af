/*
 * Wraps a list of sign sets; both factories build SignSetCapabilities, with empty() using a new
 * ArrayList.
 */
package adas;

import java.util.ArrayList;
import java.util.List;

public abstract class SignSetList {
    public abstract List getSignSets();

    public static SignSetList empty() {
        return new SignSetCapabilities(new ArrayList());
    }

    public static SignSetList of(List signSets) {
        return new SignSetCapabilities(signSets);
    }
}
