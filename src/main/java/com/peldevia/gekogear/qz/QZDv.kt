/*
 * Drives one device as a singleton BaseDv, using HTTP query commands plus a QZPreviewKeepLive
 * link. Each operation launches on the base scope, sends a GET or POST built from cmd and par or
 * str values, reads the JSON reply and reports the outcome through notifyEvent. Messages from the
 * device arrive through onEventMessage and become record, SD card, camera and AHD events. The
 * channel field is shared state: setPreviewSource and switchCameraLens change it, and previewUrl
 * appends it to the stream base, so a preview restarted after a switch uses the new source.
 */
package com.peldevia.gekogear.qz

import android.arch.lifecycle.LiveData
import android.arch.lifecycle.MutableLiveData
import android.util.Log

import com.altavan.driverecorder.gpsparser.GPSParser
import com.peldevia.gekogear.model.FileBean
import com.peldevia.gekogear.mstart.NetWorkObject
import com.peldevia.gekogear.mstart.ResultX
import com.peldevia.gekogear.mstart.UrlParams
import com.peldevia.gekogear.mstart.dv.BaseDv
import com.peldevia.gekogear.mstart.dv.CameraLensSwitchEvent
import com.peldevia.gekogear.mstart.dv.CaptureAction
import com.peldevia.gekogear.mstart.dv.MediaFileParams
import com.peldevia.gekogear.mstart.settings.preferences.Preference
import com.peldevia.gekogear.utils.HostSetting
import com.peldevia.gekogear.utils.UIUtils

import java.text.SimpleDateFormat

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.json.JSONObject

private const val HOST = "http://192.168.10.1"

private const val BHOST = "http://192.168.10.1:8082"

private const val RTSP_URL = "rtsp://192.168.10.1:8554/"

/**
 * Both action URLs already carry a query, so each request appends its own values starting with
 * "&". Setting, delete, capture and record changes post to SET_ACTION_URL; reads use
 * GET_ACTION_URL.
 */
private const val SET_ACTION_URL = "$BHOST/api/setdeviceinfo/?custom=1"

private const val GET_ACTION_URL = "$BHOST/api/getdeviceinfo/?custom=1"

/**
 * Codes matched against the "event" field of the device's messages in processEvent.
 */
internal const val EVENT_RECORD_STATUS = 5001

internal const val EVENT_SD_CARD_STATUS = 5002

internal const val EVENT_CAMERA_STATUS = 5003

internal const val IOTYE_CDR_AHD_CAMC_STATUS = 5004

internal const val QZ_TYPE_NORMAL = 0
internal const val QZ_TYPE_URGENT = 2
internal const val QZ_TYPE_CAPTURE = 6

class QZDv private constructor():BaseDv() , QZPreviewKeepLive.EventMessage {
    companion object {
        @JvmStatic
        fun getInstance() = instance
        /**
         * One shared instance, created when the class loads; the constructor is private.
         */
        private val instance = QZDv()
        @JvmStatic
        fun hasGps(path:String):Boolean{
            // Makes a new GPSParser on each call and asks it whether the file at path holds GPS
            // data.
            return GPSParser().hasGpsDataType(path)
        }

        /**
         * The single "_" in this pattern is where synchronizeTime splits the text: the date half
         * holds dashes and the time half holds colons.
         */
        val dateFormat = SimpleDateFormat("yyyy-MM-dd_HH:mm:ss")
    }
    private val netWorkObject = NetWorkObject()

    /**
     * Passes the host with its scheme removed, plus port 9999; this object receives the link's
     * messages.
     */
    private val previewKeepLive = QZPreviewKeepLive(HOST.substringAfter("://"),9999,this)


    override fun release() {
        super.release()
        scope.launch {
            netWorkObject.release()
        }
    }

    private var lastMode = ""

    override fun synchronizeTime() {
        this.scope.launch {
            val currentTimeMillis = System.currentTimeMillis()
            // The date half goes out with cmd 3005 and the time half with cmd 3006, and each post
            // is awaited before the next is sent.
            val formatString = dateFormat.format(currentTimeMillis)
            val split = formatString.split("_")
            val url = "$SET_ACTION_URL&cmd=3005&par=${split[0]}"
            val url1 = "$SET_ACTION_URL&cmd=3006&par=${split[1]}"
            netWorkObject.requestPost(url).await()
            netWorkObject.requestPost(url1).await()
            println("=================setProperty:url=$url  url1=$url1" )
        }
    }

    override fun startPreview() {
        scope.launch{
            // Listeners hear that the preview has started before the keep-alive link is opened.
            notifyEvent(PreviewEvent(true))
            previewKeepLive.connectTo()
        }
    }

