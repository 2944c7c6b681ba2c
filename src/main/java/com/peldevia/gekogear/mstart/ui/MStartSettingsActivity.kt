/*
 * Shows and edits the settings of one camera model, chosen by the "type" intent extra. Each user
 * change is sent to the device through setProperty. The device answers with a PropertyChangeEvent,
 * and when that reports a failure, the matching preference is rolled back. The change listener
 * forwards only changes that are not flagged as restore. The list is filled from the LiveData
 * returned by getAllProperty, and the screen closes when the Wi-Fi link to the camera is lost.
 */
package com.peldevia.gekogear.mstart.ui

import android.arch.lifecycle.Observer
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.DividerItemDecoration
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.view.View
import android.widget.ProgressBar
import android.widget.Toast
import com.peldevia.gekogear.R
import com.peldevia.gekogear.mstart.ResultX
import com.peldevia.gekogear.mstart.WifiObserver
import com.peldevia.gekogear.mstart.dv.BaseDv
import com.peldevia.gekogear.mstart.dv.MStartDv
import com.peldevia.gekogear.mstart.settings.preferences.Preference
import com.peldevia.gekogear.mstart8629.MStart8629Dv
import com.peldevia.gekogear.qz.QZDv
import com.peldevia.gekogear.utils.ToastTool

class MStartSettingsActivity : AppCompatActivity() {

    private lateinit var adapter: SettingsAdapter
    private lateinit var dv: BaseDv

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_mstart_settings)
        // A missing extra and any unknown type both fall back to MStartDv.
        dv = when (intent.getIntExtra("type", MstartPreviewActivity.DV_TYPE_M_START)) {
            MstartPreviewActivity.DV_TYPE_M_START -> MStartDv.getInstance()
            MstartPreviewActivity.DV_TYPE_QZ -> QZDv.getInstance()
            MstartPreviewActivity.DV_TYPE_M_START_8629 -> MStart8629Dv.getInstance()
            else -> MStartDv.getInstance()
        }

        setSupportActionBar(findViewById(R.id.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        // statusBarColor exists only from API 21, so older devices keep the theme's status bar
        // color.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.statusBarColor = resources.getColor(R.color.title_bar_background)
        }
        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener { finish() }

        val changeListener = object : Preference.PreferenceChangeEvent {
            override fun onPreferenceChange(preference: Preference, restore: Boolean) {
                // Changes flagged as restore are not forwarded, so putting back an earlier value
                // after a failure does not trigger another setProperty.
                if (!restore) {
                    dv.setProperty(preference.key, preference.getSetValue())
                }
            }
        }
        findViewById<RecyclerView>(R.id.recyclerView).apply {
            DividerItemDecoration(this@MStartSettingsActivity, DividerItemDecoration.VERTICAL).also {
                val colorDrawable = ColorDrawable(Color.BLACK)
                // An alpha of 50 out of 255 makes the black divider about 20% opaque.
                colorDrawable.alpha = 50
                it.setDrawable(colorDrawable)
                addItemDecoration(it)
            }
        }

        adapter = SettingsAdapter(changeListener)
        findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter

        WifiObserver(this, object : WifiObserver.Event {
            // The activity finishes on loss whether or not it is visible, and the toast appears
            // only when it is visible.
            override fun onLost(visible: Boolean) {
                if (visible) Toast.makeText(this@MStartSettingsActivity, R.string.disconnect_from_the_camera, Toast.LENGTH_SHORT).show()
                finish()
            }
        })

        dv.addEventObserver(this) {
            if (it is BaseDv.PropertyChangeEvent) {
                // A failed write restores the named preference and redraws the list so the control
                // shows its earlier value. If no preference has that name, only the redraw and the
                // failure toast happen.
                if (!it.success) {
                    adapter.findPreference(it.name)?.restore()
                    adapter.notifyDataSetChanged()
                    ToastTool.showShort(this, getString(R.string.setup_failed))
                } else {
                    ToastTool.showShort(this, getString(R.string.setup_successfully))
                }
            }
        }

        // A non-success result leaves the list empty, but the loading indicator is hidden for
        // every result. The emitted value is assumed non-null, and a null value would throw.
        dv.getAllProperty().observe(this, Observer { res ->
            when (val result = res!!) {
                is ResultX.Success<*> -> adapter.submitList(result.data as List<Preference>)
                else -> {}
            }
            findViewById<ProgressBar>(R.id.loadingView).visibility = View.GONE
        })

    }
}
