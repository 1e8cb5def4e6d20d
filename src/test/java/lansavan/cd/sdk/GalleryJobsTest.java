/*
 * Drives SDKManager's storage, share and video entry points against the Robolectric activity and
 * checks the messages sent back to Unity. answer replies to a permission request by popping the
 * activity started for result and replaying its result, and replayResult does the same for a
 * chooser. setUp and tearDown clear the static pending state in StorageCenter, ShareCenter and
 * UnityMediaEncoder, so no waiting request or encode carries over between tests. Pictures arrive
 * as base64 chunks: BeginSavePicture first, then SavePicture with a chunk index and a count.
 */
package lansavan.cd.sdk;

import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static android.provider.MediaStore.MediaColumns.DISPLAY_NAME;
import static android.provider.MediaStore.MediaColumns.RELATIVE_PATH;
import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.Base64;

import com.unity3d.player.UnityPlayerActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import lansavan.cd.sdk.share.ShareCenter;
import lansavan.cd.sdk.storage.StorageCenter;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowContentResolver.InsertStatement;

import unnamed.DeviceCodecs;
import unnamed.UnityMediaEncoder;

/** The gallery, share and video jobs; the frames are the example's three JPEGs. */
@RunWith(RobolectricTestRunner.class)
public class GalleryJobsTest {
    private static final String WRITE = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    /**
     * The PNG is split in two so the chunked SavePicture path must join the parts before it
     * decodes them.
     */
    private static final String PART1 = "iVBORw0KGgoAAAANSUhEUgAAAAQAAAAECAIAAAAmkwkpAAAAFUlE"; // a 4x4 PNG
    private static final String PART2 = "QVR4XmP4f5AdiOwDtwIRA3EcAIpSGGEzdzhsAAAAAElFTkSuQmCC";
    private static final String FRAMES = "example/frames";
    private static final String SAVED = "OnSaveToPhotoAlbumResultMessage";
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private UnityPlayerActivity activity;
    private SDKManager sdk;

    @Before
    public void setUp() {
        // tearDown also runs first, because the static state may have been left behind by another
        // test class.
        tearDown();
        // The AVC encoder is registered before the app starts.
        DeviceCodecs.registerAvcEncoder();
        activity = UnityApp.start().get();
        sdk = UnityApp.sdk();
    }

    /** Nothing waits for a permission answer and no video is being made. */
    @After
    public void tearDown() {
        StorageCenter.mCurActivity = null;
        StorageCenter.mCurListener = null;
        ShareCenter.mCurActivity = null;
        UnityMediaEncoder.instance = null;
        UnityMediaEncoder.encoding = false;
        UnityMediaEncoder.muxerStarted = false;
    }

    @Test
    public void savePictureWaitsForPermissionThenSaves() {
        // The first save asks for permission and the denial reports -1. The second save asks again
        // and, once granted, reports 0 and inserts a numeric .jpg into Pictures/Coloring.
        savePicture();
        answer(false);
        savePicture();
        answer(true);
        assertEquals(asList("-1", "0"), UnityApp.messages(SAVED));
        assertEquals("Pictures/Coloring", lastInsert().getAsString(RELATIVE_PATH));
        assertTrue(lastInsert().getAsString(DISPLAY_NAME).matches("\\d+\\.jpg"));
    }

    @Test
    public void storagePermissionIsCheckedAndApplied() {
        // A denial reports -1 and a grant reports 1 through OnApplyStoragePermission, after which
        // the check passes.
        assertFalse(sdk.CheckStoragePermission());
        sdk.ApplyStoragePermission();
        answer(false);
        sdk.ApplyStoragePermission();
        answer(true);
        assertEquals(asList("-1", "1"), UnityApp.messages("OnApplyStoragePermission"));
        assertTrue(sdk.CheckStoragePermission());
    }

    @Test
    public void saveVideoCopiesTheFileIntoMovies() throws IOException {
        savePicture(); // saved once, after its own permission request
        answer(true);
        // Revoking the permission makes the first SaveVideo wait for a request. Granted, it copies
        // the file and reports empty text, and the missing file then reports 2.
        shadowOf(activity.getApplication()).denyPermissions(WRITE);
        String video = video();
        sdk.SaveVideo(video);
        answer(true);
        sdk.SaveVideo(video + ".missing");
        assertEquals(asList("", "2"), UnityApp.messages("OnSaveVideoToAlbumResultMessage"));
        assertEquals("Movies/Coloring", lastInsert().getAsString(RELATIVE_PATH));
        // The picture reports 0 only once, so granting the video's request does not save the
        // picture a second time.
        assertEquals(asList("0"), UnityApp.messages(SAVED));
    }

    @Test
    public void sharesStartAChooserForResult() throws IOException {
        // With the permission already granted, each share starts its chooser at once without
        // asking.
        shadowOf(activity.getApplication()).grantPermissions(WRITE);
        sdk.shareImage(FRAMES + "/0001.jpg");
        replayResult(ShareCenter.NativeShareRequestCode_Image);
        sdk.shareVideo(video());
        replayResult(ShareCenter.NativeShareRequestCode_Video);
        sdk.shareImage("missing.jpg");
        sdk.shareVideo("missing.mp4");
        sdk.shareImage("");
        sdk.shareVideo("");
        // The four failing calls start nothing and add just one "0" result per kind; the
        // successful image result is empty text and the video result is 1.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        assertEquals(asList("", "0"), UnityApp.messages("OnSharePictureResult"));
        assertEquals(asList("1", "0"), UnityApp.messages("OnShareVideoResult"));
    }