    override fun stopPreview() {
        scope.launch{
            // Sends only the notice; the keep-alive link stays open until stopHeartMsg disconnects
            // it.
            notifyEvent(PreviewEvent(false))
        }
    }

    override fun stopHeartMsg() {
        super.stopHeartMsg()
        scope.launch{
            previewKeepLive.disconnect()
        }
    }

    /**
     * The stream base plus the current channel, passed through HostSetting.url; with channel ch13
     * the path ends in /ch13.
     */
    override val previewUrl: String get() = HostSetting.url("$RTSP_URL$channel")

    override fun setProperty(name: String, value: String) {
        // "on" and "off", in any letter case, become "1" and "0"; any other value is sent
        // unchanged.
        val real = when{
            value.equals("on",true) -> "1"
            value.equals("off",true) -> "0"
            else -> value
        }
        val url = "$SET_ACTION_URL&cmd=$name&par=$real"
        val handle = scope.launch {
            delay(500)
            // Stop recording before applying the setting
            val request = netWorkObject.request("$GET_ACTION_URL&cmd=2005").await()
            val jsonObject = JSONObject(request)
            val recordStatus = jsonObject.optInt("RecodStatus")
            if (recordStatus == 1){
                netWorkObject.requestPost("$SET_ACTION_URL&cmd=1100&par=0").await()
                delay(500)
            }
            val result = netWorkObject.requestPost(url).await()
            println("=================setProperty:url：$url" )
            println("=================setProperty:result：$result" )
            // isOk counts Value 0 as success; the event carries the caller's value, for example
            // "on", not the "1" that was sent.
            notifyEvent(PropertyChangeEvent(name, value,isOk(result)))
        }
        // Any exception thrown in the coroutine, such as a JSON parse error, produces a failed
        // PropertyChangeEvent; a normal finish passes null and sends nothing more.
        handle.invokeOnCompletion {
            it?.printStackTrace()
            println("=================setProperty:$it" )
            if (it != null)
                    notifyEvent(PropertyChangeEvent(name,value,false))
        }
    }

    override fun getAllProperty(): LiveData<ResultX<List<Preference>>> {
        // Returned at once and empty; it later receives Success once both replies are fetched and
        // built, or Fail with the exception.
        val result = MutableLiveData<ResultX<List<Preference>>>()
        scope.launch {
            // The reply to cmd 3031 feeds the builder's Menu array, and the reply to cmd 2002
            // feeds the info array that QZCurrentDelegate reads; the two requests run one after
            // the other.
            val defaultDataStr = netWorkObject.request("$GET_ACTION_URL&cmd=3031").await()
            val currentValueStr = netWorkObject.request("$GET_ACTION_URL&cmd=2002").await()
            // Building the preference list runs on the IO dispatcher.
            val data = withContext(Dispatchers.IO) {
                QZPreferenceBuilder(defaultDataStr,
                    QZCurrentDelegate(currentValueStr),
                    QZTranslateDelegate(UIUtils.getContext())
                ).build()
            }
            result.value = ResultX.Success(data)
        }.invokeOnCompletion {
            if (it != null)
                result.value = ResultX.Fail(it)
        }
        return result
    }

    override fun setPreviewSource(index: Int) {
        scope.launch {
            notifyEvent(PreviewEvent(false))
            // Reads AHDStatus from the replies to cmd 2006 and cmd 2007; a nonzero main status
            // makes ch13 selectable, and a nonzero sub status makes ch12 selectable.
            val response = netWorkObject.request("$GET_ACTION_URL&cmd=2006").await()
            val response0 = netWorkObject.request("$GET_ACTION_URL&cmd=2007").await()
            val jsonObject1 = JSONObject(response)
            val mainStatus = jsonObject1.optInt("AHDStatus")
            val jsonObject2 = JSONObject(response0)
            val subStatus = jsonObject2.optInt("AHDStatus")
            // From ch01, index 0 tries ch13 first and any other index tries ch12 first; if neither
            // status is nonzero the channel stays. From ch12, index 0 returns to ch01. From ch13,
            // any index other than 0 returns to ch01. An unknown channel is kept. For example,
            // channel ch12 with index 1 and mainStatus 0 gives ch01.
            val newChannel  = when(channel){
                "ch01" ->{
                    when(index){
                        0 ->{
                            when{
                                mainStatus != 0 ->"ch13"
                                subStatus != 0 ->"ch12"
                                else ->channel
                            }
                        }
                        else ->{
                            when{
                                subStatus != 0 ->"ch12"
                                mainStatus != 0->"ch13"
                                else ->channel
                            }
                        }
                    }
                }
                "ch12" ->{
                    when(index){
                        0 ->"ch01"
                        else ->{
                            if (mainStatus != 0) "ch13"
                            else "ch01"
                        }
                    }
                }
                "ch13" ->{
                    when(index){
                        0 ->{
                            if (subStatus != 0) "ch12"
                            else "ch01"
                        }
                        else ->"ch01"
                    }
                }
                else ->channel
            }
            channel = newChannel
            println("123->  newChannel=$newChannel  index=$index")
            lastMode = ""
            // Sent after channel is set, so listeners that read previewUrl get the new path.
            notifyEvent(PreviewEvent(true))
        }
    }

