package offo.vl.ru.offo.util;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.util.Pair;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.api.client.http.ByteArrayContent;
import com.google.api.client.http.FileContent;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.model.File;
import com.google.api.services.drive.model.FileList;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.Collections;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import offo.vl.ru.offo.db.DatabaseManager;

/**
 * Runs the Drive REST calls on a background thread and hands back Tasks whose listeners run on the
 * main thread.
 */
public class DriveServiceHelper {

    private final Executor mExecutor = Executors.newSingleThreadExecutor();
    private final Drive mDriveService;

    public DriveServiceHelper(Drive driveService) {
        mDriveService = driveService;
    }

    /**
     * Lists the files of the app data folder with the metadata the callers read.
     */
    public Task<FileList> queryFiles() {
        return Tasks.call(mExecutor, () -> mDriveService.files().list()
                .setSpaces("appDataFolder")
                .setFields("files(id, name, size, createdTime, modifiedTime, description, md5Checksum, kind, mimeType)")
                .execute());
    }

    public Task<File> saveNewFile(File metadata, FileContent content) {
        return Tasks.call(mExecutor, () -> {
            Drive.Files.Create create = mDriveService.files().create(metadata, content);
            create.getMediaHttpUploader().setDirectUploadEnabled(true);
            return create.execute();
        });
    }

    public Task<File> updateExistingFile(String fileId, File metadata, FileContent content) {
        return Tasks.call(mExecutor, () -> {
            Drive.Files.Update update = mDriveService.files().update(fileId, metadata, content);
            update.getMediaHttpUploader().setDirectUploadEnabled(true);
            return update.execute();
        });
    }

    /**
     * Downloads the file and puts it in place of the local database, which is closed first so the
     * caller's DatabaseManager.onLoad() opens the restored copy.
     */
    public Task<Boolean> readFile(String fileId, Context context) {
        return Tasks.call(mExecutor, () -> {
            java.io.File database = context.getDatabasePath("offo.db");
            java.io.File download = new java.io.File(database.getPath() + ".download");
            try (OutputStream out = new FileOutputStream(download)) {
                mDriveService.files().get(fileId).executeMediaAndDownloadTo(out);
            }
            DatabaseManager.getInstance().close();
            return download.renameTo(database);
        });
    }

    /**
     * Creates an empty text file in the user's My Drive and returns its id.
     */
    public Task<String> createFile() {
        return Tasks.call(mExecutor, () -> {
            File metadata = new File()
                    .setParents(Collections.singletonList("root"))
                    .setMimeType("text/plain")
                    .setName("Untitled file");
            File googleFile = mDriveService.files().create(metadata).execute();
            if (googleFile == null) {
                throw new IOException("Null result when requesting file creation.");
            }
            return googleFile.getId();
        });
    }

    /**
     * Writes the name and text content to the file with the given id.
     */
    public Task<Void> saveFile(String fileId, String name, String content) {
        return Tasks.call(mExecutor, () -> {
            File metadata = new File().setName(name);
            ByteArrayContent contentStream = ByteArrayContent.fromString("text/plain", content);
            Drive.Files.Update update = mDriveService.files().update(fileId, metadata, contentStream);
            update.getMediaHttpUploader().setDirectUploadEnabled(true);
            update.execute();
            return null;
        });
    }

    /**
     * An Intent for the Storage Access Framework picker of text files.
     */
    public Intent createFilePickerIntent() {
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("text/plain");
        return intent;
    }

    /**
     * Reads the display name and the text of a document picked through the Storage Access
     * Framework.
     */
    public Task<Pair<String, String>> openFileUsingStorageAccessFramework(ContentResolver contentResolver, Uri uri) {
        return Tasks.call(mExecutor, () -> {
            String name;
            try (Cursor cursor = contentResolver.query(uri, null, null, null, null)) {
                if (cursor != null && cursor.moveToFirst()) {
                    name = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
                } else {
                    throw new IOException("Empty cursor returned for file.");
                }
            }
            StringBuilder text = new StringBuilder();
            try (InputStream is = contentResolver.openInputStream(uri);
                 BufferedReader reader = new BufferedReader(new InputStreamReader(is))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    text.append(line).append('\n');
                }
            }
            return Pair.create(name, text.toString());
        });
    }
}
