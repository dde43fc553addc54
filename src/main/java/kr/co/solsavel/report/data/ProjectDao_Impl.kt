/*
 * Implements the project-table operations with raw SQLite statements run through Room's
 * performSuspending helper. Writes pass false, true (not read-only, inside a transaction) and
 * reads pass true, false. Each method prepares its statement, binds parameters by 1-based
 * position, steps it and closes it in a finally block, so a thrown error still releases the
 * statement. Rows are rebuilt into ProjectRow by looking up column indices by name, and booleans
 * travel as 0/1 integers in both directions. One insert adapter is built in init and reused by
 * every save.
 */
package kr.co.solsavel.report.data

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import kotlin.reflect.KClass

@Suppress("UNCHECKED_CAST", "DEPRECATION")
public class ProjectDao_Impl(
  __db: RoomDatabase,
) : ProjectDao {
  /**
   * Every operation runs on connections taken from this database.
   */
  private val __db: RoomDatabase

  private val __insertAdapterOfProjectRow: EntityInsertAdapter<ProjectRow>
  init {
    this.__db = __db
    this.__insertAdapterOfProjectRow = object : EntityInsertAdapter<ProjectRow>() {
      // INSERT OR REPLACE deletes an existing row with the same id and inserts the new one, so
      // every column, including createdAt and both flags, comes from the new object.
      protected override fun createQuery(): String =
          "INSERT OR REPLACE INTO `project` (`id`,`customer`,`authors`,`execDate`,`devicesJson`,`captureOrder`,`createdAt`,`finished`,`syncEnabled`) VALUES (?,?,?,?,?,?,?,?,?)"

      // Bind positions 1 to 9 follow the column order in createQuery; reordering one without the
      // other writes values into the wrong columns.
      protected override fun bind(statement: SQLiteStatement, entity: ProjectRow) {
        statement.bindText(1, entity.id)
        statement.bindText(2, entity.customer)
        statement.bindText(3, entity.authors)
        statement.bindText(4, entity.execDate)
        statement.bindText(5, entity.devicesJson)
        statement.bindText(6, entity.captureOrder)
        statement.bindLong(7, entity.createdAt)
        // true binds 1 and false binds 0; the readers below turn any non-zero value back into
        // true.
        val _tmp: Int = if (entity.finished) 1 else 0
        statement.bindLong(8, _tmp.toLong())
        val _tmp_1: Int = if (entity.syncEnabled) 1 else 0
        statement.bindLong(9, _tmp_1.toLong())
      }
    }
  }

  /**
   * Runs as a write inside a transaction; a second save with the same id overwrites the first.
   */
  public override suspend fun save(p: ProjectRow): Unit = performSuspending(__db, false, true)
      { _connection ->
    __insertAdapterOfProjectRow.insert(_connection, p)
  }

  public override suspend fun all(): List<ProjectRow> {
    val _sql: String = "SELECT * FROM project ORDER BY createdAt DESC"
    // Read-only and outside a transaction.
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // Indices are looked up by name, not assumed from SELECT * order; a missing column throws
        // before any row is read.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfCustomer: Int = getColumnIndexOrThrow(_stmt, "customer")
        val _columnIndexOfAuthors: Int = getColumnIndexOrThrow(_stmt, "authors")
        val _columnIndexOfExecDate: Int = getColumnIndexOrThrow(_stmt, "execDate")
        val _columnIndexOfDevicesJson: Int = getColumnIndexOrThrow(_stmt, "devicesJson")
        val _columnIndexOfCaptureOrder: Int = getColumnIndexOrThrow(_stmt, "captureOrder")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _columnIndexOfFinished: Int = getColumnIndexOrThrow(_stmt, "finished")
        val _columnIndexOfSyncEnabled: Int = getColumnIndexOrThrow(_stmt, "syncEnabled")
        val _result: MutableList<ProjectRow> = mutableListOf()
        // Each step() advances one row and returns false after the last, so an empty table yields
        // an empty list. Example: rows with createdAt 200 and 100 come back in the order 200, 100.
        while (_stmt.step()) {
          val _item: ProjectRow
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpCustomer: String
          _tmpCustomer = _stmt.getText(_columnIndexOfCustomer)
          val _tmpAuthors: String
          _tmpAuthors = _stmt.getText(_columnIndexOfAuthors)
          val _tmpExecDate: String
          _tmpExecDate = _stmt.getText(_columnIndexOfExecDate)
          val _tmpDevicesJson: String
          _tmpDevicesJson = _stmt.getText(_columnIndexOfDevicesJson)
          val _tmpCaptureOrder: String
          _tmpCaptureOrder = _stmt.getText(_columnIndexOfCaptureOrder)
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          val _tmpFinished: Boolean
          val _tmp: Int
          // The stored integer is read as a long and narrowed, then 1 becomes true and 0 becomes
          // false.
          _tmp = _stmt.getLong(_columnIndexOfFinished).toInt()
          _tmpFinished = _tmp != 0
          val _tmpSyncEnabled: Boolean
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfSyncEnabled).toInt()
          _tmpSyncEnabled = _tmp_1 != 0
          _item =
              ProjectRow(_tmpId,_tmpCustomer,_tmpAuthors,_tmpExecDate,_tmpDevicesJson,_tmpCaptureOrder,_tmpCreatedAt,_tmpFinished,_tmpSyncEnabled)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun get(id: String): ProjectRow? {
    val _sql: String = "SELECT * FROM project WHERE id = ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // The id is bound as text in position 1; since id is the primary key, at most one row can
        // match.
        _stmt.bindText(_argIndex, id)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfCustomer: Int = getColumnIndexOrThrow(_stmt, "customer")
        val _columnIndexOfAuthors: Int = getColumnIndexOrThrow(_stmt, "authors")
        val _columnIndexOfExecDate: Int = getColumnIndexOrThrow(_stmt, "execDate")
        val _columnIndexOfDevicesJson: Int = getColumnIndexOrThrow(_stmt, "devicesJson")
        val _columnIndexOfCaptureOrder: Int = getColumnIndexOrThrow(_stmt, "captureOrder")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _columnIndexOfFinished: Int = getColumnIndexOrThrow(_stmt, "finished")
        val _columnIndexOfSyncEnabled: Int = getColumnIndexOrThrow(_stmt, "syncEnabled")
        val _result: ProjectRow?
        if (_stmt.step()) {
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpCustomer: String
          _tmpCustomer = _stmt.getText(_columnIndexOfCustomer)
          val _tmpAuthors: String
          _tmpAuthors = _stmt.getText(_columnIndexOfAuthors)
          val _tmpExecDate: String
          _tmpExecDate = _stmt.getText(_columnIndexOfExecDate)
          val _tmpDevicesJson: String
          _tmpDevicesJson = _stmt.getText(_columnIndexOfDevicesJson)
          val _tmpCaptureOrder: String
          _tmpCaptureOrder = _stmt.getText(_columnIndexOfCaptureOrder)
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          val _tmpFinished: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfFinished).toInt()
          _tmpFinished = _tmp != 0
          val _tmpSyncEnabled: Boolean
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfSyncEnabled).toInt()
          _tmpSyncEnabled = _tmp_1 != 0
          _result =
              ProjectRow(_tmpId,_tmpCustomer,_tmpAuthors,_tmpExecDate,_tmpDevicesJson,_tmpCaptureOrder,_tmpCreatedAt,_tmpFinished,_tmpSyncEnabled)
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun delete(id: String) {
    val _sql: String = "DELETE FROM project WHERE id = ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, id)
        // A single step executes the delete; no rows come back to read.
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun setFinished(
    id: String,
    done: Boolean,
  ) {
    val _sql: String = "UPDATE project SET finished = ? WHERE id = ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // The flag goes in position 1 and the id in position 2, matching the order of ? in the
        // SQL. Example: setFinished("p1", true) runs SET finished = 1 WHERE id = 'p1'.
        val _tmp: Int = if (done) 1 else 0
        _stmt.bindLong(_argIndex, _tmp.toLong())
        _argIndex = 2
        _stmt.bindText(_argIndex, id)
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun setSync(
    id: String,
    on: Boolean,
  ) {
    val _sql: String = "UPDATE project SET syncEnabled = ? WHERE id = ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // Same layout as setFinished but for syncEnabled; passing the current value rewrites it
        // unchanged.
        val _tmp: Int = if (on) 1 else 0
        _stmt.bindLong(_argIndex, _tmp.toLong())
        _argIndex = 2
        _stmt.bindText(_argIndex, id)
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  public companion object {
    /**
     * The list is empty because every column maps directly to text or an integer, so no type
     * converters are needed.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
