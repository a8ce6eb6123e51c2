/*
 * Configures a RoboSpice service whose cache keeps results in a database through OrmLite.
 * createCacheManager lists the model classes that may be cached, passes that list with a helper
 * from RoboSpiceOrmLiteHelper to an in-database persister factory, and registers the factory as
 * the one persister of a new CacheManager. A result type missing from the list gets no persister
 * from this manager.
 */
package it.milato.repubblica.it.android.spice.services;

import android.app.Application;

import com.octo.android.robospice.SpiceService;
import com.octo.android.robospice.persistence.CacheManager;
import com.octo.android.robospice.persistence.exception.CacheCreationException;
import com.octo.android.robospice.persistence.ormlite.InDatabaseObjectPersisterFactory;

import it.milato.repubblica.it.android.db.RoboSpiceOrmLiteHelper;
import it.milato.repubblica.it.android.models.config.Container;
import it.milato.repubblica.it.android.models.display.ArticleMap;
import it.milato.repubblica.it.android.models.fastcategory.ResponseCategory;
import it.milato.repubblica.it.android.models.fastsearch.Response;
import it.milato.repubblica.it.android.models.home.Feed;
import it.milato.repubblica.it.android.models.rss.Rss;

import java.util.ArrayList;
import java.util.List;

public class RepubblicaRetrofitSpiceService extends SpiceService {

    @Override
    public CacheManager createCacheManager(Application application) throws CacheCreationException {

        List<Class<?>> classCollection = new ArrayList<Class<?>>();
        CacheManager cacheManager = new CacheManager();

        // Each class added here becomes a result type the factory can store, so a new cached model
        // has to be appended to this list.
        classCollection.add(Container.class);
        classCollection.add(Feed.class);
        classCollection.add(Response.class);
        classCollection.add(ResponseCategory.class);
        classCollection.add(Rss.class);
        classCollection.add(ArticleMap.class);


        RoboSpiceOrmLiteHelper helper = RoboSpiceOrmLiteHelper.getInstance(application);
        // The list is fully built before it reaches the factory, so any class added after this
        // line would not be part of what the factory receives.
        InDatabaseObjectPersisterFactory persisterFactory = new InDatabaseObjectPersisterFactory(application, helper, classCollection);

        cacheManager.addPersister(persisterFactory);





        return cacheManager;
    }

    /**
     * onCreate adds nothing of its own and only runs the base service setup.
     */
    @Override
    public void onCreate() {
        super.onCreate();

    }
}
