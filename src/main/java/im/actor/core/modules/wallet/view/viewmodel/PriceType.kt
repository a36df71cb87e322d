/*
 * Enumerates three price types: fixed, optional and selective.
 */
package im.actor.core.modules.wallet.view.viewmodel

enum class PriceType { FIXED,OPTIONAL, SELECTIVE }
