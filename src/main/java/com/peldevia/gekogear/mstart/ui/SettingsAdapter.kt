/*
 * Displays a list of Preference objects, one PreferenceView per row, and connects each to the
 * change listener given at construction.
 */
package com.peldevia.gekogear.mstart.ui

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.ViewGroup

import com.renvofen.jlcam.ui.camera.settings.preferences.PreferenceView
import com.peldevia.gekogear.mstart.settings.preferences.Preference

class SettingsAdapter(
    private val event: Preference.PreferenceChangeEvent? = null
) : RecyclerView.Adapter<SettingsAdapter.ViewHolder>() {

    private var data = listOf<Preference>()

    /**
     * A linear scan that returns the first preference with that key, or null when none matches.
     */
    fun findPreference(key: String) : Preference? {
        data.forEach {
            if (it.key == key) return it
        }

        return null
    }

    /**
     * Replaces the whole list, attaches the adapter's listener (possibly null) to every item, then
     * rebinds all rows.
     */
    fun submitList(list: List<Preference>) {
        data = list
        for (i in data) {
            i.changeEvent = event
        }

        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder
        = ViewHolder(parent.context)

    override fun getItemCount(): Int = data.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.view.preference = data[position]
    }

    /**
     * Each row view is created in code without layout params, so it takes the layout manager's
     * defaults.
     */
    class ViewHolder(context: Context) : RecyclerView.ViewHolder(PreferenceView(context)) {
        val view = itemView as PreferenceView
    }
}
