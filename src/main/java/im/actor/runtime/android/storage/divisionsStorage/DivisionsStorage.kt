/*
 * Room database over DivisionModel rows that wraps the DAO in lookups delivered as Promises. Each
 * promise method runs its query inside Runtime.dispatch and sorts titles with a Persian collator
 * where it sorts. It then posts an ArrayList to the main thread through Runtime.postToMainThread,
 * empty when nothing matched. The id-string lookups turn a bracketed, comma-separated list into
 * ints before querying. The companion lazily builds one database named "base" and hands it to all
 * callers.
 */
package im.actor.runtime.android.storage.divisionsStorage

import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import im.actor.runtime.Runtime
import im.actor.runtime.android.AndroidContext
import im.actor.runtime.promise.Promise
import java.text.Collator
import java.util.ArrayList
import java.util.Locale

/**
 * With version 2 and fallbackToDestructiveMigration below, a schema change drops and recreates the
 * table instead of migrating existing rows.
 */
@Database(entities = [DivisionModel::class], version = 2, exportSchema = false)
abstract class DivisionsStorage : RoomDatabase(){
    abstract fun divisionDao(): DivisionDao

    fun addDivision(divisionModel: DivisionModel) {
        divisionDao().insert(divisionModel)
    }

    fun addDivisions(divisionModels: List<DivisionModel>) {
        divisionDao().insertAll(divisionModels)
    }


    /**
     * If the sorted query throws, the stack trace is printed and the DAO query runs again
     * unsorted, so the promise still gets a result.
     */
    fun getCountries(): Promise<ArrayList<DivisionModel>> {
        return Promise { resolver->
          Runtime.dispatch {
              val countries =
                  try {
                      // Persian collation, primary strength: sorting ignores case and accents
                      val collator = Collator.getInstance(Locale("fa", "IR"))
                      collator.strength = Collator.PRIMARY
                      // Kotlin's sortedWith is stable, so titles the collator treats as equal, for
                      // example two differing only in letter case, keep their query order.
                      divisionDao().getCountries().sortedWith{ province1,province2 ->
                          collator.compare(province1.title,province2.title)
                      }
                  } catch (e:Exception){
                      e.printStackTrace()
                      divisionDao().getCountries()
                  }
                // A null or empty result resolves the promise with an empty list.
                if (!countries.isNullOrEmpty()) {
                    Runtime.postToMainThread {
                        resolver.result(ArrayList(countries))
                    }
                } else {
                    Runtime.postToMainThread { resolver.result(ArrayList()) }
                }
            }
        }
    }
    /**
     * Same flow as getCountries, but narrowed to one parentId and type; a failure in the sorted
     * path re-runs the same query without sorting.
     */
    fun getDivisions(parentId: Int, type:Int): Promise<ArrayList<DivisionModel>> {
        return Promise { resolver->
           Runtime.dispatch {
               val divisions =
                   try {
                       val collator = Collator.getInstance(Locale("fa", "IR"))
                       collator.strength = Collator.PRIMARY
                       divisionDao().get(parentId,type).sortedWith{ division1,division2 ->
                           collator.compare(division1.title,division2.title)
                       }
                   } catch (e:Exception){
                       e.printStackTrace()
                       divisionDao().get(parentId,type)
                   }
                if(!divisions.isNullOrEmpty()){
                    Runtime.postToMainThread {
                        resolver.result(ArrayList(divisions))
                    }
                } else {
                    Runtime.postToMainThread { resolver.result(ArrayList()) }
                }
            }
        }
    }
    /**
     * Runs on the calling thread, with no dispatch and no try, so a parse error reaches the
     * caller. For example, "[3,-,7]" is trimmed to "3,-,7", split into "3", "-" and "7", and the
     * "-" is dropped, which queries ids 3 and 7.
     */
    fun getDivisionsExport(ids: String?): ArrayList<DivisionModel>{
        if (ids.isNullOrBlank()) return ArrayList()
        // ids come as "[1,2,3]"; "-" entries are placeholders and skipped
        val divisions = divisionDao().get(
            ids
                .removeSurrounding("[", "]")
                .split(",")
                .filter { it != "-" }
                .map { it.toInt() }
        )
        if(!divisions.isNullOrEmpty()){
                return ArrayList(divisions)
        }
        return ArrayList()
    }
    /**
     * Unlike the sorted lookups, this one catches a parse or query failure and delivers it as
     * resolver.error on the main thread. return@dispatch then ends the block, so no result is
     * posted as well.
     */
    fun getDivisions(ids: String): Promise<ArrayList<DivisionModel>> {
        return Promise { resolver->
            Runtime.dispatch {
                val divisions = try { divisionDao().get(
                    ids
                        .removeSurrounding("[", "]")
                        .split(",")
                        .filter { it != "-" }
                        .map { it.toInt() }
                )
                } catch (e: Exception) {
                    Runtime.postToMainThread { resolver.error(e) }
                    return@dispatch
                }
                if(!divisions.isNullOrEmpty()){
                    Runtime.postToMainThread{
                        resolver.result(ArrayList(divisions))
                    }
                } else {
                    Runtime.postToMainThread { resolver.result(ArrayList()) }
                }
            }
        }
    }
    /**
     * Suspends through getSuspend and, like the promise variants, returns an empty list when
     * nothing matches.
     */
    suspend fun getDivisionsNonPromise(ids: String): ArrayList<DivisionModel> {
        // Runs in the calling coroutine, with no Runtime.dispatch or main-thread post, and returns
        // the rows in the order the DAO gives them.
        val divisions = divisionDao().getSuspend(
            ids
                .removeSurrounding("[", "]")
                .split(",")
                .filter { it != "-" }
                .map { it.toInt() }
        )
        if(!divisions.isNullOrEmpty()){
                return ArrayList(divisions)
        }
        return ArrayList()
    }


    /**
     * Same delivery rules as getCountries: sorted by title, and an empty list is posted for an empty
     * result.
     */
    fun getDivisionsByParent(parentId: Int): Promise<ArrayList<DivisionModel>> {
        // A new collator is built on each call, and a failure while sorting falls back to the
        // unsorted getByParent result.
        return Promise { resolver->
           Runtime.dispatch {
               val divisions =
                   try {
                       val collator = Collator.getInstance(Locale("fa", "IR"))
                       collator.strength = Collator.PRIMARY
                       divisionDao().getByParent(parentId).sortedWith{ division1,division2 ->
                           collator.compare(division1.title,division2.title)
                       }
                   } catch (e:Exception){
                       e.printStackTrace()
                       divisionDao().getByParent(parentId)
                   }
                if(!divisions.isNullOrEmpty()){
                    Runtime.postToMainThread {
                        resolver.result(ArrayList(divisions))
                    }
                } else {
                    Runtime.postToMainThread { resolver.result(ArrayList()) }
                }
            }
        }
    }

    companion object {

        @Volatile
        private var INSTANCE: DivisionsStorage? = null

        // Callers read the instance both as getDatabase() and as the property database.
        val database: DivisionsStorage
            @JvmName("database") get() = getDatabase()

        fun getDatabase(): DivisionsStorage {
            // The fast path returns an existing instance without locking. Inside the lock the
            // field is checked again, so threads racing on the first call build only one database.
            return INSTANCE ?: synchronized(this) {
                INSTANCE?.let { return it }
                val instance = Room.databaseBuilder(
                        AndroidContext.getContext().applicationContext,
                        DivisionsStorage::class.java,
                        "base")
                        .fallbackToDestructiveMigration()
                        .build()
                INSTANCE = instance
                return instance
            }
        }
    }
}
