/*
 * Specialises HpParser for Layout.economia: getLayout picks the layout used by the vaschetta match
 * test and, through Homepage.fromLayout, the slot holding the left-column list. Only the
 * constructor taking a next EntryParser sets up right-column boxes; the other leaves them empty.
 */
package it.milato.repubblica.it.android.parsers;

import it.milato.repubblica.it.android.core.RepubblicaContext;
import it.milato.repubblica.it.android.models.config.Service;
import it.milato.repubblica.it.android.models.ge.Layout;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class HpEconomiaParser extends HpParser {
    public HpEconomiaParser(@Nullable EntryParser nextParser, @NotNull Boolean addHeader, @NotNull Service service, @NotNull RepubblicaContext repContext) {
        super(nextParser, addHeader, service, repContext);
    }

    public HpEconomiaParser(@NotNull Boolean addHeader, @NotNull Service service, @NotNull RepubblicaContext repContext) {
        super(addHeader, service, repContext);
    }

    @Override
    protected Layout getLayout() {
        return Layout.economia;
    }
}
