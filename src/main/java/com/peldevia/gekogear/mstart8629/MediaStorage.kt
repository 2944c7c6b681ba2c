/*
 * Manages an album directory under the public DCIM folder: it builds file paths there, opens media
 * in a viewer, asks the media scanner to rescan paths and deletes files. The directory is resolved
 * once when the object initialises, and if it can't be created rootDir stays null. Path-based
 * deletion tells registered MediaDataChangeEvent observers first and then rescans the paths. Each
 * observer is dropped when its lifecycle owner reaches ON_DESTROY. Uri-based deletion goes through
 * requestDelete, which hosts an ActivityResultFragment, launches the system delete confirmation
 * and suspends on a CompletableDeferred until the fragment's result completes it.
 */
package com.peldevia.gekogear.mstart8629

import android.annotation.SuppressLint
import android.app.Activity
import android.arch.lifecycle.GenericLifecycleObserver
import android.arch.lifecycle.Lifecycle
import android.arch.lifecycle.LifecycleOwner
import android.content.ContentResolver
import android.content.Context
import android.content.Intent
import android.database.Cursor
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.support.v4.app.FragmentActivity
import android.util.Log

import com.peldevia.gekogear.app.DriveApp

import java.io.File

import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import kotlin.LazyThreadSafetyMode

object MediaStorage {
    private const val LOCAL_ALBUM_DIR = "MyGEKOgearCAR/fun"

    /**
     * Absolute album path, set only by checkRootDir during init; stays null when the directory is
     * missing and mkdirs fails.
     */
    private var rootDir: String? = null

    init {
        checkRootDir()
    }

    val path: String
        get() = rootDir ?: ""

