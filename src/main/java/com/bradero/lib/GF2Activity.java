/*
 * Fetches the game's expansion data file before play can start and reports each stage through the
 * shared message handler. startDownload runs DownloadFile in the background, which asks the
 * licensing service for the expansion URL and records the verdict in m_ObtainUrlState. It then
 * streams the file to a temporary name and renames it once the copy finishes. Each stage posts a
 * message to handler, and handleMessage swaps progressDialog to match: a spinner while connecting,
 * a bar while downloading, and a Quit dialog on errors. On completion it sets downloadingDone,
 * which GF2Renderer.onDrawFrame checks before running native start-up.
 */
package com.bradero.lib;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.os.PowerManager;
import android.provider.Settings;
import android.util.Log;
import android.widget.Toast;

import com.google.android.vending.expansion.downloader.Helpers;
import com.google.android.vending.licensing.AESObfuscator;
import com.google.android.vending.licensing.APKExpansionPolicy;
import com.google.android.vending.licensing.LicenseChecker;
import com.google.android.vending.licensing.LicenseCheckerCallback;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

public class GF2Activity extends GF2BaseActivity {

    /**
     * Values carried in Message.what; the MESSAGE_ codes drive progressDialog in handleMessage,
     * and 1003 and 1007 are not defined here.
     */
    public static final int MESSAGE_DOWNLOAD_STARTED = 1000;

    public static final int MESSAGE_DOWNLOAD_COMPLETE = 1001;

    public static final int MESSAGE_UPDATE_PROGRESS_BAR = 1002;

    public static final int MESSAGE_DOWNLOAD_CANCELED = 1004;

    public static final int MESSAGE_CONNECTING_STARTED = 1005;

    public static final int MESSAGE_ENCOUNTERED_ERROR = 1006;


    /**
     * These four codes are not handled in this class beyond being handed unchanged to
     * showYesNoMessage.
     */
    public static final int HANDLER_SHOW_NO_CONNECTION = 1008;

    public static final int HANDLER_SHOW_NO_WIFI = 1009;

    public static final int HANDLER_SHOW_NOT_ENOUGH_FREE_SPACE = 1010;

    public static final int HANDLER_SHOW_NOT_MOUNTED = 1011;

    /**
     * Opened lazily and then reused, so getFileSize and doInBackground read the length from the
     * same connection; once set it is never cleared or reopened for another URL.
     */
    private URLConnection m_Connection = null;

    /**
     * Written by the license callback's allow; the download reads it only after m_ObtainUrlState
     * reports 1.
     */
    protected String m_Url = null;

    /**
     * Passed to LicenseChecker in doInBackground; nothing in this class assigns it.
     */
    protected String base64EncodedPublicKey;

    /**
     * License verdict shared between the callback and doInBackground: 0 while waiting, 1 to
     * download, 2 when the file would not fit, policyReason + 20000 on refusal, errorCode +
     * 1000000 on an application error.
     */
    protected Integer m_ObtainUrlState = 0;

    /**
     * Reached only through message code 1012 in handleMessage.
     */
    protected static native void nativeToggleDebugMenu();

    protected GF2Activity()
    {

    }

    /**
     * This build has no game-service sign-in: both status checks report false and both sign-in
     * hooks do nothing.
     */
    @Override
    protected boolean gameCircleIsConnected() {
        return false;
    }

    @Override
    protected boolean gameCircleIsInitialized() {
        return false;
    }

    @Override
    protected void postStartSignIn() {

    }

    @Override
    protected void postStartSignOut() {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        Log.d(TAG, "onActivityResult(" + requestCode + "," + resultCode + "," + intent);
        super.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        Log.d( "[GH] GF2Activity ", "OnCreate 1" );
        // externalFilesDir is assigned before super.onCreate, so it is already in place while the
        // base class's onCreate runs.
        externalFilesDir = Helpers.getSaveFilePath(GF2Activity.this);
        Log.d( "[GH] GF2Activity ", "OnCreate 2" );
        super.onCreate(savedInstanceState);
        Log.d( "[GH] GF2Activity ", "OnCreate 3" );
    }

