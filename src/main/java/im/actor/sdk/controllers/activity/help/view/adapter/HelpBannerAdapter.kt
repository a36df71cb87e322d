/*
 * Shows one slider item per string in a RecyclerView. setTitles stores the array, getItemCount
 * reports its length, and each bound holder writes its string into the item's text view. Until
 * setTitles is called the array is empty, so no items appear.
 */
package im.actor.sdk.controllers.activity.help.view.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import im.actor.sdk.databinding.HelpFragmentSliderItemBinding

class HelpBannerAdapter : RecyclerView.Adapter<HelpBannerAdapter.BannerHolder>() {

    private var titles = arrayOf<String>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BannerHolder {

        return BannerHolder(HelpFragmentSliderItemBinding.inflate(
                LayoutInflater.from(parent.context), parent, false))
    }

    override fun getItemCount(): Int = titles.size

    override fun onBindViewHolder(holder: BannerHolder, position: Int) {
        // position is always in 0 until titles.size, because getItemCount returns that size.
        holder.bind(titles[position])
    }

    /**
     * Keeps the caller's array reference as it is. Later calls to getItemCount and
     * onBindViewHolder read the new array.
     */
    fun setTitles(titles: Array<String>) {
        this.titles = titles
    }

    class BannerHolder(private val helpFragmentSliderItemBinding: HelpFragmentSliderItemBinding) :
            RecyclerView.ViewHolder(helpFragmentSliderItemBinding.root) {

        fun bind(text: String) {
            helpFragmentSliderItemBinding.textView.text = text
        }
    }
}
