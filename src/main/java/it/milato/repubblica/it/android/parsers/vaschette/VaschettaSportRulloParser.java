/*
 * Supplies the dictionary key "centro_sport" to the rullo parser base class, which holds all of
 * the matching and transform logic. The constructors only forward the context and the optional
 * next parser.
 */
package it.milato.repubblica.it.android.parsers.vaschette;

import it.milato.repubblica.it.android.core.RepubblicaContext;
import it.milato.repubblica.it.android.parsers.EntryParser;
import it.milato.repubblica.it.android.parsers.RulloOrderedByZoneBlockSequenceParser;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class VaschettaSportRulloParser
extends RulloOrderedByZoneBlockSequenceParser
{
    //region Initialization
    public VaschettaSportRulloParser(@NotNull RepubblicaContext repContext)
    {
        super(repContext);
    }

    public VaschettaSportRulloParser(@Nullable EntryParser nextParser, @NotNull RepubblicaContext repContext)
    {
        super(nextParser, repContext);
    }
    //endregion

    //region Override
    @Override
    protected String getParserDictionaryKey()
    {
        // This is the only thing that differs from the spettacoli rullo parser, which returns
        // "centro".
        return "centro_sport";
    }
    //endregion
}
