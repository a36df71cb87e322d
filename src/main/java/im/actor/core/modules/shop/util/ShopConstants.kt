/*
 * Holds shop extra keys, fragment ids and the item and filter enums.
 */
package im.actor.core.modules.shop.util

import im.actor.core.modules.common.util.EntityConstants

class ShopConstants : EntityConstants() {
    companion object {
        const val EXT_ATTACHMENT_KEY = "EXTRA_ATTACHMENT"
        const val EXT_SHOP_INFO_BANNER = "shop_info_banner"
        const val EXT_SHOP_PRD_AVATAR = "shop_prd_avatar"
        const val EXT_SHOP_PRD_IMAGE = "shop_prd_image"

        /* ****************** Fragment ****************** */
        const val FRAG_SETTINGS_CATEGORIES = 102
        /**
         * Fragment ids run from 102 to 112 and are sent by ShopIntents as the FRAGMENT_ID extra,
         * so each value must stay distinct; FRAG_SHOW_PRODUCT and FRAG_SETTINGS_CREATE_PRODUCT can
         * also be paired with a product randomId in PARAM_1.
         */
        const val FRAG_SETTINGS_CREATE_PRODUCT = 103
        const val FRAG_SETTINGS_DELIVERY = 104
        const val FRAG_SETTINGS_GENERAL_SETTING = 105
        const val FRAG_SETTINGS_AUTHENTICATION = 106
        const val FRAG_SETTINGS_INTRO_SLIDER = 107
        const val FRAG_SETTINGS_SHOWCASE = 108
        const val FRAG_SETTINGS_CURRENCY = 109
        const val FRAG_SETTINGS_TERMS = 110
        const val FRAG_SHOW_PRODUCT = 111
        const val FRAG_SETTINGS_MANAGE_PRODUCTS = 112
    }

    /* ****************** Enums ****************** */
    enum class ShopItemType {PRODUCT, CATEGORY}

    enum class ShopFilterType{ALL, TAG, CATEGORY, SHOWCASE}
}
