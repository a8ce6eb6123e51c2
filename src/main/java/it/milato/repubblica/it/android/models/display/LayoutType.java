/*
 * Lists every visual layout an article row can take, from plain small and large cards through
 * premium, gallery, sport, advertising, tag and third-party blocks. ArticleBuilder stores the
 * chosen value in Article.layout and decides whether the article is a header by passing it to
 * Functions.isHeaderLayoutType. Articles are serialized with this value, and Java serializes enum
 * constants by name, so renaming a constant affects stored articles.
 */
package it.milato.repubblica.it.android.models.display;

/**
 * Model used to differentiates articles' layout
 */

public enum LayoutType {
    /**
     * Used by Article.getEmptyArticle; builders default to small instead.
     */
    def

    , small
    , large
    , articleGallery
    , articleGallerySupplementary
    , related

    , rPlusSingle
    , rPlusTop
    , rPlusMiddle
    , rPlusBottom

    , repubblicaPlusSingle
    , premiumTopPlus
    , premiumMiddle
    , premiumBottom
    , premiumBottomHomePage

    , headerTipology
    , headerTipologyPlus
    , headerEdizioniLocali

    , repubblicaTv
    , small_play
    , large_play

    , premiumTopPlusLaRepubblica
    , premiumTopPlusVenerdi
    , premiumTopPlusSera
    , premiumTopPlusD
    , premiumTopPlusAffariFinanza

    , lastUpdateTime

    , oroscopo
    , headerOroscopo

    , blog
    , headerBlog
    , headerBlogForHome

    , rubriche
    , headerRubriche

    , opinioni
    , headerOpinioni

    , boxColonnaDestra
    , headerBoxColonnaDestra

    , fotogalleryLarge
    , fotogallery
    , headerFotogallery

    , videogalleryLarge
    , videogallery
    , headerVideogallery

    , headerEdizioniLocaliSport

    , topReads
    , headerTopReads

    , overflow

    , BoccaBlog

    , classifica
    , classificaGirone
    , headerClassifiche

    , risultatiPartite
    , headerRisultatiPartite

    , risultatiDirette
    , headerRisultatiDirette

    , emptyRisultati
    , headerRisultatiList

    , risultatiList
    , headerVideoDynamic

    , headerRepubblicaTvCopertina

    , large_play_with_summary

    , headerSportCommentary
    , commentary

    , economiaTicker

    , ultimora
    , headerUltimora

    , currentDayUltimora

    // advertisement
    , advBigRectangle
    , advMastHead

    , emptyDiretteList
    , tickerDirette

    // tag
    , tagSmall
    , headerKeywords

    // taboola
    , taboola_header
    , taboola

    , update
}
