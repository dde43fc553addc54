/*
 * Supplies the concrete database behind AppDb: it creates, drops and validates the queued_photo
 * and project tables, sets up change tracking over both, and builds each data access object once,
 * on first request. Room calls createOpenDelegate when it opens the file. createAllTables runs for
 * a new file, onValidateSchema checks an existing file against the column lists written here, and
 * onOpen starts change tracking. Each table's shape is spelled out in three places: the CREATE
 * statements, the validation maps, and the tracker and clear lists. A column change must reach
 * every one of them, or opening fails validation.
 */
package kr.co.solsavel.report.data

import androidx.room.InvalidationTracker
import androidx.room.RoomOpenDelegate
import androidx.room.migration.AutoMigrationSpec
import androidx.room.migration.Migration
import androidx.room.util.TableInfo
import androidx.room.util.TableInfo.Companion.read
import androidx.room.util.dropFtsSyncTriggers
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.execSQL
import kotlin.reflect.KClass

@Suppress("UNCHECKED_CAST", "DEPRECATION")
public class AppDb_Impl : AppDb() {
  /**
   * Kotlin's lazy uses synchronized initialisation by default, so concurrent first calls to
   * queue() share one QueueDao_Impl bound to this database.
   */
  private val _queueDao: Lazy<QueueDao> = lazy {
    QueueDao_Impl(this)
  }

  private val _projectDao: Lazy<ProjectDao> = lazy {
    ProjectDao_Impl(this)
  }

  protected override fun createOpenDelegate(): RoomOpenDelegate {
    // The version passed here matches the @Database version 4; the first hash string is the one
    // written into room_master_table below and compared on later opens.
    val _openDelegate: RoomOpenDelegate = object : RoomOpenDelegate(4,
        "3cf996eac872d3b2d9e0369186158505", "b5601b32c4851538e6d1795ef82a601a") {
      public override fun createAllTables(connection: SQLiteConnection) {
        // `order` is backtick-quoted because ORDER is an SQL keyword; AUTOINCREMENT makes SQLite
        // never reuse an id, even after the row with the highest id is deleted.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `queued_photo` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `projectId` TEXT NOT NULL, `localPath` TEXT NOT NULL, `category` TEXT NOT NULL, `caption` TEXT NOT NULL, `serial` TEXT NOT NULL, `device` TEXT NOT NULL, `order` INTEGER NOT NULL, `uploaded` INTEGER NOT NULL, `imported` INTEGER NOT NULL)")
        // project has a text primary key and no foreign key to queued_photo, so rows in either
        // table can be removed without touching the other.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `project` (`id` TEXT NOT NULL, `customer` TEXT NOT NULL, `authors` TEXT NOT NULL, `execDate` TEXT NOT NULL, `devicesJson` TEXT NOT NULL, `captureOrder` TEXT NOT NULL, `createdAt` INTEGER NOT NULL, `finished` INTEGER NOT NULL, `syncEnabled` INTEGER NOT NULL, PRIMARY KEY(`id`))")
        connection.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)")
        // The single fixed-id row holds the identity hash Room checks on later opens; OR REPLACE
        // keeps it to one row if this runs again.
        connection.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '3cf996eac872d3b2d9e0369186158505')")
      }

      public override fun dropAllTables(connection: SQLiteConnection) {
        // Only the two app tables are dropped; room_master_table stays.
        connection.execSQL("DROP TABLE IF EXISTS `queued_photo`")
        connection.execSQL("DROP TABLE IF EXISTS `project`")
      }

      public override fun onCreate(connection: SQLiteConnection) {
      }

      public override fun onOpen(connection: SQLiteConnection) {
        // Starts change tracking on the opened connection so observers of queued_photo and project
        // learn about writes.
        internalInitInvalidationTracker(connection)
      }

      public override fun onPreMigrate(connection: SQLiteConnection) {
        // Clears full-text sync triggers before migrating; this schema creates none.
        dropFtsSyncTriggers(connection)
      }

      public override fun onPostMigrate(connection: SQLiteConnection) {
      }

