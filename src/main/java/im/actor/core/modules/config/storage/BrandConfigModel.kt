/*
 * A Room entity that holds the brand configuration as a single row and converts it to and from the
 * shared BrandConfig model. The groupAccountPrices map is stored as JSON text through
 * BrandConfigsConverter.
 */
package im.actor.core.modules.config.storage

import androidx.room.Entity
import androidx.room.PrimaryKey
import androidx.room.TypeConverters
import im.actor.core.viewmodel.BrandConfig

/**
 * Without the converter, Room could not persist the Map column.
 */
@Entity(tableName = "brand_config")
@TypeConverters(BrandConfigsConverter::class)
data class BrandConfigModel(
    @PrimaryKey(autoGenerate = false) val id : Int,
    val authenticationType: Int,
    val authenticationPrice: Long,
    val minJoinGroupPrice: Long,
    val maxJoinGroupPrice: Long,
    val minVoucherAmount: Long,
    val maxVoucherAmount: Long,
    val qrReference: String,
    val groupAccountPrices: Map<String, Long>,
    val maxFileSize: Long?,
    val ssoUrl: String?,
    val consoleBaseUrl: String?,
    val defaultFont: String?,
) {

    companion object {
        /**
         * The id is fixed at 1, so every insertOrUpdate replaces the same row. A blank ssoUrl or
         * consoleBaseUrl such as "  " is stored as null, while a non-blank value is kept
         * unchanged.
         */
        fun create(model: BrandConfig): BrandConfigModel {
            return BrandConfigModel(
                id = 1,
                authenticationType = model.authenticationType,
                authenticationPrice = model.authenticationPrice,
                minJoinGroupPrice = model.minJoinGroupPrice,
                maxJoinGroupPrice = model.maxJoinGroupPrice,
                minVoucherAmount = model.minVoucherAmount,
                maxVoucherAmount = model.maxVoucherAmount,
                qrReference = model.qrReference,
                groupAccountPrices = model.groupAccountPrices,
                maxFileSize = model.maxFileSize,
                ssoUrl = model.ssoUrl?.ifBlank { null },
                consoleBaseUrl = model.consoleBaseUrl?.ifBlank { null },
                defaultFont = model.defaultFont
            )
        }
    }

    /**
     * The arguments are positional, so their order must match BrandConfig's constructor. The id is
     * dropped, and URLs that were blank come back as null rather than blank.
     */
    fun toShareModel(): BrandConfig {
        return BrandConfig(
            authenticationType,
            authenticationPrice,
            minJoinGroupPrice,
            maxJoinGroupPrice,
            minVoucherAmount,
            maxVoucherAmount,
            qrReference,
            groupAccountPrices,
            maxFileSize,
            ssoUrl,
            consoleBaseUrl,
            defaultFont
        )
    }

}
