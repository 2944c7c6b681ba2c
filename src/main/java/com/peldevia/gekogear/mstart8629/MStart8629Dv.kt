/*
 * Controls one dashcam model over its Config.cgi HTTP interface and plays its live view over RTSP,
 * as a single shared BaseDv instance. Each public action launches a coroutine on getScope(), sends
 * requests through one shared NetWorkObject, treats any response containing "OK" as success, and
 * reports back through notifyEvent or LiveData rather than a return value. Calls that change
 * settings or read the menu first enter Setting mode; startPreview leaves Setting and Playback,
 * turns streaming and recording on and starts the keep-alive. Two Jsoup-based converters turn the
 * camera's XML into Preference and FileBean lists. The mutable fields channel, cameraLens and
 * lastMode are shared by all calls, and the first two decide the stream URL and the file-listing
 * action.
 */
package com.peldevia.gekogear.mstart8629

import android.annotation.SuppressLint
import android.arch.lifecycle.LiveData
import android.arch.lifecycle.MutableLiveData
import android.net.Uri
import android.text.format.Formatter

import com.renvofen.jlcam.ui.camera.settings.preferences.Entry
import com.renvofen.jlcam.ui.camera.settings.preferences.SwitchPreference
import com.renvofen.jlcam.ui.camera.settings.preferences.WifiPreference
import com.peldevia.gekogear.model.FileBean
import com.peldevia.gekogear.mstart.NetWorkObject
import com.peldevia.gekogear.mstart.PreviewKeepLive
import com.peldevia.gekogear.mstart.ResultX
import com.peldevia.gekogear.mstart.UrlParams
import com.peldevia.gekogear.mstart.dv.BaseDv
import com.peldevia.gekogear.mstart.dv.CameraLensSwitchEvent
import com.peldevia.gekogear.mstart.dv.CaptureAction
import com.peldevia.gekogear.mstart.dv.MediaFileParams
import com.peldevia.gekogear.mstart.dv.RefreshLiveViewEvent
import com.peldevia.gekogear.mstart.settings.MStartCurrentDelegate
import com.peldevia.gekogear.mstart.settings.MStartTranslateDelegate
import com.peldevia.gekogear.mstart.settings.preferences.ConfirmDialogPreference
import com.peldevia.gekogear.mstart.settings.preferences.EmptyPreference
import com.peldevia.gekogear.mstart.settings.preferences.ListPreference
import com.peldevia.gekogear.mstart.settings.preferences.Preference
import com.peldevia.gekogear.qz.QZDv
import com.peldevia.gekogear.utils.FileUtils
import com.peldevia.gekogear.utils.HostSetting
import com.peldevia.gekogear.utils.UIUtils

import java.io.File
import java.text.SimpleDateFormat
import java.util.Date

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.jsoup.Jsoup

/**
 * Base of every camera URL: the CGI, thumbnail and menu addresses are built on it, and it is the
 * prefix stripped from file paths before deleting.
 */
private const val BHOST = "http://192.168.1.1"

/**
 * Ends with "?" so query pairs can be appended directly, either by UrlParams or by the action URLs
 * below.
 */
private const val HOST = "${BHOST}/cgi-bin/Config.cgi?"

/**
 * Ends with "&" so callers only append "property=...&value=...".
 */
private const val SET_ACTION_URL = "${HOST}action=set&"

private const val GET_ACTION_URL = "${HOST}action=get&"

/**
 * A thumbnail URL is this prefix followed by the file path exactly as the camera's listing gives
 * it.
 */
private const val THUMB_HOST = "${BHOST}/thumb"

/**
 * The stream name ("av4" or "av5") is appended to this to form the preview URL.
 */
private const val RTSP_URL = "rtsp://192.168.1.1/liveRTSP/"

/**
 * Only one instance exists, created eagerly in the companion object and returned by getInstance().
 */
class MStart8629Dv private constructor() : BaseDv() {

    override fun setMode(mode: Int) {
    }

    /**
     * Names the RTSP stream; only setPreviewSource changes it, and "av4" is the starting stream.
     */
    override var channel = "av4"
        private set

