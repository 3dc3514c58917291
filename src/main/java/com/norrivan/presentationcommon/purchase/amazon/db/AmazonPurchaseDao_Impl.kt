package com.norrivan.presentationcommon.purchase.amazon.db

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performBlocking
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import javax.`annotation`.processing.Generated
import kotlin.reflect.KClass

@Generated(value = ["androidx.room.RoomProcessor"])
@Suppress(names = ["UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION", "REMOVAL"])
class AmazonPurchaseDao_Impl(
  __db: RoomDatabase,
) : AmazonPurchaseDao {
  private val __db: RoomDatabase

  private val __insertAdapterOfAmazonPurchaseEntity: EntityInsertAdapter<AmazonPurchaseEntity>
  init {
    this.__db = __db
    this.__insertAdapterOfAmazonPurchaseEntity = object :
        EntityInsertAdapter<AmazonPurchaseEntity>() {
      protected override fun createQuery(): String =
          "INSERT OR REPLACE INTO `AmazonPurchaseEntity` (`receiptId`,`userId`,`marketplace`,`isValid`,`hasLwaConsent`) VALUES (?,?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: AmazonPurchaseEntity) {
        statement.bindText(1, entity.receiptId)
        statement.bindText(2, entity.userId)
        statement.bindText(3, entity.marketplace)
        val _tmp: Int = if (entity.isValid) 1 else 0
        statement.bindLong(4, _tmp.toLong())
        val _tmp_1: Int = if (entity.hasLwaConsent) 1 else 0
        statement.bindLong(5, _tmp_1.toLong())
      }
    }
  }

  public override fun insert(purchase: AmazonPurchaseEntity) {
    performBlocking(__db, false, true) { _connection ->
      __insertAdapterOfAmazonPurchaseEntity.insert(_connection, purchase)
    }
  }

  public override suspend fun getAll(): List<AmazonPurchaseEntity> {
    val _sql: String = "SELECT * FROM AmazonPurchaseEntity"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfReceiptId: Int = getColumnIndexOrThrow(_stmt, "receiptId")
        val _columnIndexOfUserId: Int = getColumnIndexOrThrow(_stmt, "userId")
        val _columnIndexOfMarketplace: Int = getColumnIndexOrThrow(_stmt, "marketplace")
        val _columnIndexOfIsValid: Int = getColumnIndexOrThrow(_stmt, "isValid")
        val _columnIndexOfHasLwaConsent: Int = getColumnIndexOrThrow(_stmt, "hasLwaConsent")
        val _result: MutableList<AmazonPurchaseEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: AmazonPurchaseEntity
          val _tmpReceiptId: String
          _tmpReceiptId = _stmt.getText(_columnIndexOfReceiptId)
          val _tmpUserId: String
          _tmpUserId = _stmt.getText(_columnIndexOfUserId)
          val _tmpMarketplace: String
          _tmpMarketplace = _stmt.getText(_columnIndexOfMarketplace)
          val _tmpIsValid: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfIsValid).toInt()
          _tmpIsValid = _tmp != 0
          val _tmpHasLwaConsent: Boolean
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfHasLwaConsent).toInt()
          _tmpHasLwaConsent = _tmp_1 != 0
          _item = AmazonPurchaseEntity(_tmpReceiptId,_tmpUserId,_tmpMarketplace,_tmpIsValid,_tmpHasLwaConsent)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public companion object {
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
