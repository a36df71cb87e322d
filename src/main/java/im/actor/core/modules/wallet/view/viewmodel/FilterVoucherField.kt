/*
 * Mutable, parcelable holder of the voucher filter's three optional criteria; a null criterion
 * gets no chip.
 */
package im.actor.core.modules.wallet.view.viewmodel

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class FilterVoucherField(
    var name: String? = null,
    var reference: String? = null,
    var durationFilterModel: DurationFilterModel? = null
) : Parcelable