    /**
     * Every request in this class goes through this one object, so releasing it ends all camera
     * traffic from this instance.
     */
    private val netWorkObject = NetWorkObject()
    /**
     * Shares the network object and sends through the SET action URL; startPreview and
     * setPreviewSource start it and stopPreview stops it.
     */
    private val previewKeepLive = PreviewKeepLive(netWorkObject, SET_ACTION_URL)

    override fun release() {
        // Base cleanup runs first, then the network object is released.
        super.release()
        netWorkObject.release()
    }

    /**
     * Recomputed on every read, so after a channel switch the next read already points at the new
     * stream.
     */
    override val previewUrl: String get() {
        return HostSetting.url("$RTSP_URL$channel")
    }

    /**
     * Index 1 selects "av4" and every other index selects "av5"; a request for the stream already
     * in use returns at once without touching the preview. An index such as 3 while on "av5" is
     * not caught by the checks and restarts the same stream.
     */
    override fun setPreviewSource(index: Int) {
        if (index == 1 && channel == "av4") {
            return
        }
        if (index == 2 && channel == "av5") {
            return
        }
        // The order matters to listeners: keep-alive stops and preview-off is sent before the
        // channel changes, and the channel changes before the keep-alive's first refresh replays
        // the stream. Preview-on is sent only after a one-second wait on the new channel.
        getScope().launch {
            previewKeepLive.stop()
            notifyEvent(PreviewEvent(false))
            lastMode = ""
            channel = if (index == 1) "av4" else "av5"
            previewKeepLive.start()
            delay(1000)

            notifyEvent(PreviewEvent(true))
        }
    }

    /**
     * Example: a path "/SD/Normal/a.MP4" behind the host prefix is sent as property
     * "$SD$Normal$a.MP4". Listeners get a Start event, then a Complete event whose error is set
     * whenever the reply lacks "OK".
     */
    override fun delete(file: String) {
        val params = UrlParams.create(HOST)
                .add("action", "del")
                .add("property", file.replace(HostSetting.url(BHOST), "").replace("/", "\$"))

        getScope().launch {

            notifyEvent(FileDeleteEvent(file, FileDeleteEvent.Status.Start, null))
            val result = netWorkObject.request(params).await()
            val error = if (result.isOk()) null else Throwable("文件删除失败")
            notifyEvent(FileDeleteEvent(file, FileDeleteEvent.Status.Complete, error))
        }
    }

    /**
     * Deletes run one after another on the IO dispatcher and their replies are not checked, so the
     * Complete event always carries a null error; both events use an empty file name because they
     * cover the whole batch.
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

    //文件地址去掉主机部分后，"/"替换为"$"
    private fun createDeleteUrl(file: String): String {
        return UrlParams.create(HOST)
                .add("action", "del")
                .add("property", file.replace(HostSetting.url(BHOST), "").replace("/", "\$"))
                .url
    }

    /**
     * A plain substring test, so any reply containing "OK" anywhere counts as success.
     */
    private fun String.isOk(): Boolean {
        return indexOf("OK") != -1
    }

    @SuppressLint("NewApi")
    override fun capture() {
        getScope().launch {
            val result = netWorkObject.request("${SET_ACTION_URL}property=Video&value=capture").await()
            notifyEvent(CaptureAction(result.isOk()))
        }
    }

