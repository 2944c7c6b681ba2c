/*
 * Builds a query string by appending key=value pairs to host, so add("a","1").add("b","2") gives
 * host + "a=1&b=2".
 */
package com.peldevia.gekogear.mstart

class UrlParams(private val host: String) {
    private var buffer = ""

    fun add(key: String, value: String): UrlParams {
        buffer += if (buffer.isEmpty()) "$key=$value" else "&$key=$value"
        return this
    }

    val url: String get() {
        return host + buffer
    }

    companion object {
        fun create(url: String): UrlParams {
            return UrlParams(
                    url
            )
        }
    }
}
