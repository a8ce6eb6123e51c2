/*
 * HpParser variant whose getLayout returns Layout.ambiente. Both constructors only forward the
 * header flag, service and context, and one of them also takes an optional next EntryParser.
 */
package it.milato.repubblica.it.android.parsers;

import it.milato.repubblica.it.android.core.RepubblicaContext;
import it.milato.repubblica.it.android.models.config.Service;
import it.milato.repubblica.it.android.models.ge.Layout;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class HpAmbienteParser extends HpParser {

    public HpAmbienteParser(@NotNull Boolean addHeader, @NotNull Service service, @NotNull RepubblicaContext repContext) {
        super(addHeader, service, repContext);
    }

    public HpAmbienteParser(@Nullable EntryParser nextParser, @NotNull Boolean addHeader, @NotNull Service service, @NotNull RepubblicaContext repContext) {
        super(nextParser, addHeader, service, repContext);
    }

    /**
     * This is the only override in the class, so all other behaviour comes from HpParser.
     */
    @Override
    protected Layout getLayout() {
        return Layout.ambiente;
    }
}
