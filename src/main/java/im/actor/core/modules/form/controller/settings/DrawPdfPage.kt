/*
 * Draws the entry details content as one PDF page. The root is measured within the fragment view's
 * bounds, and the page is then sized to the measured content.
 */
package im.actor.core.modules.form.controller.settings

import android.graphics.pdf.PdfDocument
import android.view.View
import im.actor.sdk.databinding.FormEntryDetailsBinding

internal fun renderEntryPage(
    binding: FormEntryDetailsBinding,
    fragment: ExportFragment,
    pageIndex: Int,
    document: PdfDocument
) {
    val contentView = binding.formEntityContentLL

    val pageWidth = View.MeasureSpec.makeMeasureSpec(fragment.requireView().measuredWidth, View.MeasureSpec.AT_MOST)
    val pageHeight =
            View.MeasureSpec.makeMeasureSpec(fragment.requireView().measuredHeight, View.MeasureSpec.AT_MOST)

    binding.root.measure(pageWidth, pageHeight)

    // Page numbers start at 1, so pageIndex 0 gives page 1.
    val pageInfo = PdfDocument.PageInfo.Builder(
            contentView.measuredWidth,
            contentView.measuredHeight, pageIndex + 1
    ).create()

    val page = document.startPage(pageInfo)
    val canvas = page.canvas

    // Layout gives the content its bounds before drawing; finishPage must close the started page.
    contentView.layout(0, 0, contentView.measuredWidth, contentView.measuredHeight)
    contentView.draw(canvas)
    document.finishPage(page)
}