      public override fun onValidateSchema(connection: SQLiteConnection): RoomOpenDelegate.ValidationResult {
        val _columnsQueuedPhoto: MutableMap<String, TableInfo.Column> = mutableMapOf()
        // Each Column is name, type, not-null flag, primary-key position (1 for id, 0 otherwise),
        // default value and origin; read() below must produce exactly these values for the table
        // to pass.
        _columnsQueuedPhoto.put("id", TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsQueuedPhoto.put("projectId", TableInfo.Column("projectId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsQueuedPhoto.put("localPath", TableInfo.Column("localPath", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsQueuedPhoto.put("category", TableInfo.Column("category", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsQueuedPhoto.put("caption", TableInfo.Column("caption", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsQueuedPhoto.put("serial", TableInfo.Column("serial", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsQueuedPhoto.put("device", TableInfo.Column("device", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsQueuedPhoto.put("order", TableInfo.Column("order", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsQueuedPhoto.put("uploaded", TableInfo.Column("uploaded", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsQueuedPhoto.put("imported", TableInfo.Column("imported", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysQueuedPhoto: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesQueuedPhoto: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoQueuedPhoto: TableInfo = TableInfo("queued_photo", _columnsQueuedPhoto,
            _foreignKeysQueuedPhoto, _indicesQueuedPhoto)
        // Reads the live table's columns, keys and indices from SQLite for comparison.
        val _existingQueuedPhoto: TableInfo = read(connection, "queued_photo")
        // Any difference, such as an extra column, a changed type or a nullable column, fails
        // validation with a message listing expected and found info, and the project table is then
        // not checked.
        if (!_infoQueuedPhoto.equals(_existingQueuedPhoto)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |queued_photo(kr.co.solsavel.report.data.QueuedPhoto).
              | Expected:
              |""".trimMargin() + _infoQueuedPhoto + """
              |
              | Found:
              |""".trimMargin() + _existingQueuedPhoto)
        }
        val _columnsProject: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsProject.put("id", TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsProject.put("customer", TableInfo.Column("customer", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsProject.put("authors", TableInfo.Column("authors", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsProject.put("execDate", TableInfo.Column("execDate", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsProject.put("devicesJson", TableInfo.Column("devicesJson", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsProject.put("captureOrder", TableInfo.Column("captureOrder", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsProject.put("createdAt", TableInfo.Column("createdAt", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsProject.put("finished", TableInfo.Column("finished", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsProject.put("syncEnabled", TableInfo.Column("syncEnabled", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysProject: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesProject: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoProject: TableInfo = TableInfo("project", _columnsProject, _foreignKeysProject,
            _indicesProject)
        val _existingProject: TableInfo = read(connection, "project")
        if (!_infoProject.equals(_existingProject)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |project(kr.co.solsavel.report.data.ProjectRow).
              | Expected:
              |""".trimMargin() + _infoProject + """
              |
              | Found:
              |""".trimMargin() + _existingProject)
        }
        // Reached only when both tables match.
        return RoomOpenDelegate.ValidationResult(true, null)
      }
    }
    return _openDelegate
  }

  protected override fun createInvalidationTracker(): InvalidationTracker {
    // Both maps are empty because no full-text or view tables depend on the tracked tables.
    val _shadowTablesMap: MutableMap<String, String> = mutableMapOf()
    val _viewTables: MutableMap<String, Set<String>> = mutableMapOf()
    return InvalidationTracker(this, _shadowTablesMap, _viewTables, "queued_photo", "project")
  }

  public override fun clearAllTables() {
    // false says no foreign keys need handling during the clear, which matches the empty
    // foreign-key sets above.
    super.performClear(false, "queued_photo", "project")
  }

  protected override fun getRequiredTypeConverterClasses(): Map<KClass<*>, List<KClass<*>>> {
    val _typeConvertersMap: MutableMap<KClass<*>, List<KClass<*>>> = mutableMapOf()
    _typeConvertersMap.put(QueueDao::class, QueueDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(ProjectDao::class, ProjectDao_Impl.getRequiredConverters())
    return _typeConvertersMap
  }

  public override fun getRequiredAutoMigrationSpecClasses(): Set<KClass<out AutoMigrationSpec>> {
    val _autoMigrationSpecsSet: MutableSet<KClass<out AutoMigrationSpec>> = mutableSetOf()
    return _autoMigrationSpecsSet
  }

  /**
   * No auto-migrations are declared, so version changes rely on the destructive fallback chosen
   * when AppDb builds the database.
   */
  public override fun createAutoMigrations(autoMigrationSpecs: Map<KClass<out AutoMigrationSpec>, AutoMigrationSpec>):
      List<Migration> {
    val _autoMigrations: MutableList<Migration> = mutableListOf()
    return _autoMigrations
  }

  /**
   * Each accessor returns the same lazily built instance on every call.
   */
  public override fun queue(): QueueDao = _queueDao.value

  public override fun projects(): ProjectDao = _projectDao.value
}
