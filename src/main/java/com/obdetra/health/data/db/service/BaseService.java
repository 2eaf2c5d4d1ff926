package com.obdetra.health.data.db.service;

import org.xutils.DbManager;
import org.xutils.x;

/**
 * Every service instance opens the same ObdetraHealth.db at version 1. The upgrade listener is
 * empty, so raising the version changes no tables through this code.
 */
public class BaseService {

    protected DbManager db;

    public BaseService() {
        db = x.getDb(new DbManager.DaoConfig()
                .setDbName("ObdetraHealth.db")
                .setDbVersion(1)
                .setDbOpenListener(new DbManager.DbOpenListener() {
                    // WAL is turned on at each open so reads can run while a write is in progress.
                    @Override
                    public void onDbOpened(DbManager db) {
                        // 开启WAL
                        db.getDatabase().enableWriteAheadLogging();
                    }
                }).setDbUpgradeListener(new DbManager.DbUpgradeListener() {
                    @Override
                    public void onUpgrade(DbManager db, int oldVersion, int newVersion) {
                    }
                }));
    }
}
