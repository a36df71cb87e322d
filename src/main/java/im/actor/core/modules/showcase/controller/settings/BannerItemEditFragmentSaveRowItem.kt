/*
 * Writes the edit form back into a row item, saves it and closes the activity. It first handles
 * removing a nested showcase when the nested option is off, and aborts with a toast if that
 * showcase still has content. It then copies the image fields and selected roles. For whichever
 * option button is checked, it clears every target field except the one that option fills. Finally
 * it sends the row update and finishes the activity once that promise resolves.
 */
package im.actor.core.modules.showcase.controller.settings

import im.actor.core.modules.showcase.entity.Showcase
import im.actor.core.modules.showcase.storage.RowItemModel
import im.actor.core.util.RandomUtils
import im.actor.sdk.R

internal suspend fun BannerItemEditFragment.saveRowItem(rowItemModel: RowItemModel) {
    // removing internal showcase
    if (!binding.showcaseNestedRB.isChecked && rowItemModel.hasInternalShowcase == true) {
        val internalShowcase = viewModel.getShowcaseByParent(requirePeer(), rowItemModel.randomId)
        if (internalShowcase != null) {
            // Only an empty child showcase is deleted, by its randomId; otherwise the save stops
            // here and nothing below runs, so the row stays unchanged.
            if (viewModel.isShowcaseEmpty(requirePeer(), internalShowcase)) {
                module.deleteMessages(requirePeer(), longArrayOf(internalShowcase.randomId))
            } else {
                toast(R.string.showcase_alert_delete_not_empty)
                return;
            }
        }
    }

    // The image fields come from the fragment's current state and are copied whichever option is
    // checked.
    rowItemModel.imageId = imageId
    rowItemModel.accessHash = accessHash
    rowItemModel.fileName = fileName
    rowItemModel.fileSize = fileSize

    // Stores only the ids of the selected roles, in a fresh ArrayList.
    rowItemModel.roleIds = ArrayList(selectedRoleIds.map { it.id })

    // Each branch nulls the fields owned by the other options, so a row keeps one kind of target;
    // if no button is checked, none of these fields change.
    if (binding.showcaseServicesRB.isChecked) {
        rowItemModel.uid = null
        rowItemModel.url = null
        rowItemModel.isSSOEnabled = null
        rowItemModel.liveStreamUrl = null
        rowItemModel.hasInternalShowcase = null
        // uid is set only when the fragment holds one; otherwise it stays null from the line
        // above.
        uid?.let {
            rowItemModel.uid = uid
        }
        rowItemModel.media = null
        rowItemModel.text = null
    } else if (binding.showcaseFreeRB.isChecked) {
        rowItemModel.uid = null
        rowItemModel.hasInternalShowcase = null
        rowItemModel.url = binding.showcaseFreeET.text.toString()
        // The SSO flag is kept only when the module has SSO enabled; otherwise it is stored as
        // null.
        rowItemModel.isSSOEnabled = if (module.isSSOEnabled) binding.showcaseFreeLinkSsoCB.isChecked else null
        rowItemModel.liveStreamUrl = null
        rowItemModel.media = null
        rowItemModel.text = null
    } else if (binding.showcaseLiveStreamRB.isChecked) {
        rowItemModel.uid = null
        rowItemModel.hasInternalShowcase = null
        rowItemModel.url = null
        rowItemModel.isSSOEnabled = null
        rowItemModel.liveStreamUrl = binding.showcaseLiveStreamET.text.toString()
        rowItemModel.media = null
        rowItemModel.text = null
    } else if (binding.showcaseNestedRB.isChecked) {
        rowItemModel.uid = null
        rowItemModel.url = null
        rowItemModel.isSSOEnabled = null
        rowItemModel.liveStreamUrl = null
        rowItemModel.media = null
        rowItemModel.text = null

        // A row with no child showcase gets one through addInternalShowcase, using a fresh random
        // id and this row's randomId; an existing child is updated only when its title text
        // changed.
        if (rowItemModel.hasInternalShowcase != true) {
            module.addInternalShowcase(
                    requirePeer(),
                    Showcase(rowItemModel.randomId, binding.showcaseNestedET.text.toString()),
                    RandomUtils.nextRid(),
                    rowItemModel.randomId,
            )
            rowItemModel.hasInternalShowcase = true;
        } else {
            viewModel.getShowcaseByParent(requirePeer(), rowItemModel.randomId)?.let {
                if (it.title != binding.showcaseNestedET.text.toString()) {
                    it.title = binding.showcaseNestedET.text.toString()
                    module.updateShowcase(requirePeer(), it);
                }
            }
        }
    } else if (binding.showcasePhoneRB.isChecked) {
        rowItemModel.uid = null
        rowItemModel.hasInternalShowcase = null
        // Example: phone text 123 is stored as url tel:123.
        rowItemModel.url = "tel:${binding.showcasePhoneET.text}"
        rowItemModel.isSSOEnabled = null
        rowItemModel.liveStreamUrl = null
        rowItemModel.media = null
        rowItemModel.text = null
    } else if (binding.showcaseVideoRB.isChecked || binding.showcaseAudioRB.isChecked || binding.showcaseFileRB.isChecked) {
        rowItemModel.uid = null
        rowItemModel.hasInternalShowcase = null
        rowItemModel.url = null
        rowItemModel.isSSOEnabled = null
        rowItemModel.liveStreamUrl = null
        rowItemModel.media = media
        rowItemModel.text = null
    } else if (binding.showcaseTextRB.isChecked) {
        rowItemModel.uid = null
        rowItemModel.hasInternalShowcase = null
        rowItemModel.url = null
        rowItemModel.isSSOEnabled = null
        rowItemModel.liveStreamUrl = null
        rowItemModel.text = binding.showcaseTextET.text.toString()
        rowItemModel.media = null
    }

    // The activity finishes only after the update promise resolves.
    execute(module.updateRowItem(requirePeer(), rowItemModel)).then {
        finishActivity()
    }
}
