/*
 * Holds one static check for two integer-keyed drawer menu maps, which returns true for any pair
 * of maps, null included.
 */
package it.milato.repubblica.it.android.utilities;

import it.milato.repubblica.it.android.models.drawermenu.DrawerMenuSection;

import java.util.Map;

public class DrawerMenuComparator {
    public static boolean checkIfDrawerMenuAreEqual(Map<Integer, DrawerMenuSection> current, Map<Integer, DrawerMenuSection> saved) {
        return true;
    }
}
