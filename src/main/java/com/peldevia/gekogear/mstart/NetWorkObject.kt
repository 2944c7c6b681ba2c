package com.peldevia.gekogear.mstart

import com.peldevia.gekogear.utils.HostSetting
import com.squareup.okhttp.Callback
import com.squareup.okhttp.OkHttpClient
import com.squareup.okhttp.Request
import com.squareup.okhttp.RequestBody
import com.squareup.okhttp.Response
import java.io.IOException
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async

/**
 * The HTTP client of the MStart, 8629 and QZ cameras (OkHttp). GET and POST (empty body) give a
 * Deferred whose await() returns the reply text, or throws when the call fails (no connection, an
 * HTTP error, release()). Every address goes through the address setting.
 */
class NetWorkObject {

    private val client = OkHttpClient().apply {
        setConnectTimeout(5, TimeUnit.SECONDS)
        setReadTimeout(10, TimeUnit.SECONDS)
    }

    /** A failed call fails only its own Deferred. */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    interface ResponseResultConverter<T> {
        fun convert(text: String): T
    }

    fun request(url: String): Deferred<String> = scope.async { syncRequest(url) }

    fun request(params: UrlParams): Deferred<String> = request(params.url)

    fun <T> request(params: UrlParams, converter: ResponseResultConverter<T>): Deferred<T> =
            scope.async { converter.convert(syncRequest(params.url)) }

    fun requestPost(url: String): Deferred<String> = scope.async { syncRequestPost(url) }

    fun requestPost(params: UrlParams): Deferred<String> = requestPost(params.url)

    /**
     * GET on OkHttp's own threads; the callback gets the reply text, or null when the call fails.
     */
    fun request(url: String, callback: (String?) -> Unit) {
        client.newCall(builder(url).build()).enqueue(object : Callback {
            override fun onFailure(request: Request, e: IOException) = callback(null)

            override fun onResponse(response: Response) = callback(response.body().string())
        })
    }

    /** Blocking GET, for code already on an IO thread. */
    fun syncRequest(url: String): String = execute(builder(url))

    /** Blocking POST with an empty body. */
    fun syncRequestPost(url: String): String = execute(builder(url).post(RequestBody.create(null, ByteArray(0))))

    /** Cancels the calls under way; their await() throws. */
    fun release() {
        client.cancel(this)
    }

    private fun builder(url: String) = Request.Builder().url(HostSetting.url(url)).tag(this)

    private fun execute(builder: Request.Builder): String {
        val response = client.newCall(builder.build()).execute()
        val text = response.body().string()
        if (!response.isSuccessful) {
            throw IOException("HTTP ${response.code()} from ${response.request().urlString()}")
        }
        return text
    }
}
