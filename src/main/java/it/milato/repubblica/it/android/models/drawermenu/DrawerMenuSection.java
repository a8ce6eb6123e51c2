/*
 * A named group of drawer menu items with a mutable opened flag that starts closed. The methods
 * set, clear or flip that flag.
 */
package it.milato.repubblica.it.android.models.drawermenu;

import java.util.List;

public class DrawerMenuSection {

    public boolean opened = false;
    public Integer id;
    public String name;
    public List<DrawerMenuItem> items;

    public DrawerMenuSection(Integer id, String name, List<DrawerMenuItem> items) {
        this.id = id;
        this.name = name;
        this.items = items;
    }

    public void setOpened() {
        this.opened = true;
    }

    public void toggle() {
        // Flips the flag, so two calls in a row return the section to its earlier state.
        this.opened = !this.opened;
    }

    public void setClosed() {
        this.opened = false;
    }

    public void setOpenedState(boolean state) {
        this.opened = state;
    }
}
