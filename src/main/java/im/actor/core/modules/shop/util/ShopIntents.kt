/*
 * Builds Intents that open RouterActivity on one shop screen, chosen by a FRAGMENT_ID extra taken
 * from ShopConstants. Every public builder funnels into a private route overload, which creates
 * the base Intent through the inherited createIntent and adds the id. Some builders then append a
 * PARAM_1 product randomId or a chat_peer unique id. Callers start the returned Intent themselves,
 * since nothing here launches it.
 */
package im.actor.core.modules.shop.util

import android.app.Activity
import android.content.Intent
import im.actor.core.entity.Peer
import im.actor.core.modules.common.util.EntityIntents
import im.actor.core.modules.shop.controller.RouterActivity
import im.actor.core.modules.shop.storage.ProductModel
import im.actor.core.modules.shop.util.ShopConstants.Companion.FRAG_SETTINGS_AUTHENTICATION
import im.actor.core.modules.shop.util.ShopConstants.Companion.FRAG_SETTINGS_CATEGORIES
import im.actor.core.modules.shop.util.ShopConstants.Companion.FRAG_SETTINGS_CREATE_PRODUCT
import im.actor.core.modules.shop.util.ShopConstants.Companion.FRAG_SETTINGS_CURRENCY
import im.actor.core.modules.shop.util.ShopConstants.Companion.FRAG_SETTINGS_DELIVERY
import im.actor.core.modules.shop.util.ShopConstants.Companion.FRAG_SETTINGS_GENERAL_SETTING
import im.actor.core.modules.shop.util.ShopConstants.Companion.FRAG_SETTINGS_INTRO_SLIDER
import im.actor.core.modules.shop.util.ShopConstants.Companion.FRAG_SETTINGS_MANAGE_PRODUCTS
import im.actor.core.modules.shop.util.ShopConstants.Companion.FRAG_SETTINGS_SHOWCASE
import im.actor.core.modules.shop.util.ShopConstants.Companion.FRAG_SETTINGS_TERMS
import im.actor.core.modules.shop.util.ShopConstants.Companion.FRAG_SHOW_PRODUCT

class ShopIntents : EntityIntents() {
    companion object {

        fun openSettingsCategories(activity: Activity): Intent {
            return route(activity, FRAG_SETTINGS_CATEGORIES)
        }

        fun openSettingsManageProducts(activity: Activity): Intent {
            return route(activity, FRAG_SETTINGS_MANAGE_PRODUCTS)
        }

        fun openSettingsCreateProduct(activity: Activity): Intent {
            return route(activity, FRAG_SETTINGS_CREATE_PRODUCT)
        }

        fun openSettingsDelivery(activity: Activity): Intent {
            return route(activity, FRAG_SETTINGS_DELIVERY)
        }

        /**
         * Shows product details with FRAGMENT_ID 111 plus PARAM_1 holding the product's randomId
         * as a Long, so the receiver must read it back as a Long.
         */
        fun openProduct(activity: Activity, product: ProductModel): Intent {
            return route(activity, FRAG_SHOW_PRODUCT).apply {
                putExtra("PARAM_1", product.randomId)
            }
        }

        /**
         * Reuses the create-product screen (id 103) for editing; PARAM_1 set to the randomId is
         * the only extra that differs from openSettingsCreateProduct.
         */
        fun openEditProduct(activity: Activity, product: ProductModel): Intent {
            return route(activity, FRAG_SETTINGS_CREATE_PRODUCT).apply {
                putExtra("PARAM_1", product.randomId)
            }
        }

        /**
         * Adds chat_peer as peer.uniqueId after route, giving the same two extras as the peer
         * overload of route, for example FRAGMENT_ID 105 plus the peer's unique id.
         */
        fun openGeneralSetting(activity: Activity, peer: Peer): Intent {
            return route(activity, FRAG_SETTINGS_GENERAL_SETTING).apply {
                putExtra("chat_peer", peer.uniqueId)
            }
        }

        fun openAuthentication(activity: Activity): Intent {
            return route(activity, FRAG_SETTINGS_AUTHENTICATION)
        }

        fun openIntroSliderSetting(activity: Activity): Intent {
            return route(activity, FRAG_SETTINGS_INTRO_SLIDER)
        }

        fun openShowcaseSetting(activity: Activity): Intent {
            return route(activity, FRAG_SETTINGS_SHOWCASE)
        }

        fun openCurrencySetting(activity: Activity): Intent {
            return route(activity, FRAG_SETTINGS_CURRENCY)
        }

        fun openTermsAndConditions(activity: Activity): Intent {
            return route(activity, FRAG_SETTINGS_TERMS)
        }




        /**
         * Writes chat_peer before FRAGMENT_ID; both overloads share one createIntent target, so
         * only the extras differ.
         */
        private fun route(peer: Peer, activity: Activity, fragmentId: Int): Intent {
            return createIntent(activity, RouterActivity::class.java).apply {
                putExtra("chat_peer", peer.uniqueId)
                putExtra("FRAGMENT_ID", fragmentId)
            }
        }

        /**
         * The id is stored as an Int extra, so readers must fetch FRAGMENT_ID with an Int getter.
         */
        private fun route(activity: Activity, fragmentId: Int): Intent {
            return createIntent(activity, RouterActivity::class.java).apply {
                putExtra("FRAGMENT_ID", fragmentId)
            }
        }
    }
}
