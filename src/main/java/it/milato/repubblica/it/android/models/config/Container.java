/*
 * OrmLite table row that holds the whole app configuration, storing each structured field as one
 * Java-serialized blob. The getters for services, edizioniLocali, menu and parserDictionaries
 * never return null and fall back to empty collections; the list getters hand out copies.
 * getServicesByUniqueKey builds a lookup map from services once and reuses it afterwards.
 */
package it.milato.repubblica.it.android.models.config;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@DatabaseTable
public class Container {
    /**
     * Public shared default row; every field keeps its initializer value.
     */
    @NotNull
    public static Container EMPTY = new Container();
    @DatabaseField(dataType = DataType.SERIALIZABLE)
    @Nullable
    public ArrayList<SlugToAnswer> ArticleSlugToAnswersContentId;
    @DatabaseField(dataType = DataType.SERIALIZABLE)
    @Nullable
    public KruxConfig KruxConfig;
    @DatabaseField(dataType = DataType.SERIALIZABLE)
    private HashMap<String, String> NielsenConfigItem;
    @DatabaseField(dataType = DataType.SERIALIZABLE)
    private String ParseAppId;
    @DatabaseField(dataType = DataType.SERIALIZABLE)
    private String ParseClientKey;
    @DatabaseField(dataType = DataType.SERIALIZABLE)
    private String ParseServer;
    @DatabaseField(dataType = DataType.SERIALIZABLE)
    @Nullable
    public TaboolaConfig TaboolaConfig;
    @DatabaseField(dataType = DataType.SERIALIZABLE)
    @Nullable
    public ThumborConfig ThumborConfig;
    @DatabaseField(dataType = DataType.SERIALIZABLE)
    @Nullable
    private HashMap<String, UrlCredential> URLCredentials;
    /**
     * OrmLite assigns this when the row is inserted.
     */
    @DatabaseField(generatedId = true)
    @NotNull
    public Integer pk;
    @DatabaseField(dataType = DataType.SERIALIZABLE)
    private String CarrierPayURL = "http://promo.example/mobile/b/telco/mobile/promoandroid";
    /**
     * Starts as the single shared Config.EMPTY instance, so until it is replaced every Container
     * sees the same Config object.
     */
    @DatabaseField(dataType = DataType.SERIALIZABLE)
    @NotNull
    public Config config = Config.EMPTY;
    @DatabaseField(dataType = DataType.SERIALIZABLE)
    @Nullable
    private ArrayList<Service> services = new ArrayList<>();
    @DatabaseField(dataType = DataType.SERIALIZABLE)
    @Nullable
    private LinkedHashMap<String, ArrayList<String>> parserDictionaries = new LinkedHashMap<>();
    @DatabaseField(dataType = DataType.SERIALIZABLE)
    @Nullable
    private ArrayList<Service> edizioniLocali = new ArrayList<>();
    @DatabaseField(dataType = DataType.SERIALIZABLE)
    @Nullable
    private ArrayList<MenuItem> menu = null;
    @Nullable
    private Map<String, Service> cachedServicesByUniqueKey = null;

    @NotNull
    public List<Service> getServices() {
        return this.services != null ? new ArrayList<>(this.services) : Collections.emptyList();
    }

    /**
     * The first call with a non-null services list builds an unmodifiable map keyed by each
     * service's uniqueKey and caches it, and later calls return that cached map. When two services
     * share a key, the later one in the list wins; a null services list gives an empty map that is
     * not cached.
     */
    @NotNull
    public Map<String, Service> getServicesByUniqueKey() {
        Map<String, Service> cachedServicesByUniqueKey;
        if (this.cachedServicesByUniqueKey != null) {
            cachedServicesByUniqueKey = this.cachedServicesByUniqueKey;
        } else if (this.services != null) {
            Map<String, Service> servicesByUniqueKey = new HashMap<>();
            Iterator<Service> iterator = this.services.iterator();
            while (iterator.hasNext()) {
                Service service = iterator.next();
                servicesByUniqueKey.put(service.uniqueKey, service);
            }
            this.cachedServicesByUniqueKey = Collections.unmodifiableMap(servicesByUniqueKey);
            cachedServicesByUniqueKey = this.cachedServicesByUniqueKey;
        } else {
            cachedServicesByUniqueKey = Collections.emptyMap();
        }
        return cachedServicesByUniqueKey;
    }

    /**
     * Returns the stored map itself, not a copy, so changes made through it reach this container.
     */
    @NotNull
    public Map<String, ArrayList<String>> getParserDictionaries() {
        return this.parserDictionaries != null ? this.parserDictionaries : Collections.emptyMap();
    }

    /**
     * A copy of the list, or an immutable empty list when the field is null, the same pattern as
     * getServices and getMenu.
     */
    @NotNull
    public List<Service> getEdizioniLocali() {
        return this.edizioniLocali != null ? new ArrayList<>(this.edizioniLocali) : Collections.emptyList();
    }

    @NotNull
    public List<MenuItem> getMenu() {
        return this.menu != null ? new ArrayList<>(this.menu) : Collections.emptyList();
    }

    public String getParseAppId() {
        return this.ParseAppId;
    }

    public String getParseClientKey() {
        return this.ParseClientKey;
    }

    public String getParseServer() {
        return this.ParseServer;
    }

    public String getCarrierPayURL() {
        return this.CarrierPayURL;
    }

    /**
     * Returns the stored map directly and may be null, unlike the collection getters above.
     */
    public HashMap<String, UrlCredential> getUrlCredentialsDictionary() {
        return this.URLCredentials;
    }

    public HashMap<String, String> getNielsenConfigItem() {
        return this.NielsenConfigItem;
    }
}
