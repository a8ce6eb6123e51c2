/*
 * Keeps the app's local SQLite database with two tables: Service rows, where the default one is
 * stored, and SavedDetail rows. Callers share one instance from getInstance. Each public method
 * gets its DAO from a getter that creates it on first use. Each method also handles SQL errors
 * itself and returns null, false or nothing instead of throwing. Schema changes go through
 * DATABASE_VERSION, because a higher number runs onUpgrade, which drops both tables and rebuilds
 * them empty.
 */
package it.milato.repubblica.it.android.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import it.milato.repubblica.it.android.models.config.Service;
import it.milato.repubblica.it.android.models.detail.SavedDetail;

import java.sql.SQLException;
import java.util.List;

/**
 * OrmLite helper which contains instances for all of the tables and DAOS.
 */
public class OrmHelper extends OrmLiteSqliteOpenHelper {
    /**
     * Holds the context from the first getInstance call; later calls do not replace it.
     */
    static Context context;
    private static final String DATABASE_NAME = "repubblica_local.db";
    /**
     * Raising this number makes onUpgrade drop and recreate both tables, so every stored
     * SavedDetail and the stored default Service are lost on that update.
     */
    private static final int DATABASE_VERSION = 62;
    private static OrmHelper instance = null;
    /**
     * Both DAOs are created by their getters on first use and reused afterwards.
     */
    private Dao<Service, Integer> daoEdizioneLocale = null;
    private Dao<SavedDetail, Integer> daoSavedDetail = null;
    static final String TAG = "Repubblica_DB";

    private OrmHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Builds the single instance on the first call; ctx matters only then, so later callers get
     * the helper bound to that first context.
     */
    public static OrmHelper getInstance(Context ctx) {
        if (instance == null) {
            context = ctx;
            instance = new OrmHelper(ctx);
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db, ConnectionSource connectionSource) {
        try {
            Log.d(TAG, OrmHelper.class.getName() + "onCreate");
            // Runs when the database file has no schema yet. A failure is rethrown unchecked, so
            // opening the database fails instead of going on without tables.
            TableUtils.createTable(connectionSource, Service.class);
            TableUtils.createTable(connectionSource, SavedDetail.class);
        } catch (SQLException e) {
            Log.e(TAG, OrmHelper.class.getName() + "Can't create database", e);
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        try {
            Log.d(TAG, OrmHelper.class.getName() + "onUpgrade");
            // The true flag tells OrmLite to ignore errors such as a missing table, so the upgrade
            // still reaches onCreate.
            TableUtils.dropTable(connectionSource, Service.class, true);
            TableUtils.dropTable(connectionSource, SavedDetail.class, true);
            onCreate(db, connectionSource);
        } catch (SQLException e) {
            Log.e(TAG, OrmHelper.class.getName() + " Can't drop databases", e);
            throw new RuntimeException(e);
        }
    }

    @Override
    public void close() {
        super.close();
    }

    /**
     * Returns the first Service row, or null when the table is empty or the query fails.
     * setEdizioneLocaleDefault clears the table before inserting, so this is the row last stored
     * through it.
     */
    public Service getEdizioneLocaleDefault() {
        Service res = null;
        try {
            QueryBuilder<Service, Integer> queryBuilder = getEdizioneLocaleDao().queryBuilder();
            res = queryBuilder.queryForFirst();
        } catch (SQLException e) {
            Log.e(TAG, "SQL fail", e);
        }
        return res;
    }

    public boolean setEdizioneLocaleDefault(Service pEdizioneLocale) {
        boolean returnValue = true;

        try {
            // A DeleteBuilder with no where clause removes every Service row, so only the row
            // inserted below remains.
            DeleteBuilder<Service, Integer> queryBuilder = getEdizioneLocaleDao().deleteBuilder();
            queryBuilder.delete();
            // Changes the caller's object before storing it. A null argument throws
            // NullPointerException here, after the delete has already run.
            pEdizioneLocale.isDefault = true;
            // If this insert fails after the delete succeeded, the table stays empty and false is
            // returned, so getEdizioneLocaleDefault then yields null.
            getEdizioneLocaleDao().createIfNotExists(pEdizioneLocale);
        } catch (SQLException e) {
            Log.e(TAG, "SQL fail", e);
            returnValue = false;
        }
        return returnValue;
    }

    private Dao<Service, Integer> getEdizioneLocaleDao() throws SQLException {
        if (daoEdizioneLocale == null) {
            daoEdizioneLocale = getDao(Service.class);
        }
        return daoEdizioneLocale;
    }

    /**
     * Inserts only when no stored row has the same url, so saving the same article twice keeps one
     * copy. A failed lookup returns null and still leads to an insert attempt.
     */
    public void addSavedArticle(SavedDetail savedDetail) {
        try {
            SavedDetail sd = getSavedDetailByUrl(savedDetail.url);
            if (sd == null) {
                getSavedDetailDao().create(savedDetail);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }

    }

    public void deleteSavedArticle(SavedDetail savedDetail) {
        try {
            // OrmLite deletes by the id field, so savedDetail must carry the id of a stored row;
            // errors are only printed.
            getSavedDetailDao().delete(savedDetail);
        } catch (SQLException e) {
            e.printStackTrace();
        }

    }

    public void deleteSavedArticles(List<SavedDetail> savedDetails) {
        try {
            getSavedDetailDao().delete(savedDetails);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns every SavedDetail row with no filter or ordering. On any exception it returns null
     * rather than an empty list, so callers must check for null.
     */
    public List<SavedDetail> getAllSavedDetail() {
        List<SavedDetail> savedDetails = null;
        try {
            QueryBuilder<SavedDetail, Integer> queryBuilder =
                    getSavedDetailDao().queryBuilder();

            PreparedQuery<SavedDetail> preparedQuery = queryBuilder.prepare();
            savedDetails = getSavedDetailDao().query(preparedQuery);
        } catch (Exception e) {
            System.out.println("Unable to retrieve record [" + e + "]");
        }

        return savedDetails;
    }

    /**
     * Returns the first row whose URL column equals url; it returns null both when nothing matches
     * and when the query throws.
     */
    public SavedDetail getSavedDetailByUrl(String url) {
        SavedDetail savedDetail = null;
        try {
            QueryBuilder<SavedDetail, Integer> queryBuilder =
                    getSavedDetailDao().queryBuilder();

            Where<SavedDetail, Integer> where = queryBuilder.where();
            where.eq(SavedDetail.URL, url);

            PreparedQuery<SavedDetail> preparedQuery = queryBuilder.prepare();
            savedDetail = getSavedDetailDao().queryForFirst(preparedQuery);


        } catch (Exception e) {
            System.out.println("Unable to retrieve record [" + e + "]");
        }

        return savedDetail;
    }

    private Dao<SavedDetail, Integer> getSavedDetailDao() throws SQLException {
        if (daoSavedDetail == null) {
            daoSavedDetail = getDao(SavedDetail.class);
        }
        return daoSavedDetail;
    }
}
