/*
 * Shows media files reported by the MStartDv singleton in a two-column grid. onActivityCreated
 * creates the adapter over this fragment's dataList and subscribes to device events, and each
 * non-empty MediaFileResponseEvent is added to that list before the adapter redraws. onViewInit
 * attaches the adapter to the RecyclerView, so the adapter must already exist by then. The
 * fragment stays registered with EventBusUtils only between onAttach and onDetach.
 */
package com.peldevia.gekogear.mstart.ui

import android.content.Context
import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import com.peldevia.gekogear.R
import com.peldevia.gekogear.model.FileBean
import com.peldevia.gekogear.mstart.dv.BaseDv
import com.peldevia.gekogear.mstart.dv.MStartDv
import com.peldevia.gekogear.ui.adapter.CameraMediaLibAdapter
import com.peldevia.gekogear.utils.EventBusUtils

class MSMediaFragment : ViewPagerFragment() {

    companion object {
        @JvmStatic
        fun newInstance(type: Int) = MSMediaFragment().apply {
            arguments = Bundle().apply { putInt("type", type) }
        }
    }

    /**
     * Created in onActivityCreated, and because it is lateinit, any earlier read throws.
     */
    private lateinit var adapter: CameraMediaLibAdapter

    private val dv = MStartDv.getInstance()

    /**
     * The adapter holds this same list, so changes made here appear once the adapter is notified.
     */
    private val dataList: MutableList<FileBean> = mutableListOf()

    /**
     * New items are appended, not swapped in: responses of 3 and then 4 files leave 7 items. A
     * null list empties the grid instead.
     */
    private fun submitList(list: List<FileBean>?) {
        if (list != null) {
            dataList.addAll(list)
        } else {
            dataList.clear()
        }
        adapter.notifyDataSetChanged()
    }

    override fun layout() = R.layout.frg_ms_media

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        adapter = CameraMediaLibAdapter(requireContext(), dataList)

        // Empty responses are skipped, so they never clear what is already shown.
        dv.addEventObserver(this) {
            if (it is BaseDv.MediaFileResponseEvent) {
                if (it.list.isNotEmpty()) {
                    submitList(it.list as? List<FileBean>)
                }

            }
        }

    }

    override fun onViewInit() {
        super.onViewInit()
        requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
        requireView().findViewById<RecyclerView>(R.id.recyclerView).layoutManager =
                GridLayoutManager(context, 2)
        adapter.setOnItemClickListener { _, _, _ -> }
    }

    /**
     * Edit mode disables the swipe-refresh view and dims it to half opacity. Leaving edit mode
     * restores full opacity.
     */
    private fun setEditEnable(enable: Boolean) {
        adapter.setEditEnable(enable)
        requireView().findViewById<View>(R.id.swipeRefreshView).apply {
            isEnabled = !enable
            alpha = if (!enable) 1f else 0.5f
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        EventBusUtils.register(this)
    }

    override fun onDetach() {
        super.onDetach()
        EventBusUtils.unregister(this)
    }
}
