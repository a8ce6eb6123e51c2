/*
 * Holds one Otto Bus in a static field, shared by every caller.
 */
package it.zenvolio.library.providers;

import com.squareup.otto.Bus;

public class SynBusProvider {

    private static final Bus SINGLETON = new Bus();

    public static Bus getBus() {
        return SINGLETON;
    }
}
