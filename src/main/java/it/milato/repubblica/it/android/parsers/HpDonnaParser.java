/*
 * Binds HpParser to Layout.donna, which getLayout supplies both to the vaschetta match test and to
 * the Homepage slot for the left column. The constructor with a next EntryParser builds
 * right-column boxes from the service; the other leaves that map empty.
 */
package it.milato.repubblica.it.android.parsers;

import it.milato.repubblica.it.android.core.RepubblicaContext;
import it.milato.repubblica.it.android.models.config.Service;
import it.milato.repubblica.it.android.models.ge.Layout;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class HpDonnaParser extends HpParser{
    public HpDonnaParser(@Nullable EntryParser nextParser, @NotNull Boolean addHeader, @NotNull Service service, @NotNull RepubblicaContext repContext){
        super(nextParser, addHeader, service, repContext);
    }

    public HpDonnaParser(@NotNull Boolean addHeader, @NotNull Service service, @NotNull RepubblicaContext repContext){
        super(addHeader, service, repContext);
    }

    @Override
    protected Layout getLayout() {
        return Layout.donna;
    }
}