    /**
     * Looks up the MediaStore Files row whose DATA column equals path exactly and builds a content
     * uri from its _ID, so a row with _ID 42 gives the external files uri ending in /42. No match,
     * a null cursor or a thrown query all give null, and the finally block closes the cursor on
     * every path.
     */
    private fun getUri(cr: ContentResolver, path: String): Uri? {
        var cursor: Cursor? = null
        try {
            cursor = cr.query(
                MediaStore.Files.getContentUri("external"),
                arrayOf(MediaStore.MediaColumns._ID),
                MediaStore.MediaColumns.DATA + "=?",
                arrayOf(path), null
            )
            if (cursor != null && cursor.moveToFirst()) {
                val id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID))
                return MediaStore.Files.getContentUri("external", id.toLong())
            }
            return null
        } catch (e: Exception) {
            // a failed lookup yields no uri
        } finally {
            if (cursor != null) cursor.close()
        }

        return null
    }

    fun getUri(context: Context, path: String): Uri? {
        return if (Build.VERSION.SDK_INT >= 24) {
            getUri(context.contentResolver, path)
        } else {
            Uri.fromFile(File(path))
        }
    }

    /**
     * Uses the same uri choice as getUri, so an unindexed file on API 24+ leaves the intent
     * without data; the read grant lets the viewing app open the content uri.
     */
    fun view(context: Context, path: String, isVideo: Boolean) {
        val contentUri: Uri?
        contentUri = if (Build.VERSION.SDK_INT >= 24) {
            val cr = context.contentResolver
            getUri(cr, path)
        } else {
            Uri.fromFile(File(path))
        }
        val intent = Intent()
        intent.action = Intent.ACTION_VIEW
        val type = if (isVideo) "video/*" else "image/*"
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        // Set together: setting the data alone would clear the type.
        intent.setDataAndType(contentUri, type)
        context.startActivity(intent)
    }

    /**
     * No mime types or completion callback are given, and scanning runs asynchronously after this
     * returns.
     */
    fun scan(files: Array<String>) {
        MediaScannerConnection.scanFile(DriveApp.getContext(), files, null, null)
    }

    /**
     * Target is DCIM/MyGEKOgearCAR/fun; rootDir is set when it already exists or mkdirs succeeds.
     */
    private fun checkRootDir() {
        if (rootDir == null) {
            val externalStoragePublicDirectory =
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM)
            val file = File(externalStoragePublicDirectory, LOCAL_ALBUM_DIR)
            if (!file.exists()) {
                if (file.mkdirs()) {
                    rootDir = file.absolutePath
                }
            } else {
                rootDir = file.absolutePath
            }
        }
    }

    /**
     * Unlike exists and createMediaFile, name is not trimmed to its last segment, so "a/b.mp4"
     * maps to rootDir/a/b.mp4.
     */
    fun getMediaFile(name: String): String {
        return rootDir + "/" + name
    }

    /**
     * False when rootDir is null; only the last path segment of name is checked.
     */
    fun exists(name: String): Boolean {
        return rootDir?.let {
            val fileName = getFileName(name)
            File(it, fileName).exists()
        } ?: false
    }


    /**
     * Only builds the File object, nothing is created on disk; throws when the album directory is
     * unavailable.
     */
    fun createMediaFile(name: String): File {
        return rootDir?.let {
            val fileName = getFileName(name)
            File(it, fileName)
        } ?: throw IllegalArgumentException("rootDir == null")
    }


    /**
     * Results of delete are ignored, so observers are notified and the scan runs for every path,
     * deleted or not.
     */
    fun deleteMediaFile(context: Context, paths: Array<String>) {
        var file: File
        for (path in paths) {
            file = File(path)
            file.delete()
        }
        notifyDeleteEvent(paths)
        scan(paths)

    }

    /**
     * For files already removed elsewhere: same notify-then-scan sequence without deleting.
     */
    fun notifyMediaFilesDeleted(paths: Array<String>) {
        println("123->  notifyMediaFilesDeleted=$paths" );
        notifyDeleteEvent(paths)
        scan(paths)
    }

    //delete media file which created by MediaStore
    @SuppressLint("NewApi")
    fun deleteMediaFilesByUri(activity: FragmentActivity, uris: List<Uri>, callback: (result: Boolean) -> Unit) {
        // GlobalScope is not cancelled with the activity, so the coroutine and callback outlive it
        // if it is destroyed.
        GlobalScope.launch {
            // requestDelete commits a fragment and launches a system dialog, so it runs on the main
            // thread; callback also runs there.
            withContext(Dispatchers.Main) {
                val remove = requestDelete(activity, uris)
                callback(remove)
            }
        }

    }

    private fun notifyDeleteEvent(paths: Array<String>) {
        for (event in observerEvents) {
            event.onMediaFileDelete(paths)
        }
    }

    private fun notifyAddEvent(path: String) {
        for (event in observerEvents) {
            event.onMediaFileAdd(path)
        }
    }

    /**
     * LazyThreadSafetyMode.NONE and a plain ArrayList add no locking around registration, removal
     * or notification.
     */
    private val observerEvents: MutableList<MediaDataChangeEvent> by lazy(LazyThreadSafetyMode.NONE) { ArrayList<MediaDataChangeEvent>() }

    /**
     * Adding the same event twice stores two entries, and each ON_DESTROY removal takes out one.
     */
    fun addObserver(lifecycleOwner: LifecycleOwner, event: MediaDataChangeEvent) {

        observerEvents.add(event)
        val lastEvent = Lifecycle.Event.ON_DESTROY
        lifecycleOwner.lifecycle.addObserver(object : GenericLifecycleObserver {
            override fun onStateChanged(source: LifecycleOwner, lifecycleEvent: Lifecycle.Event) {
                if (lifecycleEvent == Lifecycle.Event.ON_DESTROY) {
                    source.lifecycle.removeObserver(this)
                }
                if (lastEvent == null || lifecycleEvent == lastEvent) {
                    Log.d("123", "MediaStorage:removeObserver:$event")
                    observerEvents.remove(event)

                }
            }
        })
    }

    /**
     * lastIndexOf gives -1 when there is no separator, so start is 0 and the whole name is kept;
     * "x/y/clip.mp4" gives start 4 and "clip.mp4".
     */
    private fun getFileName(name: String): String {
        val start = name.lastIndexOf(File.separatorChar) + 1
        return name.substring(start)
    }

    interface MediaDataChangeEvent {
        fun onMediaFileAdd(path: String)

        fun onMediaFileDelete(paths: Array<String>)
    }

    /**
     * A fragment found by tag is reused; a new one is committed synchronously so it is attached
     * before startIntentSenderForResult is called on it.
     */
    @SuppressLint("NewApi")
    suspend fun requestDelete(activity: FragmentActivity, uris: List<Uri>): Boolean {
        val fragmentManager = activity.supportFragmentManager
        val currentFragment = fragmentManager.findFragmentByTag(ActivityResultFragment.NAME)
        val fragment = currentFragment as? ActivityResultFragment ?: ActivityResultFragment().apply {
            fragmentManager.beginTransaction().add(this, ActivityResultFragment.NAME)
                .commitNowAllowingStateLoss()
        }
        val deferred = CompletableDeferred<Boolean>()
        // Replaces any earlier callback on a reused fragment; the result is true only for
        // RESULT_OK with the matching request code.
        fragment.callback = { requestCode, resultCode, data ->
            val result = resultCode == Activity.RESULT_OK && requestCode == ActivityResultFragment.REQUEST_CODE
            deferred.complete(result)
        }

        try {
            // If building or launching the request throws, the callback is cleared and false
            // returned before the deferred is awaited.
            val intentSender = MediaStore.createDeleteRequest(activity.contentResolver, uris).intentSender
            fragment.startIntentSenderForResult(
                intentSender,
                ActivityResultFragment.REQUEST_CODE, null, 0, 0, 0, null
            )
        } catch (e: Exception) {
            e.printStackTrace()
            fragment.callback = null
            return false
        }
        //阻塞协程
        return deferred.await()
    }
}