    @Override
    protected void startDownload() {
        // Only m_DataFileName is passed; every later stage reports back through handler messages
        // rather than a task result.
        new DownloadFile().execute(m_DataFileName);
    }

    /**
     * Returns the server's content length, opening the shared connection on first use; a server
     * that sends no length gives -1, and any failure posts MESSAGE_ENCOUNTERED_ERROR and returns
     * 0. Both 0 and -1 are below any positive free-space figure, so in allow they never block the
     * download.
     */
    private long getFileSize(String url)
    {
        try {
            if (null == m_Connection)
            {
                URL u = new URL(url);
                m_Connection = u.openConnection();
                m_Connection.setUseCaches(false);
            }

            int fileSize = m_Connection.getContentLength();

            return fileSize;

        } catch (Exception ex) {
            String errorMessage = getString(R.string.error_message_general);
            Message msg = Message.obtain(handler, GF2Activity.MESSAGE_ENCOUNTERED_ERROR, 0, 0, errorMessage);
            handler.sendMessage(msg);
        }

        return 0;
    }

    /**
     * The single dialog on screen; stages that need a different layout dismiss it and build a new
     * one, and onProgressUpdate writes to whichever one it holds.
     */
    protected ProgressDialog progressDialog = null;

    /**
     * Clears the field after closing, so null means no dialog is showing; calling it again when
     * already null does nothing.
     */
    private void dismissCurrentProgressDialog() {

        if (progressDialog != null) {

            progressDialog.hide();
            progressDialog.dismiss();

            progressDialog = null;
        }
    }

    @Override
    protected void handleMessage(Message msg) {
        Log.d(TAG, "handleMessage - " + msg.toString());
        // The connecting, started and error cases act only when msg.obj is a String and drop the
        // message otherwise; unlisted codes go to the base class.
        switch (msg.what) {

            case GF2Activity.MESSAGE_CONNECTING_STARTED: {
                if ((msg.obj != null) && (msg.obj instanceof String)) {
                    String fileName = (String) msg.obj;

                    final int maxFileNameLength = 16;
                    // Names over 16 characters keep their first 15 plus an ellipsis, so a
                    // 20-character name is shown as 18 characters.
                    if (fileName.length() > maxFileNameLength) {
                        fileName = fileName.substring(0, maxFileNameLength - 1) + "...";
                    }

                    String title = getString(R.string.progress_dialog_title_connecting);
                    String message = getString(R.string.progress_dialog_message_prefix_connecting) + " " + fileName;

                    dismissCurrentProgressDialog();

                    progressDialog = new ProgressDialog(GF2Activity.this);
                    progressDialog.setTitle(title);
                    progressDialog.setMessage(message);
                    progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                    progressDialog.setCancelable(false);
                    progressDialog.setIndeterminate(false);

                    progressDialog.show();
                }
            }
            break;

            case GF2Activity.MESSAGE_DOWNLOAD_STARTED: {
                if ((msg.obj != null) && (msg.obj instanceof String)) {
                    // arg1 is the size in KiB, the same unit as the progress values, so bar
                    // maximum and progress match; an unknown length of -1 divides to 0.
                    int fileSize = msg.arg1;
                    String fileName = (String) msg.obj;

                    String title = getString(R.string.progress_dialog_title_downloading);
                    String message = getString(R.string.progress_dialog_message_prefix_downloading) + " " + fileName;

                    dismissCurrentProgressDialog();

                    progressDialog = new ProgressDialog(GF2Activity.this);
                    progressDialog.setTitle(title);
                    progressDialog.setMessage(message);
                    progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                    progressDialog.setProgress(0);
                    progressDialog.setMax(fileSize);
                    progressDialog.setCancelable(false);
                    // Cancel does not stop the task; it asks for confirmation, where Yes ends the
                    // process and No closes the prompt and shows the progress dialog again, since
                    // pressing a dialog button closes it.
                    progressDialog.setButton(ProgressDialog.BUTTON_NEUTRAL, getString(R.string.text_cancel), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener()
                            {
                                public void onClick(DialogInterface dialog, int which){
                                    switch (which){
                                        case  DialogInterface.BUTTON_POSITIVE:
                                            GF2Activity.terminateProcess();
                                            break;

                                        case DialogInterface.BUTTON_NEGATIVE:
                                            dialog.dismiss();
                                            progressDialog.show();
                                            break;
                                    }
                                }
                            };

                            AlertDialog.Builder builder = new AlertDialog.Builder(GF2Activity.this);
                            builder.setMessage(getString(R.string.text_are_you_sure)).setPositiveButton(getString(R.string.text_yes), dialogClickListener)
                                    .setNegativeButton(getString(R.string.text_no), dialogClickListener);
                            builder.show();

                        }
                    });

                    progressDialog.show();
                }
            }
            break;

