/*
 * Signs the user in with a Google account, then lets them create, list, open and save Google Drive
 * files through DriveServiceHelper. onCreate wires four buttons and starts sign-in at once. The
 * sign-in result returns through onActivityResult to handleSignInResult, which builds the Drive
 * client and the helper. Every button action first checks that the helper exists, so clicks before
 * sign-in succeeds do nothing. Results of the asynchronous tasks are written into the two EditText
 * fields. mOpenFileId is the shared state that decides whether saveFile has a target, and
 * setReadOnlyMode clears it.
 */
package offo.vl.ru.offo.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.Scopes;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.DriveScopes;
import com.google.api.services.drive.model.File;
import com.google.api.services.drive.model.FileList;

import java.util.ArrayList;

import offo.vl.ru.offo.App;
import offo.vl.ru.offo.R;
import offo.vl.ru.offo.util.DriveServiceHelper;

public class TestDRIVE extends AppCompatActivity  {

        private static final String TAG = "ty";
        /**
         * onActivityResult uses these codes to tell which started activity has returned, so the
         * two values must stay different.
         */
        private static final int REQUEST_CODE_SIGN_IN = 0;
        private static final int REQUEST_CODE_OPEN_DOCUMENT = 2;

        /**
         * Stays null until sign-in succeeds, and every user action tests it before doing anything.
         */
        private DriveServiceHelper mDriveServiceHelper;
        /**
         * Id of the document open for editing. Only setReadWriteMode sets it, setReadOnlyMode
         * clears it, and saveFile does nothing while it is null.
         */
        private String mOpenFileId;

