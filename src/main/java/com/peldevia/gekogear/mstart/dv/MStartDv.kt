/*
 * Drives one recorder through the HTTP Config.cgi interface at the fixed host given in the
 * constants below, with an RTSP stream for live view. Most operations launch a coroutine in the
 * scope inherited from BaseDv, send one or more requests through netWorkObject, treat a reply
 * containing OK as success and report the outcome as a BaseDv event. getAllProperty also returns a
 * LiveData. Starting the stream first exits both the Setting and Playback modes, and entering a
 * mode successfully is recorded in lastMode. List and delete requests are built with UrlParams,
 * and list replies are parsed with Jsoup into FileBean objects.
 */
package com.peldevia.gekogear.mstart.dv

import android.arch.lifecycle.LiveData
import android.arch.lifecycle.MutableLiveData
import android.text.format.Formatter
import com.peldevia.gekogear.model.FileBean
import com.peldevia.gekogear.mstart.NetWorkObject
import com.peldevia.gekogear.mstart.PreviewKeepLive
import com.peldevia.gekogear.mstart.ResultX
import com.peldevia.gekogear.mstart.UrlParams
import com.peldevia.gekogear.mstart.settings.MStartCurrentDelegate
import com.peldevia.gekogear.mstart.settings.MStartTranslateDelegate
import com.peldevia.gekogear.mstart.settings.preferences.Preference
import com.peldevia.gekogear.mstart.settings.preferences.PreferenceBuilder
import com.peldevia.gekogear.qz.QZDv
import com.peldevia.gekogear.utils.FileUtils
import com.peldevia.gekogear.utils.HostSetting
import com.peldevia.gekogear.utils.UIUtils
import java.io.File
import java.text.SimpleDateFormat
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.jsoup.Jsoup

private const val HOST = "http://192.72.1.1/cgi-bin/Config.cgi?"
private const val SET_ACTION_URL = "http://192.72.1.1/cgi-bin/Config.cgi?action=set&"
private const val GET_ACTION_URL = "http://192.72.1.1/cgi-bin/Config.cgi?action=get&"
private const val BHOST = "http://192.72.1.1"
private const val RTSP_URL = "rtsp://192.72.1.1/liveRTSP/v3"

/**
 * Only one instance exists, reached through the companion's getInstance().
 */
class MStartDv private constructor() : BaseDv() {
    private var lastGetFileTime: Long = 0
    val netWorkObject = NetWorkObject()
    /**
     * Started after the stream is switched on and stopped before it is switched off. Its callback
     * sends RefreshLiveViewEvent.
     */
    private val previewKeepLive = PreviewKeepLive(netWorkObject, SET_ACTION_URL)
    /**
     * Set only by a successful mode entry in changeModeValue, and reset whenever the stream
     * restarts.
     */
    private var lastMode = ""
    /**
     * Created without locking on first use, and the one converter is then shared by every listing
     * request.
     */
    private val defaultConverter by lazy(LazyThreadSafetyMode.NONE) {
        MediaListConverter()
    }
    /**
     * Sent as the action of listing requests. switchCameraLens toggles it between its two values.
     */
    private var cameraLens = "dir"
    override fun release() {
        super.release()
        // The shared scope is released in super first, then the network object.
        netWorkObject.release()
    }

    override fun startPreview() {
        getScope().launch {
            //开始预览前
            changeModeValue(Mode.Setting, false)
            // The replies to both exits are ignored, so the stream is turned on even if the device
            // was not in either mode.
            changeModeValue(Mode.Playback, false)
            netWorkObject.request("${SET_ACTION_URL}property=StreamStatus&value=ON").await()
            var result = netWorkObject.request("${GET_ACTION_URL}property=Camera.Preview.MJPEG.status.record").await()
            // Recording is started only when the status reply lacks the word Recording, which
            // avoids toggling a recording that is already running.
            if (!result.contains("Recording")) {
                //添加开始录像请求
                netWorkObject.request("${SET_ACTION_URL}property=Video&value=recordon").await()
            }
            lastMode = ""
            previewKeepLive.start()
            notifyEvent(PreviewEvent(true))
        }
        // Registered on every call, outside the coroutine, so RefreshLiveViewEvent reaches
        // listeners through notifyEvent.
        previewKeepLive.setOnCallBackListener({
            notifyEvent(RefreshLiveViewEvent())
        })
    }

    override fun stopPreview() {
        // The keep-alive stops at once, before the request that turns the stream off is sent.
        previewKeepLive.stop()
        getScope().launch {
            netWorkObject.request("${SET_ACTION_URL}property=StreamStatus&value=OFF").await()
            notifyEvent(PreviewEvent(false))
        }
    }

    override fun synchronizeTime() {
        getScope().launch {
            val time = QZDv.dateFormat.format(System.currentTimeMillis())
            val split = time.split("_")
            val date = split[0]
            val times = split[1]
        }
    }

    override fun capture() {
        getScope().launch {
            val text = netWorkObject.request("${SET_ACTION_URL}property=Video&value=capture").await()
            notifyEvent(CaptureAction(isOk(text)))
        }
    }