            case GF2Activity.MESSAGE_UPDATE_PROGRESS_BAR:
                // progress is updated by DownloadFile.onProgressUpdate
                break;

            case GF2Activity.MESSAGE_DOWNLOAD_CANCELED: {
                // Changes the current dialog in place, relabelling it and turning its button into
                // Quit, instead of building a new one as the error case does.
                displayMessage(getString(R.string.user_message_download_canceled));

                progressDialog.setTitle(getString(R.string.text_canceled));
                progressDialog.setMessage(getString(R.string.user_message_download_canceled));
                progressDialog.setButton(ProgressDialog.BUTTON_NEUTRAL, getString(R.string.text_quit), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // quit the application
                        GF2Activity.terminateProcess();
                    }
                });
            }
            break;

            case GF2Activity.MESSAGE_DOWNLOAD_COMPLETE: {
                // The dialog is closed and the view invalidated before the flag is raised; the
                // renderer notices downloadingDone on its next drawn frame.
                dismissCurrentProgressDialog();
                GF2GLSurfaceView.mainView.invalidate();
                downloadingDone = true; // 通知Renderer开始初始化
            }
            break;

            case GF2Activity.MESSAGE_ENCOUNTERED_ERROR: {
                if ((msg.obj != null) && (msg.obj instanceof String)) {
                    String errorMessage = (String) msg.obj;

                    // The error appears both as a toast and in a dialog that cannot be cancelled,
                    // so Quit is the only way out of it.
                    displayMessage(errorMessage);

                    // a shown dialog gets no new buttons, so the error comes in a new one
                    dismissCurrentProgressDialog();
                    progressDialog = new ProgressDialog(GF2Activity.this);
                    progressDialog.setCancelable(false);
                    progressDialog.setTitle(getString(R.string.text_error));
                    progressDialog.setMessage(errorMessage);
                    progressDialog.setButton(ProgressDialog.BUTTON_NEUTRAL, getString(R.string.text_quit), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // quit the application
                            GF2Activity.terminateProcess();
                        }
                    });
                    progressDialog.show();
                }
            }
            break;

            case HANDLER_SHOW_NO_CONNECTION: {
                showYesNoMessage(HANDLER_SHOW_NO_CONNECTION);
            }
            break;

            case HANDLER_SHOW_NO_WIFI: {
                showYesNoMessage(HANDLER_SHOW_NO_WIFI);
            }
            break;

            case HANDLER_SHOW_NOT_ENOUGH_FREE_SPACE: {
                showYesNoMessage(HANDLER_SHOW_NOT_ENOUGH_FREE_SPACE);
            }
            break;

            case HANDLER_SHOW_NOT_MOUNTED: {
                showYesNoMessage(HANDLER_SHOW_NOT_MOUNTED);
            }
            break;

            // Code 1012 has no named constant here.
            case 1012:
                nativeToggleDebugMenu();
                break;

            default:
                super.handleMessage(msg);
                break;
        }
    }

    /**
     * Runs the whole fetch off the UI thread: license check, a spin-wait for the verdict, then the
     * stream copy. Only onProgressUpdate touches the dialog directly; every other stage goes
     * through handler.
     */
    public class DownloadFile extends AsyncTask<String, Integer, String> {

        public PowerManager.WakeLock wl = null;

        @Override
        protected String doInBackground(String... dataFileNames) {

            // Only the first name is read, and it only labels the connecting dialog; the saved
            // file name is built from m_DataFileName instead.
            final String dataFileName = dataFileNames[0];

            Message msg = Message.obtain(GF2Activity.handler, GF2Activity.MESSAGE_CONNECTING_STARTED, 0, 0, dataFileName);
            GF2Activity.handler.sendMessage(msg);



            // Placeholder salt; replace with the application's own values.
            byte[] SALT = new byte[20];

            // The policy's stored data is keyed by the salt, package name and device id;
            // resetPolicy clears what it had saved, so each run asks the server afresh.
            String deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
            final APKExpansionPolicy policy = new APKExpansionPolicy(GF2Activity.this,
                    new AESObfuscator(SALT, getPackageName(), deviceId));
            policy.resetPolicy();

            LicenseChecker checker = new LicenseChecker(GF2Activity.this, policy, base64EncodedPublicKey);
            checker.checkAccess(new LicenseCheckerCallback()
            {
                @Override
                public void allow(int policyReason)
                {
                    // Takes the first expansion URL; only when free space is known (positive) does
                    // it compare sizes, e.g. 50 MB free and a 60 MB file gives state 2.
                    // getAvailableSpaceInBytes returns -1, so this test is skipped and the state
                    // is always 1.
                    m_Url = policy.getExpansionURL(0);
                    long availableSpaceInBytes = getAvailableSpaceInBytes();
                    if((availableSpaceInBytes > 0) && (getFileSize(m_Url) > availableSpaceInBytes)) {
                        m_ObtainUrlState = 2;
                        return;
                    }
                    m_ObtainUrlState = 1;
                }

                @Override
                public void dontAllow(int policyReason)
                {
                    // Reason 256 is treated as permission to download; any other reason is shifted
                    // by 20000 so it reaches the refusal branch, e.g. reason 5 becomes 20005.
                    if(policyReason == 256)
                    {
                        m_ObtainUrlState = 1;
                        return;
                    }
                    m_ObtainUrlState = policyReason + 20000;
                }

                @Override
                public void applicationError(int errorCode)
                {
                    // The offset keeps application errors apart from refusals, e.g. error code 3
                    // becomes 1000003 and takes the application-error branch.
                    m_ObtainUrlState = errorCode + 1000000;
                }
            });

            // wait until the license callback has set a state
            while (m_ObtainUrlState <= 0)
            {
            }

            // Any state above 1 ends the task without downloading: 2 asks the user about free
            // space, 1000000 and above reports an application error, and the rest report a refusal
            // with the raw state in the text.
            if (m_ObtainUrlState > 1)
            {
                String errorMessage = GF2Activity.this.getString(R.string.error_message_bad_url);
                if(m_ObtainUrlState == 2)
                {
                    Message notEnoughFreeSpaceMessage = Message.obtain(handler, HANDLER_SHOW_NOT_ENOUGH_FREE_SPACE, 0, 0, null);
                    handler.sendMessage(notEnoughFreeSpaceMessage);
                }
                else if(m_ObtainUrlState >= 1000000)
                {
                    errorMessage = "4. application error" + m_ObtainUrlState;
                    msg = Message.obtain(handler, GF2Activity.MESSAGE_ENCOUNTERED_ERROR, 0, 0, errorMessage);
                    GF2Activity.handler.sendMessage(msg);
                }
                else
                {
                    errorMessage = "3. don't allow: " + m_ObtainUrlState;
                    msg = Message.obtain(handler, GF2Activity.MESSAGE_ENCOUNTERED_ERROR, 0, 0, errorMessage);
                    GF2Activity.handler.sendMessage(msg);
                }
                return null;
            }

            InputStream input = null;
            OutputStream output = null;
            try
            {
                // Reuses the connection that getFileSize may already have opened, so the length
                // comes from the same request.
                if (null == m_Connection)
                {
                    URL u = new URL(m_Url);
                    m_Connection = u.openConnection();
                    m_Connection.setUseCaches(false);
                }

                int fileSize = m_Connection.getContentLength();
                String fileName = Helpers.generateSaveFileName(GF2Activity.this, m_DataFileName);
                // Bytes go to the .tmp name and are renamed only after a full read, so an
                // interrupted copy leaves just the .tmp file behind.
                String tmpFileName = fileName + ".tmp";
                File file = new File(tmpFileName);

                // Size and progress are both sent in KiB, e.g. a 3 MiB file gives a bar maximum of
                // 3072.
                msg = Message.obtain(GF2Activity.handler, GF2Activity.MESSAGE_DOWNLOAD_STARTED, fileSize / 1024, 0, m_DataFileName);
                GF2Activity.handler.sendMessage(msg);

                // openStream opens a fresh connection to the same URL; m_Connection itself is only
                // used for the length.
                input = new BufferedInputStream(m_Connection.getURL().openStream());

                String dirPath = GF2BaseActivity.getExternalFilesDir();
                File dirs = new File(dirPath);
                // The save directory is created first because FileOutputStream throws
                // FileNotFoundException when the parent folder is missing, which the catch below
                // reports with its own message.
                dirs.mkdirs();

                output = new FileOutputStream(tmpFileName);

                byte data[] = new byte[1024];

                boolean fail = false;
                long total = 0;
                int count;
                try
                {
                    // Read, write and sleep errors are only logged and mark the copy failed, so
                    // the streams are still flushed and closed before the error is posted.
                    while ((count = input.read(data)) != -1) {
                        total += count;
                        // Progress is in whole KiB, e.g. after 2500 bytes it reports 2.
                        publishProgress((int) (total / 1024));
                        output.write(data, 0, count);
                        Thread.sleep(1);
                    }
                } catch (Exception ex) {
                    Log.e("%s", ex.toString());
                    fail = true;
                }

                output.flush();
                output.close();
                input.close();

                if (!fail)
                {
                    File newFile = new File(fileName);
                    file.renameTo(newFile);

                    msg = Message.obtain(GF2Activity.handler, GF2Activity.MESSAGE_DOWNLOAD_COMPLETE);
                    GF2Activity.handler.sendMessage(msg);

                } else
                {
                    String errorMessage = getString(R.string.error_message_bad_url);
                    msg = Message.obtain(GF2Activity.handler, GF2Activity.MESSAGE_ENCOUNTERED_ERROR, 0, 0, errorMessage);
                    GF2Activity.handler.sendMessage(msg);
                }

            } catch (MalformedURLException ex) {
                // Failures while opening or writing map to three messages: bad URL, file not found
                // (including a missing save directory), and a general one for anything else.
                String errorMessage = getString(R.string.error_message_bad_url);
                msg = Message.obtain(GF2Activity.handler, GF2Activity.MESSAGE_ENCOUNTERED_ERROR, 0, 0, errorMessage);
                GF2Activity.handler.sendMessage(msg);

            } catch (FileNotFoundException ex) {
                String errorMessage = getString(R.string.error_message_file_not_found);
                msg = Message.obtain(GF2Activity.handler, GF2Activity.MESSAGE_ENCOUNTERED_ERROR, 0, 0, errorMessage);
                GF2Activity.handler.sendMessage(msg);

            } catch (Exception ex) {
                String errorMessage = getString(R.string.error_message_general);
                msg = Message.obtain(GF2Activity.handler, GF2Activity.MESSAGE_ENCOUNTERED_ERROR, 0, 0, errorMessage);
                GF2Activity.handler.sendMessage(msg);
            } finally {
                // streams left open when the temporary file or its writing failed
                try {
                    if (output != null) output.close();
                    if (input != null) input.close();
                } catch (Exception ex) {
                }
            }

            return null;
        }

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            super.onProgressUpdate(progress);
            // AsyncTask delivers this on the UI thread, so the bar is set here without a handler
            // message, on whichever dialog progressDialog holds at that moment.
            progressDialog.setProgress(progress[0]);
        }

    }

	private void displayMessage(String message) {
		if (message != null) {
			// Uses the base class's mainActivity reference as the toast's context; a null message
			// shows nothing.
			Toast.makeText(GF2BaseActivity.mainActivity.get(), message, Toast.LENGTH_SHORT).show();
		}
	}

    // free-space check is disabled
    private long getAvailableSpaceInBytes() {
        // -1 is not positive, so allow never compares the file size with free space.
        return -1;
    }

}
