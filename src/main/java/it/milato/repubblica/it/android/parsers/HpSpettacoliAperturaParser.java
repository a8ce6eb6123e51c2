/*
 * Keeps AperturaParser's behaviour and replaces only the match test, taking an entry when
 * Parse.isMatchingForVaschettaSpettacoliApertura accepts it. Both constructors pass the context,
 * and optionally a next EntryParser, straight to the base class.
 */
package it.milato.repubblica.it.android.parsers;

import it.milato.repubblica.it.android.core.RepubblicaContext;
import it.milato.repubblica.it.android.models.home.Entry;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class HpSpettacoliAperturaParser extends AperturaParser {

    public HpSpettacoliAperturaParser(@NotNull RepubblicaContext repContext) {
        super(repContext);
    }

    public HpSpettacoliAperturaParser(@Nullable EntryParser nextParser, @NotNull RepubblicaContext repContext) {
        super(nextParser, repContext);
    }

    @Override
    protected boolean isMatching(Entry entry) {
        return Parse.isMatchingForVaschettaSpettacoliApertura(entry);
    }
}