    /**
     * Starts at ch01; only setPreviewSource and switchCameraLens change it.
     */
    override var channel = "ch01"
        private set

    private fun createDeleteUrl(file:String):String{
        // Removes the HostSetting.url form of BHOST from the file, then sends the rest as str with
        // cmd 4003.
        val realPath = file.replace(HostSetting.url(BHOST),"",false)
        return UrlParams.create("$SET_ACTION_URL&")
            .add("cmd","4003")
            .add("str",realPath)
            .url
    }
    override fun delete(file: String) {
        // Sends the file as given in str with cmd 4003; listeners get Start, then Complete, with a
        // Throwable when the reply's Value is not 0.
        val params = UrlParams.create("$SET_ACTION_URL&")
            .add("cmd","4003")
            .add("str",file)
        scope.launch {
            notifyEvent(FileDeleteEvent(file,FileDeleteEvent.Status.Start,null))
            val response = netWorkObject.requestPost(params).await()
                val fail = !isOk(response)
                notifyEvent(FileDeleteEvent(file,FileDeleteEvent.Status.Complete,if (fail) Throwable("文件删除失败") else null))
        }
    }

    override fun delete(files: Array<String>) {
        // Deletes the files one by one with blocking posts on IO; both events carry an empty name,
        // and Complete always has a null error.
        scope.launch {
            notifyEvent(FileDeleteEvent("",FileDeleteEvent.Status.Start,null))
            withContext(Dispatchers.IO){
                files.forEach {
                    netWorkObject.syncRequestPost(createDeleteUrl(it))
                }
            }
            notifyEvent(FileDeleteEvent("",FileDeleteEvent.Status.Complete,null))
        }
    }

    /**
     * Created on the first list request without locking, then reused for every later request.
     */
    private  val defaultConverter by lazy(LazyThreadSafetyMode.NONE){
        QZMediaListConverter()
    }

    class LoadMediaEvent(val mode:String,val enter:Boolean):Event()
    /**
     * Waits 1.5 s, then tells listeners to load media for mode; it sends no request itself.
     */
    fun initMediaData(mode:String, enter:Boolean) {
        scope.launch {
            delay(1500)
            notifyEvent(LoadMediaEvent(mode,enter))
        }
    }

    class QZMediaListConverter:NetWorkObject.ResponseResultConverter<List<FileBean>>{
        /**
         * Turns the reply's List array into FileBeans. A missing List gives an empty list, while a
         * time that cannot be parsed, or a missing one, throws and fails the whole conversion.
         */
        override fun convert(text: String): List<FileBean> {
            val jsonObject = JSONObject(text)
            val parse0 = SimpleDateFormat("yyyyMMddHHmmss")
            val parse1 = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
            return ArrayList<FileBean>()
                .apply {
                    val jsonArray = jsonObject.optJSONArray("List")
                    jsonArray?.let {
                        for (i in 0 until it.length()) {
                            val fileBean = FileBean()
                            val originPath = it.optJSONObject(i).optString("fpath")
                            fileBean.name = it.optJSONObject(i).optString("name")
                            // The list category (getMediaFiles filters on it, then sets 0 photo / 1
                            // video). Order matters: a path holding both "camera" and "event" is typed 1.
                            // Paths matching none also fall back to 1.
                            fileBean.type = when{
                                originPath.contains("camera",true)->1
                                originPath.contains("event",true)->2
                                originPath.contains("photo",true)->3
                                else ->1
                            }
                            fileBean.fpath =HostSetting.url("$BHOST${originPath}")
                            // The extension is the text after the last dot of the full URL, so a
                            // path ending /a.mp4 gets the thumbnail /a_ths.jpg.
                            val split = fileBean.fpath.split('.')
                            val type = split.last()
                            fileBean.thumbUrl = fileBean.fpath.replace(".$type","_ths.jpg",ignoreCase = false)
                            fileBean.size =""
                            val originTimecode = it.optJSONObject(i).optString("time")
                            Log.d("123->", "QZMediaListConverter time=$originTimecode")
                            // Reformats, for example, 20230102030405 into 2023-01-02 03:04:05.
                            fileBean.time = parse1.format(parse0.parse(originTimecode.toString()))
                            fileBean.timecode = fileBean.time
                            add(fileBean)
                        }
                    }
                }
        }
    }

