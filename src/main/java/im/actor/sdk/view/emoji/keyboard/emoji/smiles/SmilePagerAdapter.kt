/*
 * Supplies the pages of the emoji keyboard pager and the tab button drawn for each page. Position
 * 0 shows recent smiles, the following positions show one SmilesData page each, and an optional
 * last page shows stickers. Smile pages are filled in onBindViewHolder through
 * ViewHolder.bindSmile. The sticker page uses one StickersView that is created lazily and kept in
 * a field. release() must be called to free that view.
 */
package im.actor.sdk.view.emoji.keyboard.emoji.smiles

import android.content.Context
import android.view.ContextThemeWrapper
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.button.MaterialButton

import im.actor.sdk.R
import im.actor.sdk.util.Screen
import im.actor.sdk.view.PagerSlidingTabStrip
import im.actor.sdk.view.emoji.keyboard.emoji.EmojiKeyboard
import im.actor.sdk.view.emoji.smiles.Smiles
import im.actor.sdk.view.emoji.smiles.SmilesData
import im.actor.sdk.view.emoji.stickers.StickersView

import kotlinx.android.extensions.LayoutContainer

class SmilePagerAdapter(
    private val emojiKeyboard: EmojiKeyboard,
    val showStickers: Boolean
) : RecyclerView.Adapter<SmilePagerAdapter.ViewHolder>(), PagerSlidingTabStrip.TabProvider {

    /**
     * Single sticker page view, shared by every sticker holder; null until the first sticker
     * holder is created.
     */
    private var stickersView: StickersView? = null

    companion object {

        enum class ViewType {
            SMILE, STICKER
        }

        /**
         * Tab icons indexed by page position: recent first, then the smile pages, then stickers
         * last; getTab reads icons[position], so it needs an entry for every position it is asked
         * for.
         */
        val icons = intArrayOf(
            R.drawable.smiles_panel_recent,
            R.drawable.smiles_panel_smiles,
            R.drawable.smiles_panel_cat,
            R.drawable.smiles_panel_food,
            R.drawable.smiles_panel_activities,
            R.drawable.smiles_panel_travel,
            R.drawable.smiles_panel_objects,
            R.drawable.smiles_panel_other,
            R.drawable.smiles_panel_flags,
            R.drawable.ic_smiles2_stickers
        )
    }

    override fun getTab(position: Int, context: Context): View {
        val customButton = MaterialButton(
            ContextThemeWrapper(context, R.style.ThemeOverlay_IconButtonSurface), null,
            com.google.android.material.R.attr.materialButtonStyle
        )
        val drawableResource = icons[position]
        customButton.apply {
            this.height = Screen.dp(48f)
            this.width = Screen.dp(48f)
            this.setIconTintResource(R.color.selector_emoji_background)
        }

        customButton.setIconResource(drawableResource)
        return customButton
    }

    override fun getItemViewType(position: Int): Int {
        // Positions 0 through SmilesData.data.size are smile pages, because the recent page comes
        // first; with 8 data pages, positions 0–8 are smiles and 9 is stickers.
        return if (position < SmilesData.data.size + 1) {
            ViewType.SMILE.ordinal
        } else {
            ViewType.STICKER.ordinal
        }
    }

    override fun onCreateViewHolder(container: ViewGroup, viewType: Int): ViewHolder {
        val view = if (viewType == ViewType.SMILE.ordinal) {
            LayoutInflater.from(container.context)
                .inflate(R.layout.emoji_smiles_page, container, false)

        } else {
            // Reuses the one StickersView instead of inflating a new sticker page, so any sticker
            // holder gets the same view instance.
            if (stickersView == null) {
                stickersView = StickersView(container.context, emojiKeyboard)
                stickersView!!.layoutParams = ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
                )
            }
            stickersView!!
        }
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        // One extra page for recent smiles, plus one more for stickers only when showStickers is
        // true.
        return SmilesData.data.size + if (showStickers) 2 else 1
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Sticker holders need no binding; their view is fully set up in onCreateViewHolder.
        if (getItemViewType(position) == ViewType.SMILE.ordinal) {
            holder.bindSmile(position)
        }
    }

    fun release() {
        stickersView?.release()
    }

    inner class ViewHolder(override val containerView: View) :
        RecyclerView.ViewHolder(containerView), LayoutContainer {

        fun bindSmile(i: Int) {
            val container = itemView.findViewById<ViewGroup>(R.id.emojiPackContainer)
            val noRecent = itemView.findViewById<View>(R.id.text)

            val smileSize = Screen.dp(45f)
            var smileCountOnWidth = 8

            // Fits at most 8 columns, and fewer on narrow screens: a 630 px wide screen with a 90
            // px smileSize gets 630 / 90 = 7 columns.
            if (Screen.getWidth() / smileSize < 8) {
                smileCountOnWidth = Screen.getWidth() / smileSize
            }
            // Page 0 holds the recent smiles, the rest map to SmilesData pages
            val smileData: ArrayOrList<String> = if (i == 0) {
                // Reloads the recent list before reading Smiles.recentSmile, so the page shows the
                // current entries.
                Smiles.loadRecentSmile()
                ListOr(Smiles.recentSmile)
            } else {
                ArrayOr(SmilesData.data[i - 1])
            }
            val v = SmilesView(containerView.context).init(
                smileData, smileCountOnWidth, smileSize, Screen.dp(8f)
            )
            val layoutParams = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT)
            layoutParams.gravity = Gravity.CENTER
            // A recycled holder still holds the previous page's SmilesView, so it is cleared
            // before the new one is added.
            container.removeAllViews()
            container.addView(v, layoutParams)
            v.setOnSmileClickListener { codePoint ->
                emojiKeyboard.onEmojiClicked(codePoint)
                // Passes i > 0, which is false only for clicks made on the recent page itself.
                Smiles.addRecentSmile(codePoint, i > 0)
            }

            // Shows the placeholder text only when the page has no smiles, for example an empty
            // recent list.
            if (smileData.size() == 0) {
                noRecent.visibility = View.VISIBLE
            } else {
                noRecent.visibility = View.GONE
            }
        }
    }
}
