/*
 * Saves base64 images and existing video files into the device gallery, in a folder named by the
 * app_name string resource. On Q and later the data goes into MediaStore under Pictures/<app_name>
 * or Movies/<app_name>. Older versions write files under public storage and notify the media
 * scanner. When permission is missing, the static fields hold the listener, plus the image data
 * for an image save, and checkStoragePermissionResult resumes the work. The two save flows use
 * opposite codes: saveImageToGallery reports 0 for success and 1 for failure, while
 * saveVideoToGallery reports 1 for success and 0 for failure.
 */
package lansavan.cd.sdk.storage;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Base64;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Objects;

import lansavan.cd.sdk.storage.dao.OnScannerListener;
import lansavan.cd.sdk.storage.dao.OnStorageListener;
import lansavan.cd.sdk.tools.ResourcesHelper;
import lansavan.cd.sdk.tools.Tools;

public class StorageCenter {
    /**
     * A non-null value means an image save is waiting for permission. The two-argument
     * getPermission sets it back to null.
     */
    public static Activity mCurActivity;
    /**
     * Base64 image data kept for the image save that is waiting.
     */
    public static String mCurBitMapData = "";
    /**
     * Listener shared by the waiting image save and by the callback given to the two-argument
     * getPermission.
     */
    public static OnStorageListener mCurListener;
    public final static String TAG = "UnityStorageCenter";

    /**
     * Request code passed with every storage permission request made here.
     */
    public static final int REQUEST_EXTERNAL_STORAGE = 9111;