    override fun setMode(mode: Int) {
    }

    override fun getMediaFiles(param: Any) {
        // Throws at once for any param that is not a MediaFileParams; every type fetches the full
        // list with cmd 3015.
        if (param !is MediaFileParams) throw IllegalArgumentException("参数错误，需要的是：MediaFileParams对象")
        println("123->  getMediaFiles  param=$param")
        val type = param.type.toString()
        val cmd = when (param.type) {
            1 -> "3015"
            else -> "3015"
        }
        val urlParams = UrlParams.create("$GET_ACTION_URL&")
            .add("cmd", cmd)
        scope.launch {
            // Keeps only the entries whose converter type equals param.type.
            val result = netWorkObject.request(urlParams, defaultConverter).await().filter {
                it.type == param.type
            }.onEach { it.type = if (it.type == 3) 0 else 1 }
            // The event is keyed by the requested type as text, taken before renumbering.
            notifyEvent(BaseDv.MediaFileResponseEvent(type, result))
        }.invokeOnCompletion {
            // On any failure listeners still get the event, with an empty list.
            if (it != null)  notifyEvent(BaseDv.MediaFileResponseEvent(type, emptyList()))
        }
    }

    override fun capture() {
       scope.launch{
           val result = netWorkObject.requestPost("$SET_ACTION_URL&cmd=1101").await()
           // Success means the reply's Value is 0.
           notifyEvent(CaptureAction(isOk(result)))
       }
    }

    fun recordStatusChange(visible: Boolean){
        // Only true does anything: after 500 ms it reads RecodStatus with cmd 2005, and posts cmd
        // 1100 with par 1 unless the status is already 1.
        if (visible){
            scope.launch {
                delay(500)
                val request = netWorkObject.request("$GET_ACTION_URL&cmd=2005").await()
                val jsonObject = JSONObject(request)
                val recordStatus = jsonObject.optInt("RecodStatus")
                if (recordStatus != 1){
                    netWorkObject.requestPost("$SET_ACTION_URL&cmd=1100&par=1").await()
                }
            }.invokeOnCompletion {
                it?.printStackTrace()
                println("=================recordStatusChange:$it" )
            }
        }
    }

    // Toggles between channel ch01 and ch13
    fun switchCameraLens(){
        // Any channel other than ch01, ch12 included, goes to ch01; no status check is made, and
        // listeners get CameraLensSwitchEvent rather than PreviewEvent.
        channel = if (channel == "ch01") "ch13" else "ch01"
        notifyEvent(CameraLensSwitchEvent())
    }

    private var lastGetFileTime = 0L
    // Maps device event messages (5001-5004) to events
    private fun processEvent(data: String?) {
        Log.d("123->", "processEvent data=$data")
        // Only data containing "event" is parsed; a missing status reads as 0 and so reports
        // false.
        if (data != null && data.contains("event")) {
            val jsonObject = JSONObject(data)
            val status = jsonObject.optInt("event")
            val statusValue = jsonObject.optInt("status")
            // Codes other than 5001 to 5004 produce no event.
            when(status){
                EVENT_RECORD_STATUS ->{
                    if (statusValue==1) {
                        notifyEvent(RecordAction(true))
                    }else{
                        notifyEvent(RecordAction(false))
                    }
                }
                EVENT_SD_CARD_STATUS -> {
                    notifyEvent(SDCardAction(statusValue == 1))
                }
                EVENT_CAMERA_STATUS ->{
                    notifyEvent(CameraAction(statusValue == 1))
                }
                IOTYE_CDR_AHD_CAMC_STATUS ->{
                    notifyEvent(AhdCameraAction(statusValue == 1))
                }
            }
        }
    }

    private fun isOk(text:String):Boolean{
        val jsonObject = JSONObject(text)
        // A missing Value also reads as 0 and so passes, while text that is not JSON throws.
        return jsonObject.optInt("Value") == 0
    }

    override fun onEventMessage(data: String?) {
        // QZPreviewKeepLive calls this with each message; a null message is ignored by
        // processEvent.
        processEvent(data)
    }

}
