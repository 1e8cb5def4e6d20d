/*
 * Encodes folders of JPEG frames into an H.264 MP4 file with MediaCodec and MediaMuxer.
 * startEncoding checks device support and busy state, reads optional JSON parameters and has the
 * inner ImageProvider build an ordered frame list and size, then starts a thread that configures
 * the codec, feeds frames, and always releases and reports back. Each frame goes from bitmap to
 * ARGB pixels to YUV 4:2:0 in the chosen color format and into a codec input buffer, and
 * drainEncoder moves encoded output to the muxer. The encoding and muxerStarted flags are static,
 * so all instances share the busy state, and callbacks are posted to the activity's UI thread.
 */
package unnamed;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.os.Build;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.json.JSONTokener;

public class UnityMediaEncoder {
    /**
     * Static accessor for the log tag, used from the anonymous encoding thread.
     */
    public static String getTag() {
        return TAG;
    }

    /**
     * Idle only when no encoding thread has been started and the muxer is not started; release()
     * clears both flags.
     */
    public boolean isIdle() {
        return !encoding && !muxerStarted;
    }

    /**
     * Holds the frame list for one run and hands frames out in order: prepare fills it, nextFrame
     * advances frameIndex, reset clears it. As a non-static inner class each provider belongs to
     * one encoder instance.
     */
    public class ImageProvider {
        public Point size;
        /**
         * -1 means no frame handed out yet; nextFrame pre-increments, so its first call loads
         * index 0.
         */
        public int frameIndex = -1;
        public EncodeCallback callback;
        public Activity activity;
        public String logTag = "=====UnityImageProvider=====";
        public String outputPath;
        /**
         * Number of cover copies placed before the folder frames; nothing in this class changes it
         * from 1.
         */
        public int repeatCount = 1;
        public List<String> frameFiles = null;

        /**
         * Collects absolute paths of .jpg entries, sorts them, then pads with the last sorted
         * path: repeat copies at the front, lastCount copies at the end. Example: b.jpg and a.jpg
         * with repeat 1 and lastCount 2 give [b, a, b, b, b]. A null, empty, missing or
         * non-directory folder yields an empty list with no padding.
         */
        public final List<String> listFrameFiles(String folderName, int repeat, int lastCount) {
            List<String> frameFiles = new ArrayList<>();
            File file = null;
            if (folderName != null && !folderName.isEmpty()) {
                file = new File(folderName);
                if (file != null && file.exists()) {
                    if (file.isDirectory()) {
                        String[] fileNames = file.list();
                        if (fileNames != null && fileNames.length > 0) {
                            for (int i = 0; i < fileNames.length; ++i) {
                                String frameName = fileNames[i];
                                // The suffix test is case-sensitive, so .JPG or .jpeg files are
                                // skipped.
                                if (frameName.endsWith(".jpg")) {//.jpg
                                    frameFiles.add(file.getAbsolutePath() + "/" + frameName);//abs path
                                }
                            }
                        }
                    }
                }
            }

            // Full paths sort as strings, so 10.jpg comes before 2.jpg; frame names need zero
            // padding to keep numeric order.
            Collections.sort(frameFiles);

            if (frameFiles.size() > 0) {
                String coverPathName = frameFiles.get(frameFiles.size() - 1);
                if (repeat > 0) {
                    for (int i = 0; i < repeat; ++i) {
                        frameFiles.add(0, coverPathName);
                    }
                }

                if (lastCount > 0) {
                    for (int i = 0; i < lastCount; ++i) {
                        frameFiles.add(coverPathName);
                    }
                }
            }

            for (String path : frameFiles) {
                Log.d(logTag, path);
            }

            return frameFiles;

        }

        /**
         * Decodes the frame at frameIndex and reports progress as (index + 1) / count, e.g. index
         * 4 of 10 gives 0.5. An out-of-range index returns null with no progress, and decodeFile
         * also returns null for an unreadable file.
         */
        public final Bitmap loadFrame(int frameIndex) {
            Bitmap videoFrame = null;
            if (frameFiles != null && frameIndex >= 0 && frameIndex < frameFiles.size()) {
                videoFrame = BitmapFactory.decodeFile(frameFiles.get(frameIndex));
                float progress = (float) (frameIndex + 1) / frameFiles.size();
                notifyProgress(progress);
            }

            return videoFrame;
        }

