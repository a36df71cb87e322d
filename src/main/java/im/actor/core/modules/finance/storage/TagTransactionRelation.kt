package im.actor.core.modules.finance.storage

/**
 * The junction that RichTransactionModel's tag relation names: one row per tag (id) of a
 * transaction (transactionId).
 */
class TagTransactionRelation(val transactionId: Long, val id: Long)
