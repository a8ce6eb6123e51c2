/*
 * Gathers fixed values that other classes read directly: Intent extra keys, two RetrofitUrl
 * endpoints, item counts and caps, two RoboSpice retry policies, and ordered lists of Homepage and
 * RelType values. The String, int and long fields get their values inline. The twenty Homepage
 * lists and four RelType lists are declared final with no value and are filled by the two static
 * blocks at the end. The JVM runs those blocks once, in textual order, while it initializes the
 * class, so each list is already built when code outside the class reads it.
 */
package it.milato.repubblica.it.android.utilities;

import com.octo.android.robospice.retry.DefaultRetryPolicy;
import com.octo.android.robospice.retry.RetryPolicy;

import it.milato.repubblica.it.android.models.RetrofitUrl;
import it.milato.repubblica.it.android.models.display.Homepage;
import it.milato.repubblica.it.android.models.home.RelType;

import java.util.ArrayList;
import java.util.List;

import static it.milato.repubblica.it.android.models.display.Homepage.*;

/**
 * Contains different string and numeric constants.
 */
public class Constants {

    // DB name and version

    public final static String     DB_NAME                                     = "repubblica_db_cache.sqlite";
    /**
     * DB_NAME and DB_VERSION are compile-time constants, like every String, int and long field
     * here set from a literal or constant expression. javac copies their values into each class
     * that reads them, so a new value reaches a caller only when that caller is recompiled.
     * Reading them also does not trigger initialization of this class.
     */
    public final static int        DB_VERSION                                  = 17;

    // Intent extra keys

    public final static String     INTENT_EXTRA_SHARE_KEY                      = "shareRequestUrl";
    /**
     * Intent extras are looked up by these exact strings, so sender and receiver must use the same
     * constant. The nine keys declared here all have distinct values. A new key must not reuse one
     * of them, or two extras put into the same Intent would overwrite each other.
     */
    public final static String     INTENT_EXTRA_COMMENT_KEY                    = "commentRequestUrl";
    public final static String     INTENT_EXTRA_FIRST_LEVEL_CONFIG_KEY         = "firstLevelConfigRequestUrl";
    public final static String     INTENT_EXTRA_BLOG_SERVICE_KEY               = "blogServiceUniqueKey";
    public final static String     INTENT_EXTRA_VASCHETTA_SERVICE_KEY          = "vaschettaServiceUniqueKey";
    public final static String     INTENT_EXTRA_EDIZIONI_LOCALI_SPORT_SERVICE_KEY = "edizioniLocaliSportServiceUniqueKey";
    public final static String     INTENT_EXTRA_TAG_SEARCH_KEYWORDS            = "searchKeywords";
    public final static String     INTENT_EXTRA_TAG_SEARCH_TAG                 = "tagSearchTag";
    public final static String     INTENT_EXTRA_RPLUS_FLAG                     = "vaschettaRplusflag";

    // Intent extra values

    public final static RetrofitUrl SHARE_URL                                   = new RetrofitUrl("http://www.news-portal.example/social/sites/portal/nazionale/ws/shares", "sharestats.cache.php");
    /**
     * Like SHARE_URL above, this is built from two separate strings passed to the RetrofitUrl
     * constructor, a base path and a resource name. It is an object, not a compile-time constant,
     * so reading it forces class initialization and runs both static blocks.
     */
    public final static RetrofitUrl COMMENT_URL                                 = new RetrofitUrl("http://www.news-portal.example/social/sites/portal/nazionale/ws/comments", "count.cache.php");
    public final static String     COMMENT_PAGE_HOME                           = "home_mobile_redesign2014";
    public final static String     SHARE_PAGE_HOME                             = "home_shares_mobile_redesign2014";
    public final static int    	   NUMBER_OF_BLOG_TO_DOWNLOAD                  = 5;

    //-----------------
    // Home boxes order
    //-----------------

