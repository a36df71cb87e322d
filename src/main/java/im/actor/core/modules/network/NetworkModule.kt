/*
 * Serves the group peers whose type is NETWORK or ORGAN. Settings are stored as string ext values
 * under fixed keys: features as comma-joined enum names and the banner as Gson JSON. A presence
 * travels in a loop. startPresent sends a JSON message, and updateMessages parses each incoming
 * Present and upserts it through the Room DAO. showChange then pushes the change into the one
 * HomeVM that getHome cached. Screens only see changes for the network whose HomeVM was last
 * requested with getHome, and destroy releases it.
 */
package im.actor.core.modules.network

import android.app.Activity
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.os.Build
import androidx.core.app.NotificationCompat
import com.google.gson.Gson
import im.actor.core.api.ApiStringValue
import im.actor.core.entity.GroupType
import im.actor.core.entity.Message
import im.actor.core.entity.Peer
import im.actor.core.entity.PeerType
import im.actor.core.entity.content.JsonContent
import im.actor.core.entity.content.system.EntityContent
import im.actor.core.modules.ModuleContext
import im.actor.core.modules.common.ProcessorModule
import im.actor.core.modules.common.storage.EntityStorage
import im.actor.core.modules.groups.entity.Shortcut
import im.actor.core.modules.network.entity.Banner
import im.actor.core.modules.network.entity.Present
import im.actor.core.modules.network.storage.NetworkStorage
import im.actor.core.modules.network.storage.PresentModel
import im.actor.core.modules.network.util.JsonProcessor
import im.actor.core.modules.network.util.NetworkConstants
import im.actor.core.modules.network.util.NetworkIntents
import im.actor.core.modules.network.view.entity.HomeVM
import im.actor.core.modules.network.view.entity.PerformanceVM
import im.actor.core.modules.network.view.entity.PresentVM
import im.actor.core.viewmodel.GroupVM
import im.actor.runtime.actors.messages.Void
import im.actor.runtime.generic.mvvm.BindedDisplayList
import im.actor.runtime.generic.mvvm.alg.Modifications
import im.actor.runtime.promise.Promise
import im.actor.sdk.ActorStyle
import im.actor.sdk.R
import im.actor.sdk.controllers.Intents
import java.util.Calendar

/**
 * Processor module for network groups. The network's settings (a member's position, its colour,
 * banner and features) are kept in group ext values; the members' presences are JSON messages of
 * the group, mirrored into NetworkStorage. An organ's header opens the same presences, kept in the
 * organ's group.
 */
class NetworkModule(context: ModuleContext) : ProcessorModule<EntityStorage>(context, EntityStorage::class.java) {

    /**
     * The single cached home view model. getHome replaces it when a different peer is asked for,
     * and showChange ignores changes of any other peer.
     */
    private var home: HomeVM? = null

    /**
     * Resolved through the singleton database on each use, so the module keeps no database
     * reference of its own.
     */
    private val presents get() = NetworkStorage.getDatabase().presentDao()

    override fun shouldHandleConductor(peer: Peer?): Boolean {
        if (peer == null || peer.peerType != PeerType.GROUP) return false
        return groups().getValue(peer.peerId).groupType.let { it == GroupType.NETWORK || it == GroupType.ORGAN }
    }

    /**
     * The info screen's entries: the network's features (all of them unless it chose some), and
     * for its admins its colour and its features.
     */
    override fun getGroupShortcuts(activity: Activity, peer: Peer): Array<Shortcut> {
        // A null result means the default, which is every feature. A stored empty string reads
        // back as an empty list, so no feature entries are added. For example,
        // "CALENDAR,NOTIFICATIONS" gives the calendar entry (order 0) and the notifications entry
        // (order 2), and no performance entry.
        val features = getNetworkFeatures(peer) ?: NetworkConstants.Features.values().toList()
        val shortcuts = ArrayList<Shortcut>()
        if (features.contains(NetworkConstants.Features.CALENDAR)) {
            shortcuts.add(Shortcut("NETWORK_CALENDAR", 0, R.string.net_calendar, NetworkIntents.openCalendar(activity), "GROUP_INFO", false))
        }
        if (features.contains(NetworkConstants.Features.PERFORMANCE)) {
            shortcuts.add(Shortcut("NETWORK_PERFORMANCE", 1, R.string.net_performance, NetworkIntents.openPerformance(activity), "GROUP_INFO", false))
        }
        if (features.contains(NetworkConstants.Features.NOTIFICATIONS)) {
            shortcuts.add(Shortcut("NETWORK_NOTIFICATIONS", 2, R.string.net_notifications, NetworkIntents.openNotifications(activity), "GROUP_INFO", false))
        }
        // The colour and features entries are added whatever features are chosen, so switching
        // every feature off still leaves the settings reachable.
        shortcuts.add(Shortcut("NETWORK_COLOR", 3, R.string.messages_action_color, NetworkIntents.openSetColor(activity), "GROUP_INFO", true))
        shortcuts.add(Shortcut("NETWORK_FEATURES", 4, R.string.net_settings_features, NetworkIntents.openFeaturesSettings(activity), "GROUP_INFO", true))
        return shortcuts.toTypedArray()
    }

