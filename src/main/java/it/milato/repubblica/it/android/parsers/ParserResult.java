package it.milato.repubblica.it.android.parsers;

import it.milato.repubblica.it.android.models.display.Article;
import it.milato.repubblica.it.android.models.display.Homepage;

import java.util.EnumMap;
import java.util.List;

/**
 * This class contains the result for the entry parsing
 */
public class ParserResult {
    /**
     * Articles grouped by the Homepage block they belong to.
     */
    EnumMap<Homepage, List<Article>> articleMap;
}