    public static final List<Homepage> ORDER_FOR_FIRST_LEVEL_ACTIVITY;
    /**
     * Each ORDER_FOR_ field is a blank final. Java requires it to be assigned exactly once before
     * static initialization finishes, and the first static block does that. A list added here will
     * not compile until that block also assigns it.
     */
    public static final List<Homepage> ORDER_FOR_BASE_DRAWER_ACTIVITY;
    public static final List<Homepage> ORDER_FOR_VASCHETTA_ACTIVITY;
    public static final List<Homepage> ORDER_FOR_ECONOMIA_VASCHETTA_ACTIVITY;
    public static final List<Homepage> ORDER_FOR_EDIZIONI_LOCALI_VASCHETTA_ACTIVITY;
    public static final List<Homepage> ORDER_FOR_EDIZIONI_LOCALI_FIRST_LEVEL_ACTIVITY;
    public static final List<Homepage> ORDER_FOR_VASCHETTA_SPORT_ACTIVITY;
    public static final List<Homepage> ORDER_FOR_CLASSIFICA_LIST_ACTIVITY;
    public static final List<Homepage> ORDER_FOR_CALEDARI_LIST_ACTIVITY;
    public static final List<Homepage> ORDER_FOR_DIRETTE_LIST_ACTIVITY;
    public static final List<Homepage> ORDER_FOR_ULTIMORA_LIST_ACTIVITY;
    public static final List<Homepage> ORDER_FOR_BLOG_LIST_ACTIVITY;
    public static final List<Homepage> ORDER_FOR_FOTOGALLERY_LIST_ACTIVITY;
    public static final List<Homepage> ORDER_FOR_EDIZIONI_LOCALI_SPORT_LIST_ACTIVITY;
    public static final List<Homepage> ORDER_FOR_VIDEOGALLERY_LIST_ACTIVITY;
    public static final List<Homepage> ORDER_FOR_REPUBBLICAPLUS_ACTIVITY;
    public static final List<Homepage> ORDER_FOR_TAG_LIST_ACTIVITY;
    public static final List<Homepage> ORDER_FOR_REPUBBLICA_TV_ACTIVITY;
    public static final List<Homepage> ORDER_FOR_DIRETTA_ACTIVITY;
    public static final List<Homepage> ORDER_FOR_METEO_ACTIVITY;

    //--------------
    // Box settings
    //--------------

    public static final RetryPolicy RETRY_NEVER                                 = new DefaultRetryPolicy(0, 500L, 1.0F);
    public static final RetryPolicy RETRY_TWICE                                 = new DefaultRetryPolicy(0, 500L, 1.0F);

    public final static int         NUMBER_OF_INEVIDENZA_TO_SHOW_IN_GALLERY     = 3;
    public final static int         NUMBER_OF_FOTO_TO_SHOW_IN_GALLERY           = 3;
    public final static int         NUMBER_OF_VIDEO_TO_SHOW_IN_GALLERY          = 3;
    public final static int         NUMBER_OF_SPORTVARI_TO_SHOW_IN_GALLERY      = 10;
    public final static int         MAX_BOX_COLONNA_DESTRA_ITEMS                = 10;
    public final static int         NUMBER_OF_ITEMS_REPUBBLICA_TV_IN_HOME       = 1;

    public final static int         NUMBER_OF_ITEMS_ULTIMORA_IN_HOME            = 3;
    /**
     * Used as an upper bound on an item count, Integer.MAX_VALUE never cuts anything off, since no
     * Java collection reports a size above it. Adding even 1 to it wraps to Integer.MIN_VALUE, so
     * it must not be incremented or summed with other counts.
     */
    public final static int         NUMBER_OF_ITEMS_ULTIMORA_IN_LIST            = Integer.MAX_VALUE;

    /**
     * Partite results have three separate limits: 3 here, and Integer.MAX_VALUE for the home and
     * list variants below. Changing one leaves the other two as they are.
     */
    public final static int         MAX_RISULTATI_PARTITE_ITEMS                 = 3;
    public final static int         MAX_RISULTATI_PARTITE_ITEMS_IN_HOME         = Integer.MAX_VALUE;
    public final static int         MAX_RISULTATI_PARTITE_ITEMS_IN_LIST         = Integer.MAX_VALUE;

    public final static int         MAX_CLASSIFICHE_ITEMS                       = 3;

    /**
     * 20 * 1000 is evaluated in int arithmetic as 20000 and only then widened to long. At this
     * size that is exact, but a larger product written the same way, such as 3000 * 1000 * 1000,
     * overflows int before widening. Putting an L suffix on one factor keeps the arithmetic in
     * long.
     */
    public final static long        REPEATED_SERVICES_REFRESH_RATE              = 20 * 1000;

    public final static int         NUMBER_OF_ITEM_EDIZIONILOCALI_IN_HOME       = 4;

