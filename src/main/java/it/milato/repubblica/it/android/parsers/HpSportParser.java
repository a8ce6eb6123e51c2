/*
 * Ties HpParser to Layout.sport, so matching and the returned Homepage slot both follow that
 * layout. Passing a next EntryParser also builds the service's right-column boxes; the shorter
 * constructor leaves them empty and every match goes left.
 */
package it.milato.repubblica.it.android.parsers;

import it.milato.repubblica.it.android.core.RepubblicaContext;
import it.milato.repubblica.it.android.models.config.Service;
import it.milato.repubblica.it.android.models.ge.Layout;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class HpSportParser extends HpParser {
    public HpSportParser(@NotNull Boolean addHeader, @NotNull Service service, @NotNull RepubblicaContext repContext) {
        super(addHeader, service, repContext);
    }

    public HpSportParser(@Nullable EntryParser nextParser, @NotNull Boolean addHeader, @NotNull Service service, @NotNull RepubblicaContext repContext) {
        super(nextParser, addHeader, service, repContext);
    }

    @Override
    protected Layout getLayout() {
        return Layout.sport;
    }
}
