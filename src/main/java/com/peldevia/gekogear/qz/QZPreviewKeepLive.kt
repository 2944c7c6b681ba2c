/*
 * Keeps a TCP session with a camera open and passes on the text it sends. connect() opens the
 * socket and starts a heartbeat task on a single-thread executor. That task writes a JSON object
 * with cmd_id "4016" every 30 s. connect() then blocks reading up to 500 bytes at a time and hands
 * each chunk as text to the EventMessage listener on the main dispatcher. The volatile flags
 * working and sendHeartMsg end both loops; disconnect() clears them, and clean() closes the
 * streams, the socket and the executor.
 */
package com.peldevia.gekogear.qz

import java.io.BufferedWriter
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.io.OutputStreamWriter
import java.net.InetSocketAddress
import java.net.Socket
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

import com.peldevia.gekogear.utils.HostSetting

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import org.json.JSONObject

/**
 * 枪战相机监听message
 */
class QZPreviewKeepLive(// 相机ip
    private val ip: String,//  相机开启的端口
    private val port: Int,
    private var eventMessage: EventMessage?
) {
    private var socket: Socket? = null
    private var inStream: InputStream? = null
    private var outStream: OutputStream? = null
    private var bufferedWriter: BufferedWriter? = null
    private var threadPool: ExecutorService
    @Volatile
    private var working = true
    /**
     * Set only by the heartbeat's failure path, which has already called clean(), so the finally
     * block in connect() does not call clean() a second time.
     */
    private var exit = false
    @Volatile
    private var sendHeartMsg = false
    // 连接相机
    private suspend fun connect() {
        var inputStream: InputStream? = null
        var socket: Socket? = null
        try {
            // Both flags are reset here so that a session started after disconnect() runs its
            // loops again.
            working = true
            sendHeartMsg = true
            socket = Socket()
            println("CameraEventMessage:connect")
            // The host comes from HostSetting.host(ip); the 5000 ms timeout applies only to
            // connecting, and a failure goes to the outer catch.
            socket!!.connect(InetSocketAddress(HostSetting.host(ip), port), 5000)
            inputStream = socket!!.getInputStream()
            val socket1: Socket = socket
            // clean() shuts the executor: a new session gets a new one.
            if (threadPool.isShutdown) threadPool = Executors.newSingleThreadExecutor()
            // 心跳线程，每30秒发送一次 4016
            threadPool?.execute {
                if (socket1.isConnected) {
                    val outputStream = socket1.getOutputStream()
                    // The writer is kept in the field so that clean() and sendExitMsg() use the
                    // same stream.
                    bufferedWriter = BufferedWriter(OutputStreamWriter(outputStream))
                    // Stops only after disconnect or a failed write clears sendHeartMsg, and may lag
                    // by up to one 30000 ms sleep.
                    while (sendHeartMsg) {
                        try {
                            if (socket1.isConnected) {
                                // Each beat is the bare JSON text, for example {"cmd_id":"4016"},
                                // with no delimiter between beats.
                                val jsonObject = JSONObject()
                                jsonObject.put("cmd_id", "4016")
                                bufferedWriter?.write(jsonObject.toString())
                                println("CameraEventMessage:write 4016")
                                bufferedWriter?.flush()
                                Thread.sleep(30000)
                            }
                        } catch (e: Exception) {
                            sendHeartMsg = false
                            working = false
                            exit = true
                            clean()
                        }
                    }
                }
            }
            inStream = inputStream
            // A message longer than 500 bytes arrives over several reads, and each chunk is passed
            // on as a separate message.
            val rev = ByteArray(500)
            var revSize: Int
            println("CameraEventMessage:read")
            while (working) {
                try {
                    // read() blocks until data arrives; a null inStream counts as end of stream.
                    revSize = inStream?.read(rev) ?: -1
                    println("CameraEventMessage:revSize=$revSize")
                    if (revSize == -1) {
                        working = false
                        break
                    }
                    process(rev, revSize)
                } catch (e: Exception) {
                    e.printStackTrace()
                    // A failed read (connection reset) fails again: the session ends.
                    if (e is IOException) working = false
                }
            }
            // The socket is stored in the field only after the read loop has exited.
            this.socket = socket
        } catch (e2: Exception) {
            e2.printStackTrace()
        } finally {
            // Cleans up when the session ended by end of stream, a read error or disconnect(), but
            // not when the heartbeat failure path has already cleaned up.
            if (!working && !exit) {
                println("==============connect closeSocket")
                clean()
            }
        }
    }

    private suspend fun process(rev: ByteArray, revSize: Int) {
        // Only the first revSize bytes are decoded, using the platform default charset.
        val msg = String(rev, 0, revSize)
        println("CameraEventMessage:process=$msg")

        //处理事件通知-0
        withContext(Dispatchers.Main) {
            eventMessage?.onEventMessage(msg)
        }
    }

    /**
     * Writes through the heartbeat's writer on the IO dispatcher; any error is only logged.
     */
    private suspend fun sendExitMsg() {
        withContext(Dispatchers.IO){
            try {
                bufferedWriter?.write("test")
                println("CameraEventMessage:write test")
            } catch (e: Exception) {
                e.printStackTrace()
                println("CameraEventMessage:write bye  error=$e")
            }
        }
    }

    // 关闭连接
    private fun clean() {
        println("CameraEventMessage:clean")
        try {
            if (inStream != null) {
                inStream!!.close()
            }
            if (outStream != null) {
                outStream!!.close()
            }
            if (bufferedWriter != null) {
                bufferedWriter!!.close()
            }
            if (socket != null) {
                socket!!.shutdownInput()
            }
            if (socket != null) {
                socket!!.shutdownOutput()
            }
            if (socket != null) {
                socket!!.close()
            }
            inStream = null
            bufferedWriter = null
            socket = null
            // Afterwards the executor takes no new tasks; the next connect() makes a new one.
            threadPool!!.shutdown()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Called with each decoded chunk on the main dispatcher.
     */
    interface EventMessage {
        fun onEventMessage(data: String?)
    }

    /**
     * Suspends for the whole session and returns only once the read loop ends.
     */
    suspend fun connectTo() {
        withContext(Dispatchers.IO){
            connect()
        }
    }

    /**
     * Only clears the flags: a read blocked in the loop returns when data or end of stream
     * arrives, and the heartbeat stops when its sleep finishes.
     */
    suspend fun disconnect() {
        sendHeartMsg = false
        working = false
    }

    /**
     * First executor; a later session replaces it after clean() shuts it down.
     */
    init {
        threadPool = Executors.newSingleThreadExecutor()
    }
}