    public final static String      DEBUG_FLAVOR                                = "develsyx";

    //-----------------
    // Image info types
    //-----------------

    public static final List<RelType> ORDER_FOR_IMAGE_ALL;
    /**
     * The four RelType lists are blank finals too, assigned only in the second static block. Each
     * keeps its entries in the same relative order they have in ORDER_FOR_IMAGE_ALL.
     */
    public static final List<RelType> ORDER_FOR_IMAGE_HEADLINE_PHOTO_ALTERNATE;
    public static final List<RelType> ORDER_FOR_IMAGE_THUMB_ALTERNATE;
    public static final List<RelType> ORDER_FOR_IMAGE_ONLY_PHOTO_ALTERNATE;

    static {
        // The bare names here resolve through the static import of Homepage members. Each add
        // appends, so a list's order is exactly the order of these calls, and moving a line moves
        // that entry within its list.
        ORDER_FOR_FIRST_LEVEL_ACTIVITY = new ArrayList<Homepage>();
        // Every one of the twenty Homepage lists starts with AdvMastHead.
        ORDER_FOR_FIRST_LEVEL_ACTIVITY.add(AdvMastHead);
        // LastUpdated appears only in this list. Home_Dirette_Ticker appears only here and in the
        // sport list at its usual second position. The first-level list holds 26 entries in all.
        ORDER_FOR_FIRST_LEVEL_ACTIVITY.add(LastUpdated);
        ORDER_FOR_FIRST_LEVEL_ACTIVITY.add(Home_Dirette_Ticker);
        ORDER_FOR_FIRST_LEVEL_ACTIVITY.add(Apertura);
        ORDER_FOR_FIRST_LEVEL_ACTIVITY.add(Padellone);
        ORDER_FOR_FIRST_LEVEL_ACTIVITY.add(Overflow);
        ORDER_FOR_FIRST_LEVEL_ACTIVITY.add(Spalla);
        ORDER_FOR_FIRST_LEVEL_ACTIVITY.add(Sottospalla);
        // RepubblicaPlus appears here and in the base drawer list. Only its five RepubblicaPlus_
        // variants appear in the dedicated list further down.
        ORDER_FOR_FIRST_LEVEL_ACTIVITY.add(RepubblicaPlus);
        ORDER_FOR_FIRST_LEVEL_ACTIVITY.add(Vaschetta_Sport);
        ORDER_FOR_FIRST_LEVEL_ACTIVITY.add(Vaschetta_RepubblicaTV);
        ORDER_FOR_FIRST_LEVEL_ACTIVITY.add(Vaschetta_Economia);
        ORDER_FOR_FIRST_LEVEL_ACTIVITY.add(Vaschetta_Tecnologia);
        ORDER_FOR_FIRST_LEVEL_ACTIVITY.add(Vaschetta_Motori);
        ORDER_FOR_FIRST_LEVEL_ACTIVITY.add(Vaschetta_Donna);
        ORDER_FOR_FIRST_LEVEL_ACTIVITY.add(Vaschetta_Viaggi);
        ORDER_FOR_FIRST_LEVEL_ACTIVITY.add(Vaschetta_Salute);
        ORDER_FOR_FIRST_LEVEL_ACTIVITY.add(Vaschetta_Casa);
        ORDER_FOR_FIRST_LEVEL_ACTIVITY.add(Vaschetta_Ambiente);
        ORDER_FOR_FIRST_LEVEL_ACTIVITY.add(Vaschetta_Spettacoli);
        ORDER_FOR_FIRST_LEVEL_ACTIVITY.add(Vaschetta_Edizioni_Locali);
        ORDER_FOR_FIRST_LEVEL_ACTIVITY.add(Fallback);
        ORDER_FOR_FIRST_LEVEL_ACTIVITY.add(Opinioni);
        ORDER_FOR_FIRST_LEVEL_ACTIVITY.add(Blog);
        ORDER_FOR_FIRST_LEVEL_ACTIVITY.add(Rubriche);
        ORDER_FOR_FIRST_LEVEL_ACTIVITY.add(Oroscopo);

        // This is the first-level list minus LastUpdated, Home_Dirette_Ticker and every Vaschetta_
        // entry except Vaschetta_RepubblicaTV. The remaining 13 entries keep their relative order,
        // e.g. RepubblicaPlus still comes before Vaschetta_RepubblicaTV and Fallback.
        ORDER_FOR_BASE_DRAWER_ACTIVITY = new ArrayList<Homepage>();
        ORDER_FOR_BASE_DRAWER_ACTIVITY.add(AdvMastHead);
        ORDER_FOR_BASE_DRAWER_ACTIVITY.add(Apertura);
        ORDER_FOR_BASE_DRAWER_ACTIVITY.add(Padellone);
        ORDER_FOR_BASE_DRAWER_ACTIVITY.add(Overflow);
        ORDER_FOR_BASE_DRAWER_ACTIVITY.add(Spalla);
        ORDER_FOR_BASE_DRAWER_ACTIVITY.add(Sottospalla);
        ORDER_FOR_BASE_DRAWER_ACTIVITY.add(RepubblicaPlus);
        ORDER_FOR_BASE_DRAWER_ACTIVITY.add(Vaschetta_RepubblicaTV);
        ORDER_FOR_BASE_DRAWER_ACTIVITY.add(Fallback);
        ORDER_FOR_BASE_DRAWER_ACTIVITY.add(Opinioni);
        ORDER_FOR_BASE_DRAWER_ACTIVITY.add(Blog);
        ORDER_FOR_BASE_DRAWER_ACTIVITY.add(Rubriche);
        ORDER_FOR_BASE_DRAWER_ACTIVITY.add(Oroscopo);

        // This 12-entry list is the base for the next two lists, which each insert one extra entry
        // into it.
        ORDER_FOR_VASCHETTA_ACTIVITY = new ArrayList<Homepage>();
        ORDER_FOR_VASCHETTA_ACTIVITY.add(AdvMastHead);
        ORDER_FOR_VASCHETTA_ACTIVITY.add(Apertura);
        ORDER_FOR_VASCHETTA_ACTIVITY.add(Padellone);
        ORDER_FOR_VASCHETTA_ACTIVITY.add(Overflow);
        ORDER_FOR_VASCHETTA_ACTIVITY.add(Spalla);
        ORDER_FOR_VASCHETTA_ACTIVITY.add(Sottospalla);
        ORDER_FOR_VASCHETTA_ACTIVITY.add(Fallback);
        ORDER_FOR_VASCHETTA_ACTIVITY.add(Videogallery);
        ORDER_FOR_VASCHETTA_ACTIVITY.add(Fotogallery);
        ORDER_FOR_VASCHETTA_ACTIVITY.add(Opinioni);
        ORDER_FOR_VASCHETTA_ACTIVITY.add(Blog);
        ORDER_FOR_VASCHETTA_ACTIVITY.add(BoxColonnaDestra);

        // Same as the vaschetta list with Economia_Ticker inserted right after Apertura, giving 13
        // entries.
        ORDER_FOR_ECONOMIA_VASCHETTA_ACTIVITY = new ArrayList<Homepage>();
        ORDER_FOR_ECONOMIA_VASCHETTA_ACTIVITY.add(AdvMastHead);
        ORDER_FOR_ECONOMIA_VASCHETTA_ACTIVITY.add(Apertura);
        ORDER_FOR_ECONOMIA_VASCHETTA_ACTIVITY.add(Economia_Ticker);
        ORDER_FOR_ECONOMIA_VASCHETTA_ACTIVITY.add(Padellone);
        ORDER_FOR_ECONOMIA_VASCHETTA_ACTIVITY.add(Overflow);
        ORDER_FOR_ECONOMIA_VASCHETTA_ACTIVITY.add(Spalla);
        ORDER_FOR_ECONOMIA_VASCHETTA_ACTIVITY.add(Sottospalla);
        ORDER_FOR_ECONOMIA_VASCHETTA_ACTIVITY.add(Fallback);
        ORDER_FOR_ECONOMIA_VASCHETTA_ACTIVITY.add(Videogallery);
        ORDER_FOR_ECONOMIA_VASCHETTA_ACTIVITY.add(Fotogallery);
        ORDER_FOR_ECONOMIA_VASCHETTA_ACTIVITY.add(Opinioni);
        ORDER_FOR_ECONOMIA_VASCHETTA_ACTIVITY.add(Blog);
        ORDER_FOR_ECONOMIA_VASCHETTA_ACTIVITY.add(BoxColonnaDestra);

        // Same as the vaschetta list with Edizioni_Locali_Sport inserted right after Fallback,
        // giving 13 entries.
        ORDER_FOR_EDIZIONI_LOCALI_VASCHETTA_ACTIVITY = new ArrayList<Homepage>();
        ORDER_FOR_EDIZIONI_LOCALI_VASCHETTA_ACTIVITY.add(AdvMastHead);
        ORDER_FOR_EDIZIONI_LOCALI_VASCHETTA_ACTIVITY.add(Apertura);
        ORDER_FOR_EDIZIONI_LOCALI_VASCHETTA_ACTIVITY.add(Padellone);
        ORDER_FOR_EDIZIONI_LOCALI_VASCHETTA_ACTIVITY.add(Overflow);
        ORDER_FOR_EDIZIONI_LOCALI_VASCHETTA_ACTIVITY.add(Spalla);
        ORDER_FOR_EDIZIONI_LOCALI_VASCHETTA_ACTIVITY.add(Sottospalla);
        ORDER_FOR_EDIZIONI_LOCALI_VASCHETTA_ACTIVITY.add(Fallback);
        ORDER_FOR_EDIZIONI_LOCALI_VASCHETTA_ACTIVITY.add(Edizioni_Locali_Sport);
        ORDER_FOR_EDIZIONI_LOCALI_VASCHETTA_ACTIVITY.add(Videogallery);
        ORDER_FOR_EDIZIONI_LOCALI_VASCHETTA_ACTIVITY.add(Fotogallery);
        ORDER_FOR_EDIZIONI_LOCALI_VASCHETTA_ACTIVITY.add(Opinioni);
        ORDER_FOR_EDIZIONI_LOCALI_VASCHETTA_ACTIVITY.add(Blog);
        ORDER_FOR_EDIZIONI_LOCALI_VASCHETTA_ACTIVITY.add(BoxColonnaDestra);

        // Rullo_e_riaperture takes the place Overflow has in the other lists, and the list ends
        // with Edizioni_Locali_Sport. It has no galleries, Opinioni, Blog or BoxColonnaDestra,
        // leaving 8 entries.
        ORDER_FOR_EDIZIONI_LOCALI_FIRST_LEVEL_ACTIVITY = new ArrayList<Homepage>();
        ORDER_FOR_EDIZIONI_LOCALI_FIRST_LEVEL_ACTIVITY.add(AdvMastHead);
        ORDER_FOR_EDIZIONI_LOCALI_FIRST_LEVEL_ACTIVITY.add(Apertura);
        ORDER_FOR_EDIZIONI_LOCALI_FIRST_LEVEL_ACTIVITY.add(Padellone);
        ORDER_FOR_EDIZIONI_LOCALI_FIRST_LEVEL_ACTIVITY.add(Rullo_e_riaperture);
        ORDER_FOR_EDIZIONI_LOCALI_FIRST_LEVEL_ACTIVITY.add(Spalla);
        ORDER_FOR_EDIZIONI_LOCALI_FIRST_LEVEL_ACTIVITY.add(Sottospalla);
        ORDER_FOR_EDIZIONI_LOCALI_FIRST_LEVEL_ACTIVITY.add(Fallback);
        ORDER_FOR_EDIZIONI_LOCALI_FIRST_LEVEL_ACTIVITY.add(Edizioni_Locali_Sport);

        // The sport list has 16 entries. Riapertura, Sport_InEvidenza, Sport_Vari and
        // Sport_RisultatiPartite appear in no other list. Sport_Classifiche,
        // Sport_RisultatiDirette and Sport_Ultimora reappear in the single-purpose lists below.
        ORDER_FOR_VASCHETTA_SPORT_ACTIVITY = new ArrayList<Homepage>();
        ORDER_FOR_VASCHETTA_SPORT_ACTIVITY.add(AdvMastHead);
        ORDER_FOR_VASCHETTA_SPORT_ACTIVITY.add(Home_Dirette_Ticker);
        ORDER_FOR_VASCHETTA_SPORT_ACTIVITY.add(Apertura);
        ORDER_FOR_VASCHETTA_SPORT_ACTIVITY.add(Riapertura);
        ORDER_FOR_VASCHETTA_SPORT_ACTIVITY.add(Sport_InEvidenza);
        ORDER_FOR_VASCHETTA_SPORT_ACTIVITY.add(Overflow);
        ORDER_FOR_VASCHETTA_SPORT_ACTIVITY.add(Sport_Vari);
        ORDER_FOR_VASCHETTA_SPORT_ACTIVITY.add(Blog);
        ORDER_FOR_VASCHETTA_SPORT_ACTIVITY.add(Sport_RisultatiDirette);
        ORDER_FOR_VASCHETTA_SPORT_ACTIVITY.add(Sport_RisultatiPartite);
        ORDER_FOR_VASCHETTA_SPORT_ACTIVITY.add(Sport_Classifiche);
        ORDER_FOR_VASCHETTA_SPORT_ACTIVITY.add(Videogallery);
        ORDER_FOR_VASCHETTA_SPORT_ACTIVITY.add(Fotogallery);
        ORDER_FOR_VASCHETTA_SPORT_ACTIVITY.add(Sport_Ultimora);
        ORDER_FOR_VASCHETTA_SPORT_ACTIVITY.add(Opinioni);
        ORDER_FOR_VASCHETTA_SPORT_ACTIVITY.add(BoxColonnaDestra);

        // From here on, each list is AdvMastHead followed by one to five entries.
        ORDER_FOR_CLASSIFICA_LIST_ACTIVITY = new ArrayList<Homepage>();
        ORDER_FOR_CLASSIFICA_LIST_ACTIVITY.add(AdvMastHead);
        ORDER_FOR_CLASSIFICA_LIST_ACTIVITY.add(Sport_Classifiche);

        // The name is spelled CALEDARI and must be referenced that way. This list reuses the
        // single Sport_RisultatiDirette entry, while the dirette list below uses three split
        // entries instead.
        ORDER_FOR_CALEDARI_LIST_ACTIVITY = new ArrayList<Homepage>();
        ORDER_FOR_CALEDARI_LIST_ACTIVITY.add(AdvMastHead);
        ORDER_FOR_CALEDARI_LIST_ACTIVITY.add(Sport_RisultatiDirette);

        ORDER_FOR_DIRETTE_LIST_ACTIVITY = new ArrayList<Homepage>();
        ORDER_FOR_DIRETTE_LIST_ACTIVITY.add(AdvMastHead);
        // The three split entries keep the order InCorso, Programmate, Concluse.
        ORDER_FOR_DIRETTE_LIST_ACTIVITY.add(Sport_RisultatiDiretteInCorso);
        ORDER_FOR_DIRETTE_LIST_ACTIVITY.add(Sport_RisultatiDiretteProgrammate);
        ORDER_FOR_DIRETTE_LIST_ACTIVITY.add(Sport_RisultatiDiretteConcluse);

        ORDER_FOR_ULTIMORA_LIST_ACTIVITY = new ArrayList<Homepage>();
        ORDER_FOR_ULTIMORA_LIST_ACTIVITY.add(AdvMastHead);
        // Sport_Ultimora_CurrentDay comes before Sport_Ultimora, and it appears only in this list.
        ORDER_FOR_ULTIMORA_LIST_ACTIVITY.add(Sport_Ultimora_CurrentDay);
        ORDER_FOR_ULTIMORA_LIST_ACTIVITY.add(Sport_Ultimora);

        ORDER_FOR_BLOG_LIST_ACTIVITY = new ArrayList<Homepage>();
        ORDER_FOR_BLOG_LIST_ACTIVITY.add(AdvMastHead);
        ORDER_FOR_BLOG_LIST_ACTIVITY.add(Blog);

        ORDER_FOR_FOTOGALLERY_LIST_ACTIVITY = new ArrayList<Homepage>();
        ORDER_FOR_FOTOGALLERY_LIST_ACTIVITY.add(AdvMastHead);
        ORDER_FOR_FOTOGALLERY_LIST_ACTIVITY.add(Fotogallery);

        ORDER_FOR_EDIZIONI_LOCALI_SPORT_LIST_ACTIVITY = new ArrayList<Homepage>();
        ORDER_FOR_EDIZIONI_LOCALI_SPORT_LIST_ACTIVITY.add(AdvMastHead);
        ORDER_FOR_EDIZIONI_LOCALI_SPORT_LIST_ACTIVITY.add(Edizioni_Locali_Sport);

        ORDER_FOR_VIDEOGALLERY_LIST_ACTIVITY = new ArrayList<Homepage>();
        ORDER_FOR_VIDEOGALLERY_LIST_ACTIVITY.add(AdvMastHead);
        ORDER_FOR_VIDEOGALLERY_LIST_ACTIVITY.add(Videogallery);

        ORDER_FOR_REPUBBLICAPLUS_ACTIVITY = new ArrayList<Homepage>();
        ORDER_FOR_REPUBBLICAPLUS_ACTIVITY.add(AdvMastHead);
        // The five RepubblicaPlus_ variants appear only in this list. The parent RepubblicaPlus
        // entry is absent here.
        ORDER_FOR_REPUBBLICAPLUS_ACTIVITY.add(RepubblicaPlus_LaRepubblica);
        ORDER_FOR_REPUBBLICAPLUS_ACTIVITY.add(RepubblicaPlus_Sera);
        ORDER_FOR_REPUBBLICAPLUS_ACTIVITY.add(RepubblicaPlus_D);
        ORDER_FOR_REPUBBLICAPLUS_ACTIVITY.add(RepubblicaPlus_AffariFinanza);
        ORDER_FOR_REPUBBLICAPLUS_ACTIVITY.add(RepubblicaPlus_Venerdi);

        ORDER_FOR_TAG_LIST_ACTIVITY = new ArrayList<Homepage>();
        ORDER_FOR_TAG_LIST_ACTIVITY.add(AdvMastHead);
        ORDER_FOR_TAG_LIST_ACTIVITY.add(Tag);

        ORDER_FOR_REPUBBLICA_TV_ACTIVITY = new ArrayList<Homepage>();
        ORDER_FOR_REPUBBLICA_TV_ACTIVITY.add(AdvMastHead);
        // Vaschetta_RepubblicaTV comes before the two detail entries, Copertina then Dynamics.
        ORDER_FOR_REPUBBLICA_TV_ACTIVITY.add(Vaschetta_RepubblicaTV);
        ORDER_FOR_REPUBBLICA_TV_ACTIVITY.add(RepubblicaTV_Detail_Copertina);
        ORDER_FOR_REPUBBLICA_TV_ACTIVITY.add(RepubblicaTV_Detail_Dynamics);

        ORDER_FOR_DIRETTA_ACTIVITY = new ArrayList<Homepage>();
        ORDER_FOR_DIRETTA_ACTIVITY.add(AdvMastHead);
        ORDER_FOR_DIRETTA_ACTIVITY.add(LiveCommentary);

        ORDER_FOR_METEO_ACTIVITY = new ArrayList<Homepage>();
        ORDER_FOR_METEO_ACTIVITY.add(AdvMastHead);
        ORDER_FOR_METEO_ACTIVITY.add(Meteo);
    }

