/*
 * Room database implementation for eight tables (vendor_list, purposes, features,
 * special_purposes, special_features, vendors, stacks and log_data). It creates, drops, validates
 * and clears those tables, and hands out one DAO per table. Room calls createOpenHelper when the
 * database is first opened; the RoomOpenHelper built there creates the schema on a fresh file and
 * validates it on an existing one. On every open it also stores the connection and starts the
 * invalidation tracker, which watches the same eight tables. Each DAO getter creates its DAO
 * lazily, at most once, passing this database instance to it, and clearAllTables empties every
 * table in one transaction before compacting the file.
 */
package com.selmemex.mobilesdk.database;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.selmemex.mobilesdk.database.dao.FeatureDao;
import com.selmemex.mobilesdk.database.dao.SpecialFeatureDao;
import com.selmemex.mobilesdk.database.dao.SpecialPurposeDao;
import com.selmemex.mobilesdk.database.dao.LogDataDao;
import com.selmemex.mobilesdk.database.dao.LogDataDaoImpl;
import com.selmemex.mobilesdk.database.dao.FeatureDaoImpl;
import com.selmemex.mobilesdk.database.dao.VendorListDao;
import com.selmemex.mobilesdk.database.dao.VendorListDaoImpl;
import com.selmemex.mobilesdk.database.dao.PurposeDao;
import com.selmemex.mobilesdk.database.dao.PurposeDaoImpl;
import com.selmemex.mobilesdk.database.dao.StackDao;
import com.selmemex.mobilesdk.database.dao.SpecialFeatureDaoImpl;
import com.selmemex.mobilesdk.database.dao.SpecialPurposeDaoImpl;
import com.selmemex.mobilesdk.database.dao.StackDaoImpl;
import com.selmemex.mobilesdk.database.dao.VendorDao;
import com.selmemex.mobilesdk.database.dao.VendorDaoImpl;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * Concrete subclass of LRPrivacyManagerDatabase; each DAO getter of the parent is implemented
 * below and backed by one of the cached fields.
 */
public final class LRPrivacyManagerDatabase_Impl extends LRPrivacyManagerDatabase {
    /**
     * Cached DAO instances, null until their getter is first called. volatile lets the
     * unsynchronized first check in each getter see a fully constructed DAO that another thread
     * published inside the synchronized block.
     */
    private volatile VendorListDao vendorListDao;
    private volatile PurposeDao purposeDao;
    private volatile FeatureDao featureDao;
    private volatile SpecialPurposeDao specialPurposeDao;
    private volatile SpecialFeatureDao specialFeatureDao;
    private volatile VendorDao vendorDao;
    private volatile StackDao stackDao;
    private volatile LogDataDao logDataDao;

    /**
     * Deletes every row but keeps the tables and schema. The order of the deletes does not matter
     * because none of the tables declares a foreign key.
     */
    @Override
    public void clearAllTables() {
        // Room's guard against blocking the UI thread: it throws when called on the main thread
        // unless the builder allowed main-thread queries.
        super.assertNotMainThread();
        SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
        // All eight DELETE statements share one transaction, so an exception part-way through
        // leaves none of them applied.
        try {
            super.beginTransaction();
            _db.execSQL("DELETE FROM `vendor_list`");
            _db.execSQL("DELETE FROM `purposes`");
            _db.execSQL("DELETE FROM `features`");
            _db.execSQL("DELETE FROM `special_purposes`");
            _db.execSQL("DELETE FROM `special_features`");
            _db.execSQL("DELETE FROM `vendors`");
            _db.execSQL("DELETE FROM `stacks`");
            _db.execSQL("DELETE FROM `log_data`");
            // Without this mark, endTransaction in the finally block rolls all the deletes back.
            super.setTransactionSuccessful();
        } finally {
            // Runs whether or not the deletes succeeded, so the transaction is closed before the
            // cleanup steps below.
            super.endTransaction();
            // Forces a full write-ahead-log checkpoint so the deletions reach the main database
            // file. The returned cursor is closed at once because only the side effect matters.
            _db.query("PRAGMA wal_checkpoint(FULL)").close();
            // SQLite refuses VACUUM inside a transaction, so it is skipped if an outer transaction
            // is still active on this connection.
            if (!_db.inTransaction()) {
                _db.execSQL("VACUUM");
            }
        }
    }

