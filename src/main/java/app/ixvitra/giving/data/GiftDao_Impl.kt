package app.ixvitra.giving.`data`

import androidx.room3.EntityDeleteOrUpdateAdapter
import androidx.room3.EntityInsertAdapter
import androidx.room3.RoomDatabase
import androidx.room3.coroutines.createFlow
import androidx.room3.util.getColumnIndexOrThrow
import androidx.room3.util.performSuspending
import androidx.sqlite.SQLiteStatement
import javax.`annotation`.processing.Generated
import kotlin.Boolean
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
internal class GiftDao_Impl(
  __db: RoomDatabase,
) : GiftDao {
  private val __db: RoomDatabase

  private val __insertAdapterOfGiftEntity: EntityInsertAdapter<GiftEntity>

  private val __deleteAdapterOfGiftEntity: EntityDeleteOrUpdateAdapter<GiftEntity>

  private val __updateAdapterOfGiftEntity: EntityDeleteOrUpdateAdapter<GiftEntity>
  init {
    this.__db = __db
    this.__insertAdapterOfGiftEntity = object : EntityInsertAdapter<GiftEntity>() {
      protected override fun createQuery(): String = "INSERT OR ABORT INTO `gifts` (`id`,`epochDay`,`amountCents`,`recipient`,`createdAt`,`rhythm`,`note`,`planned`,`reminderMinute`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: GiftEntity) {
        statement.bindLong(1, entity.id)
        statement.bindLong(2, entity.epochDay)
        statement.bindLong(3, entity.amountCents)
        statement.bindText(4, entity.recipient)
        statement.bindLong(5, entity.createdAt)
        statement.bindText(6, entity.rhythm)
        statement.bindText(7, entity.note)
        val _tmp: Int = if (entity.planned) 1 else 0
        statement.bindLong(8, _tmp.toLong())
        statement.bindLong(9, entity.reminderMinute.toLong())
      }
    }
    this.__deleteAdapterOfGiftEntity = object : EntityDeleteOrUpdateAdapter<GiftEntity>() {
      protected override fun createQuery(): String = "DELETE FROM `gifts` WHERE `id` = ?"

      protected override fun bind(statement: SQLiteStatement, entity: GiftEntity) {
        statement.bindLong(1, entity.id)
      }
    }
    this.__updateAdapterOfGiftEntity = object : EntityDeleteOrUpdateAdapter<GiftEntity>() {
      protected override fun createQuery(): String = "UPDATE OR ABORT `gifts` SET `id` = ?,`epochDay` = ?,`amountCents` = ?,`recipient` = ?,`createdAt` = ?,`rhythm` = ?,`note` = ?,`planned` = ?,`reminderMinute` = ? WHERE `id` = ?"

      protected override fun bind(statement: SQLiteStatement, entity: GiftEntity) {
        statement.bindLong(1, entity.id)
        statement.bindLong(2, entity.epochDay)
        statement.bindLong(3, entity.amountCents)
        statement.bindText(4, entity.recipient)
        statement.bindLong(5, entity.createdAt)
        statement.bindText(6, entity.rhythm)
        statement.bindText(7, entity.note)
        val _tmp: Int = if (entity.planned) 1 else 0
        statement.bindLong(8, _tmp.toLong())
        statement.bindLong(9, entity.reminderMinute.toLong())
        statement.bindLong(10, entity.id)
      }
    }
  }

  public override suspend fun insert(gift: GiftEntity): Long = performSuspending(__db, false, true) { _connection ->
    val _result: Long = __insertAdapterOfGiftEntity.insertAndReturnId(_connection, gift)
    _result
  }

  public override suspend fun delete(gift: GiftEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __deleteAdapterOfGiftEntity.handle(_connection, gift)
  }

  public override suspend fun update(gift: GiftEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __updateAdapterOfGiftEntity.handle(_connection, gift)
  }

  public override fun observeAll(): Flow<List<GiftEntity>> {
    val _sql: String = "SELECT * FROM gifts ORDER BY epochDay DESC, id DESC"
    return createFlow(__db, false, arrayOf("gifts")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfEpochDay: Int = getColumnIndexOrThrow(_stmt, "epochDay")
        val _columnIndexOfAmountCents: Int = getColumnIndexOrThrow(_stmt, "amountCents")
        val _columnIndexOfRecipient: Int = getColumnIndexOrThrow(_stmt, "recipient")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _columnIndexOfRhythm: Int = getColumnIndexOrThrow(_stmt, "rhythm")
        val _columnIndexOfNote: Int = getColumnIndexOrThrow(_stmt, "note")
        val _columnIndexOfPlanned: Int = getColumnIndexOrThrow(_stmt, "planned")
        val _columnIndexOfReminderMinute: Int = getColumnIndexOrThrow(_stmt, "reminderMinute")
        val _result: MutableList<GiftEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: GiftEntity
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpEpochDay: Long
          _tmpEpochDay = _stmt.getLong(_columnIndexOfEpochDay)
          val _tmpAmountCents: Long
          _tmpAmountCents = _stmt.getLong(_columnIndexOfAmountCents)
          val _tmpRecipient: String
          _tmpRecipient = _stmt.getText(_columnIndexOfRecipient)
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          val _tmpRhythm: String
          _tmpRhythm = _stmt.getText(_columnIndexOfRhythm)
          val _tmpNote: String
          _tmpNote = _stmt.getText(_columnIndexOfNote)
          val _tmpPlanned: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfPlanned).toInt()
          _tmpPlanned = _tmp != 0
          val _tmpReminderMinute: Int
          _tmpReminderMinute = _stmt.getLong(_columnIndexOfReminderMinute).toInt()
          _item = GiftEntity(_tmpId,_tmpEpochDay,_tmpAmountCents,_tmpRecipient,_tmpCreatedAt,_tmpRhythm,_tmpNote,_tmpPlanned,_tmpReminderMinute)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun findById(id: Long): GiftEntity? {
    val _sql: String = "SELECT * FROM gifts WHERE id = ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, id)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfEpochDay: Int = getColumnIndexOrThrow(_stmt, "epochDay")
        val _columnIndexOfAmountCents: Int = getColumnIndexOrThrow(_stmt, "amountCents")
        val _columnIndexOfRecipient: Int = getColumnIndexOrThrow(_stmt, "recipient")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _columnIndexOfRhythm: Int = getColumnIndexOrThrow(_stmt, "rhythm")
        val _columnIndexOfNote: Int = getColumnIndexOrThrow(_stmt, "note")
        val _columnIndexOfPlanned: Int = getColumnIndexOrThrow(_stmt, "planned")
        val _columnIndexOfReminderMinute: Int = getColumnIndexOrThrow(_stmt, "reminderMinute")
        val _result: GiftEntity?
        if (_stmt.step()) {
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpEpochDay: Long
          _tmpEpochDay = _stmt.getLong(_columnIndexOfEpochDay)
          val _tmpAmountCents: Long
          _tmpAmountCents = _stmt.getLong(_columnIndexOfAmountCents)
          val _tmpRecipient: String
          _tmpRecipient = _stmt.getText(_columnIndexOfRecipient)
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          val _tmpRhythm: String
          _tmpRhythm = _stmt.getText(_columnIndexOfRhythm)
          val _tmpNote: String
          _tmpNote = _stmt.getText(_columnIndexOfNote)
          val _tmpPlanned: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfPlanned).toInt()
          _tmpPlanned = _tmp != 0
          val _tmpReminderMinute: Int
          _tmpReminderMinute = _stmt.getLong(_columnIndexOfReminderMinute).toInt()
          _result = GiftEntity(_tmpId,_tmpEpochDay,_tmpAmountCents,_tmpRecipient,_tmpCreatedAt,_tmpRhythm,_tmpNote,_tmpPlanned,_tmpReminderMinute)
        } else {
          _result = null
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