    /**
     * Every property change runs the same sequence: enter Setting mode, wait, stop recording if
     * the camera reports it, wait again, then send the new value.
     */
    override fun setProperty(name: String, value: String) {

        // Built on every call but used only for "TimeSettings", which sends the phone's current
        // time in this "$"-separated pattern and ignores the given value.
        val valueDate = SimpleDateFormat("yyyy\$MM\$dd\$HH\$mm\$ss").format(Date())
        // Other values are URL-encoded with Uri.encode so spaces and symbols survive the query
        // string.
        val url = if (name == "TimeSettings")
            "${SET_ACTION_URL}property=${name}&value=${valueDate}"
        else
            "${SET_ACTION_URL}property=${name}&value=${Uri.encode(value)}"
        getScope().launch {
            //设置模式，进入setting
            changeModeValue(Mode.Setting, true)
            // Half-second pause after entering Setting mode before the status query is sent.
            delay(500)
            // The recording state is read from this status text; only a reply containing
            // "Recording" triggers the recordoff request.
            val status = netWorkObject.request("${GET_ACTION_URL}property=Camera.Preview.MJPEG.status.record").await()
            if (status.contains("Recording")) {
                //录像中时先停止录像
                netWorkObject.request("${SET_ACTION_URL}property=Video&value=recordoff").await()
                delay(500)
            }
            val result = netWorkObject.request(url).await()
            println("=================setProperty:url：$url")
            println("=================setProperty:result：${result}")
            // The event echoes the requested name and value with success decided by the "OK"
            // substring, just as isOk would.
            notifyEvent(PropertyChangeEvent(name, value, result.indexOf("OK") != -1))
        }.invokeOnCompletion {
            it?.printStackTrace()
            println("=================setProperty:${it}")
            if (it != null) {
                notifyEvent(PropertyChangeEvent(name, value, false))
            }
        }

    }

    override fun synchronizeTime() {
        getScope().launch {
            val time = QZDv.dateFormat.format(System.currentTimeMillis())
            val split = time.split("_")
            val date = split[0]
            val clock = split[1]
        }
    }

    /**
     * Returns an empty LiveData at once; it later holds Success with the parsed menu or Fail with
     * the exception that ended the coroutine.
     */
    override fun getAllProperty(): LiveData<ResultX<List<Preference>>> {
        val liveData = MutableLiveData<ResultX<List<Preference>>>()
        getScope().launch {
            changeModeValue(Mode.Setting, true)
            val list = withContext(Dispatchers.IO) {
                // Current values are fetched first because the converter needs them to preselect
                // list entries and switch states while parsing the menu XML.
                val currentValueDelegate = MStartCurrentDelegate(netWorkObject.request("${GET_ACTION_URL}property=Camera.Menu.*").await())
                val responseResultConverter = MenuListConverter(currentValueDelegate, MStartTranslateDelegate(UIUtils.getContext()))
                // The menu layout comes from cammenu.xml on the camera and is parsed by
                // MenuListConverter.
                netWorkObject.request(UrlParams("$BHOST/cammenu.xml"), responseResultConverter).await()
            }
            liveData.value = ResultX.Success(list)
        }.invokeOnCompletion {
            if (it != null) {
                liveData.value = ResultX.Fail(it)
            }
        }
        return liveData
    }

