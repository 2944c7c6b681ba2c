/*
 * Shows one preference as a clickable row with a title, an optional summary and, for a
 * SwitchPreference, a switch. Assigning preference binds all of these at once. A tap goes to the
 * preference's onClick with this view as its delegate, so the preference can call updatePreference
 * to rebind the row after it changes.
 */
package com.renvofen.jlcam.ui.camera.settings.preferences

import android.content.Context
import android.support.constraint.ConstraintLayout
import android.support.v4.content.res.TypedArrayUtils
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import cn.renvofen.acumen.R
import com.peldevia.gekogear.mstart.settings.preferences.Preference
import kotlinx.android.synthetic.main.item_preference.view.*

class PreferenceView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : ConstraintLayout(context, attrs, defStyleAttr), PreferenceViewDelegate {

    var preference: Preference? = null
        set(value) {
            field = value
            value?.apply {
                // setPreferenceEnable resolves to this row, not the preference, so a disabled
                // preference dims the whole row to 20% alpha and the row stops reacting to taps.
                setPreferenceEnable(enable)
                titleView.text = title
                if (summary.isNotEmpty()) {
                    summaryView.visibility = View.VISIBLE
                    summaryView.text = summary
                } else {
                    // GONE is used rather than INVISIBLE so an empty summary takes no space.
                    summaryView.visibility = View.GONE
                }
                switchView.visibility = if (value is SwitchPreference) View.VISIBLE else View.GONE
                if (value is SwitchPreference) {
                    switchView.isChecked = value.isChecked
                }
            }
        }

    init {
        LayoutInflater.from(context).inflate(R.layout.item_preference, this, true)

        val paddingDp = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15f, resources.displayMetrics).toInt()
        val paddingRightDp = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16f, resources.displayMetrics).toInt()
        // The row gets a 70dp left inset, 16dp on the right and 15dp at the top and bottom.
        setPadding(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 70f, resources.displayMetrics).toInt(), paddingDp, paddingRightDp, paddingDp)
        val attrs = intArrayOf(R.attr.selectableItemBackground)
        // The theme's selectableItemBackground gives the row press feedback.
        this.background = TypedArrayUtils.getDrawable(context.theme.obtainStyledAttributes(attrs), 0, 0)
        isClickable = true
        setOnClickListener { preference?.onClick(this) }
    }

    override val view: View
        get() = this

    override fun updatePreference(preference: Preference) {
        this.preference = preference
    }

    fun View.setPreferenceEnable(enable: Boolean) {
        alpha = if (enable) 1.0f else 0.2f
        isEnabled = enable
        isClickable = enable
    }
}
