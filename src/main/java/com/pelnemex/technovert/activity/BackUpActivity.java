/*
 * Backs up the app's SQLite database to external storage, either as a byte copy of the database
 * file or as a CSV of its records, then saves the result on the device or attaches it to an email;
 * it also restores the database by copying a picked .db file over the live one. An export reads
 * the radio choices into fields, runs AsyncTaskExport to write the file off the UI thread, and
 * finishes in onPostExecute on the UI thread. The fields selectedExportFileType,
 * selectedExportMethod, exportedFile and mProgressDialog carry state from exportDatabase through
 * the task's steps. An export needs write permission first, and an import is copied only after
 * checkDbIsValid accepts the file.
 */
package com.pelnemex.technovert.activity;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.media.MediaScannerConnection;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;

import com.github.angads25.filepicker.controller.DialogSelectionListener;
import com.github.angads25.filepicker.model.DialogConfigs;
import com.github.angads25.filepicker.model.DialogProperties;
import com.github.angads25.filepicker.view.FilePickerDialog;
import com.pelnemex.technovert.R;
import com.pelnemex.technovert.data.DBHelper;
import com.pelnemex.technovert.data.Record;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class BackUpActivity extends AppCompatActivity {

    /**
     * The same file is the source of database exports and the target that an import overwrites:
     * the one DBHelper opens, set in onCreate.
     */
    public File SQLITE_DATABASE;

    /* static fields for selected export method and file type */
    private final static int EXPORT_METHOD_SEND_BY_EMAIL = 0;
    /**
     * The two method codes and the two file-type codes are only tested for equality against the
     * matching selected field, so each value matters only by being distinct from the other one in
     * its pair.
     */
    private final static int EXPORT_METHOD_SAVE_TO_DEVICE = 1;
    private final static int EXPORT_FILE_TYPE_SQLITE_DB = 3;
    private final static int EXPORT_FILE_TYPE_CSV = 4;

    /* Static field for runtime permissions */
    public static final int EXTERNAL_WRITE_PERMISSION_GRANT = 2001;

    private RadioButton radioButtonSendByEmail;
    private RadioButton radioButtonSaveToDevice;
    private RadioGroup radioGroupExportMethod;
    private RadioGroup radioGroupFileType;
    private RadioButton radioButtonDBFile;
    private RadioButton radioButtonCSVFile;
    private FilePickerDialog filePickerDialog;
    /**
     * These four fields are written by exportDatabase or the task and read later on the UI thread
     * by onPostExecute and sendExportedFileByEmail, so they hold the most recent export's choices
     * and file.
     */
    public int selectedExportMethod;
    public int selectedExportFileType;
    public ProgressDialog mProgressDialog;
    public File exportedFile;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_back_up);
        // getDatabasePath only resolves where DBHelper's database lives; it does not open it, so
        // copying it on export or overwriting it on import works on the raw file.
        SQLITE_DATABASE = getDatabasePath(DBHelper.DATABASE_NAME);
        setTitle(R.string.menu_backup_DB);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        radioGroupExportMethod = findViewById(R.id.radio_group_export_DB_method);
        radioGroupFileType = findViewById(R.id.radio_group_export_file_type);
        radioButtonSendByEmail = findViewById(R.id.radio_button_by_email);
        radioButtonSaveToDevice = findViewById(R.id.radio_button_save_to_device);
        radioButtonDBFile = findViewById(R.id.radio_button_db_file);
        radioButtonCSVFile = findViewById(R.id.radio_button_csv_file);

        TextView noSdCardFoundView = findViewById(R.id.backup_DB_no_SDCard_found_text_view);
        LinearLayout contentLayout = findViewById(R.id.backup_DB_content);
        /* Check for the presence of an SD card to save the exported DB onto */
        if (!isSdCardPresent()) {
            // When storage is not mounted, the export and import controls are hidden, leaving only
            // the notice. INVISIBLE keeps the layout's space, where GONE would not.
            contentLayout.setVisibility(View.INVISIBLE);
            noSdCardFoundView.setVisibility(View.VISIBLE);
        }

        /* Set listener for the Export DB button */
        Button handleExport = findViewById(R.id.button_export_DB);
        handleExport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When permission is missing, the request goes out and this returns false, so the
                // export resumes only from onRequestPermissionsResult.
                if (isStoragePermissionGranted())
                    exportDatabase();
            }
        });

        /* Set listener for the Import DB button */
        Button handleImport = findViewById(R.id.button_import_DB);
        handleImport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Import asks for no permission first; it goes straight to the picker.
                importDatabase();
            }
        });

    }

    /* Export DB onto an external memory */
    public void exportDatabase() {
        /* Get the selected file type */
        int selectedRadioButton = radioGroupFileType.getCheckedRadioButtonId();
        // Any checked id other than the DB button counts as CSV, including -1 when no button in
        // the group is checked.
        if (selectedRadioButton == radioButtonDBFile.getId())
            selectedExportFileType = EXPORT_FILE_TYPE_SQLITE_DB;
        else selectedExportFileType = EXPORT_FILE_TYPE_CSV;
        /* Get the selected export method */
        selectedRadioButton = radioGroupExportMethod.getCheckedRadioButtonId();
        // In the same way, anything other than the save-to-device button, including no selection,
        // means email.
        if (selectedRadioButton == radioButtonSaveToDevice.getId())
            selectedExportMethod = EXPORT_METHOD_SAVE_TO_DEVICE;
        else selectedExportMethod = EXPORT_METHOD_SEND_BY_EMAIL;
        /* Run the export on a separate thread */
        new AsyncTaskExport().execute();

    }

    /* Export the DB-file by email to the recipient */
    public void sendExportedFileByEmail() {
        // exportedFile is the file that the last doInBackground produced.
        // FileProvider.getUriForFile throws IllegalArgumentException when the authority string
        // matches no provider whose configured paths cover that file.
        Intent emailSendIntent = new Intent(Intent.ACTION_SEND);
        emailSendIntent.setType("text/plain");
        emailSendIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.backUpActivity_mail_title));
        emailSendIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.backUpActivity_mail_body));
        emailSendIntent.putExtra(Intent.EXTRA_STREAM,
                FileProvider.getUriForFile(this, "com.pelnemex.tackschedule.fileprovider", exportedFile));
        startActivity(emailSendIntent);
    }

    /* Import a previously exported database */
    public void importDatabase() {
        // The picker lets the user choose one file with a .db extension, browsing from /mnt, which
        // is also the directory it falls back to on error.
        DialogProperties properties = new DialogProperties();
        properties.selection_mode = DialogConfigs.SINGLE_MODE;
        properties.selection_type = DialogConfigs.FILE_SELECT;
        properties.root = new File("/mnt");
        properties.error_dir = new File("/mnt");
        properties.extensions = new String[]{"db"};
        filePickerDialog = new FilePickerDialog(BackUpActivity.this, properties);
        filePickerDialog.setTitle(getString(R.string.backUpActivity_select_file_title));
        filePickerDialog.setDialogSelectionListener(new DialogSelectionListener() {
            @Override
            public void onSelectedFilePaths(String[] files) {

            }
        });
        filePickerDialog.show();
        /* Proceed to copy file if selected */
        filePickerDialog.setDialogSelectionListener(new DialogSelectionListener() {
            @Override
            public void onSelectedFilePaths(String[] files) {
                // SINGLE_MODE normally delivers one path, but each path in the array goes through
                // validation and copying in turn.
                for (String path : files) {
                    File dbSource = new File(path); // Path to file chosen
                    // checkDbIsValid already shows its own error toast, so a refused file produces
                    // two toasts: its specific reason, then this general one.
                    if (!checkDbIsValid(dbSource)) { // Check if it is a valid SQLite DB file
                        Toast.makeText(BackUpActivity.this, getString(R.string.backUpActivity_error_imported_file_not_valid), Toast.LENGTH_SHORT).show();
                    } else {
                        File dbTarget = SQLITE_DATABASE;  // Database file to be overwritten
                        try {
                            // createNewFile does nothing when the file already exists. copyFile's
                            // FileOutputStream truncates the target either way, so the old
                            // contents are replaced completely.
                            dbTarget.createNewFile();
                            copyFile(dbSource, dbTarget);
                            // The activity finishes and MainActivity is started with CLEAR_TOP, so
                            // when MainActivity is already in the task, the activities above it
                            // are removed and it shows the imported data.
                            finish();
                            Intent i = new Intent(BackUpActivity.this, MainActivity.class);
                            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(i);
                            Toast.makeText(BackUpActivity.this, getString(R.string.backUpActivity_dB_imported_confirmation), Toast.LENGTH_SHORT).show();
                        } catch (IOException e) {
                            e.printStackTrace();
                            // The exception's toString is appended to the localized message so the
                            // user sees the cause.
                            Toast.makeText(BackUpActivity.this, getString(R.string.backUpActivity_could_not_import_DB) + e, Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }
        });
    }

    /* Check/request permissoins for writing into external storage */
    public boolean isStoragePermissionGranted() {
        // Runtime permissions only apply from API 23 (M). Below that, the manifest grant at
        // install time is enough.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED) {
                return true;
            } else {
                // requestPermissions is asynchronous. The answer arrives later in
                // onRequestPermissionsResult under code 2001, which is why this returns false now.
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, EXTERNAL_WRITE_PERMISSION_GRANT);
                return false;
            }
        } else { //permission is automatically granted on sdk<23 upon installation
            return true;
        }
    }

    /* Run export DB function if permissions are granted for SD device */
    @Override
    public void onRequestPermissionsResult(final int requestCode, @NonNull final String[] permissions, @NonNull final int[] grantResults) {
        Log.i("zfr", "onRequestPermissionsResult: " + requestCode);
        // For the write-permission code, exportDatabase runs again and re-reads the radio groups,
        // so the user's current choices are used.
        switch (requestCode) {
            case EXTERNAL_WRITE_PERMISSION_GRANT: {
                exportDatabase();
                break;
            }
            // For request code 112, the existing picker is shown again only when the first result
            // is a grant; otherwise a toast says the permission is required.
            case 112: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (filePickerDialog != null) {
                        filePickerDialog.show();
                    }
                } else {
                    Toast.makeText(this, getString(R.string.backUpActivity_error_permission_required), Toast.LENGTH_SHORT).show();
                }
                break;
            }
        }
    }

    // Copies the contents of one file into another
    public static void copyFile(File src, File dst) throws IOException {
        // FileOutputStream truncates dst as it opens. transferTo then copies from position 0
        // through the source's size at open time, so dst becomes a byte copy of src.
        FileChannel inFileChannel = new FileInputStream(src).getChannel();
        FileChannel outFileChannel = new FileOutputStream(dst).getChannel();
        try {
            inFileChannel.transferTo(0, inFileChannel.size(), outFileChannel);
        } finally {
            if (inFileChannel != null)
                inFileChannel.close();
            if (outFileChannel != null)
                outFileChannel.close();
        }
    }

    // Check if the db-file is a valid SQLite database
    public boolean checkDbIsValid(File dbSource) {
        SQLiteDatabase importedDB = null;
        Cursor cursor = null;
        try {
            // The file is opened read-only, so validation cannot change it. A file that is not a
            // SQLite database fails here with SQLiteException.
            importedDB = SQLiteDatabase.openDatabase(dbSource.getPath(), null, SQLiteDatabase.OPEN_READONLY);
            // A database without an act_data table also fails with SQLiteException. Passing null
            // columns selects all of them, so the cursor's column names are the table's.
            cursor = importedDB.query(true, "act_data", null, null, null, null, null, null, null);
            String[] columns = DBHelper.allColumnsActData;
            // getColumnIndexOrThrow throws IllegalArgumentException for the first required column
            // that is missing, which the first catch reports as the wrong kind of database. Extra
            // columns are accepted.
            for (String column : columns) {
                cursor.getColumnIndexOrThrow(column);
            }
            return true;
        } catch (IllegalArgumentException e) {
            Toast.makeText(this, getString(R.string.backUpActivity_error_DB_not_right_type), Toast.LENGTH_SHORT).show();
            e.printStackTrace();
            return false;
        } catch (SQLiteException e) {
            Toast.makeText(this, getString(R.string.backUpActivity_error_DB_file_is_invalid), Toast.LENGTH_SHORT).show();
            e.printStackTrace();
            return false;
        } catch (Exception e) {
            Toast.makeText(this, getString(R.string.backUpActivity_error_DB_exception_encountered), Toast.LENGTH_SHORT).show();
            e.printStackTrace();
            return false;
        } finally {
            // Closed on every path, so a refused file leaves no database or cursor open.
            if (cursor != null) cursor.close();
            if (importedDB != null) importedDB.close();
        }
    }

    // Check for SD card presence
    public static boolean isSdCardPresent() {
        // Only MEDIA_MOUNTED counts as present; a read-only mount (MEDIA_MOUNTED_READ_ONLY) or a
        // removed card returns false.
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    // Async task to handle tasks on a separate thread
    private class AsyncTaskExport extends AsyncTask<String, Void, String> {
        @Override
        public void onPreExecute() {
            // A progress dialog is created only for CSV, the slower path through every record. A
            // .db copy shows none, so onPostExecute checks for null before dismissing.
            if (selectedExportFileType == EXPORT_FILE_TYPE_CSV) {
                mProgressDialog = new ProgressDialog(BackUpActivity.this);
                mProgressDialog.setMessage(getString(R.string.backUpActivity_exporting_database));
                mProgressDialog.show();
            }
        }

        @Override
        public String doInBackground(String... args) {
            /* Initialize the directory where the DB file will be saved */
            File directory = new File(Environment.getExternalStorageDirectory(), "TimeTracker");
            // Exports go to a TimeTracker folder at the root of external storage, which is created
            // when missing.
            if (!directory.exists())
                directory.mkdirs();
            /* Create the extension for the exported file name */
            String extension;
            if (selectedExportFileType == EXPORT_FILE_TYPE_SQLITE_DB)
                extension = ".db";
            else extension = ".csv";
            /* Create the date to be included in the exported DB file name */
            String fileDate = new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis()));
            /* Create the DB file itself. Append an extra "i" to the name while a file
             * with the same name already exists */
            String suffix = "";
            // The name is built before the suffix grows. If "<date>.db" exists, the loop tries
            // "<date>i.db", then "<date>ii.db", and exportedFile ends on the first name that does
            // not exist.
            do {
                String fileName = fileDate + suffix + extension;
                exportedFile = new File(directory, fileName);
                suffix += "i";
            } while (exportedFile.exists());

            try {
                exportedFile.createNewFile();
                /* If "SQLite Database file" is selected, then copy the internal SQLite database */
                if (selectedExportFileType == EXPORT_FILE_TYPE_SQLITE_DB) {
                    copyFile(SQLITE_DATABASE, exportedFile);
                }
                /* If "CSV file" is option is selected, then export records in CSV file format */
                else {
                    // The header row is written first, and its eight columns match the order of
                    // the fields in each record row below.
                    PrintWriter printWriter = new PrintWriter(new FileWriter(exportedFile));
                    printWriter.println("RECORD ID, START TIME, END TIME, DURATION, ACTIVITY NO, " +
                            "ACTIVITY NAME, TARGET TIME, TARGET TYPE");
                    DBHelper appDataBase = new DBHelper(BackUpActivity.this);
                    // The range runs from epoch 0 up to now, which asks for every record that
                    // started before the export.
                    List<Record> records = appDataBase.getRecords(0L, System.currentTimeMillis());
                    if (!records.isEmpty()) {
                        // The pattern contains no comma, so the formatted times need no quoting.
                        // Month names follow the default locale.
                        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd MMM yyyy HH:mm", Locale.getDefault());
                        for (Record record : records) {
                            String startTime = simpleDateFormat.format(new Date(record.getStarted()));
                            String endTime = simpleDateFormat.format(new Date(record.getEnded()));
                            // Worked example: 3,725,000 ms gives toHours 1, minutes 62 − 60 = 2,
                            // seconds 3725 − 3720 = 5, so "01:02:05". Hours are not capped at 24,
                            // so 90,000,000 ms gives "25:00:00".
                            Long durationTimeInMillis = record.getEnded() - record.getStarted();
                            String durationTimeHours = String.format(Locale.getDefault(), "%02d:%02d:%02d",
                                    TimeUnit.MILLISECONDS.toHours(durationTimeInMillis),
                                    TimeUnit.MILLISECONDS.toMinutes(durationTimeInMillis) -
                                            TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(durationTimeInMillis)),
                                    TimeUnit.MILLISECONDS.toSeconds(durationTimeInMillis) -
                                            TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(durationTimeInMillis)));
                            // The target time is formatted the same way, for example 1,800,000 ms
                            // becomes "00:30:00".
                            String formattedTargetTime = String.format(Locale.getDefault(), "%02d:%02d:%02d",
                                    TimeUnit.MILLISECONDS.toHours(record.getTargetTime()),
                                    TimeUnit.MILLISECONDS.toMinutes(record.getTargetTime()) -
                                            TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(record.getTargetTime())),
                                    TimeUnit.MILLISECONDS.toSeconds(record.getTargetTime()) -
                                            TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(record.getTargetTime())));
                            // getTargetType() is used as an index into R.array.target_periods, so
                            // it must lie within that array's bounds. An out-of-range value throws
                            // an unchecked exception that the IOException catch below does not
                            // handle. An act name with a comma or quote is quoted, with its
                            // quotes doubled, so it stays in its column.
                            String actName = record.getActName();
                            if (actName.contains(",") || actName.contains("\""))
                                actName = "\"" + actName.replace("\"", "\"\"") + "\"";
                            printWriter.println(record.getId() + ","
                                    + startTime + ","
                                    + endTime + ","
                                    + durationTimeHours + ","
                                    + record.getActNo() + ","
                                    + actName + ","
                                    + formattedTargetTime + ","
                                    + getResources().getStringArray(R.array.target_periods)[record.getTargetType()]);
                        }
                    }
                    // Closing flushes the buffered rows into the file. If no records came back,
                    // the file holds only the header.
                    printWriter.close();
                }
                /* Notify other applications about the new DB file */
                MediaScannerConnection.scanFile(BackUpActivity.this, new String[]{exportedFile.toString()}, null, null);
                // The media scanner is told about the new file before success is reported, so
                // other apps can see it. The literal "success" is the marker onPostExecute tests
                // for.
                return "success";
            } catch (IOException e) {
                e.printStackTrace();
                // Any other returned string is an error message, which onPostExecute shows
                // unchanged as a toast.
                return getString(R.string.backUpActivity_could_not_export_DB) + e;
            }
        }

        @Override
        public void onPostExecute(String message) {
            // mProgressDialog keeps the last one from an earlier CSV export, so isShowing prevents
            // dismissing a dialog that is already closed.
            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }
            // An error message ends the export here, so no email is started for a file that may
            // not have been written.
            if (!message.equals("success")) {
                Toast.makeText(BackUpActivity.this, message, Toast.LENGTH_SHORT).show();
            } else if (selectedExportMethod == EXPORT_METHOD_SEND_BY_EMAIL) {
                // With "send by email" chosen, the file is attached through
                // sendExportedFileByEmail rather than announced with a toast.
                sendExportedFileByEmail();
            } else {
                Toast.makeText(BackUpActivity.this, getString(R.string.backUpActivity_DB_exported_confirmation), Toast.LENGTH_SHORT).show();
            }
        }
    }
}
