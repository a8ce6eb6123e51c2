/*
 * Converts parsed feeds (Atom entries, search assets, sport standings, results, live commentary
 * and KPM items) into lists of Article keyed by Homepage section, and post-processes those maps.
 * Some feed conversions walk the entries directly with an ArticleBuilder. Others build a chain of
 * EntryParser objects, hand each entry to the chain's head, and merge the map it returns into the
 * map passed to the next call. Later steps rewrite the maps: processOverflow folds surplus
 * articles into one overflow article, the adv methods insert adverts, and fromArticleMapToList
 * flattens a map into display order. Every method is static and keeps no state of its own.
 */
package it.milato.repubblica.it.android.parsers;

import android.graphics.Color;
import android.text.Html;
import android.text.TextUtils;
import android.text.format.Time;

import it.milato.repubblica.it.android.Environment;
import it.milato.repubblica.it.android.core.Functions;
import it.milato.repubblica.it.android.core.RepubblicaContext;
import it.milato.repubblica.it.android.models.Indice;
import it.milato.repubblica.it.android.models.atom.Category;
import it.milato.repubblica.it.android.models.config.BoxColonnaDx;
import it.milato.repubblica.it.android.models.config.Service;
import it.milato.repubblica.it.android.models.config.ServiceAdv;
import it.milato.repubblica.it.android.models.detail.Tag;
import it.milato.repubblica.it.android.models.display.Article;
import it.milato.repubblica.it.android.models.display.ArticleBuilder;
import it.milato.repubblica.it.android.models.display.Header;
import it.milato.repubblica.it.android.models.display.Homepage;
import it.milato.repubblica.it.android.models.display.LayoutType;
import it.milato.repubblica.it.android.models.display.LeagueTable;
import it.milato.repubblica.it.android.models.display.RelatedType;
import it.milato.repubblica.it.android.models.display.SportInfoBuilder;
import it.milato.repubblica.it.android.models.fastsearch.Asset;
import it.milato.repubblica.it.android.models.fastsearch.Media;
import it.milato.repubblica.it.android.models.fastsearch.MediaFormat;
import it.milato.repubblica.it.android.models.ge.Layout;
import it.milato.repubblica.it.android.models.ge.Name;
import it.milato.repubblica.it.android.models.home.Entry;
import it.milato.repubblica.it.android.models.home.Feed;
import it.milato.repubblica.it.android.models.home.Link;
import it.milato.repubblica.it.android.models.home.RelType;
import it.milato.repubblica.it.android.models.rss.Item;
import it.milato.repubblica.it.android.models.sport.Classifica;
import it.milato.repubblica.it.android.models.sport.Diretta;
import it.milato.repubblica.it.android.models.sport.Risultato;
import it.milato.repubblica.it.android.models.sport.Squadra;
import it.milato.repubblica.it.android.models.xlink.KPMContent;
import it.milato.repubblica.it.android.parsers.vaschette.VaschettaSpettacoliRulloParser;
import it.milato.repubblica.it.android.parsers.vaschette.VaschettaSportAperturaParser;
import it.milato.repubblica.it.android.parsers.vaschette.VaschettaSportInEvidenzaParser;
import it.milato.repubblica.it.android.parsers.vaschette.VaschettaSportRiaperturaParser;
import it.milato.repubblica.it.android.parsers.vaschette.VaschettaSportRulloParser;
import it.milato.repubblica.it.android.parsers.vaschette.VaschettaSportSportVariParser;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import static java.lang.Boolean.FALSE;
import static java.lang.Boolean.TRUE;

/**
 * Has only static members. Each method takes the services, feeds and context it needs as
 * arguments, and two of them write into an ArticleBuilder that the caller hands in.
 */
public class Parse {
	
	/**
	 * Flattens without debug headers by passing false to the three-argument overload.
	 */
	@NotNull
	public static List<Article> fromArticleMapToList(@NotNull Map<?, List<Article>> originalArticleMap,
                                                     @Nullable List<?> preferredOrder) {
		Boolean showDebugHerader = false;
		return Parse.fromArticleMapToList(originalArticleMap, preferredOrder, showDebugHerader);
	}

	/**
	 * Concatenates the section lists of originalArticleMap into one list. With a preferredOrder,
	 * sections follow that list, and any map key it does not name is left out. Without one, every
	 * section is emitted in the map's own iteration order, which for an EnumMap is the Homepage
	 * declaration order. Lists are added by element, so the result is a new list that holds the
	 * same Article objects.
	 */
	@NotNull
	public static List<Article> fromArticleMapToList(@NotNull Map<?, List<Article>> originalArticleMap,
                                                     @Nullable List<?> preferredOrder, @NotNull Boolean mAddDebugHeaders) {
		List<Article> articles = new ArrayList<>();
		// Keys named in preferredOrder that the map lacks are skipped. Example: preferredOrder [B,
		// A] over a map holding A and C gives only A's articles, because B is absent and C is not
		// named.
		if (preferredOrder != null) {
			for (Object item : preferredOrder) {
				List<Article> sectionArtices = originalArticleMap.get(item);
				if (sectionArtices != null) {
					// With debug headers on, each emitted section is preceded by a headerTipology
					// article labelled with the key's toString. A key with no list gets no header
					// either.
					if (mAddDebugHeaders) {
						articles.add(new ArticleBuilder().vaschettaHeader(Header.createHeader(item.toString(), "#cc0000"))
								.layout(LayoutType.headerTipology)
								.createArticle());
					}
					articles.addAll(sectionArtices);
				}
			}
		} else {
			// On this path every value list must be non-null, as each one is passed straight to
			// addAll.
			for (Map.Entry<?, List<Article>> entry : originalArticleMap.entrySet()) {
				if (mAddDebugHeaders) {
					articles.add(new ArticleBuilder().vaschettaHeader(Header.createHeader(entry.getKey().toString(), "#cc0000")).layout(LayoutType.headerTipology).createArticle());
				}
				articles.addAll(entry.getValue());
			}
		}
		return articles;
	}

	/**
	 * Turns a blog feed into one list stored under Homepage.Blog. The list holds an optional
	 * headerBlog article, then one blog-layout article per entry in feed order, each carrying the
	 * service's premium flag and the service itself.
	 */
	@NotNull
	public static EnumMap<Homepage, List<Article>> fromBlogToArticleMap(@NotNull Service service,
	                                                                    @NotNull Feed blogFeed, @NotNull Boolean addHeader) {

        List<Article> articleList = new ArrayList<>();
        ArticleBuilder builder = new ArticleBuilder();

        // The header is built with the same builder instance that the entries use afterwards.
        if (addHeader == TRUE) {
	        articleList.add(builder
					.vaschettaHeader(Header.createHeader(service)).layout(LayoutType.headerBlog)
					.isPremium(service.isPremiumService)
					.createArticle());
        }

        for (Entry entry : blogFeed.getEntries())
        {
	        builder.isPremium(service.isPremiumService);

	        // The blog name is read from the entry's named fields and upper-cased into the
	        // epithet. When an entry has no blog_name, the epithet call is skipped for that entry.
	        String epithet = entry.getFieldTextByName().get(Name.blog_name);
	        if (epithet != null) {
		        builder.epithet(epithet.toUpperCase());
	        }
            if (entry.title != null) {
                builder.title(entry.title.parseTitle());
            }
            if (entry.author != null) {
                builder.author(entry.author.parseName());
            }
            builder.layout(LayoutType.blog);
            Collection<Link> entryLinks = entry.getLinks();
            if (entryLinks != null)
            {
                // Links are grouped by rel type once. The first alternate link gives the article
                // URL, and the same grouping supplies the image URL. When the entry has no links,
                // neither URL call is made for it.
                EnumMap<RelType, List<Link>> relatedLinkMap = Functions.relatedLinkMap(entryLinks);
                builder.contentUrl(Functions.hrefFromFirstLinkByRelType(relatedLinkMap, RelType.alternate));
                builder.imageUrl(Functions.imageUrlFromRelLinkMap(relatedLinkMap));
            }
	        if (service != null) {
		        builder.service(service);
	        }
            articleList.add(builder.createArticle());
        }

		// The result always holds exactly one key, Homepage.Blog, even for a feed with no entries;
		// the list then holds at most the header.
		EnumMap<Homepage,List<Article>> articleMap = new EnumMap<>(Homepage.class);
		articleMap.put(Homepage.Blog,articleList);
        return articleMap;
    }