    /**
     * Tells Room which tables to watch, so that observers of queries on them are notified after
     * writes.
     */
    @Override
    protected InvalidationTracker createInvalidationTracker() {
        // Both maps are empty because the schema has no full-text-search shadow tables and no
        // views.
        HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
        HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
        // This table list must match the tables created below; a table left out here would not
        // trigger invalidation when it is written.
        return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "vendor_list",
                "purposes", "features", "special_purposes", "special_features", "vendors", "stacks",
                "log_data");
    }

    /**
     * Builds the SQLite open helper that Room uses for connections to this database; the
     * configuration supplies the context, the file name and the open-helper factory.
     */
    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        // The 8 given to the delegate is the schema version, which RoomOpenHelper compares with
        // the version stored in the file to choose between creation, migration or a plain open.
        // The first hash string after the delegate must equal the value createAllTables writes
        // into room_master_table; on open, Room compares the stored value with it to detect a file
        // holding a different schema.
        final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(8) {
            @Override
            public void createAllTables(SupportSQLiteDatabase _db) {
                // IF NOT EXISTS lets each statement run again without error where the table
                // already exists. Only vendor_list lets SQLite assign ids through AUTOINCREMENT;
                // the other tables take their ids from the inserted rows.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `vendor_list` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `gvlSpecificationVersion` INTEGER, `vendorListVersion` INTEGER, `tcfPolicyVersion` INTEGER, `lastUpdated` TEXT)");
                _db.execSQL("CREATE TABLE IF NOT EXISTS `purposes` (`id` INTEGER NOT NULL, `name` TEXT, `description` TEXT, `descriptionLegal` TEXT, `languageMap` TEXT, PRIMARY KEY(`id`))");
                _db.execSQL("CREATE TABLE IF NOT EXISTS `features` (`id` INTEGER NOT NULL, `name` TEXT, `description` TEXT, `descriptionLegal` TEXT, `languageMap` TEXT, PRIMARY KEY(`id`))");
                _db.execSQL("CREATE TABLE IF NOT EXISTS `special_purposes` (`id` INTEGER NOT NULL, `name` TEXT, `description` TEXT, `descriptionLegal` TEXT, `languageMap` TEXT, PRIMARY KEY(`id`))");
                _db.execSQL("CREATE TABLE IF NOT EXISTS `special_features` (`id` INTEGER NOT NULL, `name` TEXT, `description` TEXT, `descriptionLegal` TEXT, `languageMap` TEXT, PRIMARY KEY(`id`))");
                // The list-like vendor columns such as purposes, legIntPurposes and features are
                // plain TEXT, so each holds a single string per row.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `vendors` (`id` INTEGER NOT NULL, `name` TEXT, `purposes` TEXT, `legIntPurposes` TEXT, `flexiblePurposes` TEXT, `specialPurposes` TEXT, `features` TEXT, `specialFeatures` TEXT, `policyUrl` TEXT, PRIMARY KEY(`id`))");
                _db.execSQL("CREATE TABLE IF NOT EXISTS `stacks` (`id` INTEGER NOT NULL, `purposes` TEXT, `specialFeatures` TEXT, `name` TEXT, `description` TEXT, `languageMap` TEXT, PRIMARY KEY(`id`))");
                // log_data is keyed by timestamp, not auditId, so two rows with the same timestamp
                // collide, and the outcome depends on the conflict strategy of the insert.
                // auditId, consentString, customConsentString and timestamp are the only NOT NULL
                // columns.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `log_data` (`auditId` TEXT NOT NULL, `deviceType` TEXT, `consentData` TEXT, `configVersion` INTEGER, `osFamily` TEXT, `consentString` TEXT NOT NULL, `customConsentString` TEXT NOT NULL, `libraryVersion` TEXT, `eventOrigin` TEXT, `appId` TEXT, `eventName` TEXT, `timestamp` INTEGER NOT NULL, PRIMARY KEY(`timestamp`))");
                // Room's bookkeeping table, holding a single row with id 42 whose identity_hash is
                // checked against the hash passed to RoomOpenHelper each time the database opens.
                _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '6cf8a440e938636560f79bc2f14e82ce')");
            }

            // Called when Room falls back to a destructive migration: every table is dropped, then
            // Room rebuilds them empty through createAllTables.
            @Override
            public void dropAllTables(SupportSQLiteDatabase _db) {
                _db.execSQL("DROP TABLE IF EXISTS `vendor_list`");
                _db.execSQL("DROP TABLE IF EXISTS `purposes`");
                _db.execSQL("DROP TABLE IF EXISTS `features`");
                _db.execSQL("DROP TABLE IF EXISTS `special_purposes`");
                _db.execSQL("DROP TABLE IF EXISTS `special_features`");
                _db.execSQL("DROP TABLE IF EXISTS `vendors`");
                _db.execSQL("DROP TABLE IF EXISTS `stacks`");
                _db.execSQL("DROP TABLE IF EXISTS `log_data`");
                // Registered callbacks are told after the drops so they can react to the lost
                // data; mCallbacks is null when the builder registered none.
                if (mCallbacks != null) {
                    for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                        mCallbacks.get(_i).onDestructiveMigration(_db);
                    }
                }
            }

            // Runs right after createAllTables on a brand-new file and only forwards the event to
            // registered callbacks.
            @Override
            protected void onCreate(SupportSQLiteDatabase _db) {
                if (mCallbacks != null) {
                    for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                        mCallbacks.get(_i).onCreate(_db);
                    }
                }
            }

            // Runs on each successful open, after any creation or migration and after validation.
            @Override
            public void onOpen(SupportSQLiteDatabase _db) {
                // Stores the live connection in the parent so later queries and transactions use
                // it.
                mDatabase = _db;
                // Starts change tracking on this connection before the callbacks run, so the
                // tracker is ready by the time they see the database.
                internalInitInvalidationTracker(_db);
                if (mCallbacks != null) {
                    for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                        mCallbacks.get(_i).onOpen(_db);
                    }
                }
            }

            // Removes the triggers Room uses to keep full-text-search content in sync before any
            // migration alters tables.
            @Override
            public void onPreMigrate(SupportSQLiteDatabase _db) {
                DBUtil.dropFtsSyncTriggers(_db);
            }

            // Nothing to do after migration; the schema check happens in onValidateSchema.
            @Override
            public void onPostMigrate(SupportSQLiteDatabase _db) {
            }

            // Compares each table's real schema, read from SQLite, with the shape the entities
            // expect, one table at a time. It returns at the first mismatch with a message naming
            // the table and its entity class and showing both definitions. Room rejects the open
            // when the result is not valid, which usually means a migration left a table in the
            // wrong shape.
            @Override
            protected RoomOpenHelper.ValidationResult onValidateSchema(
                    SupportSQLiteDatabase _db) {
                final HashMap<String, TableInfo.Column> _columnsVendorList = new HashMap<String, TableInfo.Column>(5);
                // Column arguments are name, type affinity, not-null flag, position in the primary
                // key (0 for a column outside the key) and default value. Here id is the only key
                // column (position 1) yet nullable, matching INTEGER PRIMARY KEY AUTOINCREMENT
                // without NOT NULL.
                _columnsVendorList.put("id", new TableInfo.Column("id", "INTEGER", false, 1, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsVendorList.put("gvlSpecificationVersion", new TableInfo.Column("gvlSpecificationVersion", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsVendorList.put("vendorListVersion", new TableInfo.Column("vendorListVersion", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsVendorList.put("tcfPolicyVersion", new TableInfo.Column("tcfPolicyVersion", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsVendorList.put("lastUpdated", new TableInfo.Column("lastUpdated", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                final HashSet<TableInfo.ForeignKey> _foreignKeysVendorList = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesVendorList = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoVendorList = new TableInfo("vendor_list", _columnsVendorList, _foreignKeysVendorList, _indicesVendorList);
                final TableInfo _existingVendorList = TableInfo.read(_db, "vendor_list");
                // TableInfo equality covers columns, foreign keys and indices, so an extra index
                // or a changed not-null flag fails validation just as a missing column does.
                if (!_infoVendorList.equals(_existingVendorList)) {
                    return new RoomOpenHelper.ValidationResult(false, "vendor_list(com.selmemex.mobilesdk.model.VendorList).\n"
                            + " Expected:\n" + _infoVendorList + "\n"
                            + " Found:\n" + _existingVendorList);
                }
                // Each map's capacity equals its table's column count; purposes, features,
                // special_purposes and special_features share the same five-column shape with a
                // required integer key id.
                final HashMap<String, TableInfo.Column> _columnsPurposes = new HashMap<String, TableInfo.Column>(5);
                _columnsPurposes.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsPurposes.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsPurposes.put("description", new TableInfo.Column("description", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsPurposes.put("descriptionLegal", new TableInfo.Column("descriptionLegal", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsPurposes.put("languageMap", new TableInfo.Column("languageMap", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                final HashSet<TableInfo.ForeignKey> _foreignKeysPurposes = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesPurposes = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoPurposes = new TableInfo("purposes", _columnsPurposes, _foreignKeysPurposes, _indicesPurposes);
                final TableInfo _existingPurposes = TableInfo.read(_db, "purposes");
                if (!_infoPurposes.equals(_existingPurposes)) {
                    return new RoomOpenHelper.ValidationResult(false, "purposes(com.selmemex.mobilesdk.model.Purpose).\n"
                            + " Expected:\n" + _infoPurposes + "\n"
                            + " Found:\n" + _existingPurposes);
                }
                final HashMap<String, TableInfo.Column> _columnsFeatures = new HashMap<String, TableInfo.Column>(5);
                _columnsFeatures.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsFeatures.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsFeatures.put("description", new TableInfo.Column("description", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsFeatures.put("descriptionLegal", new TableInfo.Column("descriptionLegal", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsFeatures.put("languageMap", new TableInfo.Column("languageMap", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                final HashSet<TableInfo.ForeignKey> _foreignKeysFeatures = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesFeatures = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoFeatures = new TableInfo("features", _columnsFeatures, _foreignKeysFeatures, _indicesFeatures);
                final TableInfo _existingFeatures = TableInfo.read(_db, "features");
                if (!_infoFeatures.equals(_existingFeatures)) {
                    return new RoomOpenHelper.ValidationResult(false, "features(com.selmemex.mobilesdk.model.Feature).\n"
                            + " Expected:\n" + _infoFeatures + "\n"
                            + " Found:\n" + _existingFeatures);
                }
                final HashMap<String, TableInfo.Column> _columnsSpecialPurposes = new HashMap<String, TableInfo.Column>(5);
                _columnsSpecialPurposes.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsSpecialPurposes.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsSpecialPurposes.put("description", new TableInfo.Column("description", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsSpecialPurposes.put("descriptionLegal", new TableInfo.Column("descriptionLegal", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsSpecialPurposes.put("languageMap", new TableInfo.Column("languageMap", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                final HashSet<TableInfo.ForeignKey> _foreignKeysSpecialPurposes = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesSpecialPurposes = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoSpecialPurposes = new TableInfo("special_purposes", _columnsSpecialPurposes, _foreignKeysSpecialPurposes, _indicesSpecialPurposes);
                final TableInfo _existingSpecialPurposes = TableInfo.read(_db, "special_purposes");
                if (!_infoSpecialPurposes.equals(_existingSpecialPurposes)) {
                    return new RoomOpenHelper.ValidationResult(false, "special_purposes(com.selmemex.mobilesdk.model.SpecialPurpose).\n"
                            + " Expected:\n" + _infoSpecialPurposes + "\n"
                            + " Found:\n" + _existingSpecialPurposes);
                }
                final HashMap<String, TableInfo.Column> _columnsSpecialFeatures = new HashMap<String, TableInfo.Column>(5);
                _columnsSpecialFeatures.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsSpecialFeatures.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsSpecialFeatures.put("description", new TableInfo.Column("description", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsSpecialFeatures.put("descriptionLegal", new TableInfo.Column("descriptionLegal", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsSpecialFeatures.put("languageMap", new TableInfo.Column("languageMap", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                final HashSet<TableInfo.ForeignKey> _foreignKeysSpecialFeatures = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesSpecialFeatures = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoSpecialFeatures = new TableInfo("special_features", _columnsSpecialFeatures, _foreignKeysSpecialFeatures, _indicesSpecialFeatures);
                final TableInfo _existingSpecialFeatures = TableInfo.read(_db, "special_features");
                if (!_infoSpecialFeatures.equals(_existingSpecialFeatures)) {
                    return new RoomOpenHelper.ValidationResult(false, "special_features(com.selmemex.mobilesdk.model.SpecialFeature).\n"
                            + " Expected:\n" + _infoSpecialFeatures + "\n"
                            + " Found:\n" + _existingSpecialFeatures);
                }
                // Nine columns, all nullable except the key id.
                final HashMap<String, TableInfo.Column> _columnsVendors = new HashMap<String, TableInfo.Column>(9);
                _columnsVendors.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsVendors.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsVendors.put("purposes", new TableInfo.Column("purposes", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsVendors.put("legIntPurposes", new TableInfo.Column("legIntPurposes", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsVendors.put("flexiblePurposes", new TableInfo.Column("flexiblePurposes", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsVendors.put("specialPurposes", new TableInfo.Column("specialPurposes", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsVendors.put("features", new TableInfo.Column("features", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsVendors.put("specialFeatures", new TableInfo.Column("specialFeatures", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsVendors.put("policyUrl", new TableInfo.Column("policyUrl", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                final HashSet<TableInfo.ForeignKey> _foreignKeysVendors = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesVendors = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoVendors = new TableInfo("vendors", _columnsVendors, _foreignKeysVendors, _indicesVendors);
                final TableInfo _existingVendors = TableInfo.read(_db, "vendors");
                if (!_infoVendors.equals(_existingVendors)) {
                    return new RoomOpenHelper.ValidationResult(false, "vendors(com.selmemex.mobilesdk.model.Vendor).\n"
                            + " Expected:\n" + _infoVendors + "\n"
                            + " Found:\n" + _existingVendors);
                }
                final HashMap<String, TableInfo.Column> _columnsStacks = new HashMap<String, TableInfo.Column>(6);
                _columnsStacks.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsStacks.put("purposes", new TableInfo.Column("purposes", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsStacks.put("specialFeatures", new TableInfo.Column("specialFeatures", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsStacks.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsStacks.put("description", new TableInfo.Column("description", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsStacks.put("languageMap", new TableInfo.Column("languageMap", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                final HashSet<TableInfo.ForeignKey> _foreignKeysStacks = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesStacks = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoStacks = new TableInfo("stacks", _columnsStacks, _foreignKeysStacks, _indicesStacks);
                final TableInfo _existingStacks = TableInfo.read(_db, "stacks");
                if (!_infoStacks.equals(_existingStacks)) {
                    return new RoomOpenHelper.ValidationResult(false, "stacks(com.selmemex.mobilesdk.model.Stack).\n"
                            + " Expected:\n" + _infoStacks + "\n"
                            + " Found:\n" + _existingStacks);
                }
                // Twelve columns; unlike the other tables, the key here is not id.
                final HashMap<String, TableInfo.Column> _columnsLogData = new HashMap<String, TableInfo.Column>(12);
                // auditId is required but sits outside the key (position 0).
                _columnsLogData.put("auditId", new TableInfo.Column("auditId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsLogData.put("deviceType", new TableInfo.Column("deviceType", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsLogData.put("consentData", new TableInfo.Column("consentData", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsLogData.put("configVersion", new TableInfo.Column("configVersion", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsLogData.put("osFamily", new TableInfo.Column("osFamily", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsLogData.put("consentString", new TableInfo.Column("consentString", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsLogData.put("customConsentString", new TableInfo.Column("customConsentString", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsLogData.put("libraryVersion", new TableInfo.Column("libraryVersion", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsLogData.put("eventOrigin", new TableInfo.Column("eventOrigin", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsLogData.put("appId", new TableInfo.Column("appId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsLogData.put("eventName", new TableInfo.Column("eventName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                // timestamp is the only key column (position 1), matching PRIMARY KEY(`timestamp`)
                // in createAllTables.
                _columnsLogData.put("timestamp", new TableInfo.Column("timestamp", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                final HashSet<TableInfo.ForeignKey> _foreignKeysLogData = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesLogData = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoLogData = new TableInfo("log_data", _columnsLogData, _foreignKeysLogData, _indicesLogData);
                final TableInfo _existingLogData = TableInfo.read(_db, "log_data");
                if (!_infoLogData.equals(_existingLogData)) {
                    return new RoomOpenHelper.ValidationResult(false, "log_data(com.selmemex.mobilesdk.model.LogData).\n"
                            + " Expected:\n" + _infoLogData + "\n"
                            + " Found:\n" + _existingLogData);
                }
                // Reached only when all eight tables matched; the null message marks success.
                return new RoomOpenHelper.ValidationResult(true, null);
            }
        }, "6cf8a440e938636560f79bc2f14e82ce", "e2e9ff0a7f59199f7a60767bad60ec13");
        // The callback above receives the create, migrate and open events from whichever helper
        // the configured factory builds.
        final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
                .name(configuration.name)
                .callback(_openCallback)
                .build();
        // The factory comes from the Room configuration, so the actual SQLite implementation is
        // chosen outside this class.
        final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
        return _helper;
    }

    /**
     * Lazily creates the purposes DAO. The unsynchronized read serves the common case without
     * locking, and the second null check inside the lock stops two threads that both saw null from
     * creating two instances.
     */
    @Override
    public PurposeDao getPurposeDao() {
        if (purposeDao != null) {
            return purposeDao;
        } else {
            // Locks on the database object itself, so every DAO getter shares one lock, and
            // first-time creation of one DAO briefly blocks first-time creation of the others.
            synchronized(this) {
                if(purposeDao == null) {
                    purposeDao = new PurposeDaoImpl(this);
                }
                return purposeDao;
            }
        }
    }

    /**
     * Same double-checked lazy creation as getPurposeDao; once set, the DAO is returned for the
     * life of this database instance.
     */
    @Override
    public SpecialFeatureDao getSpecialFeatureDao() {
        if (specialFeatureDao != null) {
            return specialFeatureDao;
        } else {
            synchronized(this) {
                if(specialFeatureDao == null) {
                    specialFeatureDao = new SpecialFeatureDaoImpl(this);
                }
                return specialFeatureDao;
            }
        }
    }

    /**
     * Returns the single SpecialPurposeDaoImpl for this database, creating it under the shared
     * lock on first use.
     */
    @Override
    public SpecialPurposeDao getSpecialPurposeDao() {
        if (specialPurposeDao != null) {
            return specialPurposeDao;
        } else {
            synchronized(this) {
                if(specialPurposeDao == null) {
                    specialPurposeDao = new SpecialPurposeDaoImpl(this);
                }
                return specialPurposeDao;
            }
        }
    }

    /**
     * Each DAO implementation is constructed with this database instance.
     */
    @Override
    public StackDao getStackDao() {
        if (stackDao != null) {
            return stackDao;
        } else {
            synchronized(this) {
                if(stackDao == null) {
                    stackDao = new StackDaoImpl(this);
                }
                return stackDao;
            }
        }
    }

    @Override
    public VendorDao getVendorDao() {
        if (vendorDao != null) {
            return vendorDao;
        } else {
            synchronized(this) {
                if(vendorDao == null) {
                    vendorDao = new VendorDaoImpl(this);
                }
                return vendorDao;
            }
        }
    }

    /**
     * Same pattern for the vendor list DAO: the volatile read first, then a locked recheck before
     * construction.
     */
    @Override
    public VendorListDao getVendorListDao() {
        if (vendorListDao != null) {
            return vendorListDao;
        } else {
            synchronized(this) {
                if(vendorListDao == null) {
                    vendorListDao = new VendorListDaoImpl(this);
                }
                return vendorListDao;
            }
        }
    }

    /**
     * The log DAO follows the same once-only creation, so every caller gets the same
     * LogDataDaoImpl.
     */
    @Override
    public LogDataDao getLogDataDao() {
        if (logDataDao != null) {
            return logDataDao;
        } else {
            synchronized(this) {
                if(logDataDao == null) {
                    logDataDao = new LogDataDaoImpl(this);
                }
                return logDataDao;
            }
        }
    }

    /**
     * Last of the lazily created DAOs; like the others it is never reset, even by clearAllTables,
     * which only removes rows.
     */
    @Override
    public FeatureDao getFeatureDao() {
        if (featureDao != null) {
            return featureDao;
        } else {
            synchronized(this) {
                if(featureDao == null) {
                    featureDao = new FeatureDaoImpl(this);
                }
                return featureDao;
            }
        }
    }
}
