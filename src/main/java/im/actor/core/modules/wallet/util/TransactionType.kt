/*
 * Direction of a wallet transaction; NONE means it has no direction.
 */
package im.actor.core.modules.wallet.util

enum class TransactionType { INCOME, OUTCOME, NONE }
