/*
 * Builds DrawerMenuItem instances by collecting the selection state, destination type, image and
 * service through chained setters. createMenuItem copies these into a new item and then returns
 * the builder to its defaults: unselected, DestinationType.none, a blank image and
 * Service.DEFAULT. This lets the same builder produce a series of items without values carrying
 * over.
 */
package it.milato.repubblica.it.android.models.drawermenu;

import it.milato.repubblica.it.android.models.config.DestinationType;
import it.milato.repubblica.it.android.models.config.Service;

import org.jetbrains.annotations.NotNull;

public class DrawerMenuItemBuilder {

    private boolean isSelected = false;
    @NotNull private DestinationType destinationType = DestinationType.none;
    @NotNull private String menuImage = "";
    @NotNull private Service service = Service.DEFAULT;

    public DrawerMenuItemBuilder isSelected(boolean isSelected) {
        this.isSelected = isSelected;
        return this;
    }

    public DrawerMenuItemBuilder menuDestinationType(DestinationType destinationType) {
        this.destinationType = destinationType;
        return this;
    }

    public DrawerMenuItemBuilder menuImage(String menuImage) {
        this.menuImage = menuImage;
        return this;
    }

    public DrawerMenuItemBuilder service(Service service) {
        this.service = service;
        return this;
    }

    /**
     * Must match the field initializers, so a reused builder starts from the same state as a new
     * one.
     */
    private void reset() {
        this.isSelected = false;
        this.destinationType = DestinationType.none;
        this.menuImage = "";
        this.service = Service.DEFAULT;
    }

    /**
     * Fields are copied one by one, so the new item holds no reference to this builder once reset
     * runs.
     */
    public DrawerMenuItem createMenuItem() {
        DrawerMenuItem mi = new DrawerMenuItem();
        mi.isSelected = isSelected;
        mi.destinationType = destinationType;
        mi.menuImage = menuImage;
        mi.service = service;

        reset();

        return mi;
    }
}