    /**
     * Builds the homepage map by running every feed entry through one chain of EntryParser
     * objects. Entries whose category zone appears in context.homeFilter never reach the chain.
     * The services for the themed parsers are looked up in the container by unique key.
     */
    @NotNull
    public static EnumMap<Homepage, List<Article>> fromFeedToArticleMap(@NotNull RepubblicaContext context,  @NotNull Feed feed,
                                                                        @NotNull Boolean useFallbackParser, @NotNull Boolean addHeaders) {
		String zoni = "";
		for (Service s : context.container.getServices()) {
			zoni += s.section + "\n";
		}

	    // The chain is assembled from the innermost parser outward. Each constructor receives the
	    // parser built just before it, ending with aperturaParser, which is the only one called.
	    // With useFallbackParser, FallbackParser sits innermost beneath HpCasaParser; without it,
	    // HpCasaParser is built with no inner parser. Reordering these constructions changes the
	    // nesting that entries pass through.
	    EntryParser childParser9 =  null;
	    if (useFallbackParser) {
            EntryParser childParser10 = new FallbackParser(context);
	        childParser9 = new HpCasaParser(childParser10, addHeaders, context.container.getServicesByUniqueKey().get("casa"),
			        context);
        } else {
		    childParser9 = new HpCasaParser(addHeaders, context.container.getServicesByUniqueKey().get("casa"),
				    context);
	    }

	    EntryParser childParser8 = new HpDonnaParser(childParser9, addHeaders, context.container.getServicesByUniqueKey().get("donna"),
			    context);

	    EntryParser childParser7 = new HpMotoriParser(childParser8, addHeaders, context.container.getServicesByUniqueKey().get("motori"),
				context);

	    EntryParser childParser6 = new HpSaluteParser(childParser7, addHeaders, context.container.getServicesByUniqueKey().get("salute"),
			    context);

	    EntryParser childParser5 = new HpViaggiParser(childParser6, addHeaders, context.container.getServicesByUniqueKey().get("viaggi"),
			    context);

		EntryParser childParser4 = new HpSpettacoliParser(childParser5, addHeaders, context.container.getServicesByUniqueKey().get("spettacoli"),
				context);

	    EntryParser childParser3 = new HpAmbienteParser(childParser4, addHeaders, context.container.getServicesByUniqueKey().get("ambiente"),
			    context);

		EntryParser childParser2 = new HpTecnologiaParser(childParser3, addHeaders, context.container.getServicesByUniqueKey().get("tecnologia"),
				context);

		EntryParser childParser1 = new HpEconomiaParser(childParser2, addHeaders, context.container.getServicesByUniqueKey().get("economia"),
				context);

		EntryParser apertureParser = new HpSportParser(childParser1, addHeaders, context.container.getServicesByUniqueKey().get("sport"),
			context);

		// The layout parsers wrap the themed ones. SottoSpalla wraps HpSport, and then
		// RulloRiaperture, Spalla, Padellone and finally Apertura wrap each other, with Apertura
		// outermost.
		EntryParser sottoSpallaParser = new SottoSpallaParser(apertureParser, context);
        EntryParser rulloParser = new RulloRiapertureParser(sottoSpallaParser, context);
        EntryParser spallaParser = new SpallaParser(rulloParser, context);

		EntryParser padelloneParser = new PadelloneParser(spallaParser, context);
        EntryParser aperturaParser = new AperturaParser(padelloneParser, context);

        // Each parse call receives the map accumulated so far. The map it returns replaces
        // matching keys in articleMap through putAll, and keys it does not return keep their
        // existing lists.
        EnumMap<Homepage, List<Article>> articleMap = new EnumMap<Homepage, List<Article>>(Homepage.class);

        for (Entry entry : feed.getEntries()) {
            // Every entry here must have a category, since its zone is read to test the filter.
            if (!context.homeFilter.contains(entry.getCategory().zone)) {
	            EnumMap<Homepage, List<Article>> newMap = aperturaParser.parse(entry, articleMap);
	            articleMap.putAll(newMap);
            }
        }

        return articleMap;
    }

	/**
	 * Follows the same walk as the blog conversion but stores the result under
	 * Homepage.Fotogallery, uses a headerFotogallery header, and sets no author or epithet.
	 */
	@NotNull
	public static EnumMap<Homepage, List<Article>> fromFotogalleryToArticleMap(@NotNull Service service,
	                                                                           @NotNull Feed feed, @NotNull Boolean addHeader) {

		List<Article> articleList = new ArrayList<>();
		ArticleBuilder builder = new ArticleBuilder();

		if (addHeader == TRUE) {
			articleList.add(builder
					.vaschettaHeader(Header.createHeader(service)).layout(LayoutType.headerFotogallery)
					.isPremium(service.isPremiumService)
					.createArticle());
		}

		// Only the first entry gets fotogalleryLarge. The optional header does not count, so with
		// a header the list reads header, one large item, then regular fotogallery items.
		Boolean isFirstElement = true;
		for (Entry entry : feed.getEntries())
		{
			builder.isPremium(service.isPremiumService);

			if (entry.title != null) {
				builder.title(entry.title.parseTitle());
			}
			if (isFirstElement) {
				builder.layout(LayoutType.fotogalleryLarge);
                isFirstElement = false;
			} else {
				builder.layout(LayoutType.fotogallery);
			}
			Collection<Link> entryLinks = entry.getLinks();
			if (entryLinks != null)
			{
				EnumMap<RelType, List<Link>> relatedLinkMap = Functions.relatedLinkMap(entryLinks);
				builder.contentUrl(Functions.hrefFromFirstLinkByRelType(relatedLinkMap, RelType.alternate));
				builder.imageUrl(Functions.imageUrlFromRelLinkMap(relatedLinkMap));
			}
			if (service != null) {
				builder.service(service);
			}
			articleList.add(builder.createArticle());
		}

		EnumMap<Homepage,List<Article>> articleMap = new EnumMap<>(Homepage.class);
		articleMap.put(Homepage.Fotogallery,articleList);
		return articleMap;
	}

