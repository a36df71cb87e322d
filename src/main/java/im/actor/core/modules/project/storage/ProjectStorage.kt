/*
 * Room database over the task, task list, tag and activity tables; callers reach it through one
 * lazily built, process-wide instance, and its DAOs all work on the same "project" file.
 */
package im.actor.core.modules.project.storage

import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase

import im.actor.runtime.android.AndroidContext

@Database(entities = arrayOf(TaskModel::class, TaskListModel::class, TagModel::class, ActModel::class), exportSchema = false, version = 2)
abstract class ProjectStorage : RoomDatabase() {

    abstract fun actDao(): ActDao

    abstract fun tagDao(): TagDao

    abstract fun taskDao(): TaskDao

    abstract fun taskListDao(): TaskListDao

    /**
     * Runs one blocking delete per table, four statements in turn, so it belongs on a worker
     * thread.
     */
    fun delete(peerId: Int) {
        actDao().deleteByPeer(peerId)
        tagDao().deleteByPeer(peerId)
        taskListDao().deleteByPeer(peerId)
        taskDao().deleteByPeer(peerId)
    }

    companion object {

        @Volatile
        private var INSTANCE: ProjectStorage? = null

        fun getDatabase(): ProjectStorage {
            INSTANCE?.let {
                return it
            }

            // The second check inside the lock keeps two threads that both missed the fast path
            // from each building a database.
            synchronized(this) {
                INSTANCE?.let {
                    return it
                }
                val context =  AndroidContext.getContext().applicationContext

                val instance = Room
                    .databaseBuilder(context, ProjectStorage::class.java, "project")
                    .fallbackToDestructiveMigration()
                    .build()
                INSTANCE = instance

                return instance

            }
        }
    }

}