    override fun setPreviewSource(index: Int) {
        getScope().launch {
            previewKeepLive.stop()
            netWorkObject.request("${SET_ACTION_URL}property=StreamStatus&value=OFF").await()
            notifyEvent(PreviewEvent(false))
            // Index 0 selects the front camera. Any other index selects the rear camera.
            val value = if (index == 0) "front" else "rear"
            netWorkObject.request("${HOST}action=setcamid&property=Camera.Preview.Source.1.Camid&value=${value}").await()

            // This repeats the startPreview sequence without the recording check.
            changeModeValue(Mode.Setting, false)
            changeModeValue(Mode.Playback, false)
            netWorkObject.request("${SET_ACTION_URL}property=StreamStatus&value=ON").await()
            lastMode = ""
            previewKeepLive.start()
            notifyEvent(PreviewEvent(true))
        }
    }

    override fun setProperty(name: String, value: String) {
        val url = "${SET_ACTION_URL}property=${name}&value=${value}"
        getScope().launch {
            // The device is put into Setting mode, and recording is stopped, before the property
            // is written. The 500 ms waits give it time to switch.
            changeModeValue(Mode.Setting, true)
            delay(500)

            //设置前先停止录像
            var result = netWorkObject.request("${GET_ACTION_URL}property=Camera.Preview.MJPEG.status.record").await()
            if (result.contains("Recording")) {
                //添加停止录像请求
                netWorkObject.request("${SET_ACTION_URL}property=Video&value=recordoff").await()
                delay(500)
            }

            //开始设置属性值
            result = netWorkObject.request(url).await()
            println("=================setProperty:url："+url)
            println("=================setProperty:result："+result)
            notifyEvent(PropertyChangeEvent(name, value, result.indexOf("OK") != -1))
        }.invokeOnCompletion {
            it?.printStackTrace()
            println("=================setProperty:"+it)
            if (it != null) {
                notifyEvent(PropertyChangeEvent(name, value, false))
            }
        }
    }

    override fun getAllProperty(): LiveData<ResultX<List<Preference>>> {
        // Returned at once and empty. It later holds Success with the built list, or Fail with the
        // error that ended the coroutine.
        val data = MutableLiveData<ResultX<List<Preference>>>()
        getScope().launch {
            // Setting mode is entered here and not left by this method.
            changeModeValue(Mode.Setting, true)
            val result = netWorkObject.request("${GET_ACTION_URL}property=Camera.Menu.*").await()
            val list = withContext(Dispatchers.IO) {
                // The current values are taken from the device's reply, and the labels come from
                // the app context. The list is built off the caller's dispatcher.
                PreferenceBuilder("",MStartCurrentDelegate(result), MStartTranslateDelegate(UIUtils.getContext())).build()
            }
            data.value = ResultX.Success(data = list)
        }.invokeOnCompletion {
            if (it != null) {
                data.value = ResultX.Fail(it)
            }
        }
        return data
    }

    override fun setMode(mode: Int) {
    }

    /**
     * Makes one retry after one second, and sends ModeChangeEvent only on success, which BaseDv
     * then caches for new listeners.
     */
    fun changeMode(mode: String, enter: Boolean) {
        getScope().launch {
            var ok = changeModeValue(mode, enter)
            println("==changeMode:1:${ok}")
            if (!ok) {
                delay(1000)
                ok = changeModeValue(mode, enter)
                println("==changeMode:2:${ok}")
            }
            if (ok) {
                notifyEvent(ModeChangeEvent(mode, enter))
            }
        }
    }

    private suspend fun changeModeValue(mode: String, enter: Boolean): Boolean {
        val value = if (enter) "enter" else "exit"
        val text = netWorkObject.request("${SET_ACTION_URL}property=${mode}&value=$value").await()
        val ok = text.indexOf("OK") != -1
        // Exiting a mode never changes lastMode.
        if (ok && enter) {
            lastMode = mode
        }
        return ok
    }

    /**
     * Worked example: a path "/x/y.mp4" becomes the property "$x$y.mp4". The prefix that
     * HostSetting.url gives for the host is stripped first, so a full URL gives the same result.
     */
    internal fun createDeleteUrl(file: String): String {
        return UrlParams.create(HOST)
                .add("action", "del")
                .add("property", file.replace(HostSetting.url(BHOST), "").replace("/", "$"))
                .url
    }

    /**
     * Unlike createDeleteUrl, this does not strip a host prefix, so file must already be a device
     * path.
     */
    override fun delete(file: String) {
        val urlParams = UrlParams.create(HOST)
                .add("action", "del")
                .add("property", file.replace("/", "$"))

        getScope().launch {
            notifyEvent(FileDeleteEvent(file, FileDeleteEvent.Status.Start, null))
            val text = netWorkObject.request(urlParams).await()
            // A reply without OK makes the Complete event carry an error.
            val throwable = if (!isOk(text)) Throwable("文件删除失败") else null
            notifyEvent(FileDeleteEvent(file, FileDeleteEvent.Status.Complete, throwable))
        }
    }