	/**
	 * Maps search assets to articles for one service. With addHeader, a header article linking to
	 * service.sectionFeedUrl (or an empty string) comes first. Each asset then becomes an article
	 * with title, abstract, URL, ISO publication date, a thumbnail and a video preview URL, up to
	 * articleMaxNum assets. firstIsLarge makes the first asset use largeLayoutType and the rest
	 * smallLayoutType.
	 */
	@NotNull
	public static List<Article> fromAssetsToArticleList(@NotNull Collection<Asset> assets,
                                                        @NotNull Service service,
                                                        @NotNull LayoutType headerLayoutType,
                                                        @NotNull LayoutType smallLayoutType,
                                                        @NotNull LayoutType largeLayoutType,
                                                        @NotNull Boolean addHeader,
                                                        @NotNull Boolean firstIsLarge,
                                                        @NotNull Integer articleMaxNum) {
		List<Article> articles = new ArrayList<>();
		// Tracks whether the large layout is still to be given out. It flips to false once the
		// first asset has been laid out large.
		Boolean firstItem = true;
		// The header uses its own builder, and every asset below gets a new ArticleBuilder, so
		// each asset article starts from a fresh builder.
		ArticleBuilder builderHeader = new ArticleBuilder();
		builderHeader.isPremium(service.isPremiumService);
		if (addHeader == TRUE) {
			articles.add(builderHeader
					.vaschettaHeader(Header.createHeader(service))
					.contentUrl(service.sectionFeedUrl != null ? service.sectionFeedUrl : "")
					.service(service)
					.layout(headerLayoutType).createArticle());
		}
		for (Asset asset : assets) {
			ArticleBuilder builder = new ArticleBuilder();
			builder.isPremium(service.isPremiumService);
			// The limit counts assets only. With a header, the list already holds one extra item,
			// hence size()-1. Example with articleMaxNum 3 and a header: sizes go 1, 2, 3, 4, and
			// at size 4 the check 4-1 >= 3 stops the loop, leaving the header plus three assets.
			// Without a header the loop stops at size 3. An articleMaxNum of 0 admits no assets.
			if (((addHeader == TRUE
					&& articles.size()-1 >= articleMaxNum))
					|| ((addHeader == FALSE
							&& articles.size() >= articleMaxNum))) {
				break;
			}
			builder.service(service);
			if (!TextUtils.isEmpty(asset.title)) {
				builder.title(asset.title);
			}
			if (!TextUtils.isEmpty(asset.abstractText)) {
				builder.summary(asset.abstractText);
			}
			if (!TextUtils.isEmpty(asset.url)) {
				builder.uniqueUrl(asset.url);
			}
			//mappo la data di pubblicazione
			if (!TextUtils.isEmpty(asset.pubDateIso)) {
				builder.setPubdateIso(asset.pubDateIso);
			}

            // With firstIsLarge, only the first asset takes the large layout; with firstIsLarge
            // false, every asset is small.
            if (firstIsLarge == TRUE && firstItem) {
                builder.layout(largeLayoutType);
                firstItem = false;
            } else {
                builder.layout(smallLayoutType);
            }


			//cerco il thumbnail dell'img
			if (asset.medium != null
					&& asset.medium.medias != null
					&& asset.medium.medias.size() > 0) {
				// finds the first
				for (Media media : asset.medium.medias.subList(0, 1)) {
					// Only the first Media is examined. subList(0, 1) holds a single element, and
					// the break after the inner search ends the outer loop as well.
					if (media.mediaFormats != null
							&& media.mediaFormats.mediaFormat != null
							&& media.mediaFormats.mediaFormat.size() > 0) {
						for (MediaFormat mediaFormat : media.mediaFormats.mediaFormat) {
							// The thumbnail is the first format, in list order, whose type is jpg
							// and whose template is thumb-full, compared case-insensitively. If
							// none matches, imageUrl is not set. A match with null text gives an
							// empty string.
							if (mediaFormat.type != null
									&& mediaFormat.template != null
									&& mediaFormat.type.equalsIgnoreCase("jpg")
									&& mediaFormat.template.equalsIgnoreCase("thumb-full")) {
								builder.imageUrl(mediaFormat.text != null ? mediaFormat.text : "");
								break;
							}
						}
					}
					break;
				}
			}

			//cerco il videourl per la preview
			builder.relatedType(RelatedType.video);
			// The preview search runs over the same first Media as the thumbnail search. The first
			// format that is either mp4 with template video-ipad or m3u8 with video-streaming-ipad
			// wins, whichever comes first in the list. relatedType is set to video for every
			// asset, whether or not a URL is found here.
			if (asset.medium != null
					&& asset.medium.medias != null
					&& asset.medium.medias.size() > 0) {
				// finds the first
				for (Media media : asset.medium.medias.subList(0, 1)) {
					if (media.mediaFormats != null
							&& media.mediaFormats.mediaFormat != null
							&& media.mediaFormats.mediaFormat.size() > 0) {
						for (MediaFormat mediaFormat : media.mediaFormats.mediaFormat) {
							if (mediaFormat.type != null
									&& mediaFormat.template != null
									&& ((mediaFormat.type.equalsIgnoreCase("mp4")
										&& mediaFormat.template.equalsIgnoreCase("video-ipad"))
											|| (mediaFormat.type.equalsIgnoreCase("m3u8")
											&& mediaFormat.template.equalsIgnoreCase("video-streaming-ipad")))) {
								builder.contentUrl(mediaFormat.text != null ? mediaFormat.text : "");
								break;
							}
						}
					}
					break;
				}
			}

			// The zone stamped on each article is the service's uniqueKey, not a value taken from
			// the asset.
			String zone = service.uniqueKey;
			builder.setZone(zone);

			Article article = builder.createArticle();
			articles.add(article);
		}
		return articles;
	}

	/**
	 * Vaschetta-page variant of the feed conversion. It nests Apertura around Padellone, Spalla,
	 * Rullo and SottoSpalla, with FallbackParser innermost only when useFallbackParser is set.
	 * Unlike the homepage version, it applies no zone filter, so every entry is parsed.
	 */
	@NotNull
	public static EnumMap<Homepage, List<Article>> fromFeedToVaschettaArticleMap(@NotNull RepubblicaContext context,
	                                                                             @NotNull Feed feed, @NotNull Boolean useFallbackParser) {
		String zoni = "";
		for (Service s : context.container.getServices()) {
			zoni += s.section + "\n";
		}

		EntryParser fallbackParser = null;
        if (useFallbackParser) {
            fallbackParser = new FallbackParser(context);
        }
		// SottoSpallaParser receives null as its inner parser when no fallback is wanted.
		EntryParser sottoSpallaParser = new SottoSpallaParser(fallbackParser, context);
		EntryParser rulloParser = new RulloParser(sottoSpallaParser, context);
		EntryParser spallaParser = new SpallaParser(rulloParser, context);

		EntryParser padelloneParser = new PadelloneParser(spallaParser, context);
		EntryParser aperturaParser = new AperturaParser(padelloneParser, context);

		EnumMap<Homepage, List<Article>> articleMap = new EnumMap<Homepage, List<Article>>(Homepage.class);

		for (Entry entry : feed.getEntries()) {
			EnumMap<Homepage, List<Article>> newMap = aperturaParser.parse(entry, articleMap);
			articleMap.putAll(newMap);
		}

		return articleMap;
	}

    /**
     * Runs the plain vaschetta conversion, then stamps every resulting article in every section
     * with this service and its premium flag, overwriting whatever the parsers set. The articles
     * are changed in place inside the returned map.
     */
    @NotNull
    public static EnumMap<Homepage, List<Article>> fromFeedToVaschettaArticleMap(@NotNull RepubblicaContext context,
                                                                                 @NotNull Feed feed, @NotNull Boolean useFallbackParser, @NotNull Service service) {

        EnumMap<Homepage, List<Article>> articleMap = fromFeedToVaschettaArticleMap(context, feed, useFallbackParser);
		for (List<Article> articles : articleMap.values())
		{
			for (Article article : articles)
			{
				article.isPremium = service.isPremiumService;
				article.service = service;
			}
		}
		return articleMap;
    }

