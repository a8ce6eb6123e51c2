/*
 * Specialises HpParser for Layout.spettacoli: getLayout selects the layout checked by the
 * vaschetta match and, via Homepage.fromLayout, the slot for the left-column list. Only the
 * constructor with a next EntryParser prepares right-column boxes; the other leaves that map
 * empty.
 */
package it.milato.repubblica.it.android.parsers;

import it.milato.repubblica.it.android.core.RepubblicaContext;
import it.milato.repubblica.it.android.models.config.Service;
import it.milato.repubblica.it.android.models.ge.Layout;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class HpSpettacoliParser extends HpParser {
    public HpSpettacoliParser(@NotNull Boolean addHeader, @NotNull Service service, @NotNull RepubblicaContext repContext) {
        super(addHeader, service, repContext);
    }

    public HpSpettacoliParser(@Nullable EntryParser nextParser, @NotNull Boolean addHeader, @NotNull Service service, @NotNull RepubblicaContext repContext) {
        super(nextParser, addHeader, service, repContext);
    }

    @Override
    protected Layout getLayout() {
        return Layout.spettacoli;
    }
}