    /**
     * Files are deleted one at a time off the main dispatcher. The batch events carry no file
     * name, and Complete always has a null error because the replies of syncRequest are not
     * checked here.
     */
    override fun delete(files: Array<String>) {
        getScope().launch {
            notifyEvent(FileDeleteEvent("", FileDeleteEvent.Status.Start, null))
            withContext(Dispatchers.IO) {
                for (file in files) {
                    netWorkObject.syncRequest(createDeleteUrl(file))
                }
            }
            notifyEvent(FileDeleteEvent("", FileDeleteEvent.Status.Complete, null))
        }
    }

    /**
     * Affects only later getMediaFiles calls. Listeners are told through CameraLensSwitchEvent.
     */
    fun switchCameraLens() {
        cameraLens = if (cameraLens == "dir") "reardir" else "dir"
        notifyEvent(CameraLensSwitchEvent())
    }

    override fun getMediaFiles(param: Any) {
        if (param !is MediaFileParams) {
            throw IllegalArgumentException("参数错误，需要的是：MediaFileParams对象")
        }
        val catalog = param.type.toString()
        // Worked example: type 2 with from 20 asks for property Event, format all, 10 entries
        // starting at 20, with backward sent without a value. Type 3 asks for Photo in JPEG, and
        // types other than 1, 2 and 3 ask for Photo in all formats.
        val format = if (param.type == 3) {
            "JPEG"
        } else {
            "all"
        }
        val property = when (param.type) {
            2 -> "Event"
            1 -> "Normal"
            else -> "Photo"
        }
        val urlParams = UrlParams.create(HOST)
                .add("action", cameraLens)
                .add("property", property)
                .add("format", format)
                .add("count", "10")
                .add("from", param.from.toString())
                .add("backward", "")

        getScope().launch {
            val list = netWorkObject.request(urlParams, defaultConverter).await()
            notifyEvent(MediaFileResponseEvent(catalog, list))
        }.invokeOnCompletion {
            // A failed request still answers with an empty list for the same catalog, so a waiting
            // list view is not left hanging.
            if (it != null) {
                notifyEvent(MediaFileResponseEvent(catalog, emptyList()))
            }
        }
    }

    override val previewUrl: String get() {
        // Passed through HostSetting.url, as the file and thumbnail URLs in MediaListConverter
        // are.
        return HostSetting.url(RTSP_URL)
    }

    /**
     * OK may appear anywhere in the reply, so any text containing it counts as success.
     */
    private fun isOk(text: String): Boolean {
        val index = text.indexOf("OK")
        return index != -1
    }

    /**
     * Instances are kept by BaseDv.notifyEvent and replayed to new listeners.
     */
    class ModeChangeEvent(val mode: String, val enter: Boolean) : Event()

    object Mode {
        const val Setting = "Setting"
        const val Playback = "Playback"
    }

    /**
     * Each file element gives one FileBean, even when some child tags are missing. Only the name,
     * size and time children are read.
     */
    class MediaListConverter : NetWorkObject.ResponseResultConverter<List<FileBean>> {
        override fun convert(text: String): List<FileBean> {
            val document = Jsoup.parse(text)
            val list = mutableListOf<FileBean>()
            val elements = document.select("file")
            for (x in elements) {
                val fileBean = FileBean()
                list.add(fileBean)
                //遍历file下的所有元素
                val children = x.children()
                for (element in children) {
                    when (element.tagName()) {
                        "name" -> {
                            val value = element.text()
                            val file = File(value)
                            fileBean.name = file.name
                            // A name ending in jpg, in any letter case, gives type 0. Every other
                            // name gives type 1.
                            fileBean.type = if (value.endsWith("jpg", true)) {
                                0
                            } else {
                                1
                            }
                            fileBean.fpath = HostSetting.url("$BHOST$value")
                            // The thumbnail path replaces every occurrence of SD in the file path
                            // with thumb.
                            fileBean.thumbUrl = HostSetting.url("$BHOST${value.replace("SD", "thumb")}")
                        }
                        "size" -> {
                            val value = element.text()
                            // The byte count is formatted for display with the app context. A
                            // non-numeric size shows as 0.
                            fileBean.size = Formatter.formatFileSize(UIUtils.getContext(), value.toLongOrNull()
                                    ?: 0)
                        }
                        "time" -> {
                            fileBean.time = element.text()
                            // timecode is a copy of the time text.
                            fileBean.timecode = fileBean.time
                        }
                        else -> {
                        }
                    }
                }
            }
            return list
        }
    }

    companion object {
        @JvmStatic
        fun getInstance() = instance
        private val instance = MStartDv()

        /**
         * Pattern that joins the date and time with an underscore.
         */
        val dateFormat = SimpleDateFormat("yyyy-MM-dd_HH:mm:ss")

        @JvmStatic
        fun getGpsPath(videoPath: String): String {
            // The path is derived by FileUtils from the video path, and FileUtils.getGpsCacheFile
            // decides where the file lives.
            return FileUtils.getGpsCacheFile(videoPath).absolutePath
        }

        @JvmStatic
        fun getGpsFile(path: String): File {
            return FileUtils.getGpsCacheFile(path)
        }
    }
}