	/**
	 * Spettacoli chain: HpSpettacoliAperturaParser is outermost, then Padellone, Spalla and
	 * VaschettaSpettacoliRullo, with FallbackParser innermost when requested. Neither SottoSpalla
	 * nor the plain Rullo parser takes part, and no zone filter is applied.
	 */
	@NotNull
	public static EnumMap<Homepage, List<Article>> fromFeedToVaschettaSpettacoliArticleMap(@NotNull RepubblicaContext context,
	                                                                                       @NotNull Feed feed, @NotNull Boolean useFallbackParser) {
		String zoni = "";
		for (Service s : context.container.getServices()) {
			zoni += s.section + "\n";
		}

		EntryParser fallbackParser = null;
		if (useFallbackParser) {
			fallbackParser = new FallbackParser(context);
		}
		EntryParser spettacoliSpallaParser = new VaschettaSpettacoliRulloParser(fallbackParser, context);
		EntryParser spallaParser = new SpallaParser(spettacoliSpallaParser, context);
		EntryParser padelloneParser = new PadelloneParser(spallaParser, context);

		EntryParser spettacoliAperturaParser = new HpSpettacoliAperturaParser(padelloneParser, context);


		EnumMap<Homepage, List<Article>> articleMap = new EnumMap<Homepage, List<Article>>(Homepage.class);

		for (Entry entry : feed.getEntries()) {
			EnumMap<Homepage, List<Article>> newMap = spettacoliAperturaParser.parse(entry, articleMap);
			articleMap.putAll(newMap);
		}

		return articleMap;
	}

	/**
	 * Sport vaschetta chain, outermost first: VaschettaSportApertura, VaschettaSportRiapertura,
	 * RulloRiaperture, VaschettaSportRullo, VaschettaSportInEvidenza, VaschettaSportSportVari,
	 * then FallbackParser when requested.
	 */
	@NotNull
	public static EnumMap<Homepage, List<Article>> fromFeedToVaschettaSportArticleMap(@NotNull RepubblicaContext context,
	                                                                                  @NotNull Feed feed, @NotNull Boolean useFallbackParser) {
		String zoni = "";
		for (Service s : context.container.getServices()) {
			zoni += s.section + "\n";
		}

		EntryParser fallbackParser = null;
		if (useFallbackParser) {
			fallbackParser = new FallbackParser(context);
		}

		EntryParser vaschettaSportSportVariParser = new VaschettaSportSportVariParser(fallbackParser, context);
		EntryParser vaschettaSportInEvidenzaParser = new VaschettaSportInEvidenzaParser(vaschettaSportSportVariParser, context);
        EntryParser rulloParser = new VaschettaSportRulloParser(vaschettaSportInEvidenzaParser, context);
        EntryParser rulloRiapertureParser = new RulloRiapertureParser(rulloParser, context);


		EntryParser vaschettaSportRiaperturaParser = new VaschettaSportRiaperturaParser(rulloRiapertureParser, context);
		EntryParser vaschettaSportAperturaParser = new VaschettaSportAperturaParser(vaschettaSportRiaperturaParser, context);

		EnumMap<Homepage, List<Article>> articleMap = new EnumMap<Homepage, List<Article>>(Homepage.class);

		for (Entry entry : feed.getEntries()) {
            // Entries whose category zone is listed in context.sportFilter are skipped before
            // reaching the chain. As on the homepage path, every entry must carry a category for
            // this test.
            if (!context.sportFilter.contains(entry.getCategory().zone)) {
			    EnumMap<Homepage, List<Article>> newMap = vaschettaSportAperturaParser.parse(entry, articleMap);
                articleMap.putAll(newMap);
            }
		}

		return articleMap;
	}

	/**
	 * Salute variant. HpSaluteParser is innermost of the layout chain, with FallbackParser beneath
	 * it when requested, and SottoSpalla, Rullo, Spalla, Padellone and Apertura wrap it in turn.
	 * The salute service is fetched by its unique key, and no zone filter is applied.
	 */
	@NotNull
	public static EnumMap<Homepage, List<Article>> fromFeedToVaschettaSaluteArticleMap(@NotNull RepubblicaContext context,
	                                                                                    @NotNull Feed feed,
	                                                                                    @NotNull Boolean useFallbackParser,
	                                                                                    @NotNull Boolean addHeaders) {
		EntryParser previousParser =  null;
        if (useFallbackParser) {
            EntryParser childParser10 = new FallbackParser(context);
	        previousParser = new HpSaluteParser(childParser10, addHeaders, context.container.getServicesByUniqueKey().get("salute"),
			        context);
        } else {
	        previousParser = new HpSaluteParser(addHeaders, context.container.getServicesByUniqueKey().get("salute"), context);
        }

		EntryParser sottoSpallaParser = new SottoSpallaParser(previousParser, context);
		EntryParser rulloParser = new RulloParser(sottoSpallaParser, context);
		EntryParser spallaParser = new SpallaParser(rulloParser, context);

		EntryParser padelloneParser = new PadelloneParser(spallaParser, context);
		EntryParser aperturaParser = new AperturaParser(padelloneParser, context);

		EnumMap<Homepage, List<Article>> articleMap = new EnumMap<Homepage, List<Article>>(Homepage.class);

		for (Entry entry : feed.getEntries()) {
			EnumMap<Homepage, List<Article>> newMap = aperturaParser.parse(entry, articleMap);
			articleMap.putAll(newMap);
		}

		return articleMap;
	}

    /**
     * Converts a local-edition sport feed and stores it under Homepage.Edizioni_Locali_Sport. The
     * optional header links to service.sectionFeedUrl, and each entry then contributes its title,
     * first alternate link and image.
     */
    @NotNull
    public static EnumMap<Homepage, List<Article>> fromEdizioniLocaliSportToArticleMap(@NotNull Service service,
                                                                                       @NotNull Feed feed,
                                                                                       @NotNull Boolean addHeader,
                                                                                       @NotNull Boolean isInHomepage) {

        List<Article> articleList = new ArrayList<>();
        ArticleBuilder builder = new ArticleBuilder();

        if (addHeader == TRUE) {
            articleList.add(builder
                    .vaschettaHeader(Header.createHeader(service))
                    .layout(LayoutType.headerEdizioniLocaliSport)
                    .contentUrl(service.sectionFeedUrl != null ? service.sectionFeedUrl : "")
                    .isPremium(service.isPremiumService)
                    .createArticle());
        }

        Boolean isFirstElement = true;
        for (Entry entry : feed.getEntries())
        {
            builder.isPremium(service.isPremiumService);

            if (entry.title != null) {
                builder.title(entry.title.parseTitle());
            }
            // The first entry is always large. Later entries stay large when isInHomepage is true
            // and become small otherwise; for example, three entries off the homepage give large,
            // small, small.
            if (isFirstElement) {
                builder.layout(LayoutType.large);
                isFirstElement = false;
            } else {
                builder.layout(isInHomepage ? LayoutType.large : LayoutType.small);
            }
            Collection<Link> entryLinks = entry.getLinks();
            if (entryLinks != null)
            {
                EnumMap<RelType, List<Link>> relatedLinkMap = Functions.relatedLinkMap(entryLinks);
                builder.contentUrl(Functions.hrefFromFirstLinkByRelType(relatedLinkMap, RelType.alternate));
                builder.imageUrl(Functions.imageUrlFromRelLinkMap(relatedLinkMap));
            }
            if (service != null) {
                builder.service(service);
            }
            articleList.add(builder.createArticle());
        }

        EnumMap<Homepage,List<Article>> articleMap = new EnumMap<>(Homepage.class);
        articleMap.put(Homepage.Edizioni_Locali_Sport,articleList);
        return articleMap;
    }

