/*
 * Describes one configured app section that Gson reads from JSON through the @SerializedName keys
 * and that ORMLite stores as a table row keyed by uniqueKey. Most fields are final. They are set
 * only by the two private constructors or by reflection during deserialization. The createService
 * factories build ad-hoc instances from a FastCategory or a TopRead, with fixed colours and order
 * -1. Identity rests on uniqueKey alone through equals and hashCode, while sorting rests on order
 * alone. hasUniqueKey tells real entries apart from placeholders keyed by EMPTY_KEY, such as
 * DEFAULT.
 */
package it.milato.repubblica.it.android.models.config;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import it.milato.repubblica.it.android.models.RetrofitUrl;
import it.milato.repubblica.it.android.models.TopReads;
import it.milato.repubblica.it.android.models.fastcategory.FastCategory;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.simpleframework.xml.Attribute;

@DatabaseTable
public class Service implements Serializable, Comparable<Service> {

    /**
     * Placeholder key for services that stand for no real configured entry; hasUniqueKey treats it
     * the same as an empty key.
     */
    public static final String EMPTY_KEY = "#def#";
    private static final long serialVersionUID = 1L;
    /**
     * Shared fallback built by the no-arg constructor: EMPTY_KEY, black and white colours,
     * DestinationType.none, an empty section and order -1, so hasUniqueKey returns false for it.
     */
    public static final Service DEFAULT = new Service();

    /**
     * Neither constructor assigns these four strings, so they stay null unless Gson or ORMLite
     * fills them, or, for trackingId, setTrackingId does; DataType.SERIALIZABLE makes ORMLite
     * store them as serialized Java objects, not plain text columns.
     */
    @SerializedName("creditLine")
    @DatabaseField(dataType = DataType.SERIALIZABLE)
    @Nullable
    private String creditLine;

    @SerializedName("tracking_id")
    @DatabaseField(dataType = DataType.SERIALIZABLE)
    @Nullable
    private String trackingId;

    @SerializedName("referrer_url")
    @DatabaseField(dataType = DataType.SERIALIZABLE)
    @Nullable
    private String referrerUrl;

    @SerializedName("detail_url")
    @DatabaseField(dataType = DataType.SERIALIZABLE)
    @Nullable
    private String detailUrl;

    /**
     * Primary key of the table and the only input to equals and hashCode, so two services with the
     * same key count as one entry whatever their other fields hold.
     */
    @SerializedName("uniqueKey")
    @DatabaseField(id = true)
    @NotNull
    public final String uniqueKey;

    @SerializedName("primary_color")
    @DatabaseField
    @NotNull
    public final String primaryColor;

    @SerializedName("secondary_color")
    @DatabaseField
    @NotNull
    public final String secondaryColor;

    @SerializedName("menuDestinationType")
    @DatabaseField(columnName = "menuDestinationType")
    @NotNull
    public final DestinationType destinationType;

    @SerializedName("section")
    @DatabaseField
    @NotNull
    public final String section;

    @SerializedName("menuItemPicture")
    @DatabaseField
    @Nullable
    public final String menuItemPicture;

    /**
     * Not final, unlike its neighbours, so it can be changed after construction.
     */
    @SerializedName("is_default")
    @DatabaseField
    @NotNull
    public Boolean isDefault;

    /**
     * Sort key for compareTo; factory-built services get -1, which places them before any entry
     * with a non-negative order.
     */
    @SerializedName("order")
    @DatabaseField
    @NotNull
    public final Integer order;

    @SerializedName("sectionVaschetta")
    @DatabaseField
    @Nullable
    @Attribute(required = false)
    public final String sectionVaschetta;

    @SerializedName("section_feed_url")
    @DatabaseField
    @Nullable
    public final String sectionFeedUrl;

    /**
     * These four keys carry no SerializedName, so Gson matches them by their Java field names.
     */
    @Nullable
    @DatabaseField
    public final String blogUniqueKey;

    @Nullable
    @DatabaseField
    public final String fotogalleryUniqueKey;

    @Nullable
    @DatabaseField
    public final String videogalleryUniqueKey;

    @Nullable
    @DatabaseField
    public final String sportEdizioniLocaliUniqueKey;

    /**
     * May be null when the JSON or row has no list; getBoxColonnaDxes and getServiceAdvs turn null
     * into an empty list.
     */
    @SerializedName("box_colonna_destra")
    @DatabaseField(dataType = DataType.SERIALIZABLE)
    @Nullable
    private final ArrayList<BoxColonnaDx> boxColonnaDxes;

    @SerializedName("advs")
    @Nullable
    @DatabaseField(dataType = DataType.SERIALIZABLE)
    private final ArrayList<ServiceAdv> serviceAdvs;

    @SerializedName("isPremiumService")
    @DatabaseField
    public boolean isPremiumService;

    @Nullable
    @SerializedName("overflow_title")
    @DatabaseField
    @Attribute(required = false)
    public final String overflowTitle;

    /**
     * Called only to build DEFAULT, since it is private and no other member of the class uses it.
     */
    private Service() {
        this.uniqueKey = EMPTY_KEY;
        this.primaryColor = "#000000";
        this.secondaryColor = "#ffffff";
        this.destinationType = DestinationType.none;
        this.section = "";
        this.menuItemPicture = null;
        this.isDefault = false;
        this.order = -1;
        this.sectionVaschetta = null;
        this.sectionFeedUrl = null;
        this.blogUniqueKey = null;
        this.fotogalleryUniqueKey = null;
        this.videogalleryUniqueKey = null;
        this.sportEdizioniLocaliUniqueKey = null;
        this.boxColonnaDxes = null;
        this.serviceAdvs = null;
        this.isPremiumService = false;
        this.overflowTitle = null;
    }

