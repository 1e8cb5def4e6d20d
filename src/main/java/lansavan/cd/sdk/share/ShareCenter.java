/*
 * Encodes videos and shares images or videos through a chooser built by ShareIntent. On Android Q
 * and later, the content is first copied into a new MediaStore entry under Pictures or Movies and
 * that content URI is shared. Older versions get a URI for the original file from FileUriHelper.
 * Without storage permission, the request is kept in the static fields and permission is asked
 * through StorageCenter, so checkStoragePermissionResult can replay it. Results go back as
 * send2Unity messages, and onActivityResult tells image from video by the request code.
 */
package lansavan.cd.sdk.share;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Objects;

import lansavan.cd.sdk.SDKManager;
import lansavan.cd.sdk.log.LogCenter;
import lansavan.cd.sdk.storage.StorageCenter;
import lansavan.cd.sdk.tools.Tools;

import unnamed.FileUriHelper;
import unnamed.ShareIntent;
import unnamed.UnityMediaEncoder;

public class ShareCenter {
    /**
     * Passed to ShareIntent and matched in onActivityResult to tell an image share from a video
     * share.
     */
    public static final  int NativeShareRequestCode_Image = 791;
    public static final  int NativeShareRequestCode_Video = 792;
    /**
     * These three fields hold the share that is waiting for permission. They are written only when
     * permission is missing.
     */
    public static Activity mCurActivity;
    public static String mCurShareContentType;
    public static String mCurSharePath;

    public static void GenerateVideoUnity(Activity unityActivity, String folder, String strFullPathName, int frameRate, String strParams) {
        UnityMediaEncoder.getInstance().startEncoding(unityActivity, folder, strFullPathName, frameRate, strParams, new UnityMediaEncoder.EncodeCallback() {
            @Override
            public void OnFinish(int code, String error) {
                // Sends "1" only when code is 0, so code 3 sends "0". The error text is logged in
                // every case.
                String data = "0";
                if (code == 0) {
                    data = "1";
                }
                SDKManager.getInstance().send2Unity("OnCreateVideoResult", data);
                LogCenter.eTest("generate video info: =" + error);
            }

            @Override
            public void OnProgress(float progress) {
                // A progress of 0.5f is sent as "0.5".
                String result = String.valueOf(progress);
                if(result != null && !result.isEmpty()){
                    SDKManager.getInstance().send2Unity("OnCreateVideoProgress", result);
                }
            }
        });
        LogCenter.eTest("generate video");
    }