	/**
	 * Runs every entry through FallbackParser alone, with no zone filter, and merges each returned
	 * map as the other chains do.
	 */
	@NotNull
	public static EnumMap<Homepage, List<Article>> fromFeedToVaschettaFallbackArticleMap(@NotNull RepubblicaContext context, @NotNull Feed feed) {
		String zoni = "";
		for (Service s : context.container.getServices()) {
			zoni += s.section + "\n";
		}

		EntryParser fallbackParser = new FallbackParser(context);


		EnumMap<Homepage, List<Article>> articleMap = new EnumMap<Homepage, List<Article>>(Homepage.class);

		for (Entry entry : feed.getEntries()) {
			EnumMap<Homepage, List<Article>> newMap = fallbackParser.parse(entry, articleMap);
			articleMap.putAll(newMap);
		}

		return articleMap;
	}

	/**
	 * Builds a two-parser chain: AperturaParser wraps RulloParser, which is given null as its
	 * inner parser.
	 */
	@NotNull
	public static EnumMap<Homepage, List<Article>> fromFeedToAperturaRulloArticleMap(@NotNull RepubblicaContext context,
	                                                                                 @NotNull Feed feed) {
		EntryParser rulloParser = new RulloParser(null, context );
		EntryParser aperturaParser = new AperturaParser( rulloParser, context );

		EnumMap<Homepage, List<Article>> articleMap = new EnumMap<Homepage, List<Article>>(Homepage.class);

		for (Entry entry : feed.getEntries()) {
			EnumMap<Homepage, List<Article>> newMap = aperturaParser.parse(entry, articleMap);
			articleMap.putAll(newMap);
		}

		return articleMap;
	}

	/**
	 * Applies RulloParser alone, with null as its inner parser, to every entry.
	 */
	@NotNull
	public static EnumMap<Homepage, List<Article>> fromFeedToRulloArticleMap(@NotNull RepubblicaContext context,
	                                                                          @NotNull Feed feed) {

		String zoni = "";
		for (Service s : context.container.getServices()) {
			zoni += s.section + "\n";
		}

		EntryParser rulloParser = new RulloParser(null, context );

		EnumMap<Homepage, List<Article>> articleMap = new EnumMap<Homepage, List<Article>>(Homepage.class);

		for (Entry entry : feed.getEntries()) {
			EnumMap<Homepage, List<Article>> newMap = rulloParser.parse(entry, articleMap);
			articleMap.putAll(newMap);
		}

		return articleMap;
	}

	/**
	 * An entry matches a vaschetta when it passes EntryParser.checkIfEntryIsValid, has a category,
	 * and then either the category's layout is the given vaschettaLayout (compared with ==) or its
	 * zone is one of the service's right-column box keys. An invalid entry, or one without a
	 * category, is never a match.
	 */
	public static boolean isMatchingForVaschetta(@NotNull Entry entry, @NotNull Service service,
	                                             @NotNull Layout vaschettaLayout) {
		boolean isMatching = false;

		Category category = entry.getCategory();

		if (EntryParser.checkIfEntryIsValid(entry) && category != null )
		{
			isMatching = category.layout == vaschettaLayout;
			if (!isMatching) {
				isMatching = isBoxColonnaDestraEntry(entry, service);
			}
		}

		return isMatching;
	}

	/**
	 * Returns true only for the entry at block 1, sequence 1 of the spettacoli_apertura zone. All
	 * four fields are checked for null first, so any missing one gives false rather than an
	 * exception.
	 */
	public static boolean isMatchingForVaschettaSpettacoliApertura(@NotNull Entry entry) {
		boolean isMatching = false;

		Category category = entry.getCategory();

		if (category != null && category.zone != null && category.block!= null && category.sequence != null) {
			isMatching = (category.zone.equals("spettacoli_apertura") && category.block == 1 && category.sequence == 1);
		}

		return isMatching;
	}

	/**
	 * Scans every BoxColonnaDx of the service and reports whether any of its key sets holds the
	 * category's zone, compared with equals. A missing category, or boxes whose keys are null,
	 * give no match.
	 */
	public static boolean isBoxColonnaDestraEntry(@NotNull Entry entry, @NotNull Service service)
	{
		boolean isMatching = false;

		Category category = entry.getCategory();

		if (category != null)
		{
			HashSet<String> keys;
			for (BoxColonnaDx bcd : service.getBoxColonnaDxes())
			{
				keys = bcd.keys;
				if (keys != null)
				{
					for (String k : keys)
					{
						if (k.equals(category.zone))
						{
							isMatching = true;
							// The break leaves only the key loop. The outer loop goes on through
							// the remaining boxes, but isMatching never returns to false, so the
							// result does not change.
							break;
						}
					}
				}
			}
		}

		return isMatching;
	}

	/**
	 * Fills the caller's builder from an Atom entry for a right-column box with title, author and
	 * image. The content URL comes from the JSON detail link rather than the alternate link used
	 * by the feed conversions.
	 */
	public static Article fromBoxColonnaDxToArticle(@NotNull Entry entry, @NotNull ArticleBuilder builder)
	{
		if (entry.title != null) {
			builder.title(entry.title.parseTitle());
		}
		if (entry.author != null) {
			builder.author(entry.author.parseName());
		}
		builder.layout(LayoutType.boxColonnaDestra);
		if (entry.getLinks() != null)
		{
			EnumMap<RelType, List<Link>> relatedLinkMap = Functions.relatedLinkMap(entry.getLinks());
			builder.imageUrl(Functions.imageUrlFromRelLinkMap(relatedLinkMap));
			builder.contentUrl(Functions.jsonDetailFromLinks(relatedLinkMap));
		}
		return builder.createArticle();
	}

	/**
	 * RSS variant: only the title and link are copied, with the link going straight into
	 * contentUrl. No image or author is set.
	 */
	public static Article fromBoxColonnaDxToArticle(@NotNull Item item, @NotNull ArticleBuilder builder)
	{
		if (item.title != null) {
			builder.title(item.title);
		}
		if (item.link != null) {
			builder.contentUrl(item.link);
		}
		builder.layout(LayoutType.boxColonnaDestra);
		return builder.createArticle();
	}

	/**
	 * Converts a tag page and stores it under Homepage.Tag. Unlike the other feed methods, it
	 * always adds the headerKeywords header built from the service and tag. Each entry becomes a
	 * tagSmall article whose content URL is the JSON detail link.
	 */
	@NotNull
	public static EnumMap<Homepage, List<Article>> fromTagFeedToArticle(@NotNull Service service, @NotNull Feed feed, @NotNull Tag tag) {
		List<Article> articles = new ArrayList<>();
		ArticleBuilder builder = new ArticleBuilder();

		articles.add(builder
				.vaschettaHeader(Header.createHeader(service, tag)).layout(LayoutType.headerKeywords)
				.createArticle());

		for (Entry entry : feed.getEntries()) {

			if (entry.title != null) {
				builder.title(entry.title.parseTitle());
			}
			if (entry.author != null) {
				builder.author(entry.author.parseName());
			}
			builder.layout(LayoutType.tagSmall);
			if (entry.getLinks() != null)
			{
				EnumMap<RelType, List<Link>> relatedLinkMap = Functions.relatedLinkMap(entry.getLinks());
				builder.imageUrl(Functions.imageUrlFromRelLinkMap(relatedLinkMap));
				builder.contentUrl(Functions.jsonDetailFromLinks(relatedLinkMap));
			}
			articles.add(builder.createArticle());
		}

		EnumMap<Homepage,List<Article>> articleMap = new EnumMap<>(Homepage.class);
		articleMap.put(Homepage.Tag,articles);
		return articleMap;
	}

