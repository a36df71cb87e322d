/*
 * This is the Room database for meetings, tags, agenda items, decisions and guest users, with one
 * DAO for each table. Callers reach a single lazily built instance through database. The delete
 * method clears one peer's rows from every table.
 */
package im.actor.core.modules.meeting.storage

import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.TypeConverters

import im.actor.runtime.android.AndroidContext

@Database(entities = [MeetingModel::class, TagModel::class, AgendaModel::class, DecisionModel::class, GuestUserModel::class], version = 8, exportSchema = false)
@TypeConverters(MeetingTypeConverters::class)
abstract class MeetingStorage : RoomDatabase() {
    abstract fun meetingDao(): MeetingDao

    abstract fun tagDao(): TagDao

    abstract fun agendaDao(): AgendaDao

    abstract fun decisionDao(): DecisionDao

    abstract fun guestUserDao(): GuestUserDao

    companion object {
        @Volatile
        private var instance: MeetingStorage? = null

        val database: MeetingStorage
            get() {
                // The fast path reads the volatile field without taking a lock.
                instance?.let {
                    return it
                }

                synchronized(this) {
                    // The field is checked again inside the lock, so two threads racing past the
                    // fast path still build only one database.
                    return instance ?: run {
                        // The application context is used so the database never holds on to a
                        // shorter-lived context.
                        val context = AndroidContext.getContext().applicationContext
                        // With a destructive fallback, raising the version without a matching
                        // migration wipes the stored data instead of failing to open.
                        val database = Room.databaseBuilder(
                                context,
                                MeetingStorage::class.java,
                                "meeting"
                        ).fallbackToDestructiveMigration().build()
                        instance = database
                        database
                    }
                }
            }
    }

    /**
     * This deletes peerId's rows from all five tables through blocking DAO calls, so it has to run
     * off the main thread.
     */
    fun delete(peerId: Long) {
        meetingDao().deleteByPeer(peerId)
        tagDao().deleteByPeer(peerId)
        agendaDao().deleteByPeer(peerId)
        decisionDao().deleteByPeer(peerId)
        guestUserDao().deleteByPeer(peerId)
    }
}
