/*
 * Checks UnityMediaEncoder's steps that need no real encoding: listing frame files, converting RGB
 * to YUV 4:2:0, choosing a colour format and computing presentation times. setUp clears the
 * singleton and registers the fake AVC encoder before calling getInstance. Each test therefore
 * gets a fresh encoder that has chosen its colour format from DeviceCodecs' list.
 */
package unnamed;

import static android.media.MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MediaEncoderRulesTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private UnityMediaEncoder encoder;

    @Before
    public void setUp() {
        UnityMediaEncoder.instance = null;
        DeviceCodecs.registerAvcEncoder();
        encoder = UnityMediaEncoder.getInstance();
    }

    @Test
    public void framesAreSortedJpgsPaddedWithTheLastOne() throws IOException {
        File dir = tmp.newFolder("f");
        // With arguments 1 and 2, the three .jpg files come back as six paths, the last three all
        // c.jpg. d.png and e.JPG are left out, so the suffix check is case-sensitive.
        for (String name : new String[]{"c.jpg", "a.jpg", "b.jpg", "d.png", "e.JPG"}) {
            assertTrue(new File(dir, name).createNewFile());
        }
        String d = dir.getAbsolutePath() + "/";
        assertEquals(Arrays.asList(d + "c.jpg", d + "a.jpg", d + "b.jpg", d + "c.jpg", d + "c.jpg", d + "c.jpg"),
                encoder.imageProvider.listFrameFiles(dir.getPath(), 1, 2));
        // A missing folder or an empty path gives an empty list, not an exception.
        assertTrue(encoder.imageProvider.listFrameFiles(dir.getPath() + "/none", 1, 2).isEmpty());
        assertTrue(encoder.imageProvider.listFrameFiles("", 1, 2).isEmpty());
    }

    @Test
    public void yuvPlanesHoldSubsampledColours() {
        int r = 0xffff0000, g = 0xff00ff00, b = 0xff0000ff;
        int[] argb = {r, r, g, g, b, b, b, b}; // 4x2: the chroma comes from the even row only
        // 4x2 pixels need 8 luma bytes plus one U and one V for each 2x2 block, 12 bytes in all.
        byte[] planar = new byte[12];
        byte[] semiPlanar = new byte[12];
        encoder.convertToYuv420Planar(planar, argb, 4, 2);
        encoder.convertToYuv420SemiPlanar(semiPlanar, argb, 4, 2);
        // Red gives Y 82, U 90, V 240; green gives Y 144, U 54, V 34; blue shows only in luma, as
        // 41. Planar stores U0 U1 then V0 V1, while semi-planar interleaves U0 V0 U1 V1.
        assertArrayEquals(bytes(82, 82, 144, 144, 41, 41, 41, 41, 90, 54, 240, 34), planar);
        assertArrayEquals(bytes(82, 82, 144, 144, 41, 41, 41, 41, 90, 240, 54, 34), semiPlanar);

        assertEquals(COLOR_FormatYUV420Planar, encoder.colorFormat); // the device lists it first
        Bitmap frame = Bitmap.createBitmap(6, 3, Bitmap.Config.ARGB_8888);
        frame.eraseColor(Color.WHITE);
        // White gives luma 235 at yuv[7], the last luma byte, and neutral chroma 128 at yuv[11],
        // the last byte.
        byte[] yuv = encoder.bitmapToYuv(4, 2, frame); // the top-left 4x2 of a 6x3 frame
        assertEquals(12, yuv.length);
        assertEquals(235, yuv[7] & 0xff);
        assertEquals(128, yuv[11] & 0xff);
    }

    @Test
    public void presentationTimeIsMicrosecondsPlus132() {
        encoder.frameRate = 25;
        // The time in microseconds is frame × 1,000,000 / frameRate, plus 132. Frame 3 at 25 fps
        // gives 120,000 + 132, and frame 3000 at 30 fps gives 100,000,000 + 132.
        assertEquals(132, encoder.computePresentationTime(0));
        assertEquals(120132, encoder.computePresentationTime(3));
        encoder.frameRate = 30;
        assertEquals(100000132L, encoder.computePresentationTime(3000));
    }

    /**
     * Lets the expected arrays be written with values above 127, which wrap when cast to byte.
     */
    private static byte[] bytes(int... values) {
        byte[] result = new byte[values.length];
        for (int i = 0; i < values.length; i++) {
            result[i] = (byte) values[i];
        }
        return result;
    }
}