	/**
	 * Parses search results with the fallback-only chain. When there is a Fallback list and a
	 * keyword, a headerKeywords header naming the keyword is inserted at the front of that list.
	 * With no keyword, or no Fallback section, the parsed map is returned untouched.
	 */
	@NotNull
	public static EnumMap<Homepage,List<Article>> fromSearchFeedArticleMap(@NotNull RepubblicaContext context, @NotNull Service service,
                                                                               @NotNull Feed feed, @Nullable String searchKeyword) {
		ArticleBuilder builder = new ArticleBuilder();
		EnumMap<Homepage, List<Article>> parsedMap = fromFeedToVaschettaFallbackArticleMap(context, feed);
		final List<Article> articles = parsedMap.get(Homepage.Fallback);
		// The header goes into the list held by parsedMap itself, so the returned map already
		// includes it.
		if (articles != null && searchKeyword != null) {
			articles.add(0, builder.vaschettaHeader(Header.createHeaderFromKeywords(service, searchKeyword))
					.layout(LayoutType.headerKeywords)
					.createArticle());
		}
		return parsedMap;
	}

	/**
	 * Merges the sections named in overflowSet into one list under Homepage.Overflow. At most
	 * maxItemsBeforeOverflows real articles stay visible, and the rest are folded into a single
	 * overflow article at the end. Sections outside overflowSet are copied into the result
	 * unchanged. The limit is shared across all overflow sections in inputMap's iteration order,
	 * so an early section can use up the whole allowance.
	 */
	public static Map<Homepage, List<Article>> processOverflow(@NotNull Map<Homepage, List<Article>> inputMap,
	                                                              @NotNull Set<Homepage> overflowSet, int maxItemsBeforeOverflows) {
		Map<Homepage, List<Article>> resultMap = new EnumMap<>(Homepage.class);
		List<Article> secondStepArticleList = new ArrayList<>();
		List<Article> overflowList = new ArrayList<>();
		ArticleBuilder builder = new ArticleBuilder();

		// Counts kept articles across every overflow section, not per section; it is never reset
		// inside the loop.
		int articlesNotInOverflow = 0;
		for (Map.Entry<Homepage, List<Article>> mapEntry : inputMap.entrySet())
		{
			Homepage section = mapEntry.getKey();
			// Section lists not subject to overflow go into the result as the same list objects.
			if (!overflowSet.contains(section))
			{
				resultMap.put(mapEntry.getKey(), mapEntry.getValue());
			}
			else
			{
				List<Article> articleList = inputMap.get(section);
				if (articleList != null) {

					Article debugArticle = null;

					// When debug headers are enabled, one header instance is made per section and
					// added before each kept article of that section, not once per section.
					if (Environment.showDebugHeader) {
						debugArticle = builder.vaschettaHeader(Header.createHeader("+ " + section.name(), "#ff8d8d")).layout(LayoutType.headerTipology).createArticle();
					}


					// Reset for each section, so the first non-article of a new section is kept
					// even when the previous section ended in overflow.
					boolean previousArticleIsOverflow = false;
					for (Article article : articleList)
					{
						//add articles until we hit maxItemsBeforeOverflows
						if (Functions.isAnArticle(article))
						{
							// Example with a limit of 3: section A [h, a1, a2] keeps h, a1 and a2
							// (count 2). Section B [a3, x, a4, y] keeps a3 (count 3) and x, sends
							// a4 to overflow and drops y. The Overflow list becomes h, a1, a2, a3,
							// x, then one overflow article holding a4. A limit of 0 sends every
							// article to overflow and keeps only the non-articles that precede a
							// section's first article.
							if (articlesNotInOverflow < maxItemsBeforeOverflows)
							{
								if (debugArticle != null) {
									secondStepArticleList.add(debugArticle);
								}

								secondStepArticleList.add(article);
								previousArticleIsOverflow = false;
								articlesNotInOverflow++;
							}
							else
							{
								overflowList.add(article);
								previousArticleIsOverflow = true;
							}
						}
						else if (!previousArticleIsOverflow) // non-article items follow the last article unless it overflowed
						{
							secondStepArticleList.add(article);
						}
					}
				}
			}
		}
		// The overflow article is created only when something spilled over. Its layout is
		// overflow, and it carries the spilled articles, in order, as sub-articles.
		if (!overflowList.isEmpty())
		{
			Article overflowArticle = builder.layout(LayoutType.overflow).subArticles(overflowList).createArticle();
			secondStepArticleList.add(overflowArticle);
		}

		// Homepage.Overflow is always written, possibly with an empty list. Because it is written
		// last, it replaces any list copied under that key above.
		resultMap.put(Homepage.Overflow, secondStepArticleList);

		return resultMap;
	}

