/*
 * A RecyclerView adapter lets the user tick members of one group, keeping the ticked uids in
 * selection. initLoad resets paging and calls loadMore, which requests slices of 20 members using
 * the cursor from the previous slice. From each slice it keeps only members whose uid is in
 * senderMembers, then appends placeholders for sender uids not found in that slice. Row checkboxes
 * edit selection in place and report its new size through onSelectionSizeChanged, while selectAll
 * and unSelectAll replace it and rebind every row.
 */
package im.actor.core.modules.form.view.adapter

import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.content.res.AppCompatResources
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.recyclerview.widget.RecyclerView
import im.actor.core.entity.GroupMember
import im.actor.core.entity.GroupMembersSlice
import im.actor.core.entity.Peer
import im.actor.core.util.StringUtil
import im.actor.runtime.promise.Promise
import im.actor.runtime.promise.PromiseResolver
import im.actor.sdk.R
import im.actor.sdk.databinding.GroupMemberPickerAdapterBinding
import im.actor.sdk.util.ActorSDKMessenger
import im.actor.sdk.util.Screen
import im.actor.sdk.util.gone
import im.actor.sdk.util.visible

class SenderMemberPickerAdapter(
  private val groupId: Int,
  private var ownerId: Int?,
  private val senderMembers :List<Int> = ArrayList(),
  private val filterMine: Boolean = false,
  private var onSelectionSizeChanged: (Int) -> Unit
) : RecyclerView.Adapter<SenderMemberPickerAdapter.MemberPickerViewHolder>() {

  /**
   * Holds uids, not positions. Only setSelection swaps the list, but selectAll, unSelectAll and
   * row checkboxes change it in place.
   */
  var selection: ArrayList<Int> = ArrayList()
    private set

  private val LIMIT = 20
  private var loadInProgress = false
  /**
   * The cursor returned with the last slice, passed back to loadMembers to get the next one.
   */
  private var nextMembers: ByteArray? = null
  /**
   * Becomes true once a slice comes back with no next cursor. After that loadMore does nothing
   * until initLoad clears it.
   */
  var loadedToEnd = false
  private val members = ArrayList<GroupMember>()
  private var callback: LoadingCallback? = null

  private fun getItem(position: Int): GroupMember {
    return this.members[position]
  }

  override fun getItemCount(): Int {
    return this.members.size
  }

  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MemberPickerViewHolder {
    val binding = GroupMemberPickerAdapterBinding.inflate(
      LayoutInflater.from(parent.context),
      parent,
      false
    )
    return MemberPickerViewHolder(binding)
  }

  override fun onBindViewHolder(holder: MemberPickerViewHolder, position: Int) {
    holder.bind(this.getItem(position))
  }

  /**
   * Clears both paging flags before loadMore, or its guard could return without requesting
   * anything.
   */
  fun initLoad(callback: LoadingCallback?) {
    this.callback = callback
    loadedToEnd = false
    loadInProgress = false
    this.members.clear()
    this.loadMore()
  }

  fun setSelection(selection: List<Int>?) {
    // Copies the list so later in-place edits leave the caller's list alone. Null gives an empty
    // selection. Rows already bound keep their checkbox state until they are rebound.
    this.selection = if (selection != null) ArrayList(selection) else arrayListOf()
  }

  fun selectAll(): Promise<Unit> {

    return Promise<Unit> { resolver: PromiseResolver<Unit> ->
      selection.clear()
      // Only members loaded so far are selected. The promise resolves before the size callback and
      // rebind run.
      selection.addAll(members.map { it.uid })
      resolver.result(null)
      onSelectionSizeChanged(selection.size)
      notifyDataSetChanged()
    }
  }

  fun unSelectAll() {
    selection.clear()
    onSelectionSizeChanged(selection.size)
    notifyDataSetChanged()
  }

  /**
   * loadMore always passes clear and sort as false. When sort is true, the filterMine removal of
   * the current user is not applied.
   */
  private fun setMembers(
    members: Collection<GroupMember>,
    filterNotMemberUser: List<Int>,
    clear: Boolean,
    sort: Boolean
  ) {
    if (clear) {
      this.members.clear()
    }

    val list = members.toMutableList()
    // Placeholders are built from the uid alone, with zeros and false for the other constructor
    // arguments.
    list.addAll(filterNotMemberUser.map { GroupMember(it, 0, 0, false,false) })
    if (sort) {
      val sortedMembers = list.toTypedArray()
      // Administrators come first, then members are ordered by complete name. For example, admin
      // "Zoe" sorts before non-admin "Adam".
      sortedMembers.sortWith { a: GroupMember, b: GroupMember ->
        if (a.isAdministrator && !b.isAdministrator) {
          -1
        } else if (b.isAdministrator && !a.isAdministrator) {
          1
        } else {
          val nameA = ActorSDKMessenger.users().get(a.uid).completeName.get()
          val nameB = ActorSDKMessenger.users().get(b.uid).completeName.get()
          nameA.compareTo(nameB)
        }
      }
      this.members.addAll(sortedMembers)
    } else if (filterMine) {
      this.members.addAll(list.filter { it.uid != ActorSDKMessenger.myUid() })
    } else {
      this.members.addAll(list)
    }
    notifyDataSetChanged()
  }


  private fun loadMore(loadAll: Boolean = false, loadAllCallBack: (() -> Unit)? = null) {
    // Blocks a second request while one is pending, which would reuse the same cursor.
    if (loadInProgress || loadedToEnd) return else loadInProgress = true
    callback?.onLoading()
    ActorSDKMessenger.messenger().loadMembers(groupId, LIMIT, nextMembers, null)
      .then { slice: GroupMembersSlice ->
        callback?.onLoaded()
        nextMembers = slice.next
        loadedToEnd = nextMembers == null
        loadInProgress = false
        // This local shadows the constructor flag. For example, with senderMembers [1,2,3] and a
        // slice holding 1 and 5, it keeps member 1, and 2 and 3 become placeholders.
        val filterMine =
          slice.getMembers().toSet().filter { senderMembers.contains(it.uid) }

        val filterNotMember =
          senderMembers.minus(filterMine.map { it.uid }.toSet())

        setMembers(filterMine, filterNotMember, false, false)

        if (loadedToEnd) {
          callback?.onLoadedToEnd()
          if (loadAll && loadAllCallBack != null) loadAllCallBack()
        } else {
          // loadInProgress was already cleared above, so this recursive call passes the guard. The
          // chain continues slice by slice, and loadAllCallBack runs once after the last slice.
          if (loadAll) loadMore(true, loadAllCallBack)
        }
      }
      .failure { _: Exception ->
        loadInProgress = false
        callback?.onLoaded()
      }
  }

  /**
   * onLoading is the only abstract method, so a lambda can implement it. The other two default to
   * doing nothing.
   */
  fun interface LoadingCallback {
    fun onLoading();
    fun onLoadedToEnd() {}
    fun onLoaded() {}
  }

  inner class MemberPickerViewHolder(private val groupMemberPickerAdapterBinding: GroupMemberPickerAdapterBinding) :
    RecyclerView.ViewHolder(groupMemberPickerAdapterBinding.root) {
    /**
     * Each drawable is mutated before tinting, so its tint does not change other users of the same
     * resource. Owner and administrator share one icon but get different grey tints.
     */
    private lateinit var owner: Drawable
    private lateinit var administrator: Drawable
    private lateinit var guest: Drawable

    init {

      groupMemberPickerAdapterBinding.avatar.init(Screen.dp(32f), 16f)
      val selected = groupMemberPickerAdapterBinding.selected
      visible(selected)
      // Toggling the checkbox fires the listener installed in bind, which updates selection.
      itemView.setOnClickListener { selected.toggle() }

      owner =
        AppCompatResources.getDrawable(itemView.context, R.drawable.ic_star_circle)!!.mutate()
      DrawableCompat.setTint(
        owner, ContextCompat.getColor(
          itemView.context, R.color.md_grey_600
        )
      )

      administrator =
        AppCompatResources.getDrawable(itemView.context, R.drawable.ic_star_circle)!!.mutate()
      DrawableCompat.setTint(
        administrator, ContextCompat.getColor(
          itemView.context, R.color.md_grey_400
        )
      )
      guest =
        AppCompatResources.getDrawable(itemView.context, R.drawable.ic_lock)!!.mutate()
      DrawableCompat.setTint(
        guest, ContextCompat.getColor(
          itemView.context, R.color.md_grey_400
        )
      )
    }

    fun bind(data: GroupMember) {

      // The listener is removed before isChecked is set, so a recycled row's old listener does not
      // edit the selection for its previous uid.
      groupMemberPickerAdapterBinding.selected.setOnCheckedChangeListener(null)
      groupMemberPickerAdapterBinding.selected.isChecked = selection.contains(data.uid)
      groupMemberPickerAdapterBinding.selected.setOnCheckedChangeListener { _, isChecked ->
        if (isChecked) {
          // These checks keep each uid in the list at most once and call onSelectionSizeChanged
          // only when the size really changes.
          if (!selection.contains(data.uid)) {
            selection.add(data.uid)
            onSelectionSizeChanged.invoke(selection.size)
          }
        } else {
          if (selection.contains(data.uid)) {
            selection.remove(data.uid)
            onSelectionSizeChanged.invoke(selection.size)
          }
        }
      }

      val vm = ActorSDKMessenger.users().get(data.uid)
      groupMemberPickerAdapterBinding.avatar.unbind()
      groupMemberPickerAdapterBinding.avatar.bind(vm)
      groupMemberPickerAdapterBinding.name.text = vm?.completeName?.get()


      val adminFlag = groupMemberPickerAdapterBinding.adminFlag
      // If more than one case applies, owner wins over administrator, and administrator wins over
      // guest.
      if (ownerId == data.uid) {
        adminFlag.setImageDrawable(owner)
        visible(adminFlag)
      } else if (data.isAdministrator) {
        adminFlag.setImageDrawable(administrator)
        visible(adminFlag)
      } else if (data.isGuest) {
        adminFlag.setImageDrawable(guest)
        visible(adminFlag)
      } else {
        gone(adminFlag)
      }


      // Showing user's position if exists
      if (vm != null) {
        val peer: Peer = Peer.group(groupId)
        val position = ActorSDKMessenger.messenger().getNetworkModule().getMemberPosition(peer, vm.id)
        val posFlag: TextView = groupMemberPickerAdapterBinding.posFlag
        // The position label shows only for a non-empty position string.
        if (!StringUtil.isNullOrEmpty(position)) {
          posFlag.text = position
          visible(posFlag)
        } else {
          gone(posFlag)
        }
      }

    }
  }
}
