package app.ixvitra.giving.`data`

import androidx.room3.EntityDeleteOrUpdateAdapter
import androidx.room3.EntityInsertAdapter
import androidx.room3.RoomDatabase
import androidx.room3.coroutines.createFlow
import androidx.room3.util.getColumnIndexOrThrow
import androidx.room3.util.performSuspending
import androidx.sqlite.SQLiteStatement
import javax.`annotation`.processing.Generated
import kotlin.Int
import kotlin.Long
import kotlin.String
import kotlin.Suppress
import kotlin.Unit
import kotlin.collections.List
import kotlin.collections.MutableList
import kotlin.collections.mutableListOf
import kotlin.reflect.KClass
import kotlinx.coroutines.flow.Flow

@Generated(value = ["androidx.room3.RoomProcessor"])
@Suppress(names = ["UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION", "REMOVAL", "MemberExtensionConflict"])
internal class ReceiptDao_Impl(
  __db: RoomDatabase,
) : ReceiptDao {
  private val __db: RoomDatabase

  private val __insertAdapterOfReceiptEntity: EntityInsertAdapter<ReceiptEntity>

  private val __deleteAdapterOfReceiptEntity: EntityDeleteOrUpdateAdapter<ReceiptEntity>

  private val __updateAdapterOfReceiptEntity: EntityDeleteOrUpdateAdapter<ReceiptEntity>
  init {
    this.__db = __db
    this.__insertAdapterOfReceiptEntity = object : EntityInsertAdapter<ReceiptEntity>() {
      protected override fun createQuery(): String = "INSERT OR ABORT INTO `receipts` (`id`,`epochDay`,`amountCents`,`source`,`note`,`createdAt`) VALUES (nullif(?, 0),?,?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: ReceiptEntity) {
        statement.bindLong(1, entity.id)
        statement.bindLong(2, entity.epochDay)
        statement.bindLong(3, entity.amountCents)
        statement.bindText(4, entity.source)
        statement.bindText(5, entity.note)
        statement.bindLong(6, entity.createdAt)
      }
    }
    this.__deleteAdapterOfReceiptEntity = object : EntityDeleteOrUpdateAdapter<ReceiptEntity>() {
      protected override fun createQuery(): String = "DELETE FROM `receipts` WHERE `id` = ?"

      protected override fun bind(statement: SQLiteStatement, entity: ReceiptEntity) {
        statement.bindLong(1, entity.id)
      }
    }
    this.__updateAdapterOfReceiptEntity = object : EntityDeleteOrUpdateAdapter<ReceiptEntity>() {
      protected override fun createQuery(): String = "UPDATE OR ABORT `receipts` SET `id` = ?,`epochDay` = ?,`amountCents` = ?,`source` = ?,`note` = ?,`createdAt` = ? WHERE `id` = ?"

      protected override fun bind(statement: SQLiteStatement, entity: ReceiptEntity) {
        statement.bindLong(1, entity.id)
        statement.bindLong(2, entity.epochDay)
        statement.bindLong(3, entity.amountCents)
        statement.bindText(4, entity.source)
        statement.bindText(5, entity.note)
        statement.bindLong(6, entity.createdAt)
        statement.bindLong(7, entity.id)
      }
    }
  }

  public override suspend fun insert(receipt: ReceiptEntity): Long = performSuspending(__db, false, true) { _connection ->
    val _result: Long = __insertAdapterOfReceiptEntity.insertAndReturnId(_connection, receipt)
    _result
  }

  public override suspend fun delete(receipt: ReceiptEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __deleteAdapterOfReceiptEntity.handle(_connection, receipt)
  }

  public override suspend fun update(receipt: ReceiptEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __updateAdapterOfReceiptEntity.handle(_connection, receipt)
  }

  public override fun observeAll(): Flow<List<ReceiptEntity>> {
    val _sql: String = "SELECT * FROM receipts ORDER BY epochDay DESC, id DESC"
    return createFlow(__db, false, arrayOf("receipts")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfEpochDay: Int = getColumnIndexOrThrow(_stmt, "epochDay")
        val _columnIndexOfAmountCents: Int = getColumnIndexOrThrow(_stmt, "amountCents")
        val _columnIndexOfSource: Int = getColumnIndexOrThrow(_stmt, "source")
        val _columnIndexOfNote: Int = getColumnIndexOrThrow(_stmt, "note")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _result: MutableList<ReceiptEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: ReceiptEntity
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpEpochDay: Long
          _tmpEpochDay = _stmt.getLong(_columnIndexOfEpochDay)
          val _tmpAmountCents: Long
          _tmpAmountCents = _stmt.getLong(_columnIndexOfAmountCents)
          val _tmpSource: String
          _tmpSource = _stmt.getText(_columnIndexOfSource)
          val _tmpNote: String
          _tmpNote = _stmt.getText(_columnIndexOfNote)
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          _item = ReceiptEntity(_tmpId,_tmpEpochDay,_tmpAmountCents,_tmpSource,_tmpNote,_tmpCreatedAt)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public companion object {
    public fun getRequiredColumnConverters(): List<KClass<*>> = emptyList()

    public fun getRequiredDaoReturnTypeConverters(): List<KClass<*>> = emptyList()
  }
}
