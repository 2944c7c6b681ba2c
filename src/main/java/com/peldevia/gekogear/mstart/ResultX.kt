/*
 * Holds either a successful value or a failure with an optional cause.
 */
package com.peldevia.gekogear.mstart

sealed class ResultX<out R> {
    data class Success<out T>(val data: T) : ResultX<T>()
    data class Fail(val error: Throwable? = null) : ResultX<Nothing>()
}
