/*
 * Reads image and video rows from MediaStore whose file path starts with a given directory and
 * turns each row into a MediaItem. The three public getters differ only in the content URI and the
 * query type they pass to query. That type decides the projected columns, the selection and how
 * isVideo and duration are filled. Rows come newest first, and a null cursor gives an empty list.
 */
package com.peldevia.gekogear.mstart8629

import android.content.ContentUris
import android.content.Context
import android.net.Uri
import android.os.Build
import android.provider.MediaStore

internal class MediaRepository(private val context: Context) {

    /**
     * date is in milliseconds, duration stays 0 except for video queries, and uri is null below
     * API 30.
     */
    data class MediaItem(
        val path: String,
        val name: String,
        val length: Long,
        val date: Long,
        val duration: Int,
        val isVideo: Boolean,
        val uri: Uri?
    )

    /**
     * The Files URI holds every kind of file, so the SELECTION filter keeps only image and video
     * rows.
     */
    fun getAllMedia(path: String): List<MediaItem> =
        query(context, MediaStore.Files.getContentUri("external"), path, QUERY_TYPE_ALL)

    fun getImages(path: String): List<MediaItem> =
        query(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, path, QUERY_TYPE_IMAGE)

    fun getVideos(path: String): List<MediaItem> =
        query(context, MediaStore.Video.Media.EXTERNAL_CONTENT_URI, path, QUERY_TYPE_VIDEO)

    /**
     *  query from MediaStore
     *  @param context the context
     *  @param uri the uri used to query
     *  @param type the media type should be query
     *  @return medias
     */
    private fun query(context: Context, uri: Uri, dir: String, type: Int): List<MediaItem> {
        /**
         * MEDIA_TYPE is projected only for the all-media query and DURATION only for videos, and
         * the loop reads each of them only under the same type check.
         */
        val projection: Array<String> = when (type) {
            QUERY_TYPE_ALL -> arrayOf(
                MediaStore.MediaColumns._ID,
                MediaStore.MediaColumns.DATA,
                MediaStore.MediaColumns.DATE_ADDED,
                MediaStore.MediaColumns.DISPLAY_NAME,
                MediaStore.MediaColumns.SIZE,
                MediaStore.Files.FileColumns.MEDIA_TYPE
            )
            QUERY_TYPE_VIDEO -> arrayOf(
                MediaStore.MediaColumns._ID,
                MediaStore.MediaColumns.DATA,
                MediaStore.MediaColumns.DATE_ADDED,
                MediaStore.MediaColumns.DISPLAY_NAME,
                MediaStore.MediaColumns.DURATION,
                MediaStore.MediaColumns.SIZE
            )
            else -> arrayOf(
                MediaStore.MediaColumns._ID,
                MediaStore.MediaColumns.DATA,
                MediaStore.MediaColumns.DATE_ADDED,
                MediaStore.MediaColumns.DISPLAY_NAME,
                MediaStore.MediaColumns.SIZE,
            )
        }
        /**
         * Prefix match for LIKE: dir "/sdcard/DCIM" becomes "/sdcard/DCIM%". An empty dir becomes
         * "%", which matches every path.
         */
        val args = arrayOf("$dir%")
        /**
         * The image and video URIs hold only their own kind of media, so for them a path prefix
         * alone is enough.
         */
        val selection = if (type == QUERY_TYPE_ALL) SELECTION else "_data like ?"
        val cursor =
            context.contentResolver.query(uri, projection, selection, args, SORT_ORDER) ?: return emptyList()
        val medias: MutableList<MediaItem> = ArrayList()
        /**
         * For image and video queries this stays fixed, but for QUERY_TYPE_ALL it is reset from
         * MEDIA_TYPE on every row.
         */
        var isVideo = type == QUERY_TYPE_VIDEO
        /**
         * Only video queries overwrite this, so image and all-media items get 0.
         */
        var duration = 0
        // A failing read ends the query; the items read so far are returned
        try {
            while (cursor.moveToNext()) {
                val id = cursor.getLong(cursor.getColumnIndex(MediaStore.MediaColumns._ID))
                val path = cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.DATA))
                val date = cursor.getLong(cursor.getColumnIndex(MediaStore.MediaColumns.DATE_ADDED))
                val name = cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.DISPLAY_NAME))
                val length = cursor.getLong(cursor.getColumnIndex(MediaStore.MediaColumns.SIZE))
                if (type == QUERY_TYPE_ALL) {
                    val mediaType = cursor.getInt(cursor.getColumnIndex(MediaStore.Files.FileColumns.MEDIA_TYPE))
                    isVideo = (mediaType == MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO)
                }
                if (type == QUERY_TYPE_VIDEO) {
                    duration = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns.DURATION))
                }
                // For id 42 this is the query URI with "/42" appended.
                val uri = if (Build.VERSION.SDK_INT >= 30) ContentUris.withAppendedId(uri, id) else null
                // DATE_ADDED is in seconds, so a stored 5 becomes 5000 here.
                medias.add(
                    MediaItem(
                        path = path,
                        name = name,
                        length = length,
                        date = date*1000,
                        duration = duration,
                        isVideo = isVideo,
                        uri = uri
                    )
                )
            }
        } catch (e: Exception) {
        } finally {
            // A failure while closing is swallowed too, so the rows already read are still
            // returned.
            try {
                cursor.close()
            } catch (e: Exception) {
            }
        }
        return medias
    }
}

private const val QUERY_TYPE_ALL = 1

private const val QUERY_TYPE_VIDEO = 2

private const val QUERY_TYPE_IMAGE = 3

/**
 * Combines the directory prefix match with a media-type test that keeps image or video rows and
 * drops every other kind of file.
 */
private const val SELECTION =
    "${MediaStore.MediaColumns.DATA} like ? AND (${MediaStore.Files.FileColumns.MEDIA_TYPE}=${MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE} OR ${MediaStore.Files.FileColumns.MEDIA_TYPE}=${MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO})"

/**
 * Sorts by DATE_ADDED descending, so the most recently added item comes first.
 */
private const val SORT_ORDER = "${MediaStore.MediaColumns.DATE_ADDED} desc"
