package com.norrivan.presentationcommon.purchase.amazon.db

import androidx.room.InvalidationTracker
import androidx.room.RoomOpenDelegate
import androidx.room.migration.AutoMigrationSpec
import androidx.room.migration.Migration
import androidx.room.util.TableInfo
import androidx.room.util.dropFtsSyncTriggers
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.execSQL
import javax.`annotation`.processing.Generated
import kotlin.reflect.KClass

@Generated(value = ["androidx.room.RoomProcessor"])
@Suppress(names = ["UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION", "REMOVAL"])
class AmazonPurchaseDB_Impl : AmazonPurchaseDB() {
  private val _amazonPurchaseDao: Lazy<AmazonPurchaseDao> = lazy {
    AmazonPurchaseDao_Impl(this)
  }

  protected override fun createOpenDelegate(): RoomOpenDelegate {
    val _openDelegate: RoomOpenDelegate = object : RoomOpenDelegate(2,
        "7ad794a649bfae12251b416a107991f4", "b8a0275c2c988109bbed26b0e42f825f") {
      public override fun createAllTables(connection: SQLiteConnection) {
        connection.execSQL("CREATE TABLE IF NOT EXISTS `AmazonPurchaseEntity` (`receiptId` TEXT NOT NULL, `userId` TEXT NOT NULL, `marketplace` TEXT NOT NULL, `isValid` INTEGER NOT NULL, `hasLwaConsent` INTEGER NOT NULL, PRIMARY KEY(`receiptId`))")
        connection.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)")
        connection.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '7ad794a649bfae12251b416a107991f4')")
      }

      public override fun dropAllTables(connection: SQLiteConnection) {
        connection.execSQL("DROP TABLE IF EXISTS `AmazonPurchaseEntity`")
      }

      public override fun onCreate(connection: SQLiteConnection) {
      }

      public override fun onOpen(connection: SQLiteConnection) {
        internalInitInvalidationTracker(connection)
      }

      public override fun onPreMigrate(connection: SQLiteConnection) {
        dropFtsSyncTriggers(connection)
      }

      public override fun onPostMigrate(connection: SQLiteConnection) {
      }

      public override fun onValidateSchema(connection: SQLiteConnection): ValidationResult {
        val _columnsAmazonPurchaseEntity: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsAmazonPurchaseEntity.put("receiptId", TableInfo.Column("receiptId", "TEXT", true, 1,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAmazonPurchaseEntity.put("userId", TableInfo.Column("userId", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsAmazonPurchaseEntity.put("marketplace", TableInfo.Column("marketplace", "TEXT", true,
            0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAmazonPurchaseEntity.put("isValid", TableInfo.Column("isValid", "INTEGER", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAmazonPurchaseEntity.put("hasLwaConsent", TableInfo.Column("hasLwaConsent",
            "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysAmazonPurchaseEntity: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesAmazonPurchaseEntity: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoAmazonPurchaseEntity: TableInfo = TableInfo("AmazonPurchaseEntity",
            _columnsAmazonPurchaseEntity, _foreignKeysAmazonPurchaseEntity,
            _indicesAmazonPurchaseEntity)
        val _existingAmazonPurchaseEntity: TableInfo = TableInfo.read(connection,
            "AmazonPurchaseEntity")
        if (!_infoAmazonPurchaseEntity.equals(_existingAmazonPurchaseEntity)) {
          return RoomOpenDelegate.ValidationResult(false,
              """
              |AmazonPurchaseEntity(com.norrivan.presentationcommon.purchase.amazon.db.AmazonPurchaseEntity).
              | Expected:
              |""".trimMargin() + _infoAmazonPurchaseEntity + """
              |
              | Found:
              |""".trimMargin() + _existingAmazonPurchaseEntity)
        }
        return RoomOpenDelegate.ValidationResult(true, null)
      }
    }
    return _openDelegate
  }

  protected override fun createInvalidationTracker(): InvalidationTracker {
    val _shadowTablesMap: MutableMap<String, String> = mutableMapOf()
    val _viewTables: MutableMap<String, Set<String>> = mutableMapOf()
    return InvalidationTracker(this, _shadowTablesMap, _viewTables, "AmazonPurchaseEntity")
  }

  public override fun clearAllTables() {
    super.performClear(false, "AmazonPurchaseEntity")
  }

  protected override fun getRequiredTypeConverterClasses(): Map<KClass<*>, List<KClass<*>>> {
    val _typeConvertersMap: MutableMap<KClass<*>, List<KClass<*>>> = mutableMapOf()
    _typeConvertersMap.put(AmazonPurchaseDao::class,
        AmazonPurchaseDao_Impl.getRequiredConverters())
    return _typeConvertersMap
  }

  public override fun getRequiredAutoMigrationSpecClasses(): Set<KClass<out AutoMigrationSpec>> {
    val _autoMigrationSpecsSet: MutableSet<KClass<out AutoMigrationSpec>> = mutableSetOf()
    return _autoMigrationSpecsSet
  }

  public override
      fun createAutoMigrations(autoMigrationSpecs: Map<KClass<out AutoMigrationSpec>, AutoMigrationSpec>):
      List<Migration> {
    val _autoMigrations: MutableList<Migration> = mutableListOf()
    return _autoMigrations
  }

  public override fun amazonPurchaseDao(): AmazonPurchaseDao = _amazonPurchaseDao.value
}
