/*
 * Implements QueueDao on a RoomDatabase: each method prepares its SQL on the connection that
 * performSuspending hands over, binds arguments starting at index 1, steps the statement and
 * closes it in a finally block. Reads ask for a read-only connection without a transaction, while
 * writes ask for a writable one inside a transaction. Result rows are mapped to QueuedPhoto by
 * column name and to ProjCount by column position, with booleans kept as 0/1 integers. The only
 * state is the database and an insert adapter that init builds once and every add reuses.
 */
package kr.co.solsavel.report.data

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import kotlin.reflect.KClass

@Suppress(names = ["CAST_NEVER_SUCCEEDS", "UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION", "REMOVAL"])
class QueueDao_Impl(
  __db: RoomDatabase,
) : QueueDao {
  private val __db: RoomDatabase

  private val __insertAdapterOfQueuedPhoto: EntityInsertAdapter<QueuedPhoto>
  /**
   * Builds the insert adapter once, so every add shares the same SQL text and binding logic.
   */
  init {
    this.__db = __db
    this.__insertAdapterOfQueuedPhoto = object : EntityInsertAdapter<QueuedPhoto>() {
      // nullif turns an id of 0, QueuedPhoto's default, into NULL so SQLite assigns a fresh rowid;
      // any other id is inserted as given, and OR ABORT makes a clash with an existing id fail the
      // insert with an error.
      protected override fun createQuery(): String = "INSERT OR ABORT INTO `queued_photo` (`id`,`projectId`,`localPath`,`category`,`caption`,`serial`,`device`,`order`,`uploaded`,`imported`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?)"

      // Bind positions must match the column list above, 1 for id through 10 for imported;
      // swapping either side stores values in the wrong columns without any error.
      protected override fun bind(statement: SQLiteStatement, entity: QueuedPhoto) {
        statement.bindLong(1, entity.id)
        statement.bindText(2, entity.projectId)
        statement.bindText(3, entity.localPath)
        statement.bindText(4, entity.category)
        statement.bindText(5, entity.caption)
        statement.bindText(6, entity.serial)
        statement.bindText(7, entity.device)
        statement.bindLong(8, entity.order.toLong())
        // Booleans are written as 1 for true and 0 for false, which the queries filtering on
        // uploaded = 0 rely on.
        val _tmp: Int = if (entity.uploaded) 1 else 0
        statement.bindLong(9, _tmp.toLong())
        val _tmp_1: Int = if (entity.imported) 1 else 0
        statement.bindLong(10, _tmp_1.toLong())
      }
    }
  }

  /**
   * Returns the rowid of the new row, so a photo passed with id 0 comes back with the id SQLite
   * just assigned to it.
   */
  public override suspend fun add(p: QueuedPhoto): Long = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfQueuedPhoto.insertAndReturnId(_connection, p)
  }

  public override suspend fun byProject(pid: String): List<QueuedPhoto> {
    val _sql: String = "SELECT * FROM queued_photo WHERE projectId = ? ORDER BY `order`"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, pid)
        // Positions are resolved by name once, before the loop, so the mapping does not depend on
        // the table's column order; a missing column throws instead of reading a wrong one.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfProjectId: Int = getColumnIndexOrThrow(_stmt, "projectId")
        val _columnIndexOfLocalPath: Int = getColumnIndexOrThrow(_stmt, "localPath")
        val _columnIndexOfCategory: Int = getColumnIndexOrThrow(_stmt, "category")
        val _columnIndexOfCaption: Int = getColumnIndexOrThrow(_stmt, "caption")
        val _columnIndexOfSerial: Int = getColumnIndexOrThrow(_stmt, "serial")
        val _columnIndexOfDevice: Int = getColumnIndexOrThrow(_stmt, "device")
        val _columnIndexOfOrder: Int = getColumnIndexOrThrow(_stmt, "order")
        val _columnIndexOfUploaded: Int = getColumnIndexOrThrow(_stmt, "uploaded")
        val _columnIndexOfImported: Int = getColumnIndexOrThrow(_stmt, "imported")
        val _result: MutableList<QueuedPhoto> = mutableListOf()
        // Each step moves to the next row; a project id with no photos yields an empty list.
        while (_stmt.step()) {
          val _item: QueuedPhoto
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpProjectId: String
          _tmpProjectId = _stmt.getText(_columnIndexOfProjectId)
          val _tmpLocalPath: String
          _tmpLocalPath = _stmt.getText(_columnIndexOfLocalPath)
          val _tmpCategory: String
          _tmpCategory = _stmt.getText(_columnIndexOfCategory)
          val _tmpCaption: String
          _tmpCaption = _stmt.getText(_columnIndexOfCaption)
          val _tmpSerial: String
          _tmpSerial = _stmt.getText(_columnIndexOfSerial)
          val _tmpDevice: String
          _tmpDevice = _stmt.getText(_columnIndexOfDevice)
          val _tmpOrder: Int
          // order is read as a 64-bit integer and narrowed to Int.
          _tmpOrder = _stmt.getLong(_columnIndexOfOrder).toInt()
          val _tmpUploaded: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfUploaded).toInt()
          // Any nonzero value reads as true, not just 1.
          _tmpUploaded = _tmp != 0
          val _tmpImported: Boolean
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfImported).toInt()
          _tmpImported = _tmp_1 != 0
          // Arguments follow the QueuedPhoto constructor order, so a change to that class must be
          // reflected here.
          _item = QueuedPhoto(_tmpId,_tmpProjectId,_tmpLocalPath,_tmpCategory,_tmpCaption,_tmpSerial,_tmpDevice,_tmpOrder,_tmpUploaded,_tmpImported)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun pendingCount(pid: String): Int {
    val _sql: String = "SELECT COUNT(*) FROM queued_photo WHERE projectId = ? AND uploaded = 0"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, pid)
        val _result: Int
        // COUNT(*) always returns one row, so an unknown project gets 0 from the count itself and
        // the else branch is only a fallback.
        if (_stmt.step()) {
          val _tmp: Int
          _tmp = _stmt.getLong(0).toInt()
          _result = _tmp
        } else {
          _result = 0
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Same shape as pendingCount without the uploaded filter; total minus pending gives the uploaded
   * count, e.g. 5 total and 2 pending means 3 uploaded.
   */
  public override suspend fun totalCount(pid: String): Int {
    val _sql: String = "SELECT COUNT(*) FROM queued_photo WHERE projectId = ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, pid)
        val _result: Int
        if (_stmt.step()) {
          val _tmp: Int
          _tmp = _stmt.getLong(0).toInt()
          _result = _tmp
        } else {
          _result = 0
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun counts(): List<ProjCount> {
    // One pass over the table: a project with 3 photos, 1 of them uploaded, gives total 3 and
    // pending 2. Projects with no photos are absent, and since each group has at least one row,
    // SUM is never NULL.
    val _sql: String = "SELECT projectId, COUNT(*) AS total, SUM(CASE WHEN uploaded = 0 THEN 1 ELSE 0 END) AS pending FROM queued_photo GROUP BY projectId"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _result: MutableList<ProjCount> = mutableListOf()
        while (_stmt.step()) {
          val _item: ProjCount
          val _tmpProjectId: String
          // Columns are read by position, 0 to 2, in the order of the SELECT list.
          _tmpProjectId = _stmt.getText(0)
          val _tmpTotal: Int
          _tmpTotal = _stmt.getLong(1).toInt()
          val _tmpPending: Int
          _tmpPending = _stmt.getLong(2).toInt()
          _item = ProjCount(_tmpProjectId,_tmpTotal,_tmpPending)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * An id that matches no row updates nothing and raises no error.
   */
  public override suspend fun markUploaded(id: Long) {
    val _sql: String = "UPDATE queued_photo SET uploaded = 1 WHERE id = ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, id)
        // A single step executes the UPDATE; it yields no rows.
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Sets every photo of the project back to pending, so all of them count again in pendingCount
   * and counts.
   */
  public override suspend fun resetUploaded(pid: String) {
    val _sql: String = "UPDATE queued_photo SET uploaded = 0 WHERE projectId = ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, pid)
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Works only on the table row; an unknown id deletes nothing.
   */
  public override suspend fun delete(id: Long) {
    val _sql: String = "DELETE FROM queued_photo WHERE id = ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, id)
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Removes all queue rows of the project; afterwards totalCount returns 0 and the project no
   * longer appears in counts.
   */
  public override suspend fun deleteByProject(pid: String) {
    val _sql: String = "DELETE FROM queued_photo WHERE projectId = ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, pid)
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  public companion object {
    /**
     * Empty because every column maps directly to a String, Long, Int or Boolean, so no type
     * converter is needed.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