    /**
     * Each member has their own key, for example uid 42 reads "meta-member-position-42". A missing
     * or non-string value gives null.
     */
    fun getMemberPosition(peer: Peer, uid: Int): String? =
        (getExt(peer, "meta-member-position-$uid") as? ApiStringValue)?.text

    fun setMemberPosition(peer: Peer, uid: Int, position: String): Promise<Void> =
        addExt(peer, "meta-member-position-$uid", ApiStringValue(position))

    /**
     * NOT_SET while the network has no colour of its own.
     */
    fun getNetworkColor(peer: Peer): ActorStyle.Theme =
        (getExt(peer, "meta-network-color") as? ApiStringValue)?.let { ActorStyle.Theme.fromValue(it.text.lowercase()) }
            ?: ActorStyle.Theme.NOT_SET

    /**
     * The colour is stored as given. The getter lowercases it before Theme.fromValue, so "Blue"
     * and "blue" read the same.
     */
    fun setNetworkColor(peer: Peer, color: String): Promise<Void> =
        addExt(peer, "meta-network-color", ApiStringValue(color))

    /**
     * Each call parses with a new Gson. A missing or non-string value gives null.
     */
    fun getNetworkBanner(peer: Peer): Banner? =
        (getExt(peer, "meta-network-banner") as? ApiStringValue)?.let { Gson().fromJson(it.text, Banner::class.java) }

    /**
     * A null banner removes it.
     */
    fun setNetworkBanner(peer: Peer, banner: Banner?): Promise<Void> =
        if (banner == null) removeExt(peer, "meta-network-banner")
        else addExt(peer, "meta-network-banner", ApiStringValue(Gson().toJson(banner)))

    /**
     * Null while the network keeps the default features (all of them).
     */
    fun getNetworkFeatures(peer: Peer): ArrayList<NetworkConstants.Features>? =
        (getExt(peer, "meta-network-features") as? ApiStringValue)?.text
            ?.split(",")?.filter { it.isNotEmpty() }?.mapTo(ArrayList()) { NetworkConstants.Features.valueOf(it) }

    /**
     * Stored as enum names joined by commas, for example [CALENDAR, PERFORMANCE] becomes
     * "CALENDAR,PERFORMANCE". An empty list stores "", which reads back as an empty list rather
     * than null, so it hides every feature entry instead of restoring the defaults.
     */
    fun setNetworkFeatures(peer: Peer, features: List<NetworkConstants.Features>): Promise<Void> =
        addExt(peer, "meta-network-features", ApiStringValue(features.joinToString(",")))

    // Presences

    /**
     * The lists of the performance screens of one network.
     */
    fun getHome(peer: Peer): HomeVM {
        // Disposes the cached instance only when it belongs to another peer, so at most one stays
        // alive. The same peer gets the existing instance back.
        home?.takeIf { it.peer != peer }?.dispose()
        if (home?.peer != peer) {
            home = HomeVM(peer)
        }
        // Cannot be null here, because the branch above assigned it whenever the peer differed or
        // nothing was cached.
        return home!!
    }

    override fun destroy() {
        super.destroy()
        // After this, showChange finds no home and returns early.
        home?.dispose()
        home = null
    }

    /**
     * The user's presences in the network, the latest first.
     */
    fun getUserPresents(peer: Peer, uid: Int): List<PresentVM> =
        presents.getUserPresents(peer.peerId, uid).map { PresentVM.create(it) }

    /**
     * A one-row list holding only this user. showChange uses it for members who are not admins.
     */
    fun getUserPerformance(peer: Peer, uid: Int): List<PerformanceVM> =
        listOf(PerformanceVM.create(uid, getUserPresents(peer, uid)))

    /**
     * A row for every user that was present in the network.
     */
    fun getPerformance(peer: Peer): List<PerformanceVM> =
        presents.getUsers(peer.peerId).map { PerformanceVM.create(it, getUserPresents(peer, it)) }

    /**
     * The start of the current month in the device's default time zone. On any day of a month,
     * only presences dated at or after the 1st at 00:00:00.000 count, and their time values are
     * summed. An empty list gives 0.
     */
    fun getTotalPresentTimeInMonth(peer: Peer, uid: Int): Long {
        val month = Calendar.getInstance().apply {
            set(Calendar.DAY_OF_MONTH, 1)
            set(Calendar.HOUR_OF_DAY, 0)
            set(Calendar.MINUTE, 0)
            set(Calendar.SECOND, 0)
            set(Calendar.MILLISECOND, 0)
        }.timeInMillis
        return getUserPresents(peer, uid).filter { it.date >= month }.sumOf { it.time }
    }

