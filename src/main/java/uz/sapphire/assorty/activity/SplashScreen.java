/*
 * Downloads the app's database file at launch, shows its progress, then opens the tutorial on the
 * first run or the main screen afterwards. onCreate checks connectivity; when online, a worker
 * thread runs mRunnable, which streams the file to mDBpath and posts size, progress, finished or
 * error messages to mHandle on the main thread. Any lost connection shows a non-cancelable alert
 * whose Reload button retries on a fresh thread, and whose offline button appears only when a
 * local database already exists. _initHandler must run before the thread starts, since the
 * runnable sends every message to mHandle.
 */
package uz.sapphire.assorty.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

import uz.sapphire.assorty.R;
import uz.sapphire.assorty.database.Databases;

public class SplashScreen extends Activity {

    /**
     * Message codes passed in Message.what between the download thread and mHandle.
     */
    private static final int MSG_FILE_SIZE                  = 0x001;
    private static final int MSG_FILE_PROGRESS              = 0x002;
    private static final int MSG_FILE_DOWNLOADED            = 0x003;
    private static final int MSG_ERROR_NO_INTERNET_CONNECTION = 0x004;

    private ProgressBar mProgress;
    private TextView mToastView;
    private Toast mToast;
    private Databases mDatabase;
    private AlertDialog.Builder mError;
    private String mDBpath, mDBurl = "http://assorti.example/assorti.db";
    private Thread mThread;
    private Handler mHandle;
    private boolean isOnline = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.spash_screen);

        // The download target is the file "Assorti" in the app's private files directory.
        mDBpath = getFilesDir().getPath() + File.separator + "Assorti";
        mProgress = (ProgressBar) findViewById(R.id.progress_loading);
        isOnline = isOnline();

        _initToast();
        // The handler is built before the thread is started, so the first message never finds
        // mHandle null.
        _initHandler();
        if (isOnline) {
            mThread = new Thread(mRunnable);
            mThread.start();
        } else {
            _initAlert();
        }
    }

    /**
     * Returns true only when an active network exists and is connected or connecting; a null
     * network info means no connection.
     */
    public boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnectedOrConnecting()) {
            return true;
        }
        return false;
    }

    private void _initToast() {
        mToastView = (TextView) getLayoutInflater().inflate(R.layout.toast_view, null);
        mToast = new Toast(getBaseContext());
        mToast.setDuration(Toast.LENGTH_SHORT);
        mToast.setView(mToastView);
    }

    /**
     * A Thread can be started only once, so every retry needs a new one built from the same
     * runnable.
     */
    private void _initThread() {
        mThread = new Thread(mRunnable);
    }

    // Downloads the database file, reporting size and progress to the handler
    private Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                URL url = new URL(mDBurl);
                URLConnection conn = url.openConnection();
                conn.connect();
                // getContentLength returns -1 when the server gives no length; the handler then
                // sets the bar to 100 instead of changing its maximum.
                int file_size = conn.getContentLength();

                Message msg = Message.obtain(mHandle, SplashScreen.MSG_FILE_SIZE, file_size, 0);
                msg.sendToTarget();

                // The data is read through url.openStream(), which opens its own connection,
                // separate from conn.
                InputStream input = new BufferedInputStream(url.openStream());
                OutputStream output = new FileOutputStream(mDBpath);

                byte data[] = new byte[1024];
                long total = 0;
                int count;
                while ((count = input.read(data)) != -1) {
                    // Connectivity is checked again before each 1024-byte chunk is written.
                    if (!isOnline()) {
                        Message.obtain(mHandle, SplashScreen.MSG_ERROR_NO_INTERNET_CONNECTION, 0, 0).sendToTarget();
                        // One alert is enough: the download stops here, and the alert's Reload
                        // starts it anew.
                        output.close();
                        input.close();
                        return;
                    }
                    total += count;
                    // arg1 carries the cumulative number of bytes read, cast to int.
                    msg = Message.obtain(mHandle, SplashScreen.MSG_FILE_PROGRESS, (int) total, 0);
                    msg.sendToTarget();

                    output.write(data, 0, count);
                }

                Thread.sleep(200);
                msg = Message.obtain(mHandle, SplashScreen.MSG_FILE_DOWNLOADED, 0, 0);
                msg.sendToTarget();

                output.flush();
                output.close();
                input.close();

            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                // Read and open failures are reported the same way as a lost connection, which
                // shows the retry alert.
                Message.obtain(mHandle, SplashScreen.MSG_ERROR_NO_INTERNET_CONNECTION, 0, 0).sendToTarget();
            } catch (IOException e) {
                e.printStackTrace();
                Message.obtain(mHandle, SplashScreen.MSG_ERROR_NO_INTERNET_CONNECTION, 0, 0).sendToTarget();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    };

    private void _initHandler() {
        mHandle = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message message) {
                switch (message.what) {
                    case MSG_FILE_PROGRESS :
                        // When the maximum is still 100, because no length was reported or it was
                        // never replaced, the byte total goes through getProgress; otherwise the
                        // raw total is measured against the file size set as the maximum.
                        if (mProgress.getMax() == 100) {
                            mProgress.setProgress(SplashScreen.this.getProgress(message.arg1));
                        } else {
                            mProgress.setProgress(message.arg1);
                        }
                        break;

                    case MSG_FILE_SIZE :
                        if (message.arg1 != -1) {
                            mProgress.setMax(message.arg1);
                        } else {
                            mProgress.setProgress(100);
                        }
                        break;

                    case MSG_FILE_DOWNLOADED :
                        Databases.copyFromFiles(getBaseContext());
                        Intent intent = new Intent(getBaseContext(), MainActivity.class);
                        // An "open" value of 0 marks the first launch; it is set to 1 with a
                        // synchronous commit so the tutorial is shown only once.
                        if (getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).getInt("open",0) == 0) {
                            intent = new Intent(getBaseContext(), Tutorial.class);
                            SharedPreferences.Editor if_first = getSharedPreferences(getPackageName(), MODE_PRIVATE).edit();
                            if_first.putInt("open", 1);
                            if_first.commit();
                        }
                        startActivity(intent);
                        finish();
                        break;

                    case MSG_ERROR_NO_INTERNET_CONNECTION :
                        _initAlert();
                        break;
                }
                // Returning false lets the Handler's own handleMessage also run after this
                // callback.
                return false;
            }
        });
    }

    private int getProgress(int total) {
        return total / 300 * 100;
    }

    private void _initAlert() {
        mError = new AlertDialog.Builder(this);
        mError.setTitle(R.string.alert_error_t_nointernet);
        mError.setMessage(R.string.alert_error_m_nointernet);
        mError.setCancelable(false);
        mError.setNegativeButton(R.string.alert_error_reload, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Reload tests the connection again; still offline, it shows a toast and closes
                // the screen, otherwise it restarts the download on a new thread.
                if (!SplashScreen.this.isOnline()) {
                    mToastView.setText(R.string.alert_error_t_nointernet);
                    mToast.show();
                    finish();
                } else {
                    _initThread();
                    mThread.start();
                }
            }
        });
        // The offline choice is offered only when a database file already exists at
        // Databases.DATABASE, and it goes straight to MainActivity without downloading.
        if (getDatabasePath(Databases.DATABASE).exists()) {
            mError.setPositiveButton(R.string.alert_error_offline, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    Intent intent = new Intent(SplashScreen.this.getBaseContext(), MainActivity.class);
                    startActivity(intent);
                    finish();
                }
            });
        }
        mError.show();
    }

}
