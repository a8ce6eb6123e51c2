package it.milato.repubblica.it.android.spice.services;

import android.app.Application;

import com.octo.android.robospice.SpiceService;
import com.octo.android.robospice.persistence.CacheManager;
import com.octo.android.robospice.persistence.ObjectPersister;
import com.octo.android.robospice.persistence.ObjectPersisterFactory;
import com.octo.android.robospice.persistence.exception.CacheCreationException;
import com.octo.android.robospice.persistence.memory.CacheItem;
import com.octo.android.robospice.persistence.memory.LruCache;
import com.octo.android.robospice.persistence.memory.LruCacheObjectPersister;

/**
 * Spice service for the requests that must not be kept on disk: parsing steps, login, details
 * and small feeds. Their results, of any class, are only held in memory while the service lives.
 */
public class RepubblicaUncachedSpiceService extends SpiceService {

    /**
     * Results kept for each class; the oldest are dropped first.
     */
    private static final int MAX_ITEMS_PER_CLASS = 20;

    @Override
    public CacheManager createCacheManager(Application application) throws CacheCreationException {

        CacheManager cacheManager = new CacheManager();

        // A factory built without a class list handles every class.
        cacheManager.addPersister(new ObjectPersisterFactory(application) {
            @Override
            public <DATA> ObjectPersister<DATA> createObjectPersister(Class<DATA> clazz) {
                return new LruCacheObjectPersister<DATA>(clazz, new LruCache<Object, CacheItem<DATA>>(MAX_ITEMS_PER_CLASS));
            }
        });

        return cacheManager;
    }
}