    /**
     * Maps each <menu> element, in document order, to a preference type chosen by its id
     * attribute; ids with no case below become EmptyPreference and are dropped.
     */
    class MenuListConverter(val currentValueDelegate: MStartCurrentDelegate,
                            val translateDelegate: MStartTranslateDelegate) : NetWorkObject.ResponseResultConverter<List<Preference>> {
        override fun convert(text: String): List<Preference> {
            val parse = Jsoup.parse(text)

            val menuElements = parse.select("menu")
            val resultList = ArrayList<Preference>()

            // Each id needs its own branch; adding a new camera setting means adding a case here
            // with a key that matches the camera's property name.
            menuElements.forEach {
                val id = it.attr("id")
                val preference = when (id) {
                    "TimeType" -> {
                        //时间格式
                        val entrys = it.children().mapIndexed { index, element ->
                            Entry(element.text(), element.attr("id"))
                        }.toTypedArray()
                        // Each child element becomes one option, its text as the label and its id
                        // attribute as the value; the current value selects the option.
                        ListPreference(entrys, currentValueDelegate.getCurrentValue("TimeType")).also {
                            it.title = translateDelegate.getTranslateById("Time Format")
                            it.key = "TimeType"
                        }
                    }
                    "FactoryReset" -> {
                        // Confirm dialogs carry a fixed value that setProperty sends as-is when
                        // the user confirms.
                        ConfirmDialogPreference("${translateDelegate.getTranslateById("DefaultSetting")}?").also {
                            it.title = translateDelegate.getTranslateById("DefaultSetting")
                            it.key = "FactoryReset"
                            it.value = "FactoryReset"
                        }
                    }
                    "SpeedUint" -> {
                        //速度单位
                        val entrys = it.children().mapIndexed { index, element ->
                            Entry(element.text(), element.attr("id"))
                        }.toTypedArray()

                        ListPreference(entrys, currentValueDelegate.getCurrentValue("SpeedUint")).also {
                            it.title = translateDelegate.getTranslateById("Speed Unit")
                            it.key = "SpeedUint"
                        }
                    }
                    "VideoRes" -> {
                        //分辨率
                        val entrys = it.children().mapIndexed { index, element ->
                            Entry(element.text(), element.attr("id"))
                        }.toTypedArray()

                        ListPreference(entrys, currentValueDelegate.getCurrentValue("VideoRes")).also {
                            it.title = translateDelegate.getTranslateById("Resolution")
                            it.key = "VideoRes"
                        }
                    }
                    "GSensor" -> {
                        //重力感应
                        val entrys = it.children().mapIndexed { index, element ->
                            Entry(element.text(), element.attr("id"))
                        }.toTypedArray()

                        ListPreference(entrys, currentValueDelegate.getCurrentValue("GSensor")).also {
                            it.title = translateDelegate.getTranslateById("Impact Sensitivity")
                            it.key = "GSensor"
                        }
                    }
                    "TimeStampLogoTXT" -> {
                        //Watermark 水印
                        SwitchPreference("", "", currentValueDelegate.getCurrentValue("TimeStampLogoTXT") == "ON").also {
                            // Switch states come from the current value compared exactly with
                            // "ON"; any other reply shows the switch off.
                            it.title = translateDelegate.getTranslateById("Watermark")
                            it.key = "TimeStampLogoTXT"
                        }
                    }
                    "SoundRecord" -> {
                        //Audio Record
                        SwitchPreference("", "", currentValueDelegate.getCurrentValue("SoundRecord") == "ON").also {
                            it.title = translateDelegate.getTranslateById("Audio Record")
                            it.key = "SoundRecord"
                        }
                    }
                    "LoopingVideo" -> {
                        //Footage Duration
                        val entrys = it.children().mapIndexed { index, element ->
                            Entry(element.text(), element.attr("id"))
                        }.toTypedArray()

                        ListPreference(entrys, currentValueDelegate.getCurrentValue("LoopingVideo")).also {
                            it.title = translateDelegate.getTranslateById("Footage Duration")
                            it.key = "LoopingVideo"
                        }
                    }
                    "TimeSettings" -> {
                        ConfirmDialogPreference("${translateDelegate.getTranslateById("Time Sync")}?").also {
                            it.title = translateDelegate.getTranslateById("Time Sync")
                            it.key = "TimeSettings"
                            // An empty value is enough here because setProperty replaces the value
                            // for "TimeSettings" with the phone's current time.
                            it.value = ""
                        }
                    }
                    "TimeZone" -> {
                        //Time Zone
                        val entrys = it.children().mapIndexed { index, element ->
                            Entry(element.text(), element.attr("id"))
                        }.toTypedArray()

                        ListPreference(entrys, currentValueDelegate.getCurrentValue("TimeZone")).also {
                            it.title = translateDelegate.getTranslateById("Time Zone")
                            it.key = "TimeZone"
                        }
                    }
                    "FWversion" -> {
                        //Firmware Version
                        Preference().also {
                            // No key is set, so this row only shows the firmware string as its
                            // summary.
                            it.title = translateDelegate.getTranslateById("Firmware Version")
                            it.summary = currentValueDelegate.getCurrentValue("FWversion")
                        }
                    }
                    "RearCamFlip" -> {
                        //Rear Camera Rotation
                        SwitchPreference("", "", currentValueDelegate.getCurrentValue("RearCamFlip") == "ON").also {
                            it.title = translateDelegate.getTranslateById("Rear Camera Rotation")
                            it.key = "RearCamFlip"
                        }
                    }
                    "GpsSync" -> {
                        //Gps Sync Time
                        SwitchPreference("", "", currentValueDelegate.getCurrentValue("GpsSync") == "ON").also {
                            it.title = translateDelegate.getTranslateById("Gps Sync Time")
                            it.key = "GpsSync"
                        }
                    }
                    //Motion Sensitivity 动作感应
                    "MotionSensitivity" -> {
                        SwitchPreference("", "", currentValueDelegate.getCurrentValue("MotionSensitivity") == "ON").also {
                            it.title = translateDelegate.getTranslateById("MotionSensitivity")
                            it.key = "MotionSensitivity"
                        }
                    }
                    "SD0" -> {
                        ConfirmDialogPreference("${translateDelegate.getTranslateById("Format")}?").also {
                            it.title = translateDelegate.getTranslateById("Format")
                            it.key = "SD0"
                            it.value = "format"
                        }
                    }
                    //修改wifi密码
                    "Net.WIFI_AP.CryptoKey" -> {
                        // The key is the full Wi-Fi property path, so setProperty sends the new
                        // password under that name.
                        WifiPreference("", "", 8, 16).also {
                            it.title = translateDelegate.getTranslateById("Change Wi-Fi Password")
                            it.key = "Net.WIFI_AP.CryptoKey"
                        }
                    }
                    else -> {
                        EmptyPreference()
                    }
                }

                // Filtering here keeps unknown menu ids out of the list rather than showing blank
                // rows.
                if (preference !is EmptyPreference) {
                    resultList.add(preference)
                }


            }

            return resultList
        }

    }


