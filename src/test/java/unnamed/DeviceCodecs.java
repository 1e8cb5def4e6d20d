/*
 * Registers with Robolectric's codec shadows one AVC encoder that advertises three YUV 4:2:0
 * colour formats, together with an encoding that copies each input buffer to the output.
 */
package unnamed;

import android.media.MediaCodecInfo.CodecCapabilities;
import android.media.MediaFormat;

import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaCodecList;

/** Gives the Robolectric device the AVC encoder a phone has (call before the encoder is first used). */
public final class DeviceCodecs {
    private DeviceCodecs() {
    }

    public static void registerAvcEncoder() {
        // The format must name the AVC mime type so that a lookup by video/avc finds this codec.
        MediaFormat format = new MediaFormat();
        format.setString(MediaFormat.KEY_MIME, MediaFormat.MIMETYPE_VIDEO_AVC);
        // The order of the colour formats matters: MediaEncoderRulesTest expects the encoder to
        // settle on Planar from this list.
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder()
                .setName("c2.android.avc.encoder").setIsEncoder(true)
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
                        .setMediaFormat(format).setIsEncoder(true)
                        .setColorFormats(new int[]{CodecCapabilities.COLOR_FormatYUV420Flexible,
                                CodecCapabilities.COLOR_FormatYUV420Planar,
                                CodecCapabilities.COLOR_FormatYUV420SemiPlanar})
                        .build())
                .build());
        // Buffers of 1 MiB (frames up to about 830x830); each frame comes out as one sample.
        ShadowMediaCodec.addEncoder(MediaFormat.MIMETYPE_VIDEO_AVC,
                new ShadowMediaCodec.CodecConfig(1 << 20, 1 << 20, (in, out) -> out.put(in)));
    }
}
