/*
 * Builds one intro page for each brand feature that is supported. Each page has a title, a
 * description and a logo. setData appends to four lists that run side by side, so index i in each
 * list describes the same page. The order of the feature checks sets the page order. Calling
 * setData twice doubles the pages. Inflation failures get a blank page after the error is
 * reported. Binding failures turn off the slider and open the messaging app.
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
import im.actor.sdk.R
import im.actor.sdk.databinding.IntroSliderItemBinding
import im.actor.sdk.util.Fonts
import im.actor.sdk.util.brand.Brand

import io.sentry.Sentry

class IntroSliderAdapter(private val activity: FragmentActivity?): RecyclerView.Adapter<IntroSliderAdapter.ItemHolder>() {
    /**
     * Public list of the feature keys in page order, so callers can tell which feature a page
     * shows. The adapter never displays these keys.
     */
    var pageTitles: ArrayList<String> = ArrayList()
    /**
     * titles, descriptions and images must stay the same length as pageTitles. The count and the
     * binding depend on that.
     */
    private val titles: ArrayList<String> = ArrayList()
    private val descriptions: ArrayList<String> = ArrayList()
    private val images: ArrayList<Int> = ArrayList()

    fun setData(context: Context) {
        // Both arrays are read at fixed positions 0 to 7, one per feature in the order checked
        // below. If an array is shorter than a supported feature's position, reading it throws.
        val slideTitles = context.resources.getStringArray(R.array.intro_slider_titles)
        val slideDescriptions = context.resources.getStringArray(R.array.intro_slider_descriptions)
        // Page positions are packed, not fixed. For example, if only ledger and exam are
        // supported, there are two pages. Page 0 uses slideTitles[1] with the finance logo, and
        // page 1 uses slideTitles[5] with the exam logo.
        if (Brand.isSupportFeature("project")) {
            pageTitles.add("project")
            titles.add(slideTitles[0])
            descriptions.add(slideDescriptions[0])
            images.add(R.drawable.ic_logo_project)
        }
        if (Brand.isSupportFeature("ledger")) {
            pageTitles.add("ledger")
            titles.add(slideTitles[1])
            descriptions.add(slideDescriptions[1])
            images.add(R.drawable.ic_logo_finance)
        }
        if (Brand.isSupportFeature("meeting")) {
            pageTitles.add("meeting")
            titles.add(slideTitles[2])
            descriptions.add(slideDescriptions[2])
            images.add(R.drawable.ic_logo_meeting)
        }
        if (Brand.isSupportFeature("form")) {
            pageTitles.add("form")
            titles.add(slideTitles[3])
            descriptions.add(slideDescriptions[3])
            images.add(R.drawable.ic_logo_form)
        }
        if (Brand.isSupportFeature("survey")) {
            pageTitles.add("survey")
            titles.add(slideTitles[4])
            descriptions.add(slideDescriptions[4])
            images.add(R.drawable.ic_logo_survey)
        }
        if (Brand.isSupportFeature("exam")) {
            pageTitles.add("exam")
            titles.add(slideTitles[5])
            descriptions.add(slideDescriptions[5])
            images.add(R.drawable.ic_logo_exam)
        }
        if (Brand.isSupportFeature("education")) {
            pageTitles.add("education")
            titles.add(slideTitles[6])
            descriptions.add(slideDescriptions[6])
            images.add(R.drawable.ic_logo_education)
        }
        if (Brand.isSupportFeature("network")) {
            pageTitles.add("network")
            titles.add(slideTitles[7])
            descriptions.add(slideDescriptions[7])
            images.add(R.drawable.ic_logo_network)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemHolder {
        return try {
            val binding = IntroSliderItemBinding.inflate(
                LayoutInflater.from(parent.context),
                parent,
                false
            )
            ItemHolder(binding.root)
        } catch (e: Exception) {
            Sentry.capture(e)
            FirebaseCrashlytics.getInstance().recordException(e)
            // The blank page fills the parent so the pager keeps a full-size item.
            ItemHolder(View(parent.context).also {
                it.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            })
        }
    }

    override fun getItemCount(): Int {
        // The count comes from descriptions alone. This holds only because every branch adds to
        // all four lists together.
        return descriptions.size
    }

    override fun onBindViewHolder(holder: ItemHolder, position: Int) {
        // One position reads all three lists, so each page's text and logo come from the same
        // feature.
        holder.bind(titles[position], descriptions[position], images[position])
    }

    inner class ItemHolder(item: View): RecyclerView.ViewHolder(item) {
        fun bind(title: String, description: String, imageId: Int) {
            try {
                val itemBinding = IntroSliderItemBinding.bind(itemView)
                itemBinding.introSliderImage.setImageResource(imageId)
                itemBinding.introSliderTitle.text = title
                // The bold typeface is set on every bind, so a recycled view always gets it.
                itemBinding.introSliderTitle.typeface = Fonts.bold()
                itemBinding.introSliderDescription.text = description
            } catch (e: Exception) {
                val messenger = ActorSDK.sharedActor()
                // The SDK must be ready before the flag is cleared. Clearing the flag first stops
                // the slider from starting again. The activity is then replaced by the messaging
                // app, or only the flag changes if the activity is null.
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
