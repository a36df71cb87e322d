/*
 * Room data access for the shopInfo table: upsert, delete by key or by peer, and reads by peer,
 * either as LiveData or as a suspend call.
 */
package im.actor.core.modules.shop.storage

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.SkipQueryVerification

@Dao
interface ShopInfoDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertOrUpdate(shopInfoModels: List<ShopInfoModel>)

    /**
     * SkipQueryVerification turns off Room's compile-time check of this SQL, so a mismatch with
     * the table's columns shows up only when the statement runs.
     */
    @SkipQueryVerification
    @Query("DELETE FROM shopInfo WHERE peerId = :peerId AND randomId = :randomId")
    fun delete(peerId: Int, randomId: Long)

    @Query("DELETE FROM shopInfo WHERE peerId = :peerId")
    fun deleteByPeer(peerId: Int)

    @Query("SELECT * FROM shopInfo WHERE peerId = :peerId")
    fun getShopInfoLive(peerId: Int): LiveData<ShopInfoModel>

    /**
     * The nullable return gives null when the peer has no row.
     */
    @Query("SELECT * FROM shopInfo WHERE peerId = :peerId")
    suspend fun getShopInfo(peerId: Int): ShopInfoModel?
}