    private var lastGetFileTime = 0L
    /**
     * One converter is reused for every listing; LazyThreadSafetyMode.NONE means its creation is
     * not locked.
     */
    private val defaultConverter by lazy(LazyThreadSafetyMode.NONE) { MediaListConverter() }

    /**
     * Throws IllegalArgumentException at once, before any request, when param is not
     * MediaFileParams.
     */
    override fun getMediaFiles(param: Any) {
        if (param !is MediaFileParams) {
            throw IllegalArgumentException("参数错误，需要的是：MediaFileParams对象")
        }

        val type = param.type.toString()
        val format = if (param.type == 3) "JPEG" else "all"
        // Type 1 lists "Normal", type 2 "Event", and any other type "Photo"; only type 3 asks for
        // JPEG files, the rest ask for all formats.
        val property = when (param.type) {
            1 -> "Normal"
            2 -> "Event"
            else -> "Photo"
        }
        // Example: type 2 from 20 on the front lens gives action=dir, property=Event, format=all,
        // count=10, from=20 and an empty backward, so each page holds up to ten files.
        val url = UrlParams.create(HOST)
                .add("action", cameraLens)
                .add("property", property)
                .add("format", format)
                .add("count", "10")
                .add("from", param.from.toString())
                .add("backward", "")
        getScope().launch {
            println("mstart8269 getMediaFiles param=$url")
            val list = netWorkObject.request(url, defaultConverter).await()
            notifyEvent(MediaFileResponseEvent(type, list))
        }.invokeOnCompletion {
            if (it != null) {
                notifyEvent(MediaFileResponseEvent(type, emptyList()))
            }
        }
    }

    /**
     * background|front拼接url
     */
    private var cameraLens = "dir"
    /**
     * Toggles between "dir" and "reardir"; the change takes effect on the next getMediaFiles call,
     * and the event lets listeners reload their lists.
     */
    fun switchCameraLens() {
        cameraLens = if (cameraLens == "dir") "reardir" else "dir"
        notifyEvent(CameraLensSwitchEvent())
    }

    class MediaListConverter : NetWorkObject.ResponseResultConverter<List<FileBean>> {
        @SuppressLint("NewApi")
        override fun convert(text: String): List<FileBean> {
            val parse = Jsoup.parse(text)
            val files = parse.select("file")

            val resultList = ArrayList<FileBean>()

            files.forEach {
                val fileBean = FileBean()
                resultList.add(fileBean)
                for (element in it.children()) {
                    when (element.tagName()) {
                        "time" -> {
                            // The same time text also fills timecode.
                            fileBean.time = element.text()

                            //更新时间
                            fileBean.timecode = fileBean.time
                        }
                        "size" -> {
                            // A size that is not a whole number is shown as zero; valid byte
                            // counts are formatted for display through the app context.
                            fileBean.size = Formatter.formatFileSize(UIUtils.getContext(), element.text().toLongOrNull()
                                    ?: 0)
                        }
                        "name" -> {
                            val text = element.text()
                            fileBean.name = File(text).name
                            // Names ending in "jpg", in any letter case, get type 0; everything
                            // else gets type 1.
                            fileBean.type = if (text.endsWith("jpg", true)) 0 else 1
                            // The name text is a path on the camera, so the download and thumbnail
                            // URLs are that path appended to the two hosts.
                            fileBean.fpath = HostSetting.url("$BHOST$text")
                            fileBean.thumbUrl = HostSetting.url("$THUMB_HOST${text}")
                        }
                    }
                }
            }

            return resultList
        }

    }

