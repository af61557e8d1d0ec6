/*
 * Plugin methods that compare a server version with the installed app's versionName and, when the
 * server's is higher, ask the user whether to download and install a new APK. doUpdate takes the
 * version and the download URL from parm and shows a dialog; confirming calls downloadApk, which
 * does its work on a new thread. downloadApk records the downloaded version and a done flag in the
 * "appSharedpre" preferences, so a later request for the same version opens the cached temp.apk
 * instead of downloading again. Declining the dialog ends the process.
 */
package com.neusoft.common.neuappupdate;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.zywx.wbpalmstar.engine.EBrowserView;
import org.zywx.wbpalmstar.engine.universalex.EUExBase;

/**
 * @uexplugin-title EUExAPPUpdate-Android升级插件
 * @uexplugin-desc Android升级插件
 */
public class EUExAppUpdatePlugin extends EUExBase {

    private final String TAG = "EUExAppUpdatePlugin";

    public EUExAppUpdatePlugin(Context context, EBrowserView browserView) {
        super(context, browserView);
    }

    public void doUpdate(String[] parm) {
        // parm[0] is the server version, for example "1.2.10", and parm[1] is the APK URL; with
        // fewer than two entries, only an error is logged.
        if (parm.length < 2) {
            Log.e(TAG, "doUpdate 参数缺失！");
        } else if (TextUtils.isEmpty(parm[0])) {
            // An empty version returns without logging anything.
            return;
        } else {
            try {
                // 服务器端版本号
                final String serverVerStr = parm[0].replace(".", "");

                final String[] verParts = mContext.getPackageManager()
                        .getPackageInfo(mContext.getPackageName(), 0)
                        .versionName.split("\\.");
                // 注释说明服务器上的版本比本地版本高，允许下载（逐段比较数字）
                String[] serverParts = parm[0].split("\\.");
                int diff = 0;
                // Compares numeric segments left to right, stops at the first difference, and
                // treats missing segments as 0. Example: server "1.2.10" against local "1.2.9"
                // gives 1=1, 2=2, 10>9, so diff = 1 and the dialog appears. "1.2" against "1.2.0"
                // gives diff = 0.
                for (int i = 0; diff == 0 && i < Math.max(serverParts.length, verParts.length); i++) {
                    // A segment that is not a number, such as "2-beta", throws
                    // NumberFormatException, which is caught below, so no dialog is shown.
                    int serverver = i < serverParts.length ? Integer.parseInt(serverParts[i]) : 0;
                    int ver = i < verParts.length ? Integer.parseInt(verParts[i]) : 0;
                    diff = Integer.compare(serverver, ver);
                }
                // When the server version is equal or lower, nothing happens and nothing is
                // reported.
                if (diff > 0) {
                    if (!TextUtils.isEmpty(parm[1])) {
                        new AlertDialog.Builder(mContext)
                                .setTitle("发现新版本，是否下载更新？（建议在WIFI环境下下载）")
                                .setPositiveButton("确定",
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(
                                                    DialogInterface dialog,
                                                    int which) {
                                                // Returns at once; the download and install run on a
                                                // separate thread.
                                                downloadApk(parm[1], serverVerStr);
                                            }
                                        }).setNegativeButton("取消",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        dialog.dismiss();
                                        // Terminates the whole application process when the user
                                        // declines the update.
                                        System.exit(0);
                                    }
                                }).show();
                    } else {
                        Log.e(TAG, "doUpdate 参数缺失！");
                    }

                }
            } catch (PackageManager.NameNotFoundException | NumberFormatException e) {
                e.printStackTrace();
            }
        }
    }

    // 下载
    public void downloadApk(final String downloadUrl, final String ver) {
        new Thread(new Runnable() {
            @SuppressLint("NewApi")
            @Override
            public void run() {
                // Fixed file name, so each download overwrites the previous one.
                String path = mContext.getExternalCacheDir().getAbsolutePath()
                        + "/temp.apk";
                String currentver = mContext.getSharedPreferences(
                        "appSharedpre", Context.MODE_PRIVATE).getString(
                        "version", "");
                boolean downloadFlag = mContext.getSharedPreferences(
                        "appSharedpre", Context.MODE_PRIVATE).getBoolean(
                        "downloadFlag", false);
                try {
                    // Downloads when the requested version differs from the stored one or no
                    // download has completed. For example, if "1210" is stored with the flag set
                    // and "1210" is requested, the existing file is opened.
                    if (!ver.equals(currentver) || !downloadFlag) {
                        HttpClient hc = new DefaultHttpClient();
                        HttpGet hp = new HttpGet(downloadUrl);
                        Log.e(TAG, "URL--" + downloadUrl);
                        HttpResponse response = hc.execute(hp);
                        HttpEntity he = null;
                        InputStream in;
                        // Any status other than 200 writes nothing, leaves preferences unchanged
                        // and reports nothing.
                        if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                            he = response.getEntity();
                            in = he.getContent();
                            byte[] bytes = new byte[1024];
                            int num = 0;
                            File f = new File(path);
                            // try-with-resources closes the file, and the finally block closes the
                            // network stream even if reading or writing fails.
                            try (FileOutputStream fos = new FileOutputStream(f)) {
                                while ((num = in.read(bytes)) != -1) {
                                    fos.write(bytes, 0, num);
                                }
                            } finally {
                                in.close();
                            }
                            // Preferences are updated only after the whole body was copied; commit
                            // writes them synchronously.
                            SharedPreferences sharedPreferences = mContext.getSharedPreferences("appSharedpre", Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor = sharedPreferences.edit();
                            editor.putString("version", ver);
                            editor.putBoolean("downloadFlag", true);
                            editor.commit();
                            if (f.exists()) {
                                // ACTION_VIEW with the APK MIME type hands the file to the system
                                // package installer.
                                Intent i = new Intent(Intent.ACTION_VIEW);
                                i.setDataAndType(Uri.fromFile(f),
                                        "application/vnd.android.package-archive");
                                startActivity(i);
                            }
                        }
                    } else {
                        // Cached path: if the file has since been deleted, nothing opens, and the
                        // stored flag still causes later requests for this version to skip the
                        // download.
                        File f = new File(path);
                        if (f.exists()) {
                            Intent i = new Intent(Intent.ACTION_VIEW);
                            i.setDataAndType(Uri.fromFile(f),
                                    "application/vnd.android.package-archive");
                            startActivity(i);
                        }
                    }
                } catch (Exception e) {
                    // Network, file and launch errors are only logged; the page receives no
                    // result.
                    Log.e(TAG, "downloadApk error", e);
                }
            }
        }).start();
    }

    @Override
    protected boolean clean() {
        return false;
    }

}
