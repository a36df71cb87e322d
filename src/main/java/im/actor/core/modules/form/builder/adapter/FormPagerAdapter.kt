/*
 * Backs a ViewPager2 with one EntryEditorFragment per form page and passes each page's tag under
 * the PARAM_1 argument. Each fragment reports its FormBuilder through parentCallback.
 * currentFormBuilder therefore holds whichever builder reported last, which is not necessarily the
 * page on screen.
 */
package im.actor.core.modules.form.builder.adapter

import android.os.Bundle

import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter

import im.actor.core.modules.form.builder.FormBuilder
import im.actor.core.modules.form.controller.EntryEditorFragment
import im.actor.core.modules.form.entity.Page

class FormPagerAdapter(
    fragment: Fragment,
    val pages: ArrayList<Page>
) : FragmentStateAdapter(fragment) {

    var currentFormBuilder : FormBuilder? = null

    override fun getItemCount(): Int {
        return pages.size
    }

    override fun createFragment(position: Int): Fragment {
        return EntryEditorFragment(false).apply {
            this.parentCallback = {
                currentFormBuilder = it
            }

            arguments = Bundle().apply {
                putString("PARAM_1", pages[position].tag)
            }
        }
    }

}