    public static void checkStoragePermissionResult(int ret){
        try {
            // Only a result of 1 replays the waiting share. Any other value drops it with no
            // message. Exceptions are printed and nothing is reported.
            if(ret == 1){
                if(mCurActivity != null && !mCurShareContentType.isEmpty() && !mCurSharePath.isEmpty()){
                    if(mCurShareContentType == "image/*"){
                        shareNativeImage(mCurActivity,mCurSharePath);

                    } else if(mCurShareContentType == "video/*"){
                        shareNativeVideo(mCurActivity,mCurSharePath);
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Only the request code is checked; resultCode is ignored. An image share reports "" and a
     * video share reports "1".
     */
    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(NativeShareRequestCode_Image == requestCode){
            SDKManager.getInstance().send2Unity("OnSharePictureResult", "");
        } else if(NativeShareRequestCode_Video == requestCode){
            SDKManager.getInstance().send2Unity("OnShareVideoResult", "1");
        }
    }

    public static void shareImage(Activity unityActivity, String valueStr) {

        // An empty or null path returns without any message.
        if (TextUtils.isEmpty(valueStr)) {
            return;
        }
        try {
            // Success is reported later by onActivityResult. An exception here, such as an
            // unreadable file, sends "0" at once.
            shareNativeImage(unityActivity,valueStr);
            LogCenter.eTest("share imgPath: " + valueStr);
        } catch (Exception e) {
            e.printStackTrace();
            SDKManager.getInstance().send2Unity("OnSharePictureResult", "0");
        }
    }

    public static void shareNativeImage(@Nullable Activity activity, @Nullable String imagePath) throws IOException {
        if(Tools.checkPermission(activity,"android.permission.WRITE_EXTERNAL_STORAGE")){

            Uri URI = null;
            // On Q and later, the file is decoded to a bitmap and re-encoded as JPEG at quality
            // 100 into a new entry. At millis 12345 the entry is named share_12345.jpg, under
            // Pictures.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                FileInputStream imageStream = new FileInputStream(imagePath);
                Bitmap bitmap = BitmapFactory.decodeStream(imageStream);
                imageStream.close();
                ContentResolver contentResolver = activity.getContentResolver();
                ContentValues values = new ContentValues();
                values.put(MediaStore.MediaColumns.DISPLAY_NAME, String.format("share_%s.jpg", System.currentTimeMillis()));
                values.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg");
                values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES);

                // A null insert result makes requireNonNull throw, which shareImage turns into a
                // "0" result.
                URI = contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                OutputStream outputStream = contentResolver.openOutputStream(Objects.requireNonNull(URI));
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
                Objects.requireNonNull(outputStream).close();
            } else {
                // Before Q, the original file is shared through a URI from FileUriHelper.
                File imageFile  = new File(imagePath);
                URI = FileUriHelper.getUri(activity , "image/*", imageFile);
            }
            // With a null URI no chooser is shown and no result message is sent.
            if (URI != null) {
                ShareIntent.Builder builder = new ShareIntent.Builder(activity);
                builder.setType("image/*");
                builder.setRequestCode(NativeShareRequestCode_Image);
                builder.setUri(URI);
                builder.setTitle("Share Image");
                ShareIntent intent = builder.build();
                intent.show();
            }
        } else {
            // Stores the request so that checkStoragePermissionResult can call this method again
            // once permission is granted.
            mCurShareContentType = "image/*";
            mCurSharePath = imagePath;
            mCurActivity = activity;
            StorageCenter.getPermission(activity);
        }
    }

    public static void shareNativeVideo(@Nullable Activity activity, @Nullable String videoPath) throws IOException {
        if(Tools.checkPermission(activity,"android.permission.WRITE_EXTERNAL_STORAGE")){
            Uri URI = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // The whole video is read into one byte array before it is written, so memory use
                // grows with the file size.
                byte[] bytes = Tools.readFile(new File(videoPath));
                ContentResolver contentResolver = activity.getContentResolver();
                ContentValues values = new ContentValues();
                values.put(MediaStore.MediaColumns.DISPLAY_NAME, String.format("share_%s.mp4", System.currentTimeMillis()));
                values.put(MediaStore.MediaColumns.MIME_TYPE, "video/mp4");
                values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_MOVIES);

                URI = contentResolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
                OutputStream outputStream = contentResolver.openOutputStream(Objects.requireNonNull(URI));
                outputStream.write(bytes);
                Objects.requireNonNull(outputStream).close();
            } else {
                // Before Q, the original video file is shared through a URI from FileUriHelper.
                File videoFile  = new File(videoPath);
                URI = FileUriHelper.getUri(activity , "image/*", videoFile);
            }
            if (URI != null) {
                ShareIntent.Builder builder = new ShareIntent.Builder(activity);
                builder.setType("video/*");
                builder.setRequestCode(NativeShareRequestCode_Video);
                builder.setUri(URI);
                builder.setTitle("Share Video");
                ShareIntent intent = builder.build();

                intent.show();
            }
        } else {
            // Stores the request so that checkStoragePermissionResult can replay it as a video
            // share.
            mCurShareContentType = "video/*";
            mCurSharePath = videoPath;
            mCurActivity = activity;
            StorageCenter.getPermission(activity);
        }
    }

    public static void shareVideo(Activity unityActivity, String valueStr) {

        // An empty or null path returns without any message.
        if (TextUtils.isEmpty(valueStr)) {
            return;
        }
        try {
            // Success is reported later by onActivityResult. An exception here sends "0" as
            // OnShareVideoResult.
            shareNativeVideo(unityActivity,valueStr);
            LogCenter.eTest("share imgPath: " + valueStr);
        } catch (Exception e) {
            e.printStackTrace();
            SDKManager.getInstance().send2Unity("OnShareVideoResult", "0");
        }
    }
}
