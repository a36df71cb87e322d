/*
 * Shows a pager of full-screen images taken from the drawables named custom_slider_page_1 to
 * custom_slider_page_30 that exist in the app. setData fills the image list; until it runs,
 * getItemCount is zero. A second call appends the same images again. If a page cannot be inflated,
 * the error is reported to Sentry and Crashlytics and a blank page takes its place. If binding
 * fails, the slider is switched off and the messaging app opens instead.
 */
package im.actor.sdk.controllers.introSlider

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView

import com.google.firebase.crashlytics.FirebaseCrashlytics

import im.actor.sdk.ActorSDK
import im.actor.sdk.databinding.CustomIntroSliderItemBinding

import io.sentry.Sentry

class CustomIntroSliderAdapter(private val activity: FragmentActivity?): RecyclerView.Adapter<CustomIntroSliderAdapter.ItemHolder>() {
    private var images: ArrayList<Int> = ArrayList()

    fun setData(context: Context) {
        for (i in 1..30) {
            try {
                // getIdentifier returns 0 for a missing name, so gaps are skipped. For example, if
                // only pages 1, 2 and 4 exist, there are three pages in that order.
                val imageId = context.resources.getIdentifier("custom_slider_page_$i", "drawable", context.packageName)
                if (imageId != 0) {
                    images.add(imageId)
                }
            } catch (e: NullPointerException) {
                e.printStackTrace()
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemHolder {
        return try {
            val binding = CustomIntroSliderItemBinding.inflate(
                LayoutInflater.from(parent.context),
                parent,
                false
            )
            ItemHolder(binding.root)
        } catch (e: Exception) {
            Sentry.capture(e)
            FirebaseCrashlytics.getInstance().recordException(e)
            // The blank view fills the page so the pager still gets a full-size item.
            ItemHolder(View(parent.context).also {
                it.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            })
        }
    }

    override fun getItemCount(): Int {
        return images.size
    }

    override fun onBindViewHolder(holder: ItemHolder, position: Int) {
        holder.bind(images[position])
    }

    inner class ItemHolder(item: View): RecyclerView.ViewHolder(item) {
        fun bind(imageId: Int) {
            try {
                val itemBinding = CustomIntroSliderItemBinding.bind(itemView)
                itemBinding.customIntroSlidePageIV.setImageResource(imageId)
            } catch (e: Exception) {
                val messenger = ActorSDK.sharedActor()
                // The SDK must be ready before the flag is cleared. Clearing it first keeps the
                // slider from showing again. With a null activity, only the flag changes.
                messenger.waitForReady()
                messenger.setShouldStartSlider(false)
                if (activity != null) {
                    messenger.startMessagingApp(activity)
                    activity.finish()
                }
            }
        }
    }
}
