package im.actor.core.modules.wallet.util

import im.actor.core.util.RandomUtils

/**
 * The random id of a payment, kept while its key (amount, description, ...) stays the same, so a
 * repeated confirmation of the same payment carries the same id and the server runs it once.
 */
class PaymentRid {

    private var rid: Long? = null
    private var key: Any? = null

    fun forKey(key: Any): Long {
        if (rid == null || this.key != key) {
            rid = RandomUtils.nextRid()
            this.key = key
        }
        return rid!!
    }
}
