/*
 * Enumerates three payment types: one-time, unlimited and limited.
 */
package im.actor.core.modules.wallet.view.viewmodel

enum class PaymentType { ONETIME, UNLIMITED, LIMITED }
