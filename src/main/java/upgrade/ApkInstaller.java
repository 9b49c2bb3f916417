/*
 * A caller sets a listener, calls download, and once success arrives calls install. download
 * creates the directory, then streams the URL into the .apk file on its own thread, posting
 * progress, success or failure to the activity's UI thread. install hands that same file to the
 * system installer, so apkFile is the state the two share and install needs a prior download call.
 */
package upgrade;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** Downloads a new version of the app and starts its installation. */
public class ApkInstaller {

    /** Download progress, then the end of the download: success, or failed when it broke off. */
    public interface DownloadListener {
        void onProgress(int current, int totalLength);

        void success();

        void failed();
    }

    private final Activity activity;
    private DownloadListener downloadListener;
    private File apkFile;

    public ApkInstaller(Activity activity) {
        this.activity = activity;
    }

    public void setDownloadListener(DownloadListener downloadListener) {
        this.downloadListener = downloadListener;
    }

    /** Downloads url into path (in dir) on a worker thread. */
    public void download(String url, String edition, String path, String dir) {
        new File(dir).mkdirs();
        // Example: path "/x/app" becomes "/x/app.apk", and "/x/app.apk" stays as it is.
        apkFile = new File(path.endsWith(".apk") ? path : path + ".apk");
        new Thread(() -> {
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                // getContentLength is -1 when the server sends no length; progress is then never
                // reported, yet the download still runs.
                int total = connection.getContentLength();
                try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(apkFile)) {
                    byte[] buffer = new byte[8192];
                    int done = 0;
                    int read;
                    // read returns -1 at end of stream, ending the loop; both streams are closed
                    // by try-with-resources before success is posted.
                    while ((read = in.read(buffer)) > 0) {
                        out.write(buffer, 0, read);
                        done += read;
                        if (downloadListener != null && total > 0) {
                            // done changes on every pass, so it is copied into an effectively
                            // final local the posted lambda can capture.
                            int current = done;
                            activity.runOnUiThread(() -> downloadListener.onProgress(current, total));
                        }
                    }
                }
                if (downloadListener != null) {
                    activity.runOnUiThread(downloadListener::success);
                }
            } catch (IOException e) {
                // An IOException while connecting, reading or writing removes the partial file
                // before failed is posted.
                apkFile.delete();
                if (downloadListener != null) {
                    activity.runOnUiThread(downloadListener::failed);
                }
            }
        }, "apk-download").start();
    }

    /** Opens the system installer for the downloaded file, handed over by the app's FileProvider. */
    public void install() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The authority must be the one the app's FileProvider is declared under, or getUriForFile
        // throws.
        Uri apk = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", apkFile);
        intent.setDataAndType(apk, "application/vnd.android.package-archive");
        // The read grant lets the installer open the content URI; NEW_TASK starts it in a task of
        // its own.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(intent);
    }
}
