/*
 * Implements SalaryDao on a RoomDatabase for the month_salaries table, where rows are keyed by
 * yearMonth. Writes run through performSuspending on a writable connection inside a transaction.
 * The insert adapter built in init feeds upsert. observeAll uses createFlow on that table name, so
 * each upsert or delete reruns its query and sends a fresh list to collectors.
 */
package app.ixvitra.giving.data

import androidx.room3.EntityInsertAdapter
import androidx.room3.RoomDatabase
import androidx.room3.coroutines.createFlow
import androidx.room3.util.getColumnIndexOrThrow
import androidx.room3.util.performSuspending
import androidx.sqlite.SQLiteStatement
import kotlinx.coroutines.flow.Flow
import kotlin.reflect.KClass

@Suppress("UNCHECKED_CAST", "DEPRECATION")
class SalaryDao_Impl(
  __db: RoomDatabase,
) : SalaryDao {
  private val __db: RoomDatabase

  private val __insertAdapterOfSalaryEntity: EntityInsertAdapter<SalaryEntity>
  init {
    this.__db = __db
    this.__insertAdapterOfSalaryEntity = object : EntityInsertAdapter<SalaryEntity>() {
      // Because yearMonth is the primary key, a second insert for the same month replaces the row:
      // upserting amounts 500 and then 700 for one month leaves a single row holding 700.
      protected override fun createQuery(): String = "INSERT OR REPLACE INTO `month_salaries` (`yearMonth`,`amountCents`) VALUES (?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: SalaryEntity) {
        // Bind positions 1 and 2 follow the column order in the query above.
        statement.bindText(1, entity.yearMonth)
        statement.bindLong(2, entity.amountCents)
      }
    }
  }

  public override suspend fun upsert(salary: SalaryEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfSalaryEntity.insert(_connection, salary)
  }

  public override fun observeAll(): Flow<List<SalaryEntity>> {
    val _sql: String = "SELECT * FROM month_salaries"
    return createFlow(__db, false, arrayOf("month_salaries")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // Columns are looked up by name and throw if missing, since the column order of SELECT *
        // is not fixed here.
        val _columnIndexOfYearMonth: Int = getColumnIndexOrThrow(_stmt, "yearMonth")
        val _columnIndexOfAmountCents: Int = getColumnIndexOrThrow(_stmt, "amountCents")
        val _result: MutableList<SalaryEntity> = mutableListOf()
        // step returns false after the last row, so an empty table yields an empty list.
        while (_stmt.step()) {
          val _item: SalaryEntity
          val _tmpYearMonth: String
          _tmpYearMonth = _stmt.getText(_columnIndexOfYearMonth)
          val _tmpAmountCents: Long
          _tmpAmountCents = _stmt.getLong(_columnIndexOfAmountCents)
          _item = SalaryEntity(_tmpYearMonth,_tmpAmountCents)
          _result.add(_item)
        }
        _result
      } finally {
        // Closes the statement even when reading a row throws.
        _stmt.close()
      }
    }
  }

  public override suspend fun delete(yearMonth: String): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "DELETE FROM month_salaries WHERE yearMonth = ?"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      _stmt.bindText(_argIndex, yearMonth)
      // One step runs the delete; a month with no stored row deletes nothing and raises no error.
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  public companion object {
    /**
     * Empty, as no type converters are needed for this DAO.
     */
    public fun getRequiredColumnConverters(): List<KClass<*>> = emptyList()

    public fun getRequiredDaoReturnTypeConverters(): List<KClass<*>> = emptyList()
  }
}
