/*
 * Manages the RoboSpice OrmLite cache database, with tables for Container, Feed, Response, Rss and
 * ResponseCategory. Missing tables are created when the database is opened. A version raise drops
 * all five tables and rebuilds them empty, which discards the cached data. DAOs for Container and
 * Feed are created on first use, and getFirstContainer reads through the Container DAO.
 */
package it.milato.repubblica.it.android.db;

import android.app.Application;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.octo.android.robospice.persistence.ormlite.RoboSpiceDatabaseHelper;

import de.akquinet.android.androlog.Log;

import it.milato.repubblica.it.android.models.config.Container;
import it.milato.repubblica.it.android.models.fastcategory.ResponseCategory;
import it.milato.repubblica.it.android.models.fastsearch.Response;
import it.milato.repubblica.it.android.models.home.Feed;
import it.milato.repubblica.it.android.models.rss.Rss;

import java.sql.SQLException;

import org.jetbrains.annotations.Nullable;

public class RoboSpiceOrmLiteHelper extends RoboSpiceDatabaseHelper {

    // region Dao

    private Dao<Container, Integer> daoContainer;

    /**
     * Both DAO getters create their DAO once and return the same object afterwards; a SQLException
     * from getDao reaches the caller.
     */
    public Dao<Container, Integer> getContainerDao() throws SQLException {
        if (daoContainer == null)
            daoContainer = getDao(Container.class);

        return daoContainer;
    }

    private Dao<Feed, Integer> daoFeed;

    public Dao<Feed, Integer> getFeedDao() throws SQLException {
        if (daoFeed == null)
            daoFeed = getDao(Feed.class);

        return daoFeed;
    }

    //endregion

    private static RoboSpiceOrmLiteHelper instance;
    /**
     * Returns one shared helper built from the first application passed. The constructor is
     * public, so code that calls it directly gets a separate helper on the same file.
     */
    public static RoboSpiceOrmLiteHelper getInstance(Application application) {
        if (instance == null) {
            instance = new RoboSpiceOrmLiteHelper(application);
        }
        return instance;
    }

    public RoboSpiceOrmLiteHelper(Application application) {
        // The version number must be raised for schema changes in the five cached classes to reach
        // existing files through onUpgrade.
        super(application, "repubblica_db_cache.sqlite", 62);
    }

    @Override
    public void onCreate(SQLiteDatabase db, ConnectionSource connectionSource) {
        Log.i(this, "onCreate");
        try {
            // createTableIfNotExists lets this run again from onUpgrade, or on an existing file,
            // without failing on tables that are already present.
            TableUtils.createTableIfNotExists(connectionSource, Container.class);
            TableUtils.createTableIfNotExists(connectionSource, Feed.class);
            TableUtils.createTableIfNotExists(connectionSource, Response.class);
            TableUtils.createTableIfNotExists(connectionSource, Rss.class);
            TableUtils.createTableIfNotExists(connectionSource, ResponseCategory.class);
        } catch (SQLException e) {
            Log.e(this, "Can't createRow database", e);
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        try {
            Log.i(this, "onUpgrade");
            // Drops with errors ignored, so a table missing from an older file does not stop the
            // rebuild.
            TableUtils.dropTable(connectionSource, Container.class, true);
            TableUtils.dropTable(connectionSource, Feed.class, true);
            TableUtils.dropTable(connectionSource, Response.class, true);
            TableUtils.dropTable(connectionSource, Rss.class, true);
            TableUtils.dropTable(connectionSource, ResponseCategory.class, true);

            onCreate(db, connectionSource);
        } catch (SQLException e) {
            Log.e(this, "Can't drop tables.", e);
            throw new RuntimeException(e);
        }
    }

    /**
     * Returns the first Container row found, or null when the table is empty or the query throws.
     */
    @Nullable
    public Container getFirstContainer() {
        Container repubblicaConfig = null;
        try {
            QueryBuilder<Container, Integer> queryBuilder = getContainerDao().queryBuilder();
            repubblicaConfig = getContainerDao().queryForFirst(queryBuilder.prepare());
        } catch (SQLException e) {
            Log.e(this, "SQL fail", e);
        }
        return repubblicaConfig;
    }
}