	/**
	 * Builds standings rows under Homepage.Sport_Classifiche. Rows are grouped by girone in order
	 * of first appearance. Each named group opens with a classificaGirone article, followed by one
	 * classifica article per row whose team is found in squadraMapById. The header's premium flag
	 * comes from loghiService, not classificheService.
	 */
	@NotNull
	public static EnumMap<Homepage,List<Article>> fromClassificheToArticleMap(@NotNull Service classificheService,
	                                                                 @NotNull Service loghiService,
	                                                                 @NotNull List<Classifica> classificaList,
	                                                                 @NotNull Map<String, Squadra> squadraMapById,
	                                                                 @Nullable Integer maxItems, @NotNull Boolean addHeader) {
		ArticleBuilder builder = new ArticleBuilder();
		SportInfoBuilder siBuilder = new SportInfoBuilder();
		List<Article> articleList = new ArrayList<>();

		if (addHeader == TRUE) {
			articleList.add(builder.vaschettaHeader(Header.createHeader(classificheService))
				.isPremium(loghiService.isPremiumService)
				.layout(LayoutType.headerClassifiche)
				.createArticle());
		}

		// LinkedHashMap keeps groups in the order their first row appears, and it also accepts the
		// null key used below.
		Map<String, ArrayList<Classifica>> gironi = new LinkedHashMap<>();
		for (Classifica classifica : classificaList) {
			if (!TextUtils.isEmpty(classifica.girone)) {
				ArrayList<Classifica> classificaList1 = gironi.get(classifica.girone);
				if (classificaList1 == null) {
					classificaList1 = new ArrayList<>();
				}
				classificaList1.add(classifica);
				gironi.put(classifica.girone, classificaList1);
			} else {
				// Rows with a null or empty girone all share the null group, which gets no group
				// header article.
				ArrayList<Classifica> classificaList1 = gironi.get(null);
				if (classificaList1 == null) {
					classificaList1 = new ArrayList<>();
				}
				classificaList1.add(classifica);
				gironi.put(null, classificaList1);
			}
		}

		// max bounds both how many groups are shown and how many rows each group shows. Example:
		// six rows in groups A and B of three each, with maxItems 2, give max = min(6, 2) = 2, so
		// A shows rows 0 and 1, B shows rows 0 and 1, and any third group is cut. A null maxItems
		// leaves max at the total row count.
		int max = Math.min(classificaList.size(), maxItems != null ? maxItems : Integer.MAX_VALUE);
		int i = 0;
		for (Map.Entry<String, ArrayList<Classifica>> gironeEntry : gironi.entrySet()) {
			if (i >= max) {
				break;
			}
			ArrayList<Classifica> classificaList1 = gironeEntry.getValue();
			for (int k = 0; k < classificaList1.size() && k < max; k++) {
				Classifica classifica = classificaList1.get(k);
				// The group header goes only before the group's first row. Its girone text is
				// taken from that row and matches the group key, because null-key rows never reach
				// this branch.
				if (k == 0 && gironeEntry.getKey() != null) {
					builder.layout(LayoutType.classificaGirone);
					String girone = null;
					if (!TextUtils.isEmpty(classifica.girone)) {
						girone = classifica.girone;
					}
					siBuilder.girone(girone);
					builder.withSportInfo(siBuilder.build());
					articleList.add(builder.createArticle());
				}

				// A row whose squadraId has no team in the map produces no article, but it still
				// counts toward the per-group limit on k.
				Squadra squadra = squadraMapById.get(classifica.squadraId);
				if (squadra != null) {
					builder.layout(LayoutType.classifica);
					String teamHomeLogoUrl = "";
					// The logo URL is loghiService.sectionFeedUrl with every "$sqd" replaced by
					// the row's squadraId, or by an empty string when that is null. With no
					// template, the URL stays empty.
					if (loghiService.sectionFeedUrl != null) {
						String logoSquadra = classifica.squadraId != null ? classifica.squadraId : "";
						teamHomeLogoUrl = loghiService.sectionFeedUrl.replace("$sqd", logoSquadra);
					}

					// The league table entry (team name, logo and points) is set only when points
					// are present.
					if (!TextUtils.isEmpty(classifica.punti)) {
						siBuilder.leagueTable(new LeagueTable(squadra.nome, teamHomeLogoUrl, classifica.punti));
					}

					articleList.add(builder.withSportInfo(siBuilder.build()).createArticle());
				}
			}
			i++;
		}

		EnumMap<Homepage,List<Article>> articleMap = new EnumMap<>(Homepage.class);
		articleMap.put(Homepage.Sport_Classifiche,articleList);
		return articleMap;
	}

	/**
	 * Builds match results for a given homepage key, using the caller's header and item layouts.
	 * At most maxItems results are looked at, by index. Empty ones (per Risultato.isEmpty) are
	 * skipped without drawing a later one in, so fewer than maxItems articles can result. When the
	 * list itself is empty and wantsEmptyArticle is true, an emptyRisultati placeholder is added
	 * instead.
	 */
	@NotNull
	public static EnumMap<Homepage,List<Article>> fromRisultatiToArticleMap(@NotNull Service risultatiService,
	                                                                  @Nullable Service loghiService,
	                                                                  @NotNull List<Risultato> risultatoList,
	                                                                  @Nullable Map<String, Squadra> squadraMapById,
	                                                                  @NotNull Homepage homepage, @NotNull LayoutType headerLayoutType, @NotNull LayoutType itemLayoutType, int maxItems,
	                                                                  @NotNull Boolean addHeader, @NotNull Boolean wantsEmptyArticle) {
		ArticleBuilder builder = new ArticleBuilder();
		List<Article> articleList = new ArrayList<>();
		// The header's premium flag falls back to false when no loghiService is given.
		if (addHeader == TRUE) {
			articleList.add(builder
					.vaschettaHeader(Header.createHeader(risultatiService))
					.isPremium((loghiService != null ? loghiService.isPremiumService : FALSE))
					.layout(headerLayoutType).createArticle());
		}

		if (risultatoList.size() > 0) {
			for (int i = 0; i < risultatoList.size() && i < maxItems; i++) {
				Risultato risultato = risultatoList.get(i);
				if (!risultato.isEmpty()) {
					builder.layout(itemLayoutType);
					builder.withSportInfo(Functions.fromRisultatoToSportInfo(risultato));
					articleList.add(builder.createArticle());
				}
			}
		} else if (wantsEmptyArticle) {
			builder.layout(LayoutType.emptyRisultati);
			articleList.add(builder.createArticle());
		}

		EnumMap<Homepage,List<Article>> articleMap = new EnumMap<>(Homepage.class);
		articleMap.put(homepage,articleList);
		return articleMap;
	}

	/**
	 * Ticker form of the results. Every non-empty result becomes a sub-article, and the returned
	 * list holds exactly one article carrying the service header, its primary colour, the section
	 * feed URL and those sub-articles. With no results the wrapper is still produced, with an
	 * empty sub-article list.
	 */
	@NotNull
	public static EnumMap<Homepage,List<Article>> fromTickerRisultatiToArticleMap(@NotNull Service risultatiService,
	                                                                        @Nullable Service loghiService,
	                                                                        @NotNull List<Risultato> risultatoList,
	                                                                        @Nullable Map<String, Squadra> squadraMapById,
	                                                                        @NotNull Homepage homepage, @NotNull LayoutType itemLayoutType) {
		ArticleBuilder builder = new ArticleBuilder();
		List<Article> articleList = new ArrayList<>();
		List<Article> subArticleList = new ArrayList<>();

		if (risultatoList.size() > 0) {
			for (Risultato risultato : risultatoList) {
				if (!risultato.isEmpty()) {
					builder.layout(itemLayoutType).withSportInfo(Functions.fromRisultatoToSportInfo(risultato));
					subArticleList.add(builder.createArticle());
				}
			}
		}

		// Color.parseColor throws IllegalArgumentException for a string it cannot parse, so
		// risultatiService.primaryColor must be a colour string it accepts.
		articleList.add(builder
				.primaryColor(Color.parseColor(risultatiService.primaryColor))
				.contentUrl(risultatiService.sectionFeedUrl != null ? risultatiService.sectionFeedUrl : "")
				.vaschettaHeader(Header.createHeader(risultatiService)).layout(itemLayoutType).subArticles(subArticleList)
				.createArticle());

		EnumMap<Homepage,List<Article>> articleMap = new EnumMap<>(Homepage.class);
		articleMap.put(homepage,articleList);
		return articleMap;
	}

	/**
	 * Builds live commentary under Homepage.LiveCommentary. An optional headerSportCommentary
	 * article reuses the template's sportInfo, then each Diretta becomes one commentary article,
	 * in list order, with a live match built from it.
	 */
	@NotNull
	public static EnumMap<Homepage,List<Article>> fromDirettaToArticleMap(@NotNull Article template, @NotNull List<Diretta> direttaList, @NotNull Boolean addHeader) {
		ArticleBuilder builder = new ArticleBuilder();
		SportInfoBuilder siBuilder = new SportInfoBuilder();
		List<Article> articleList = new ArrayList<>();

		if (addHeader == TRUE) {
			builder.layout(LayoutType.headerSportCommentary);
			if (template != null) {
				builder.withSportInfo(template.sportInfo);
			}
			articleList.add(builder.createArticle());
		}

		// The SportInfoBuilder is shared across items, and each iteration sets a new live match
		// before building.
		for (Diretta diretta : direttaList) {
			builder.layout(LayoutType.commentary);
			siBuilder.withLiveMatch(Functions.fromDirettaToLiveMatch(diretta));
			articleList.add(builder.withSportInfo(siBuilder.build()).createArticle());
		}

		EnumMap<Homepage,List<Article>> articleMap = new EnumMap<>(Homepage.class);
		articleMap.put(Homepage.LiveCommentary,articleList);
		return articleMap;
	}

