package app.base.db

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import com.jaldevex.install.MyApplication
import com.jaldevex.install.data.CommentLikeData
import com.jaldevex.install.data.downloaddata
import java.util.concurrent.Executors

/**
 * The app's local store: the comments this device has liked, and the download tasks. Every value
 * goes into SQL as a parameter.
 */
class DBDatabase private constructor(private val context: Context) : SQLiteOpenHelper(context, "install.db", null, 1) {

    override fun onCreate(db: SQLiteDatabase) {
        db.execSQL("CREATE TABLE comment_like (id INTEGER PRIMARY KEY AUTOINCREMENT, game_id TEXT NOT NULL, comment_id TEXT NOT NULL)")
        db.execSQL(
            "CREATE TABLE download_task (id INTEGER PRIMARY KEY AUTOINCREMENT, downurl TEXT NOT NULL UNIQUE, name TEXT, img TEXT, " +
                "version TEXT, filesize TEXT, packagename TEXT, downtype INTEGER, versioncode INTEGER, filepath TEXT, " +
                "fdownprogress REAL, lsize REAL, gameid TEXT, filetype TEXT, tags TEXT, type TEXT, android_version TEXT, obb_paths TEXT)"
        )
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
    }

    fun queryCommentLikeSync(): List<CommentLikeData> {
        readableDatabase.rawQuery("SELECT id, game_id, comment_id FROM comment_like", null).use {
            val list = ArrayList<CommentLikeData>()
            while (it.moveToNext()) {
                list.add(CommentLikeData(it.getInt(0), it.getString(1), it.getString(2)))
            }
            return list
        }
    }

    /** Stored on a background thread; the id of the given row is ignored. */
    fun insertCommentLike(like: CommentLikeData) {
        writer.execute {
            writableDatabase.execSQL("INSERT INTO comment_like (game_id, comment_id) VALUES (?, ?)", arrayOf(like.gameId, like.commentId))
        }
    }

    fun queryTasks(): List<downloaddata> {
        readableDatabase.rawQuery("SELECT * FROM download_task ORDER BY id", null).use {
            val list = ArrayList<downloaddata>()
            while (it.moveToNext()) {
                list.add(readTask(it))
            }
            return list
        }
    }

    /** Inserts the task, or updates the stored one with the same download URL. */
    fun saveTask(task: downloaddata) {
        val values = ContentValues().apply {
            put("downurl", task.downurl)
            put("name", task.name)
            put("img", task.img)
            put("version", task.version)
            put("filesize", task.filesize)
            put("packagename", task.packagename)
            put("downtype", task.downtype)
            put("versioncode", task.versioncode)
            put("filepath", task.filepath)
            put("fdownprogress", task.fdownprogress)
            put("lsize", task.lsize)
            put("gameid", task.gameid)
            put("filetype", task.filetype)
            put("tags", task.tags)
            put("type", task.type)
            put("android_version", task.android_version)
            put("obb_paths", task.obbPaths?.joinToString("\n"))
        }
        val db = writableDatabase
        if (db.update("download_task", values, "downurl = ?", arrayOf(task.downurl)) == 0) {
            task.id = db.insert("download_task", null, values).toInt()
        }
    }

    private fun readTask(c: Cursor) = downloaddata().apply {
        id = c.getInt(c.getColumnIndexOrThrow("id"))
        downurl = c.getString(c.getColumnIndexOrThrow("downurl"))
        name = c.getString(c.getColumnIndexOrThrow("name"))
        img = c.getString(c.getColumnIndexOrThrow("img"))
        version = c.getString(c.getColumnIndexOrThrow("version"))
        filesize = c.getString(c.getColumnIndexOrThrow("filesize"))
        packagename = c.getString(c.getColumnIndexOrThrow("packagename"))
        downtype = c.getInt(c.getColumnIndexOrThrow("downtype"))
        versioncode = c.getInt(c.getColumnIndexOrThrow("versioncode"))
        filepath = c.getString(c.getColumnIndexOrThrow("filepath"))
        fdownprogress = c.getFloat(c.getColumnIndexOrThrow("fdownprogress"))
        lsize = c.getFloat(c.getColumnIndexOrThrow("lsize"))
        gameid = c.getString(c.getColumnIndexOrThrow("gameid"))
        filetype = c.getString(c.getColumnIndexOrThrow("filetype"))
        tags = c.getString(c.getColumnIndexOrThrow("tags"))
        type = c.getString(c.getColumnIndexOrThrow("type"))
        android_version = c.getString(c.getColumnIndexOrThrow("android_version"))
        obbPaths = c.getString(c.getColumnIndexOrThrow("obb_paths"))?.split("\n")?.toTypedArray()
    }

    companion object {
        private val writer = Executors.newSingleThreadExecutor()
        @Volatile
        private var instance: DBDatabase? = null

        /** The store of the running application. */
        @JvmStatic
        fun getInstance(): DBDatabase = synchronized(this) {
            instance?.takeIf { it.context === MyApplication.appContext }
                ?: DBDatabase(MyApplication.appContext).also { instance = it }
        }
    }
}
