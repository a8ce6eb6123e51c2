/*
 * Supplies the dictionary key "centro" to the rullo parser base class, which holds all of the
 * matching and transform logic. Both constructors only forward the context, plus the optional next
 * parser, to that base class.
 */
package it.milato.repubblica.it.android.parsers.vaschette;

import it.milato.repubblica.it.android.core.RepubblicaContext;
import it.milato.repubblica.it.android.parsers.EntryParser;
import it.milato.repubblica.it.android.parsers.RulloOrderedByZoneBlockSequenceParser;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class VaschettaSpettacoliRulloParser
extends RulloOrderedByZoneBlockSequenceParser
{
    //region Initialization
    public VaschettaSpettacoliRulloParser(@NotNull RepubblicaContext repContext)
    {
        super(repContext);
    }

    public VaschettaSpettacoliRulloParser(@Nullable EntryParser nextParser, @NotNull RepubblicaContext repContext)
    {
        super(nextParser, repContext);
    }
    //endregion

    //region Override
    @Override
    protected String getParserDictionaryKey()
    {
        // This is the only thing that differs from the sport rullo parser, which returns
        // "centro_sport" instead.
        return "centro";
    }
    //endregion
}