        private EditText mFileTitleEditText;
        private EditText mDocContentEditText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_drive);



        // Store the EditText boxes to be updated when files are opened/created/modified.
        mFileTitleEditText = findViewById(R.id.file_title_edittext);
        mDocContentEditText = findViewById(R.id.doc_content_edittext);

        // Set the onClick listeners for the button bar.
        findViewById(R.id.open_btn).setOnClickListener(view -> openFilePicker());
        findViewById(R.id.create_btn).setOnClickListener(view -> createFile());
        findViewById(R.id.save_btn).setOnClickListener(view -> saveFile());
        findViewById(R.id.query_btn).setOnClickListener(view -> query());

        // Authenticate the user.
        requestSignIn();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent resultData) {
        // Results that are not RESULT_OK, or that carry null data, are dropped without a message,
        // and the helper stays null after a cancelled sign-in.
        switch (requestCode) {
            case REQUEST_CODE_SIGN_IN:
                if (resultCode == Activity.RESULT_OK && resultData != null) {
                    handleSignInResult(resultData);
                }
                break;

            case REQUEST_CODE_OPEN_DOCUMENT:
                if (resultCode == Activity.RESULT_OK && resultData != null) {
                    Uri uri = resultData.getData();
                    if (uri != null) {
                        openFileFromFilePicker(uri);
                    }
                }
                break;
        }

        // The superclass still receives every result, including request codes this switch does not
        // handle.
        super.onActivityResult(requestCode, resultCode, resultData);
    }

    /**
     * Starts a sign-in activity to authenticate the user.
     */
    private void requestSignIn() {
        Log.d(TAG, "Requesting sign-in");

        // These options ask for email, id and the Drive app-folder scope. The credential built
        // after sign-in requests the wider DRIVE and DRIVE_APPDATA scopes separately.
        GoogleSignInOptions signInOptions =
                new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                        .requestEmail().requestId()
                        .requestScopes(new Scope(Scopes.DRIVE_APPFOLDER))
                        .build();
        GoogleSignInClient client = GoogleSignIn.getClient(this, signInOptions);

        // The result of the sign-in Intent is handled in onActivityResult.
        startActivityForResult(client.getSignInIntent(), REQUEST_CODE_SIGN_IN);
    }

    /**
     * Handles the {@code result} of a completed sign-in activity initiated from {@link
     * #requestSignIn()}.
     */
    private void handleSignInResult(Intent result) {
        // Sign-in finishes asynchronously, and only one of the two listeners below runs.
        GoogleSignIn.getSignedInAccountFromIntent(result)
                .addOnSuccessListener(googleAccount -> {
                    Log.d(TAG, "Signed in as " + googleAccount.getEmail());

                    // Use the authenticated account to sign in to the Drive service.
                    ArrayList<String> scopes = new ArrayList<>();
                    scopes.add(DriveScopes.DRIVE);
                    scopes.add(DriveScopes.DRIVE_APPDATA);
                    GoogleAccountCredential credential =
                            GoogleAccountCredential.usingOAuth2(
                                    this, scopes);
                    // The credential needs a selected account before it can fetch an access token,
                    // so this must come before the Drive service is used.
                    credential.setSelectedAccount(googleAccount.getAccount());
                    Drive googleDriveService =
                            new Drive.Builder(
                                    AndroidHttp.newCompatibleTransport(),
                                    new GsonFactory(),
                                    credential)
                                    .setApplicationName("DEV OFFO")
                                    .setRootUrl(System.getProperty("offo.drive.rootUrl", Drive.DEFAULT_ROOT_URL))
                                    .build();

                    // The DriveServiceHelper must exist before any onClick action is handled.
                    mDriveServiceHelper = new DriveServiceHelper(googleDriveService);

                })
                .addOnFailureListener(exception -> Log.e(TAG, "Unable to sign in.", exception));
    }

    /**
     * Opens the Storage Access Framework file picker using {@link #REQUEST_CODE_OPEN_DOCUMENT}.
     */
    private void openFilePicker() {
        // Does nothing before sign-in completes, because the picker intent comes from the helper.
        if (mDriveServiceHelper != null) {
            Log.d(TAG, "Opening file picker.");

            Intent pickerIntent = mDriveServiceHelper.createFilePickerIntent();

            // The result of the SAF Intent is handled in onActivityResult.
            startActivityForResult(pickerIntent, REQUEST_CODE_OPEN_DOCUMENT);
        }
    }



    /**
     * Opens a file from its {@code uri} returned from the Storage Access Framework file picker
     * initiated by {@link #openFilePicker()}.
     */
    private void openFileFromFilePicker(Uri uri) {
        if (mDriveServiceHelper != null) {
            Log.d(TAG, "Opening " + uri.getPath());

            // The helper reads the chosen document through the content resolver and yields a pair
            // of name (first) and content (second).
            mDriveServiceHelper.openFileUsingStorageAccessFramework(getContentResolver(), uri)
                    .addOnSuccessListener(nameAndContent -> {
                        String name = nameAndContent.first;
                        String content = nameAndContent.second;

                        mFileTitleEditText.setText(name);
                        mDocContentEditText.setText(content);

                        // Files opened through SAF are shown read-only.
                        setReadOnlyMode();
                    })
                    .addOnFailureListener(exception ->
                            Log.e(TAG, "Unable to open file from picker.", exception));
        }
    }

    /**
     * Creates a new file via the Drive REST API.
     */
    private void createFile() {
        if (mDriveServiceHelper != null) {
            Log.d(TAG, "Creating a file.");

            // On success the new file id goes to readFile, which opens it for editing. The editor
            // fields are left unchanged.
            mDriveServiceHelper.createFile()
                    .addOnSuccessListener(fileId -> readFile(fileId))
                    .addOnFailureListener(exception ->
                            Log.e(TAG, "Couldn't create file.", exception));
        }
    }

    /**
     * Logs the id of the file identified by {@code fileId} and opens it for editing, so that
     * saveFile writes to it.
     */
    private void readFile(String fileId) {
        // Uses the same helper guard as the other actions, even though nothing here calls the
        // helper.
        if (mDriveServiceHelper != null) {
            Log.d(TAG, "Reading file " + fileId);
            setReadWriteMode(fileId);
        }
    }

    /**
     * Saves the currently opened file if one exists.
     */
    private void saveFile() {
        // Needs both a helper and an open document id. The text is read as it stands now, so edits
        // made since opening are included.
        if (mDriveServiceHelper != null && mOpenFileId != null) {
            Log.d(TAG, "Saving " + mOpenFileId);

            String fileName = mFileTitleEditText.getText().toString();
            String fileContent = mDocContentEditText.getText().toString();

           

            // Only failure is reported; success leaves the screen unchanged.
            mDriveServiceHelper.saveFile(mOpenFileId, fileName, fileContent)
                    .addOnFailureListener(exception ->
                            Log.e(TAG, "Unable to save file via REST.", exception));
        }
    }
    /**
     * Queries the Drive REST API for files and lists them in the content view.
     */
    private void query() {
        if (mDriveServiceHelper != null) {
            Log.d(TAG, "Querying for files.");

            // The success listener gets the FileList on the main thread, so building the text and
            // logging every file is moved onto a new thread.
            mDriveServiceHelper.queryFiles()
                    .addOnSuccessListener(new OnSuccessListener<FileList>() {
                        @Override
                        public void onSuccess(FileList fileList) {
                            final StringBuilder builder = new StringBuilder();

                            // The builder is used only by this thread until toString, so it needs
                            // no synchronisation.
                            new Thread() {
                                @Override
                                public void run() {
                                    // Counter used only to number the log lines, starting from 0.
                                    int i = 0;
                                    for (File file : fileList.getFiles()) {
                                        builder.append(file.getName()).append("\n");


                                        Log.e(App.TAG,"-------------------");
                                        Log.e(App.TAG,"file id "+i+" "+file.getId());
                                        Log.e(App.TAG,"file size "+i+" "+file.getSize()+" byte");
                                        Log.e(App.TAG,"file CreatedTime "+i+" "+file.getCreatedTime());
                                        Log.e(App.TAG,"file ModifiedTime "+i+" "+file.getModifiedTime());
                                        Log.e(App.TAG,"file descr "+i+" "+file.getDescription());
                                        Log.e(App.TAG,"file md5 "+i+" "+file.getMd5Checksum());
                                        Log.e(App.TAG,"file common "+i+" "+file.getKind()+" "+file.getMimeType()+" "+file.getName()+" "+file.getCreatedTime());

                                        i++;
                                    }
                                    // For example, files named a.txt and b.txt produce
                                    // "a.txt\nb.txt\n".
                                    final String fileNames = builder.toString();


                                    // Views may only be touched on the UI thread.
                                    runOnUiThread(() -> {
                                        mFileTitleEditText.setText("File List");
                                        mDocContentEditText.setText(fileNames);

                                        setReadOnlyMode();
                                    });

                                }
                            }.start();
                        }
                    })
                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(Exception exception) {
                            Log.e(TAG, "Unable to query files.", exception);
                        }
                    });
        }
    }

    /**
     * Updates the UI to read-only mode.
     */
    private void setReadOnlyMode() {
        // Disabling both fields and clearing mOpenFileId together leaves saveFile with no target
        // after picker content or a file list is shown.
        mFileTitleEditText.setEnabled(false);
        mDocContentEditText.setEnabled(false);
        mOpenFileId = null;
    }

    /**
     * Updates the UI to read/write mode on the document identified by {@code fileId}.
     */
    private void setReadWriteMode(String fileId) {
        // Counterpart of setReadOnlyMode: it enables editing and records the id that saveFile will
        // write to.
        mFileTitleEditText.setEnabled(true);
        mDocContentEditText.setEnabled(true);
        mOpenFileId = fileId;
    }
}
