package it.milato.repubblica.it.android.parsers;

import it.milato.repubblica.it.android.core.RepubblicaContext;
import it.milato.repubblica.it.android.models.display.Article;
import it.milato.repubblica.it.android.models.display.Homepage;
import it.milato.repubblica.it.android.models.home.Entry;

import java.util.EnumMap;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Classe astratta che descrive un parser di Entries.
 */
public abstract class EntryParser {

	@Nullable
    protected final EntryParser nextParser;

	@NotNull
    protected RepubblicaContext repubblicaContext;

	/**
	 * Costruttore per creare il primo della catena (la catena è con next, non next of)
	 */
	protected EntryParser(@NotNull RepubblicaContext repContext) {
		nextParser = null;
		this.repubblicaContext = repContext;
	}

	protected EntryParser(@Nullable EntryParser parser, @NotNull RepubblicaContext repContext) {
		this.nextParser = parser;
		this.repubblicaContext = repContext;
	}
	
	/**
	 * Metodo utilizzato per passare l'entry da parserizzare
	 * 
	 * @param articleMap se già presente qualcosa
	 * @return il risultato del tentativo di parsing ricorsivo
	 */
	public EnumMap<Homepage, List<Article>> parse(Entry entry, EnumMap<Homepage, List<Article>> articleMap) {
		// Chain of responsibility: the first parser whose isMatching accepts the entry transforms
		// it; if none does, an empty map is returned, never null.
		EnumMap<Homepage, List<Article>> toReturn;
		/* Qua si controlla se l'entry e' valida, se non lo e', si riprova col prossimo parser nella catena */
		if (this.isMatching(entry)) {
			toReturn = transform(entry, articleMap);
		} else {
			if (nextParser != null) {
				toReturn = nextParser.parse(entry, articleMap);
			} else {
				// non è matchato, restituisco una mappa vuota
				toReturn = new EnumMap<>(Homepage.class);
			}
		}

		return toReturn;
	}

	/**
	 * Metodo che determina se la entry passata è del tipo che l'implementazione di parser è in grado di gestire
	 * con successo.
	 */
	protected abstract boolean isMatching(Entry entry);
	
	/**
	 * Se isMatching è true, questo metodo viene chiamato per parserizzare effettivamente la entry
	 * 
	 * @return la lista (si spera non vuota, se no probabilmente errati i valori in articleBuilder) di articoli
	 * risultanti dalla trasformazione
	 */
	protected abstract EnumMap<Homepage, List<Article>> transform(Entry entry, EnumMap<Homepage, List<Article>> articleMap);

	/**
	 * An entry with no category or no sequence counts as sequence 1, so it is valid.
	 */
	public static boolean checkIfEntryIsValid(Entry entry) {
		Integer sequence = 1;
		if (entry.getCategory() != null && entry.getCategory().sequence != null) {
			sequence = entry.getCategory().sequence;
		}
		return sequence == 1;
	}
}