	/**
	 * Inserts the big-rectangle advert into the one section named by
	 * serviceAdv.advArticleCategory. Without a serviceAdv, or when advType is not bigrectangle
	 * (case-insensitive), inputMap is returned as is. On the advert path, other sections are
	 * copied unchanged into a new map.
	 */
	public static Map<Homepage, List<Article>> processAdvBigRectangle(@NotNull Map<Homepage, List<Article>> inputMap,
															   @Nullable ServiceAdv serviceAdv,
	                                                        @NotNull Article articleBigRectangle) {

    Map<Homepage, List<Article>> resultMap = new EnumMap<>(Homepage.class);
    if (serviceAdv != null && serviceAdv.advType.equalsIgnoreCase("bigrectangle") )
    {

      for (Map.Entry<Homepage, List<Article>> mapEntry : inputMap.entrySet())
      {
        Homepage category = mapEntry.getKey();
        // Every section other than the advert's target is passed through untouched, and so is
        // every section when advArticleCategory is null.
        if (serviceAdv.advArticleCategory == null || !serviceAdv.advArticleCategory.equals(category))
        {
          resultMap.put(mapEntry.getKey(), mapEntry.getValue());
          continue;
        }

	      List<Article> articleList = inputMap.get(category);
	      if (articleList != null) {
		      Boolean isPresent = false;
		      for (Article article : articleList) {
			      if (article.layout == LayoutType.advBigRectangle) {
				      isPresent = true;
				      break;
			      }
		      }
		      // If the target section already holds an advBigRectangle article, the original
		      // inputMap is returned at once, so repeated calls add the advert only once.
		      if (isPresent) {
			      return inputMap;
		      }
	      }

        Boolean isAdvAdded = false;

        articleList = inputMap.get(category);
        if (articleList != null) {
	        // articleFound counts only real articles (per Functions.isAnArticle). The advert goes
	        // just before the article whose zero-based count equals advPosition. Example:
	        // advPosition 2 over [header, a0, a1, a2] gives [header, a0, a1, advert, a2].
	        Integer articleFound = 0;
	        List<Article> listWithAdv = new ArrayList<>();
	        for (Article article : articleList) {
				if (Functions.isAnArticle(article)) {
					if (articleFound.equals(serviceAdv.advPosition)) {
						listWithAdv.add(articleBigRectangle);
						isAdvAdded = true;
					}
					listWithAdv.add(article);
					articleFound ++;
				} else {
					listWithAdv.add(article);
				}
	        }

	        // When advPosition is never reached, for instance a position past the last article or
	        // a null position, the advert is appended at the end.
	        if (!isAdvAdded) {
		        listWithAdv.add(articleBigRectangle);
	        }

	        resultMap.put(mapEntry.getKey(), listWithAdv);
        }
      }
      // The new map replaces inputMap only on the bigrectangle path. A target section whose list
      // is null is absent from that map.
      inputMap = resultMap;
    }

    return inputMap;
  }

	/**
	 * Returns a new map holding the masthead advert alone under Homepage.AdvMastHead, plus every
	 * entry of inputMap. The advert is put first, so an AdvMastHead list already in inputMap
	 * replaces it. Because the result is an EnumMap, its position after flattening follows the
	 * Homepage declaration order, not insertion order.
	 */
	public static Map<Homepage, List<Article>> processAdvMastHead(@NotNull Map<Homepage, List<Article>> inputMap, @NotNull Article articleMasthead) {
		Map<Homepage, List<Article>> resultMap = new EnumMap<>(Homepage.class);
		List<Article> listWithAdv = new ArrayList<>();
		listWithAdv.add(articleMasthead);

		resultMap.put(Homepage.AdvMastHead, listWithAdv);
		resultMap.putAll(inputMap);

		return resultMap;
	}

	/**
	 * Builds one currentDayUltimora article under Homepage.Sport_Ultimora_CurrentDay. Its title
	 * reads "SPORT ", then the service section, with HTML resolved through Html.fromHtml and
	 * upper-cased, then " | " and today's date.
	 */
	@NotNull
	public static EnumMap<Homepage, List<Article>> createUltimoraDayArticleMap(@NotNull Service service) {
		ArticleBuilder builder = new ArticleBuilder();
		List<Article> articleList = new ArrayList<>();

		// Time.setToNow takes the current moment in the device's default time zone. The format "%d
		// %B %Y" gives a two-digit day, the full month name and a four-digit year.
		Time time = new Time();
		time.setToNow();
		builder.layout(LayoutType.currentDayUltimora)
				.title("SPORT " + Html.fromHtml(service.section).toString().toUpperCase() + " | " + time.format("%d %B %Y"));
		articleList.add(builder.createArticle());

		EnumMap<Homepage, List<Article>> articleMap = new EnumMap<>(Homepage.class);
		articleMap.put(Homepage.Sport_Ultimora_CurrentDay, articleList);
		return articleMap;
	}

	/**
	 * Builds latest-news items under Homepage.Sport_Ultimora: an optional headerUltimora article
	 * linking to the section feed, then up to numUltimore KPM items in list order. Each item's
	 * title, abstract and text become title, epithet and summary, with null replaced by an empty
	 * string, and its id becomes articleId.
	 */
	@NotNull
	public static EnumMap<Homepage, List<Article>> fromKpmListToArticleMap(@NotNull Service service, @NotNull List<KPMContent> kpmContents,
	                                                                       @NotNull Integer numUltimore, @NotNull Boolean addHeader) {
		ArticleBuilder builder = new ArticleBuilder();
		List<Article> articleList = new ArrayList<>();
		if (addHeader) {
			articleList.add(builder.layout(LayoutType.headerUltimora)
					.contentUrl(service.sectionFeedUrl != null ? service.sectionFeedUrl : "")
					.vaschettaHeader(Header.createHeader(service))
					.createArticle());
		}
		// The loop stops at whichever is smaller, the list size or numUltimore; a numUltimore of 0
		// or less yields only the header.
		for (int i = 0; i < kpmContents.size() && i < numUltimore; i++) {
			KPMContent kpmContent = kpmContents.get(i);
			builder
				.title(kpmContent.title != null ? kpmContent.title : "")
				.epithet(kpmContent.contentAbstract != null ? kpmContent.contentAbstract : "")
				.summary(kpmContent.text != null ? kpmContent.text : "")
				.service(service)
				.articleId(kpmContent.id)
				.layout(LayoutType.ultimora);
			articleList.add(builder.createArticle());
		}
		EnumMap<Homepage, List<Article>> articleMap = new EnumMap<>(Homepage.class);
		articleMap.put(Homepage.Sport_Ultimora, articleList);
		return articleMap;
	}

	/**
	 * Builds the economy ticker header article on the caller's builder from the service and the
	 * given Indice. It links to the section feed URL, or to an empty string when that URL is null.
	 */
	public static Article createEconomiaTickerHeader(@NotNull ArticleBuilder builder, @NotNull Service service, @NotNull Indice indice) {
		String feedUrl = "";
		if (service.sectionFeedUrl != null) {
			feedUrl = service.sectionFeedUrl;
		}

		builder = builder
				.vaschettaHeader(Header.createHeader(service, indice))
				.contentUrl(feedUrl)
				.layout(LayoutType.economiaTicker);

		return builder.createArticle();
	}
	
}
