/*
 * Room data access for the product table, keyed by peerId plus randomId. Batch upserts replace
 * rows whose key already exists. Deletes remove one row or every row for a peer. Reads filter by
 * peer, by key or by categoryId, and each comes as LiveData that emits again on table changes or
 * as a suspend one-shot.
 */
package im.actor.core.modules.shop.storage

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
interface ProductDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertOrUpdate(productModels: List<ProductModel>)

    @Query("DELETE FROM product WHERE peerId = :peerId AND randomId = :randomId")
    fun delete(peerId: Int, randomId: Long)

    @Query("DELETE FROM product WHERE peerId = :peerId")
    fun deleteByPeer(peerId: Int)

    /**
     * There is no ORDER BY here, so callers get rows in whatever order SQLite returns them.
     */
    @Query("SELECT * FROM product WHERE peerId = :peerId")
    fun getProductsLive(peerId: Int): LiveData<List<ProductModel>>

    @Query("SELECT * FROM product WHERE peerId = :peerId")
    suspend fun getProducts(peerId: Int): List<ProductModel>

    @Query("SELECT * FROM product WHERE peerId = :peerId AND randomId = :randomId")
    fun getProductLive(peerId: Int, randomId: Long): LiveData<ProductModel>

    @Query("SELECT * FROM product WHERE peerId = :peerId AND randomId = :randomId")
    suspend fun getProduct(peerId: Int, randomId: Long): ProductModel

    @Query("SELECT * FROM product WHERE peerId = :peerId AND categoryId = :categoryId")
    suspend fun getCategoryProducts(peerId: Int, categoryId: Long): List<ProductModel>

    @Query("SELECT * FROM product WHERE peerId = :peerId AND categoryId = :categoryId")
    fun getCategoryProductsLive(peerId: Int, categoryId: Long): LiveData<List<ProductModel>>

    /**
     * soldCount is nullable, and SQLite ranks NULL below every number, so in DESC order products
     * with no count come after all counted ones. For example, counts 5, NULL and 12 with limit 2
     * give 12 then 5.
     */
    @Query("SELECT * FROM product WHERE peerId = :peerId ORDER BY soldCount DESC LIMIT :limit")
    fun getTopSellingProductsLive(peerId: Int, limit: Int): LiveData<List<ProductModel>>
}
