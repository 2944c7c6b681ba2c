/*
 * Stand-in for Android's MediaStore provider (authority "media"), which Robolectric does not have: the app's
 * local album (mstart8629/MediaRepository.kt) queries it and MediaStorage.deleteMediaFilesByUri asks it for a delete
 * request. It indexes the files on external storage into an in-memory SQLite table at each query (as the
 * media scanner would), answers the Files / Images / Video tables with the caller's own selection (and the
 * thumbnail tables with no rows), opens a row's file (read only), deletes a row's file, and answers
 * create_delete_request with a PendingIntent standing for the system's consent dialog.
 * answerDeleteRequest plays the user at that dialog. Registered by the test or start harness (install()).
 */
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ClipData;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class MediaStoreProvider extends ContentProvider {
    /** The action of the intent that stands for the system's "allow deleting?" dialog. */
    public static final String ACTION_DELETE_CONSENT = "standin.action.MEDIA_DELETE_CONSENT";
    private SQLiteDatabase db;
    private int requests;

    /**
     * Registers the stand-in as the "media" authority of this test's application, with shared storage laid
     * out as on a phone: the public folders (DCIM...) under the external storage directory.
     */
    public static MediaStoreProvider install() {
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        return Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
    }

    /**
     * The user answers the consent dialog the activity's last delete request opened: when allowed, the
     * system deletes the files; either way the activity gets the result (RESULT_OK or RESULT_CANCELED).
     */
    public static void answerDeleteRequest(Activity activity, boolean allow) {
        ShadowActivity.IntentSenderRequest request = shadowOf(activity).getLastIntentSenderRequest();
        Intent dialog;
        do { // the dialog is among the activities started since
            dialog = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        } while (dialog != null && !ACTION_DELETE_CONSENT.equals(dialog.getAction()));
        if (request == null || dialog == null) {
            throw new IllegalStateException("no delete request is waiting for an answer");
        }
        for (int i = 0; allow && i < dialog.getClipData().getItemCount(); i++) {
            activity.getContentResolver().delete(dialog.getClipData().getItemAt(i).getUri(), null, null);
        }
        shadowOf(activity).callOnActivityResult(request.requestCode, allow ? Activity.RESULT_OK : Activity.RESULT_CANCELED, null);
    }

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT UNIQUE, _display_name TEXT,"
                + " _size INTEGER, date_added INTEGER, duration INTEGER, media_type INTEGER)");
        return true;
    }

    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        if (uri.getPathSegments().contains("thumbnails")) {
            return new MatrixCursor(projection); // it keeps no thumbnails: callers read the file itself
        }
        scan();
        return db.query("files", projection, where(uri, selection), args, null, null, sortOrder);
    }

    /** Deletes the matching rows and their files. */
    @Override
    public synchronized int delete(Uri uri, String selection, String[] args) {
        scan();
        List<String> paths = new ArrayList<>();
        try (Cursor c = db.query("files", new String[]{"_data"}, where(uri, selection), args, null, null, null)) {
            while (c.moveToNext()) {
                paths.add(c.getString(0));
            }
        }
        for (String path : paths) {
            new File(path).delete();
            db.delete("files", "_data=?", new String[]{path});
        }
        return paths.size();
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        if (!MediaStore.CREATE_DELETE_REQUEST_CALL.equals(method)) {
            throw new UnsupportedOperationException(method);
        }
        Intent dialog = new Intent(ACTION_DELETE_CONSENT).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        dialog.setClipData((ClipData) extras.getParcelable(MediaStore.EXTRA_CLIP_DATA));
        Bundle result = new Bundle();
        result.putParcelable(MediaStore.EXTRA_RESULT,
                PendingIntent.getActivity(getContext(), ++requests, dialog, PendingIntent.FLAG_IMMUTABLE));
        return result;
    }

    /** The file behind a row's link, read only (the local album's thumbnails load through it). */
    @Override
    public synchronized ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        scan();
        try (Cursor c = db.query("files", new String[]{"_data"}, where(uri, null), null, null, null, null)) {
            if (!c.moveToFirst()) {
                throw new FileNotFoundException(uri.toString());
            }
            return ParcelFileDescriptor.open(new File(c.getString(0)), ParcelFileDescriptor.MODE_READ_ONLY);
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("the app inserts nothing");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        throw new UnsupportedOperationException("the app updates nothing");
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    /** The table's rows (images, videos or all files), one row when the uri names an id, and the caller's selection. */
    private static String where(Uri uri, String selection) {
        List<String> parts = new ArrayList<>(uri.getPathSegments());
        List<String> and = new ArrayList<>();
        if (!parts.isEmpty() && parts.get(parts.size() - 1).matches("\\d+")) {
            and.add("_id=" + parts.remove(parts.size() - 1));
        }
        if (parts.contains("images")) {
            and.add("media_type=" + MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE);
        } else if (parts.contains("video")) {
            and.add("media_type=" + MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO);
        }
        if (selection != null && !selection.isEmpty()) {
            and.add("(" + selection + ")");
        }
        return and.isEmpty() ? null : String.join(" AND ", and);
    }

    /** Brings the index up to date with external storage: new files in, changed ones updated, gone ones out. */
    private void scan() {
        List<File> files = new ArrayList<>();
        walk(Environment.getExternalStorageDirectory(), files);
        db.beginTransaction();
        try {
            db.execSQL("CREATE TEMP TABLE IF NOT EXISTS seen (_data TEXT)");
            db.execSQL("DELETE FROM seen");
            for (File f : files) {
                ContentValues row = new ContentValues();
                row.put("_data", f.getAbsolutePath());
                row.put("_display_name", f.getName());
                row.put("_size", f.length());
                row.put("date_added", f.lastModified() / 1000);
                row.put("duration", 0); // the stand-in reads no video metadata
                row.put("media_type", mediaType(f.getName()));
                if (db.update("files", row, "_data=?", new String[]{f.getAbsolutePath()}) == 0) {
                    db.insert("files", null, row);
                }
                db.execSQL("INSERT INTO seen VALUES (?)", new Object[]{f.getAbsolutePath()});
            }
            db.execSQL("DELETE FROM files WHERE _data NOT IN (SELECT _data FROM seen)");
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    private static void walk(File dir, List<File> out) {
        File[] children = dir.listFiles();
        for (File f : children == null ? new File[0] : children) {
            if (f.isDirectory()) {
                walk(f, out);
            } else {
                out.add(f);
            }
        }
    }

    private static int mediaType(String name) {
        String n = name.toLowerCase(Locale.US);
        if (n.endsWith(".jpg") || n.endsWith(".jpeg") || n.endsWith(".png")) {
            return MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE;
        }
        return n.endsWith(".mp4") || n.endsWith(".mov") ? MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO
                : MediaStore.Files.FileColumns.MEDIA_TYPE_NONE;
    }
}
