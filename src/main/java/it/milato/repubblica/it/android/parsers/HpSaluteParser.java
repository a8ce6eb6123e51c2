/*
 * Binds HpParser to Layout.salute, which drives both the vaschetta match and the Homepage slot of
 * the left column. The constructor that also takes a next EntryParser builds right-column boxes
 * from the service; the other leaves them empty.
 */
package it.milato.repubblica.it.android.parsers;

import it.milato.repubblica.it.android.core.RepubblicaContext;
import it.milato.repubblica.it.android.models.config.Service;
import it.milato.repubblica.it.android.models.ge.Layout;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class HpSaluteParser extends HpParser {
    public HpSaluteParser(@NotNull Boolean addHeader, @NotNull Service service, @NotNull RepubblicaContext repContext) {
        super(addHeader, service, repContext);
    }

    public HpSaluteParser(@Nullable EntryParser nextParser, @NotNull Boolean addHeader, @NotNull Service service, @NotNull RepubblicaContext repContext) {
        super(nextParser, addHeader, service, repContext);
    }

    @Override
    protected Layout getLayout() {
        return Layout.salute;
    }
}
