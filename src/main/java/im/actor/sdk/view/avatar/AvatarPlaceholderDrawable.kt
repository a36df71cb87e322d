package im.actor.sdk.view.avatar

import android.content.Context
import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.drawable.Drawable
import androidx.appcompat.content.res.AppCompatResources
import im.actor.core.entity.GroupType
import im.actor.sdk.R
import im.actor.sdk.util.Fonts
import im.actor.sdk.util.Screen

/**
 * The avatar of a user or group without a photo: a circle in a colour chosen by the id, with the
 * initials of the title, or the icon of a subsystem group's kind.
 *
 * @param textSize size of the initials, in sp
 * @param iconSize size of a kind's icon, in dp
 */
class AvatarPlaceholderDrawable(
    title: String?,
    id: Int,
    textSize: Float,
    iconSize: Float,
    context: Context,
    groupType: GroupType?
) : Drawable() {

    private val background = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        val colors = context.resources.getIntArray(R.array.tag_colors)
        color = colors[Math.floorMod(id, colors.size)]
    }
    private val textPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = android.graphics.Color.WHITE
        this.textSize = Screen.sp(textSize).toFloat()
        textAlign = Paint.Align.CENTER
        typeface = Fonts.bold()
    }
    private val initials = initials(title)
    private val icon = ICONS[groupType]?.let { AppCompatResources.getDrawable(context, it)?.mutate() }?.apply {
        setTint(android.graphics.Color.WHITE)
    }
    private val iconSize = Screen.dp(iconSize)

    override fun draw(canvas: Canvas) {
        val bounds = bounds
        canvas.drawCircle(bounds.exactCenterX(), bounds.exactCenterY(), minOf(bounds.width(), bounds.height()) / 2f, background)
        if (icon != null) {
            val size = minOf(iconSize, bounds.width(), bounds.height())
            icon.setBounds(
                bounds.centerX() - size / 2, bounds.centerY() - size / 2,
                bounds.centerX() + size / 2, bounds.centerY() + size / 2
            )
            icon.draw(canvas)
        } else {
            val baseline = bounds.exactCenterY() - (textPaint.descent() + textPaint.ascent()) / 2
            canvas.drawText(initials, bounds.exactCenterX(), baseline, textPaint)
        }
    }

    override fun setAlpha(alpha: Int) {
        background.alpha = alpha
        textPaint.alpha = alpha
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        background.colorFilter = colorFilter
    }

    @Deprecated("Deprecated in Java")
    override fun getOpacity() = PixelFormat.TRANSLUCENT

    companion object {
        private val ICONS = mapOf(
            GroupType.FORM to R.drawable.ic_form,
            GroupType.SURVEY to R.drawable.ic_survey,
            GroupType.EXAM to R.drawable.ic_exam,
            GroupType.EDUCATION to R.drawable.ic_education,
            GroupType.PROJECT to R.drawable.ic_project,
            GroupType.MEETING to R.drawable.ic_meeting,
            GroupType.FINANCE to R.drawable.ic_finance,
            GroupType.WORKGROUP to R.drawable.ic_workgroup,
            GroupType.ORGAN to R.drawable.ic_organ,
            GroupType.FORUM to R.drawable.ic_forum
        )

        /**
         * The first letters of the first two words, in upper case: "ada lovelace" gives "AL".
         */
        internal fun initials(title: String?): String =
            (title ?: "").trim().split(Regex("\\s+")).filter { it.isNotEmpty() }.take(2)
                .joinToString("") { String(Character.toChars(it.codePointAt(0))) }.uppercase()
    }
}