    @Test
    public void generateVideoReportsProgressThenTheResult() throws IOException {
        List<String> sizes = new ArrayList<>();
        // The subclass records the size each configureCodec call receives, then configures the
        // codec as usual.
        UnityMediaEncoder.instance = new UnityMediaEncoder() {
            @Override
            public void configureCodec(int width, int height, String path) throws IOException {
                sizes.add(width + "x" + height);
                super.configureCodec(width, height, path);
            }
        };
        File out = new File(tmp.getRoot(), "out.mp4");
        sdk.GenerateVideoUnity(FRAMES, out.getPath(), 25, "{}");
        // This second call comes in while the first encode is still pending and is refused as
        // busy.
        sdk.GenerateVideoUnity(FRAMES, out.getPath(), 25, "{}"); // busy before its thread runs
        UnityApp.await("OnCreateVideoResult", 2);
        // the last frame also opens the video; the muxer keeps each 16x16 YUV420 sample
        assertEquals(asList("0.25", "0.5", "0.75", "1.0"), UnityApp.messages("OnCreateVideoProgress"));
        // Four samples of 16x16 YUV420 at 384 bytes each, 256 luma plus 128 chroma, make 1536
        // bytes.
        assertEquals(4 * 16 * 16 * 3 / 2, out.length());
        File odd = tmp.newFolder("odd"); // 18x18 frames are cut to 16x16, and so is the codec
        try (FileOutputStream frame = new FileOutputStream(new File(odd, "0001.jpg"))) {
            Bitmap.createBitmap(18, 18, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, frame);
        }
        sdk.GenerateVideoUnity(odd.getPath(), out.getPath(), 25, "{}");
        UnityApp.await("OnCreateVideoResult", 3);
        // Both encodes configure 16x16, so the 18-pixel frames are cut down to 16 before
        // configureCodec is called.
        assertEquals(asList("16x16", "16x16"), sizes);
        // An empty folder is not awaited, so its result must already have been sent when
        // GenerateVideoUnity returns.
        sdk.GenerateVideoUnity(tmp.newFolder("none").getPath(), out.getPath(), 25, "{}");
        assertEquals(asList("0", "1", "1", "0"), UnityApp.messages("OnCreateVideoResult"));
    }

    @Test
    public void pictureDataIsJoinedChunksThatDecode() {
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        // Text that is not base64 and bytes that are not an image both give null, because invalid
        // image data is disallowed above.
        assertNull(StorageCenter.base64ToBitmap("@@ not base64 @@"));
        assertNull(StorageCenter.base64ToBitmap(Base64.encodeToString(new byte[]{1, 2, 3}, Base64.DEFAULT)));
        assertEquals(4, StorageCenter.base64ToBitmap(PART1 + PART2).getWidth());
        shadowOf(activity.getApplication()).grantPermissions(WRITE);
        // Without BeginSavePicture the open 1-of-3 save still stands, so the two-chunk save that
        // follows reports 1; savePicture's BeginSavePicture clears it, and that save reports 0.
        sdk.SavePicture("AAAA", 1, 3); // an unfinished save stays in front
        sdk.SavePicture(PART1, 1, 2);
        sdk.SavePicture(PART2, 2, 2);
        savePicture();
        assertEquals(asList("1", "0"), UnityApp.messages(SAVED));
    }

    @Test
    public void waitingShareIsReplayedOnGrantOnly() {
        sdk.shareImage(FRAMES + "/0001.jpg");
        // A denial drops the waiting share, so no chooser is started.
        answer(false);
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        sdk.shareImage(FRAMES + "/0001.jpg");
        // A grant replays the waiting share, which starts its chooser and, closed with RESULT_OK,
        // reports empty text.
        answer(true);
        replayResult(ShareCenter.NativeShareRequestCode_Image);
        assertEquals("", UnityApp.last("OnSharePictureResult"));
    }

    /**
     * BeginSavePicture followed by chunks 1 and 2 of 2.
     */
    private void savePicture() {
        sdk.BeginSavePicture();
        sdk.SavePicture(PART1, 1, 2);
        sdk.SavePicture(PART2, 2, 2);
    }

    private String video() throws IOException {
        // Writes three bytes to a fresh temporary file and returns its path for SaveVideo and
        // shareVideo.
        File video = tmp.newFile();
        Files.write(video.toPath(), new byte[]{1, 2, 3});
        return video.getPath();
    }

    /** The user answers the permission dialog the storage request started. */
    private void answer(boolean allow) {
        IntentForResult dialog = shadowOf(activity).getNextStartedActivityForResult();
        // Fails unless the next activity started for result carries StorageCenter's request code,
        // so an unexpected extra start shows up here.
        assertEquals(StorageCenter.REQUEST_EXTERNAL_STORAGE, dialog.requestCode);
        if (allow) {
            shadowOf(activity.getApplication()).grantPermissions(WRITE);
        }
        // The result carries the requested names and their grant states under the package
        // manager's extra keys, the way the permission dialog returns them.
        shadowOf(activity).receiveResult(dialog.intent, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", new String[]{WRITE})
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS",
                        new int[]{allow ? PERMISSION_GRANTED : PERMISSION_DENIED}));
    }

    /** The chooser was started for result; the user picks an app and comes back. */
    private void replayResult(int requestCode) {
        IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(requestCode, started.requestCode);
        // Fails if the share was started without a chooser.
        assertEquals(Intent.ACTION_CHOOSER, started.intent.getAction());
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, null);
    }

    private ContentValues lastInsert() {
        List<InsertStatement> inserts = shadowOf(activity.getContentResolver()).getInsertStatements();
        // Returns the values of the most recent insert; with no insert at all, the index of -1
        // throws.
        return inserts.get(inserts.size() - 1).getContentValues();
    }
}