    public static Bitmap base64ToBitmap(String base64Data) {
        Bitmap bitmap = null;
        try {
            // Bad base64 throws, and the catch turns it into a null result. Bytes that are not an
            // image also make decodeByteArray return null.
            byte[] bytes = Base64.decode(base64Data, Base64.DEFAULT);
            bitmap =  BitmapFactory.decodeByteArray(bytes,0,bytes.length);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * On ret 1 the stored bitmap data is saved again when an image save is waiting. Any other ret
     * value, or 1 when no image save is waiting, is passed to the stored listener unchanged.
     */
    public static void checkStoragePermissionResult(int ret){
        if(ret == 1 && mCurActivity != null){
            saveImageToGallery(mCurActivity,mCurBitMapData,mCurListener);
        } else{
            if(mCurListener != null){
                mCurListener.onStorageResult(ret);
            }
        }
    }

    /**
     * Asks for permission without touching the stored listener or waiting state. ShareCenter uses
     * this form.
     */
    public static void getPermission(Activity activity){
        ActivityCompat.requestPermissions(activity, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, REQUEST_EXTERNAL_STORAGE);
    }
    /**
     * Replaces the stored listener, and drops any waiting image save, before asking for
     * permission.
     */
    public static void getPermission(Activity activity, OnStorageListener listener){
        mCurListener = listener;
        mCurActivity = null;
        ActivityCompat.requestPermissions(activity, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, REQUEST_EXTERNAL_STORAGE);
    }

    /**
     * 将图片保存到相册
     * @param bmp 待保存的Base64位图
     * @return 是否保存成功
     */
    public static boolean saveImage(Activity context, String bmp) {
        try {
            // The file name is the current millis. A null bitmap makes the inner save throw, and
            // this returns false.
            return saveImage(context,base64ToBitmap(bmp), String.valueOf(System.currentTimeMillis()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    // 将bmp图片保存到相册
    public static void saveImageToGallery(Activity unityActivity,String base64Bitmap, OnStorageListener listener) {
        // The listener is stored before any branch, so a replay after a permission grant reports
        // to the same listener.
        mCurListener = listener;
        if(unityActivity != null){
            if(Tools.checkPermission(unityActivity,"android.permission.WRITE_EXTERNAL_STORAGE")){
                // 0 means saved and 1 means failed, the reverse of the video save's codes.
                int ret = 0;
                if(!saveImage(unityActivity, base64Bitmap))
                    ret = 1;
                if(listener != null)
                    listener.onStorageResult(ret);

            } else {
                // Keeps the data and activity so that checkStoragePermissionResult can repeat this
                // call when it gets 1.
                getPermission(unityActivity);
                mCurBitMapData = base64Bitmap;
                mCurActivity = unityActivity;
            }
        } else {
            // A null activity reports failure code 1.
            if(listener != null)
                listener.onStorageResult(1);
        }

    }
    /**
     * 将图片保存到相册
     * @param bmp 待保存的位图
     * @param fileName 压缩后要保存的图片名
     * @return 是否保存成功
     * @throws IOException
     */
    public static boolean saveImage(Activity context,Bitmap bmp, @NonNull String fileName) throws IOException {
        boolean success = true;
        // The folder name is the app_name string resource, looked up by name through
        // ResourcesHelper.
        String dirName = context.getResources().getString(ResourcesHelper.getStringId(context, "app_name"));
        OutputStream fos;
        // With dirName "MyApp" and fileName "12345", the entry is Pictures/MyApp/12345.jpg.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            ContentResolver resolver = context.getContentResolver();
            ContentValues contentValues = new ContentValues();
            contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName + ".jpg");
            contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg");
            contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + "/" + dirName);
            Uri imageUri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
            // A null insert result throws from requireNonNull. Only the base64 overload catches it
            // and turns it into false.
            fos = resolver.openOutputStream(Objects.requireNonNull(imageUri));
        } else {
            // 保存图片到指定路径
            String extSaveDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).toString();
            String folderName = extSaveDir + "/" + dirName;
            File folder = new File(folderName);
            if (!folder.exists()) {
                // mkdir creates only the last folder level. If it fails, false is returned before
                // any file is written.
                if (!folder.mkdir()) {
                    return false;
                }
            }
            File file = new File(folderName, fileName + ".jpg");
            // Before Q, the file is opened here, and a scanner broadcast asks for it to be added
            // to the gallery.
            fos = new FileOutputStream(file);
            Uri uri = Uri.fromFile(file);
            context.getApplicationContext().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));

            // Checks that creating the output stream left a file on disk.
            if (!file.exists()) {
                success = false;
            }
        }



        // 格式为 JPEG，将图片保存到指定路径
        bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
        // 关闭文件输出流
        Objects.requireNonNull(fos).close();

        return success;
    }
    /**
     * 保存视频到相册
     * @param videoPath 视频文件
     * @param context 上下文
     */
    public static void saveVideoToGallery(String videoPath, Activity context,OnStorageListener listener) {
        // Without permission, the callback below retries this same call on a result of 1 and
        // otherwise reports 0.
        if(Tools.checkPermission(context,"android.permission.WRITE_EXTERNAL_STORAGE")){
            // A null path reports failure (0) at once.
            if (videoPath == null || videoPath == "") {
                listener.onStorageResult(0);
                return;
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    boolean result = false;
                    String dirName = context.getResources().getString(ResourcesHelper.getStringId(context, "app_name"));
                    ContentResolver resolver = context.getContentResolver();
                    ContentValues values = new ContentValues();
                    // The video is named <millis>.mp4, under Movies/<app_name>.
                    values.put(MediaStore.MediaColumns.DISPLAY_NAME, System.currentTimeMillis() + ".mp4");
                    values.put(MediaStore.MediaColumns.MIME_TYPE, "video/mp4");
                    values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_MOVIES + "/" + dirName);
                    Uri videoUri = resolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);

                    // 得到输出流
                    OutputStream outputStream = null;
                    try {
                        outputStream = resolver.openOutputStream(Objects.requireNonNull(videoUri));
                        FileInputStream inputStream = new FileInputStream(videoPath);
                        if (outputStream != null) {
                            // Copies the video in 1024-byte chunks until read returns -1.
                            byte[] data = new byte[1024];
                            int count = 0;
                            while ((count = inputStream.read(data)) != -1) {
                                outputStream.write(data, 0, count);
                            }
                            inputStream.close();
                            Objects.requireNonNull(outputStream).close();
                            // result becomes true only after every byte is copied and both streams
                            // are closed. A null output stream leaves it false.
                            result = true;
                        }
                    } catch (FileNotFoundException e) {
                        result = false;
                        e.printStackTrace();
                    } catch (IOException e) {
                        result = false;
                        e.printStackTrace();
                    }

                    // 1 is reported only when the insert gave a URI and the copy finished.
                    if (videoUri == null || videoUri.getPath() == "" || !result) {
                        listener.onStorageResult(0);
                        return;
                    } else {
                        listener.onStorageResult(1);
                    }
                } else {
                    // Before Q, the video is copied to <external storage
                    // root>/<app_name>/<millis>.mp4 and then scanned.
                    File file = new File(videoPath);
                    if (file.exists()) {

                        String extSaveDir = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + context.getResources().getString(ResourcesHelper.getStringId(context, "app_name")) + File.separator;
                        File folder = new File(extSaveDir);
                        if (!folder.exists()) {
                            folder.mkdir();
                        }
                        // 保存到指定路径
                        File dest = new File(extSaveDir + System.currentTimeMillis() + ".mp4");
                        // 复制文件到指定路径
                        if (Tools.copyFile(videoPath, dest.getPath())) {
                            // 更新系统相册数据库
                            scanFile(dest, context, result -> {
                                // Success is reported from the scanner callback, after the scan
                                // finishes.
                                listener.onStorageResult(1);
                                return;
                            });
                        } else {
                            listener.onStorageResult(0);
                            return;
                        }
                    } else {
                        listener.onStorageResult(0);
                        return;
                    }
                }

            }
        } else {
            // This form sets mCurActivity to null, so a later checkStoragePermissionResult(1)
            // reaches this callback instead of replaying an image save.
            getPermission(context,result -> {
                if(result == 1){
                    saveVideoToGallery(videoPath,context,listener);
                } else{
                    listener.onStorageResult(0);
                }
            });
        }


    }

    /**
     * 更新系统相册数据库
     */
    public static void scanFile(final File file, final Context context, final OnScannerListener listener) {
        // The callback reports 1 whatever uri the scanner passes back.
        MediaScannerConnection.scanFile(context, new String[]{file.getAbsolutePath()}, null, (path, uri) -> listener.onScanResult(1));
    }
}
