/*
 * Groups the app's analytics calls into nested objects by screen or feature; every call hands a
 * fixed event name and its name-value pairs to event, which writes them as one debug log line. No
 * state is kept between calls, so they may be made in any order.
 */
package im.actor.sdk.analytics

import im.actor.core.entity.GroupType
import im.actor.core.entity.Peer
import im.actor.runtime.Log

/**
 * Stand-in for the analytics service, which this build has none of: each event the app reports
 * is written to the log under the tag "Analytics", with its parameters.
 */
object AnalyticsEvents {

    /**
     * Each pair becomes a space, its key, an equals sign and its value as a string template prints
     * it, so a null value appears as null.
     */
    private fun event(name: String, vararg params: Pair<String, Any?>) {
        // For example fabClicked("home") logs fab_clicked place=home; with no pairs joinToString
        // yields an empty string and only the name is logged.
        Log.d("Analytics", name + params.joinToString("") { " ${it.first}=${it.second}" })
    }

    object Root {
        fun homeTabOpen() = event("root_home_tab_open")
        fun workspaceTabOpen() = event("root_workspace_tab_open")
        fun showcaseTabOpen() = event("root_showcase_tab_open")
        fun contactsTabOpen() = event("root_contacts_tab_open")
    }

    object AppOtherButtons {
        fun fabClicked(place: String) = event("fab_clicked", "place" to place)
    }

    object Chat {
        /**
         * The peer goes into the line through its toString.
         */
        fun messageSent(peer: Peer, type: String) = event("message_sent", "peer" to peer, "type" to type)
    }

    object Call {
        fun groupVoiceCallStarted() = event("group_voice_call_started")
    }

    object Group {
        /**
         * The group type may be null, which the line shows as type=null.
         */
        fun groupInfoOpened(groupType: GroupType?) = event("group_info_opened", "type" to groupType)
    }

    object Profile {
        fun profileOpened(uid: Int) = event("profile_opened", "uid" to uid)
    }

    object Subsystems {
        /**
         * Creation and deletion share the type parameter; the two fab events tell the root screen
         * from the network screen only by their names.
         */
        fun createSubsystem(groupType: GroupType?) = event("subsystem_create", "type" to groupType)
        fun deleteSubsystem(groupType: GroupType?) = event("subsystem_delete", "type" to groupType)
        fun rootFabClickOnCreateSubsystem(groupType: GroupType?) = event("root_fab_create_subsystem", "type" to groupType)
        fun networkFabClickOnCreateSubsystem(groupType: GroupType?) = event("network_fab_create_subsystem", "type" to groupType)
    }

    object Help {
        fun subsystemOpenHelp(subsystem: String) = event("help_subsystem_open", "subsystem" to subsystem)
        fun helpOpenSubsystemFromList(subsystem: String) = event("help_open_from_list", "subsystem" to subsystem)
        fun helpOpenSubsystemItems(subsystem: String, item: String) =
            event("help_open_item", "subsystem" to subsystem, "item" to item)
        fun helpSliderPass(how: String) = event("help_slider_pass", "how" to how)
        fun helpSliderItemNext(title: String) = event("help_slider_next", "title" to title)
    }

    object Wallet {
        /**
         * The wallet calls take no parameters, so each of these lines holds just its event name.
         */
        fun walletAuthenticationOpen() = event("wallet_authentication_open")
        fun walletChargeOpen() = event("wallet_charge_open")
        fun walletWithdrawOpen() = event("wallet_withdraw_open")
        fun walletTransferOpen() = event("wallet_transfer_open")
        fun walletReceiveOpen() = event("wallet_receive_open")
        fun walletPayByScanOpen() = event("wallet_pay_by_scan_open")
        fun walletQrCodeOpen() = event("wallet_qr_code_open")
        fun walletQrCodeSaveAsPdf() = event("wallet_qr_code_save_pdf")
        fun walletQrCodeSaveAsImage() = event("wallet_qr_code_save_image")
        fun walletQrCodeCopyToClipBoard() = event("wallet_qr_code_copy")
        fun walletOpCharge() = event("wallet_op_charge")
        fun walletOpWithDraw() = event("wallet_op_withdraw")
        fun walletOpTransfer() = event("wallet_op_transfer")
        fun walletOpPayByScan() = event("wallet_op_pay_by_scan")
    }

    object UserChannel {
        fun openUserChannelFromDialogs() = event("user_channel_open_from_dialogs")
    }

    object RequestChanelIntroForm {
        fun openRequestChanelIntroFromDialogs() = event("request_channel_intro_open_from_dialogs")
    }

    /**
     * Both calls log the same event name with chat=showcase; only the from value tells the dialogs
     * list from the showcase.
     */
    object Balome {
        fun openBalomeFromDialogs() = event("special_chat_open", "chat" to "showcase", "from" to "dialogs")
        fun openBalomeShowcase() = event("special_chat_open", "chat" to "showcase", "from" to "showcase")
    }

    /**
     * This and the three objects below reuse special_chat_open, differing only in the chat value,
     * with from always dialogs.
     */
    object BalonextGroup {
        fun openBalonextFromDialogs() = event("special_chat_open", "chat" to "group", "from" to "dialogs")
    }

    object BalonewsChannel {
        fun openBalonewsFromDialogs() = event("special_chat_open", "chat" to "news", "from" to "dialogs")
    }

    object BalonetSurvey {
        fun openBalonetSurveyFromDialogs() = event("special_chat_open", "chat" to "survey", "from" to "dialogs")
    }

    object BalohelpChannel {
        fun openBalohelpFromDialogs() = event("special_chat_open", "chat" to "help", "from" to "dialogs")
    }
}
