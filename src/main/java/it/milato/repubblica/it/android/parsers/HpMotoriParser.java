/*
 * Ties HpParser to Layout.motori, so matching and the returned Homepage slot both follow that
 * layout. Passing a next EntryParser also builds the service's right-column boxes; the shorter
 * constructor leaves the box map empty, so every match goes left.
 */
package it.milato.repubblica.it.android.parsers;

import it.milato.repubblica.it.android.core.RepubblicaContext;
import it.milato.repubblica.it.android.models.config.Service;
import it.milato.repubblica.it.android.models.ge.Layout;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class HpMotoriParser extends HpParser {
    public HpMotoriParser(@Nullable EntryParser nextParser, @NotNull Boolean addHeader, @NotNull Service service, @NotNull RepubblicaContext repContext) {
        super(nextParser, addHeader, service, repContext);
    }

    public HpMotoriParser(@NotNull Boolean addHeader, @NotNull Service service, @NotNull RepubblicaContext repContext) {
        super(addHeader, service, repContext);
    }

    @Override
    protected Layout getLayout() {
        return Layout.motori;
    }

}