        /**
         * size is set by loadSize in prepare and cleared by reset, so these sizes are only
         * available between those two calls.
         */
        public int getHeight() {
            return size.y;
        }

        public int getWidth() {
            return size.x;
        }

        /**
         * Posts only when callback and activity are both set; the callback is checked again inside
         * because reset may clear it before the posted task runs.
         */
        public final void notifyProgress(final float progress) {
            if (callback != null && activity != null) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.OnProgress(progress);
                        }
                    }
                });
            }
        }

        /**
         * Takes the frame size from one decoded image; with a null path or a failed decode it
         * falls back to 256 by 256.
         */
        public final void loadSize(String framePath) {
            Bitmap videoFrame = null;
            if (framePath != null) {
                videoFrame = BitmapFactory.decodeFile(framePath);
            }

            if (videoFrame != null) {
                size = new Point(videoFrame.getWidth(), videoFrame.getHeight());
            } else {
                size = new Point(256, 256);
            }
        }

        /**
         * Clears per-run state; activity and repeatCount are kept.
         */
        public void reset() {
            frameIndex = -1;
            callback = null;
            size = null;
            outputPath = null;
            frameFiles = null;
        }

        public String getOutputPath() {
            return outputPath;
        }

        /**
         * Folder frames get cover copies at both ends; frames from endingPath are appended without
         * padding. strFullPath is the output file path, kept in outputPath. The size is read from
         * the first entry in the combined list.
         */
        public void prepare(Activity activity, String folder, String endingPath, int lastFrameCount, String strFullPath, EncodeCallback callback) {
            // Resetting frameIndex makes the next nextFrame call return the first entry.
            frameIndex = -1;
            outputPath = strFullPath;
            this.callback = callback;
            this.activity = activity;
            // Folder frames come first with cover padding, then ending frames without padding;
            // e.g. 3 folder frames, repeatCount 1, lastFrameCount 2 and 2 ending frames give
            // 1+3+2+2 = 8 entries.
            frameFiles = listFrameFiles(folder, repeatCount, lastFrameCount);
            frameFiles.addAll(listFrameFiles(endingPath, 0, 0));
            String framePath = null;
            if (frameFiles.size() > 0) {
                framePath = frameFiles.get(0);
            }
            // With an empty list framePath stays null, so the size becomes 256 by 256 and
            // startEncoding then rejects the run.
            loadSize(framePath);

        }

        public Bitmap nextFrame() {
            ++frameIndex;
            return loadFrame(frameIndex);
        }

        /**
         * frameFiles is null before prepare and after reset, so this is only valid between them.
         */
        public int getFrameCount() {
            return frameFiles.size();
        }
    }


    /**
     * Runs on the encoding thread. Each pass dequeues an input buffer, converts the next frame to
     * YUV, queues it with its timestamp and drains ready output. Once frameIndex reaches the frame
     * count it queues an empty end-of-stream buffer, drains until end of stream and stops. A
     * non-null bitmap argument is used as the first frame without advancing the provider; the
     * encoder's own thread passes null.
     */
    public void feedFrames(Bitmap bitmap) throws InterruptedException {

        // startEncoding has already set this; release() or the end-of-stream branch clear it,
        // which ends the loop.
        encoding = true;

        MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
        ByteBuffer[] encoderInputBuffers = null;
        // Before API 21 the input buffers are fetched once as an array; later versions fetch one
        // buffer per index.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            encoderInputBuffers = codec.getInputBuffers();
        }

        // Counts frames queued to the codec, apart from the provider's own frameIndex.
        long frameIndex = 0;

        while (encoding) {
            int inputIndex = codec.dequeueInputBuffer(TIMEOUT_USEC);
            if (inputIndex >= 0) {
                // fill inputBuffers[inputBufferIndex] with valid data
                long pts = computePresentationTime(frameIndex);
                // End of stream is queued after exactly getFrameCount() frames, on an input buffer
                // dequeued for it, so drainEncoder(true) can wait for the codec's EOS flag.
                if (frameIndex >= imageProvider.getFrameCount()) {
                    codec.queueInputBuffer(inputIndex, 0, 0, pts, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                    encoding = false;
                    drainEncoder(true, bufferInfo);//is this useful to send EOS
                    break;
                }

                // nextFrame returns null for an undecodable file, and the next line then throws,
                // which the thread's catch reports as -1.
                if (bitmap == null) {
                    bitmap = imageProvider.nextFrame();
                }

                int width  = bitmap.getWidth();
                int height = bitmap.getHeight();

                // Rounded down to a multiple of 4 like the size given to configureCodec, e.g.
                // 722x406 becomes 720x404.
                width = alignTo4(width);
                height = alignTo4(height);

                // The buffer holds width*height*3/2 bytes, e.g. 720x404 gives 436320.
                byte[] input = bitmapToYuv(width, height, bitmap);

                ByteBuffer inputBuffer = null;
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                    inputBuffer = encoderInputBuffers[inputIndex];
                } else {
                    inputBuffer = codec.getInputBuffer(inputIndex);
                }
                // clear resets position and limit so put writes from offset 0, the offset passed
                // to queueInputBuffer.
                inputBuffer.clear();
                inputBuffer.put(input);
                codec.queueInputBuffer(inputIndex, 0, input.length, pts, 0);
                // Drains without waiting for end of stream so output buffers are freed while input
                // is still being fed.
                drainEncoder(false, bufferInfo);

                // Cleared so later passes ask the provider; a passed-in bitmap counts for the
                // first frame only.
                bitmap = null;
                ++frameIndex;
            } else {
                Log.i(TAG, "input buffer not available");
                try {
                    // Waits 50 ms before retrying; an interrupt ends the run through the thread's
                    // catch.
                    Thread.sleep(50);
                } catch(InterruptedException e){
                    throw e;
                }
            }

        }

    }

    /**
     * Writes Y for every pixel, then quarter-size U and V planes: U starts at frameSize and V at
     * frameSize*5/4, e.g. 4x4 puts Y at 0..15, U at 16..19 and V at 20..23. Values use integer
     * coefficients with Y offset 16 and chroma offset 128, clamped to 0..255.
     */
    public final void convertToYuv420Planar(byte[] yuv, int[] argb, int width, int height) {

        final int frameSize = width * height;
        int yIndex = 0;
        int uIndex = frameSize;
        int vIndex = frameSize + (frameSize / 4);

        int R, G, B, Y, U, V;
        int index = 0;
        for (int j = 0; j < height; j++) {
            for (int i = 0; i < width; i++) {

                // pixels from Bitmap.getPixels are ARGB

                R = (argb[index] & 0xff0000) >> 16; // r
                G = (argb[index] & 0xff00) >> 8; // g
                B = (argb[index] & 0xff) >> 0; // b

                // well known RGB to YUV algorithm
                Y = ((66 * R + 129 * G + 25 * B + 128) >> 8) + 16;
                U = ((-38 * R - 74 * G + 112 * B + 128) >> 8) + 128;
                V = ((112 * R - 94 * G - 18 * B + 128) >> 8) + 128;

                // YUV420 planar has a plane of Y followed by a plane of U and a plane of V, each sampled by a factor of 2
                //    meaning for every 4 Y pixels there are 1 U and 1 V.  Note the sampling is every other
                //    pixel AND every other scanline.
                yuv[yIndex++] = (byte) ((Y < 0) ? 0 : ((Y > 255) ? 255 : Y));
                // index is j*width + i and width is a multiple of 4 here, so index parity equals
                // column parity; chroma is sampled at even rows and even columns such as (0,0),
                // (2,0), (0,2).
                if (j % 2 == 0 && index % 2 == 0) {
                    yuv[vIndex++] = (byte) ((V < 0) ? 0 : ((V > 255) ? 255 : V));
                    yuv[uIndex++] = (byte) ((U < 0) ? 0 : ((U > 255) ? 255 : U));


                }

                index++;
            }
        }
    }


    /**
     * Same conversion, but after the Y plane U and V bytes alternate from frameSize on, so a 4x4
     * frame stores its four U,V pairs at 16..23.
     */
    public final void convertToYuv420SemiPlanar(byte[] yuv, int[] argb, int width, int height) {

        final int frameSize = width * height;
        int yIndex = 0;
        int uvIndex = frameSize;
        int R, G, B, Y, U, V;
        int index = 0;
        for (int j = 0; j < height; j++) {
            for (int i = 0; i < width; i++) {

                // pixels from Bitmap.getPixels are ARGB

                R = (argb[index] & 0xff0000) >> 16; // r
                G = (argb[index] & 0xff00) >> 8; // g
                B = (argb[index] & 0xff) >> 0; // b

                // well known RGB to YUV algorithm
                Y = ((66 * R + 129 * G + 25 * B + 128) >> 8) + 16;
                U = ((-38 * R - 74 * G + 112 * B + 128) >> 8) + 128;
                V = ((112 * R - 94 * G - 18 * B + 128) >> 8) + 128;

                // YUV420 semi-planar has a plane of Y and an interleaved plane of UV, each sampled by a factor of 2
                //    meaning for every 4 Y pixels there are 1 U and 1 V.  Note the sampling is every other
                //    pixel AND every other scanline.
                yuv[yIndex++] = (byte) ((Y < 0) ? 0 : ((Y > 255) ? 255 : Y));
                // U is written before V in each pair.
                if (j % 2 == 0 && index % 2 == 0) {
                    yuv[uvIndex++] = (byte) ((U < 0) ? 0 : ((U > 255) ? 255 : U));
                    yuv[uvIndex++] = (byte) ((V < 0) ? 0 : ((V > 255) ? 255 : V));
                }

                index++;
            }
        }
    }


    /**
     * Creates the shared instance on first call; its constructor queries the codec list to pick a
     * color format.
     */
    public static UnityMediaEncoder getInstance() {
        if (instance == null) {
            instance = new UnityMediaEncoder();
        }

        return instance;
    }

    public MediaMuxer muxer;
    /**
     * Encoder and muxer are created in configureCodec and nulled by release.
     */
    public MediaCodec codec;
    /**
     * Dequeue timeout in microseconds, i.e. 10 ms per wait for input or output buffers.
     */
    private static final int TIMEOUT_USEC = 10000;
    public ImageProvider imageProvider;

    /**
     * Static, so the busy state read by isIdle is shared by every instance.
     */
    public static boolean encoding = false;
    public static String TAG = "==UnityMediaCodec==";
    public static boolean muxerStarted = false;
    public static UnityMediaEncoder instance = null;
    /**
     * 0 until initialize picks a format; isSupported treats 0 or less as unsupported.
     */
    public int colorFormat = 0;
    /**
     * Track index from muxer.addTrack, used for every writeSampleData call.
     */
    public int videoTrackIndex;
    public EncodeCallback callback;
    public Activity activity;
    /**
     * Set by startEncoding before the thread starts; used for the codec format and the timestamps.
     */
    public int frameRate;

    public UnityMediaEncoder() {
        initialize();
    }

    public static void dispatchFinish(final UnityMediaEncoder encoder, int code, String error) {
        encoder.notifyOnFinish(code, error);
    }

    /**
     * Requires API 18 or later, where MediaMuxer and signalEndOfInputStream exist, and a selected
     * color format.
     */
    public boolean isSupported() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2 || colorFormat <= 0) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Results from the encoding thread reach the UI thread, but the early OnFinish results in
     * startEncoding run on the caller's thread.
     */
    public static interface EncodeCallback {
        void OnFinish(int code, String error);
        void OnProgress(float progress);
    }

    /**
     * Builds an H.264 format of width x height with the selected color format, 4194304 bits per
     * second, frameRate and a key frame every 10 seconds, then creates, configures and starts the
     * encoder and opens an MP4 muxer at the path. The muxer is not started here; drainEncoder
     * starts it on the first format change.
     */
    public void configureCodec(int width, int height, String strFullPathName) throws IOException {
        int bitRate = 4194304;//4M
        MediaFormat format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, width, height);
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT, colorFormat);
        format.setInteger(MediaFormat.KEY_BIT_RATE, bitRate);
        format.setInteger(MediaFormat.KEY_FRAME_RATE, frameRate);
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 10);

        try{
            codec = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_VIDEO_AVC);
            muxer = new MediaMuxer(strFullPathName, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
        } catch (IOException ioe) {
            throw ioe;
        }
        codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        codec.start();


    }

    /**
     * Returns early with OnFinish code 1 when unsupported, 2 when busy and 3 when no frames are
     * found; otherwise it stores the activity, callback and frame rate and starts the thread,
     * whose result arrives later through OnFinish.
     */
    public void startEncoding(Activity activity, String folder, String strFullPathName, int frameRate, String strParams, EncodeCallback callback) {
        if (!isSupported()) {
            if (callback != null) {
                callback.OnFinish(1, "设备不支持");
            }
            return ;
        }

        if (!isIdle()) {
            if (callback != null) {
                callback.OnFinish(2, "正在合成中，请稍候重试");
            }
            return ;
        }

        String endingDirPath = "";
        int lastFrameCount = 0;
        // Optional keys: EndingImageFolder names a second frame folder, and LastFrameStayTime in
        // seconds becomes extra last-frame copies, e.g. 1.5 s at 30 fps gives 45. A malformed or
        // non-object value is only printed, keeping the defaults.
        if (strParams != null && !strParams.isEmpty()) {
            try {
                JSONObject jsonObj = (JSONObject) new JSONTokener(strParams).nextValue();
                if (jsonObj != null) {
                    if (jsonObj.has("EndingImageFolder")) {
                        endingDirPath = jsonObj.get("EndingImageFolder").toString();
                    }

                    if (jsonObj.has("LastFrameStayTime")) {
                        float stayTime = Float.parseFloat(jsonObj.get("LastFrameStayTime").toString());
                        lastFrameCount =  (int) (stayTime * frameRate);
                    }

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // The provider is prepared before any encoder field changes, so a run with no frames
        // leaves the encoder as it was.
        imageProvider.prepare(activity, folder, endingDirPath, lastFrameCount, strFullPathName, callback);

        if (imageProvider.getFrameCount() == 0) {
            // Reset drops the empty list and the output path before the rejection is reported.
            imageProvider.reset();
            if (callback != null) {
                callback.OnFinish(3, "没有序列帧");
            }
            return ;
        }

        // Stored only after every check passes, so a rejected call keeps the callback of an
        // earlier run.
        this.activity = activity;
        this.callback = callback;

        this.frameRate = frameRate;

        // Busy from here, so a second call before the thread reaches feedFrames is refused.
        encoding = true;
        startEncodingThread();

    }

    /**
     * Posts OnFinish to the UI thread only when callback and activity are both set; otherwise the
     * result is dropped.
     */
    public final void notifyOnFinish(final int code, final String error) {
        if (callback != null && activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        callback.OnFinish(code, error);
                    }
                }
            });
        }
    }

    /**
     * Microsecond timestamp frameIndex * 1000000 / frameRate plus 132, e.g. frame 3 at 30 fps
     * gives 100132; frameIndex is long, so the product is computed in long arithmetic.
     */
    public final long computePresentationTime(long frameIndex) {
        return 132 + frameIndex * 1000000 / frameRate; //132 why add?
    }

    /**
     * Pulls encoded output until none is ready when endOfStream is false, or until a buffer
     * carries the end-of-stream flag when it is true. The first format change adds the video track
     * and starts the muxer; later data buffers are written to that track and every dequeued buffer
     * goes back to the codec.
     */
    public final void drainEncoder(boolean endOfStream, MediaCodec.BufferInfo bufferInfo) {
        ByteBuffer[] encoderOutputBuffers = null;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            encoderOutputBuffers = codec.getOutputBuffers();
        }

        // Any exception from signalEndOfInputStream is ignored; the end-of-stream buffer already
        // queued by feedFrames is what the loop below waits for.
        if (endOfStream) {
            try {
                codec.signalEndOfInputStream(); // API >= 18
            } catch (Exception e) {

            }

        }


        while (true) {

            int outputIndex = codec.dequeueOutputBuffer(bufferInfo, TIMEOUT_USEC); //return the index of an output buffer that has been successfully encoded
            // With endOfStream true the loop keeps polling every TIMEOUT_USEC until the flag
            // arrives instead of leaving.
            if (outputIndex == MediaCodec.INFO_TRY_AGAIN_LATER) {
                // no output available yet
                if (!endOfStream) {
                    break;      // out of while
                } else {
                    Log.i(TAG, "no output available, spinning to await EOS");
                }
            } else if (outputIndex == (MediaCodec.INFO_OUTPUT_FORMAT_CHANGED)) {
                // The track can only be added before the muxer starts, so a second format change
                // in one run throws.
                if (muxerStarted) {
                    throw new RuntimeException("format changed twice");
                }
                MediaFormat newFormat = codec.getOutputFormat();
                videoTrackIndex = muxer.addTrack(newFormat);
                muxer.start();
                muxerStarted = true;
            } else if (outputIndex < 0) {
                // let's ignore it
                Log.i(TAG, "unexpected result from encoder.dequeueOutputBuffer: " + outputIndex);
            } else {
                ByteBuffer encoderOutputBuffer = null;

                //Retrieve an output buffer this may return null om  api>=21

                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                    encoderOutputBuffer = encoderOutputBuffers[outputIndex];
                } else {
                    encoderOutputBuffer = codec.getOutputBuffer(outputIndex);
                }

                if (encoderOutputBuffer == null) {
                    throw new RuntimeException("encoderOutputBuffer " + outputIndex + " was null");
                }

                if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                    // The codec config data was pulled out and fed to the muxer when we got
                    // the INFO_OUTPUT_FORMAT_CHANGED status.  Ignore it.
                    Log.d(TAG, "ignoring BUFFER_FLAG_CODEC_CONFIG");
                    bufferInfo.size = 0;
                }

                // Zero-size buffers, including the emptied config buffer, are released without
                // being written.
                if (bufferInfo.size != 0) {
                    if (!muxerStarted) {
                        throw new RuntimeException("muxer hasn't started");
                    }

                    // adjust the ByteBuffer values to match BufferInfo
                    encoderOutputBuffer.position(bufferInfo.offset);
                    encoderOutputBuffer.limit(bufferInfo.offset + bufferInfo.size);
                    Log.d(TAG, "BufferInfo: " + bufferInfo.offset + "," + bufferInfo.size + "," + bufferInfo.presentationTimeUs);
                    try{
                        // A failed write is only logged, so the run goes on and can still report
                        // success.
                        muxer.writeSampleData(videoTrackIndex, encoderOutputBuffer, bufferInfo);
                    } catch (Exception ex) {
                        Log.i(TAG, "Too many frames");
                    }

                }

                // Every dequeued buffer is returned, written or not; false means nothing is
                // rendered to a surface.
                codec.releaseOutputBuffer(outputIndex, false);

                // Leaves the loop on the codec's end-of-stream flag even when it was not
                // requested.
                if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    if (!endOfStream) {
                        Log.i(TAG, "reached end of stream unexpectedly");
                    } else {
                        Log.i(TAG, "end of stream reached");
                    }
                    break;      // out of while
                }
            }
        }
    }

    /**
     * Reads newWidth x newHeight ARGB pixels from the bitmap's top-left, dropping columns and rows
     * cut by alignTo4, and converts them to the selected layout. For any other colorFormat the
     * buffer is returned unfilled.
     */
    public final byte[] bitmapToYuv( int newWidth, int newHeight, Bitmap bitmapRGB) {
        int[] pixels = new int[newWidth * newHeight];
        bitmapRGB.getPixels(pixels, 0, newWidth, 0, 0, newWidth, newHeight);
        byte[] data = new byte[newWidth * newHeight * 3 / 2];
        switch (colorFormat) {
            case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar:
                convertToYuv420Planar(data, pixels, newWidth, newHeight);
                break;
            case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar:
                convertToYuv420SemiPlanar(data, pixels, newWidth, newHeight);
                break;
        }

        return data;
    }


    /**
     * Clears the loop flag, stops and releases the codec, then the muxer (stopped only if it was
     * started), then resets the provider. Each step catches its own exceptions, so a failing codec
     * release still lets the muxer be closed; muxerStarted is cleared only when a muxer existed.
     */
    public void release() {
        encoding = false;
        if (codec != null) {
            try {
                codec.stop();
                codec.release();
            } catch (Exception e) {
                e.printStackTrace();
            }

            codec = null;
        }
        if (muxer != null) {
            try {
                if (muxerStarted) {
                    muxer.stop();
                }
                muxer.release();
            } catch (Exception e) {
                e.printStackTrace();
            }

            muxer = null;
            muxerStarted = false;
        }

        if (imageProvider != null) {
            imageProvider.reset();
        }
    }

    /**
     * Takes whichever of planar or semi-planar YUV 4:2:0 comes first in the encoder's list and
     * falls back to semi-planar when neither appears or no AVC encoder exists, so the result is
     * never 0.
     */
    public int selectColorFormat() {
        int realColorFormat = 0;
        int[] colorFormats = getSupportedColorFormats();

        for (int colorFormat: colorFormats) {
            if (colorFormat == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar) {
                realColorFormat =  colorFormat;
                break;
            } else if (colorFormat == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar) {
                realColorFormat = colorFormat;
                break;
            }
        }

        if (realColorFormat > 0) {
            return realColorFormat;
        } else {
            return MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar;
        }
    }

    /**
     * Capabilities come from the first AVC encoder in codec-list order; with none found an empty
     * array is returned.
     */
    public int[] getSupportedColorFormats() {
        MediaCodecInfo mediaCodecInfo = findEncoderForType(MediaFormat.MIMETYPE_VIDEO_AVC);

        if (mediaCodecInfo != null) {
            Log.d(TAG, "found " + mediaCodecInfo.getName() + " supporting: " + MediaFormat.MIMETYPE_VIDEO_AVC);
            return mediaCodecInfo.getCapabilitiesForType(MediaFormat.MIMETYPE_VIDEO_AVC).colorFormats;
        } else {
            Log.d(TAG, "found MediaCodec Fail " + " supporting: " + MediaFormat.MIMETYPE_VIDEO_AVC);
            return new int[0];
        }

    }

    /**
     * Rounds down by integer division, e.g. 1081 becomes 1080; negative values round toward zero.
     */
    public final int alignTo4(int v) {
        return v / 4 * 4;
    }

    /**
     * Each step runs only when its field is unset, so repeated calls keep the chosen format and
     * provider.
     */
    public void initialize() {
        if (colorFormat == 0) {
            colorFormat = selectColorFormat();
        }

        if (imageProvider == null) {
            imageProvider = new ImageProvider();
        }
    }

    /**
     * Returns the first encoder in list order whose supported types match strMime ignoring case;
     * decoders are skipped.
     */
    public final MediaCodecInfo findEncoderForType(String strMime) {
        MediaCodecInfo[] mediaCodecInfoList = listCodecInfos();
        if (mediaCodecInfoList == null || mediaCodecInfoList.length <= 0) {
            return null;
        }

        for (int i = 0; i < mediaCodecInfoList.length; i++) {
            MediaCodecInfo codecInfo = mediaCodecInfoList[i];

            if(!codecInfo.isEncoder()){
                continue;
            }

            String []strTypes = codecInfo.getSupportedTypes();
            for (int j = 0; j < strTypes.length; j++) {
                if (strTypes[j].equalsIgnoreCase(strMime)) {
                    return codecInfo;
                }
            }
        }

        return null;
    }

    /**
     * Before API 21 codecs are read one by one by index; later versions use REGULAR_CODECS, which
     * lists codecs suited to regular buffer-to-buffer use.
     */
    public final MediaCodecInfo[] listCodecInfos() {

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            final int n = MediaCodecList.getCodecCount();
            MediaCodecInfo[] mediaCodecInfoList = new MediaCodecInfo[n];
            for (int i = 0; i < n; ++i) {
                mediaCodecInfoList[i] = MediaCodecList.getCodecInfoAt(i);
            }
            return mediaCodecInfoList;
        } else {
            return new MediaCodecList(MediaCodecList.REGULAR_CODECS).getCodecInfos();
        }
    }

    /**
     * The thread configures the codec from the prepared provider and feeds frames; its finally
     * block always releases everything and posts OnFinish, with -1 and the exception message on
     * failure.
     */
    public final void startEncodingThread() {
        Thread encodingThread = new Thread() {
            @Override
            public void run() {
                super.run();

                int errorCode = 0;
                // on success the output path is reported as the message
                String strMsg = imageProvider.getOutputPath();
                try {
                    Log.d(UnityMediaEncoder.getTag(), " 开始合成");
                    // The size comes from the first frame, rounded down to multiples of 4 like the
                    // frames in feedFrames.
                    configureCodec(alignTo4(imageProvider.getWidth()), alignTo4(imageProvider.getHeight()), imageProvider.getOutputPath());
                    feedFrames(null);
                } catch (Exception e) {
                    e.printStackTrace();
                    errorCode = -1;
                    strMsg = e.getMessage();
                } finally  {
                    // release runs before dispatchFinish, so isIdle already reports true when
                    // OnFinish is posted and a new run can start.
                    release();
                    Log.d(UnityMediaEncoder.getTag(), " 合成结束");
                    dispatchFinish(UnityMediaEncoder.this, errorCode, strMsg);
                }
            }
        };

        encodingThread.start();
    }

}
