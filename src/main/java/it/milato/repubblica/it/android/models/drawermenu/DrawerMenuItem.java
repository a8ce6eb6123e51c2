/*
 * A serializable drawer menu entry with public mutable fields, created through
 * DrawerMenuItemBuilder by way of the package-private constructor.
 */
package it.milato.repubblica.it.android.models.drawermenu;

import it.milato.repubblica.it.android.models.config.DestinationType;
import it.milato.repubblica.it.android.models.config.Service;

import java.io.Serializable;

import org.jetbrains.annotations.NotNull;

public class DrawerMenuItem implements Serializable {

    public boolean isSelected = false;
    @NotNull public DestinationType destinationType;
    @NotNull public String menuImage;
    /**
     * DrawerMenuItemBuilder never assigns sectionId, so items it creates keep null here until a
     * caller sets it.
     */
    @NotNull public Integer sectionId;
    @NotNull public Service service;

    DrawerMenuItem() {}
}