    /**
     * Full constructor behind both factories; isPremiumService is not a parameter, so instances
     * built here keep it false.
     */
    private Service(@NotNull String uniqueKey, @NotNull String primaryColor, @NotNull String secondaryColor, @NotNull DestinationType destinationType, @Nullable String menuItemPicture, @NotNull String section, @Nullable String overflowTitle, @Nullable String sectionVaschetta, @Nullable String sectionFeedUrl, @Nullable String blogUniqueKey, @Nullable String fotogalleryUniqueKey, @Nullable String videogalleryUniqueKey, @Nullable String sportEdizioniLocaliUniqueKey, @NotNull Boolean isDefault, @NotNull Integer order, @Nullable ArrayList<BoxColonnaDx> boxColonnaDxes, @Nullable ArrayList<ServiceAdv> serviceAdvs) {
        this.uniqueKey = uniqueKey;
        this.primaryColor = primaryColor;
        this.secondaryColor = secondaryColor;
        this.destinationType = destinationType;
        this.menuItemPicture = menuItemPicture;
        this.section = section;
        this.overflowTitle = overflowTitle;
        this.sectionVaschetta = sectionVaschetta;
        this.sectionFeedUrl = sectionFeedUrl;
        this.blogUniqueKey = blogUniqueKey;
        this.fotogalleryUniqueKey = fotogalleryUniqueKey;
        this.videogalleryUniqueKey = videogalleryUniqueKey;
        this.sportEdizioniLocaliUniqueKey = sportEdizioniLocaliUniqueKey;
        this.isDefault = isDefault;
        this.order = order;
        this.boxColonnaDxes = boxColonnaDxes;
        this.serviceAdvs = serviceAdvs;
    }

    /**
     * Parses the stored string again on every call instead of caching it; returns null only when
     * no string is stored, while the empty string the FastCategory factory sets for a missing
     * wsUrl is still handed to RetrofitUrl.parseFrom.
     */
    @Nullable
    public RetrofitUrl getSectionFeedUrl() {
        RetrofitUrl url = null;
        if (sectionFeedUrl != null) {
            url = RetrofitUrl.parseFrom(sectionFeedUrl);
        }
        return url;
    }

    @NotNull
    public List<BoxColonnaDx> getBoxColonnaDxes() {
        // Returns the stored list itself, so a caller's changes show up in this service; when
        // absent, the immutable empty list is returned and adding to it throws
        // UnsupportedOperationException.
        return boxColonnaDxes != null ? boxColonnaDxes : Collections.<BoxColonnaDx>emptyList();
    }

    @NotNull
    public List<ServiceAdv> getServiceAdvs() {
        // Same null-to-empty rule as getBoxColonnaDxes.
        return serviceAdvs != null ? serviceAdvs : Collections.<ServiceAdv>emptyList();
    }


    public String getTrackingId() {
        return trackingId;
    }

    public void setTrackingId(String trackingId) {
        this.trackingId = trackingId;
    }

    public String getCreditLine() {
        return creditLine;
    }

    public String getReferrerUrl() {
        return referrerUrl;
    }

    public String getDetailUrl() {
        return detailUrl;
    }

    @Override
    public boolean equals(Object o) {
        boolean result;
        // Comparing getClass rather than using instanceof means an instance of a subclass never
        // equals a plain Service, even with the same key.
        if (this == o) result = true;
        else if (o == null || getClass() != o.getClass()) result = false;
        else {
            Service service = (Service) o;
            result = uniqueKey.equals(service.uniqueKey);
        }
        return result;
    }

    @Override
    public int hashCode() {
        // Built from uniqueKey only, matching equals, so equal services land in the same hash
        // bucket of sets and maps.
        return uniqueKey.hashCode() * 33;
    }

    @Override
    public int compareTo(@NotNull Service another) {
        // Compares by order alone: two services that both have order 3 return 0 here even when
        // their keys differ and equals is false, so a sorted set would keep only one of them.
        return this.order.compareTo(another.order);
    }

    public static Service createService(@NotNull FastCategory fastCategory) {
        // A null name or wsUrl becomes an empty string, so the @NotNull section is never null; the
        // category id, turned into text, becomes the key.
        String name = fastCategory.name != null ? fastCategory.name : "";
        String wsUrl = fastCategory.wsUrl != null ? fastCategory.wsUrl : "";
        return new Service(String.valueOf(fastCategory.id), "#2C78AB", "#000000", DestinationType.repubblica_tv_list, "", name, "", "", wsUrl, "", "", "", "", false, -1, null, null);
    }

    public static Service createService(TopReads.TopRead tr) {
        // Keyed by EMPTY_KEY, so hasUniqueKey returns false, and all such services equal each
        // other and DEFAULT under equals.
        return new Service(EMPTY_KEY, "#000000", "#FFFFFF", DestinationType.none, "", tr.getSection(), "", "", "", "", "", "", "", false, -1, null, null);
    }

    public boolean hasUniqueKey() {
        // For example, null or "" gives false, "#def#" gives false, and "12" gives true.
        return !TextUtils.isEmpty(uniqueKey) && !uniqueKey.equals(EMPTY_KEY);
    }
}