    /**
     * Holds the mode last entered successfully; leaving a mode does not clear it, while
     * startPreview and setPreviewSource reset it to empty.
     */
    private var lastMode = ""
    /**
     * Sends "enter" or "exit" for the given mode and returns whether the reply contains "OK"; only
     * a successful enter updates lastMode.
     */
    private suspend fun changeModeValue(mode: String, enter: Boolean): Boolean {
        val value = if (enter) "enter" else "exit"
        val url = "${SET_ACTION_URL}property=${mode}&value=${value}"
        val result = netWorkObject.request(url).await()
        val ok = result.indexOf("OK") != -1
        if (ok && enter) {
            lastMode = mode
        }
        return ok
    }

    /**
     * Tries once more after one second if the first attempt fails; ModeChangeEvent goes out only
     * on success, so a second failure produces no event.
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

    /**
     * The Setting and Playback exits are sent without checking their results, so preview still
     * starts if the camera was in neither mode.
     */
    override fun startPreview() {

        getScope().launch {
            changeModeValue(Mode.Setting, false)

            changeModeValue(Mode.Playback, false)

            netWorkObject.request("${SET_ACTION_URL}property=StreamStatus&value=ON").await()
            val status = netWorkObject.request("${GET_ACTION_URL}property=Camera.Preview.MJPEG.status.record").await()

            // Recording is switched on only when the status reply does not already contain
            // "Recording", avoiding a second recordon.
            if (!status.contains("Recording")) {
                netWorkObject.request("${SET_ACTION_URL}property=Video&value=recordon").await()
            }
            lastMode = ""
            previewKeepLive.start()
            notifyEvent(PreviewEvent(true))
        }

        // The listener is set outside the coroutine; each keep-alive callback asks listeners to
        // refresh the live view.
        previewKeepLive.setOnCallBackListener {
            notifyEvent(RefreshLiveViewEvent())
        }
    }

    /**
     * The keep-alive stops at once; PreviewEvent(false) follows the StreamStatus OFF request
     * whatever its reply.
     */
    override fun stopPreview() {
        previewKeepLive.stop()
        getScope().launch {
            val parse = netWorkObject.request("${SET_ACTION_URL}property=StreamStatus&value=OFF").await()
            notifyEvent(PreviewEvent(false))
        }
    }

    /**
     * Mode names are sent as the property of the enter/exit request, so they must match the
     * camera's property names.
     */
    object Mode {
        const val Playback = "Playback"
        const val Setting = "Setting"
    }


    /**
     * Carries the mode and direction of a change that changeMode confirmed.
     */
    class ModeChangeEvent(val mode: String, val enter: Boolean) : Event()

    companion object {
        @JvmStatic
        fun getGpsPath(videoPath: String): String {
            return FileUtils.getGpsCacheFile(videoPath).absolutePath
        }

        @JvmStatic
        fun getGpsFile(path: String): File {
            return FileUtils.getGpsCacheFile(path)
        }


        @JvmStatic
        fun getInstance(): MStart8629Dv {
            return instance
        }

        /**
         * Created when the companion object initialises, so getInstance always returns this same
         * object.
         */
        private val instance: MStart8629Dv = MStart8629Dv()
        /**
         * Date and time are joined by an underscore, with hyphens in the date and colons in the
         * time.
         */
        val dateFormat = SimpleDateFormat("yyyy-MM-dd_HH:mm:ss")
    }

}