    /**
     * This user's presence that goes on, in whichever network.
     */
    val activePresent: PresentModel?
        get() = presents.getActive(myUid())

    fun startPresent(peer: Peer, present: PresentVM) {
        // The view model's random_id becomes the message rid. updateMessages keys the stored row
        // by (peer, rid), so a later message with the same rid replaces that row. The JSON carries
        // only end_date, and the start is the message's date.
        addJson(peer, JsonProcessor.toJson(Present(present.end_date)), present.random_id)
    }

    fun showPresentNotification(activity: Activity?, groupVM: GroupVM) {
        // Without an activity there is nothing to show with, so the call is dropped.
        activity ?: return
        val manager = activity.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Notification channels exist only from Android O. Creating an existing channel again does
        // not make a second one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(NotificationChannel(PRESENT_CHANNEL,
                activity.getString(R.string.net_performance), NotificationManager.IMPORTANCE_LOW))
        }
        // The group id is the request code, so each group keeps its own PendingIntent that opens
        // its chat.
        val open = PendingIntent.getActivity(activity, groupVM.id,
            Intents.openDialog(Peer.group(groupVM.id), false, activity), PendingIntent.FLAG_IMMUTABLE)
        // The tag and the group id together form the notification's identity, so each group has at
        // most one presence notification, replaced on repeat. setOngoing keeps the user from
        // swiping it away.
        manager.notify(PRESENT_CHANNEL, groupVM.id, NotificationCompat.Builder(activity, PRESENT_CHANNEL)
            .setSmallIcon(R.drawable.ic_app_notify)
            .setContentTitle(groupVM.name.get())
            .setContentText(activity.getString(R.string.net_performance_present_started,
                context().messenger.formatter.now(true)))
            .setContentIntent(open)
            .setOngoing(true)
            .build())
    }

    override fun updateMessages(peer: Peer, messages: MutableList<Message>, type: ChangeType) {
        for (message in messages) {
            // Messages without raw JSON, or whose JSON is not a Present, are skipped. The change
            // type is not used.
            val present = JsonProcessor.parse(rawJson(message) ?: continue) as? Present ?: continue
            val model = PresentModel(peer.peerId, message.rid, message.senderId, message.date, present.end_date)
            presents.insertOrUpdate(model)
            // Refreshes the open screens for the sender, and for the current user also adds or
            // updates this presence in their own list.
            showChange(peer, message.senderId) { applyBinding(it, Modifications.addOrUpdate(PresentVM.create(model))) }
        }
    }

    override fun deleteMessage(peer: Peer?, rid: Long, rawJson: String?) {
        // Only deletions of presence messages concern this module. Others, or any deletion with no
        // peer or JSON, are ignored.
        if (peer == null || rawJson == null || JsonProcessor.parse(rawJson) !is Present) return
        presents.delete(peer.peerId, rid)
        // Passes the current user's uid, so the removal of this rid is always applied to the
        // current user's own presence list.
        showChange(peer, myUid()) { applyBinding(it, Modifications.remove(rid)) }
    }

    /**
     * Shows the change of a presence on the open performance screens of the network: the rows of
     * the users, and this user's own presences.
     */
    private fun showChange(peer: Peer, uid: Int, own: (BindedDisplayList<PresentVM>) -> Unit) {
        // Returns when no home is cached or it belongs to another network.
        val home = home?.takeIf { it.peer == peer } ?: return
        // Recomputes the rows from storage. Admins get one row for every user present, and other
        // members get only their own row.
        applyBinding(home.performance, Modifications.addOrUpdate(
            if (home.isAdmin) getPerformance(peer) else getUserPerformance(peer, myUid())))
        // The own-presences list is touched only for the current user's changes.
        if (uid == myUid()) {
            own(home.getPerformancePresents(uid))
        }
    }

    /**
     * Only these two content kinds carry raw JSON. Any other content gives null, and
     * updateMessages skips it.
     */
    private fun rawJson(message: Message): String? = when (val content = message.content) {
        is JsonContent -> content.rawJson
        is EntityContent<*> -> content.rawJson
        else -> null
    }

    override fun delete(peer: Peer) {
        // Removing a network drops all of its stored presences.
        presents.deleteByPeer(peer.peerId)
    }

    /**
     * Nothing to do here; presences are handled in updateMessages and deleteMessage.
     */
    override fun act(peer: Peer?, messages: MutableList<Message>, isLoading: Boolean) {
    }

    override fun changes(peer: Peer?, changeType: ChangeType?, messages: MutableList<Message>) {
    }

    companion object {
        /**
         * Used as both the notification channel id and the notification tag.
         */
        private const val PRESENT_CHANNEL = "network_present"
    }
}
