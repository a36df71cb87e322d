/*
 * Enumerates the two transaction directions: receive and withdraw.
 */
package im.actor.core.modules.wallet.view.viewmodel

enum class TransactionType {RECEIVE,WITHDRAW}