    static {
        // This list holds all three RelType values used in this class, ordered photoAlternate,
        // headlinePhotoAlternate, thumbAlternate. The other three lists are each a sub-sequence of
        // it.
        ORDER_FOR_IMAGE_ALL = new ArrayList<RelType>();
        ORDER_FOR_IMAGE_ALL.add(RelType.photoAlternate);
        ORDER_FOR_IMAGE_ALL.add(RelType.headlinePhotoAlternate);
        ORDER_FOR_IMAGE_ALL.add(RelType.thumbAlternate);

        ORDER_FOR_IMAGE_HEADLINE_PHOTO_ALTERNATE = new ArrayList<RelType>();
        // This is ORDER_FOR_IMAGE_ALL without its first entry, photoAlternate.
        ORDER_FOR_IMAGE_HEADLINE_PHOTO_ALTERNATE.add(RelType.headlinePhotoAlternate);
        ORDER_FOR_IMAGE_HEADLINE_PHOTO_ALTERNATE.add(RelType.thumbAlternate);

        ORDER_FOR_IMAGE_THUMB_ALTERNATE = new ArrayList<RelType>();
        // This single entry is the last entry of ORDER_FOR_IMAGE_ALL.
        ORDER_FOR_IMAGE_THUMB_ALTERNATE.add(RelType.thumbAlternate);

        ORDER_FOR_IMAGE_ONLY_PHOTO_ALTERNATE = new ArrayList<RelType>();
        // This single entry is the first entry of ORDER_FOR_IMAGE_ALL. With the thumb-only list,
        // it gives one list for each end of that order.
        ORDER_FOR_IMAGE_ONLY_PHOTO_ALTERNATE.add(RelType.photoAlternate);
    }
}
