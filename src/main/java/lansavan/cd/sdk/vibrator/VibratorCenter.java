/*
 * Plays a train of pulses on the device vibrator: as an amplitude waveform from Android O, and as
 * an on/off timing pattern before it.
 */
package lansavan.cd.sdk.vibrator;

import android.content.Context;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;

public class VibratorCenter {
    /**
     * Vibrates {@code count} pulses of {@code milliseconds} each, {@code gapMillis} apart, at
     * {@code amplitude}, clamped to 1..255, the range the platform accepts.
     */
    public void makeVibrator(Context context, long milliseconds, int amplitude, int count, long gapMillis) {
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator == null) {
            return;
        }
        // E.g. 300 becomes 255 and 0 becomes 1, because an amplitude of 0 would mean silence.
        int level = Math.max(1, Math.min(255, amplitude));
        // Pulses at even positions, silent gaps between them.
        int size = Math.max(1, count) * 2 - 1;
        // A count of 3 gives 5 slots, with timings [ms, gap, ms, gap, ms]; a count of 0 or less
        // still plays one pulse.
        long[] timings = new long[size];
        int[] amplitudes = new int[size];
        for (int i = 0; i < size; i++) {
            timings[i] = i % 2 == 0 ? milliseconds : gapMillis;
            amplitudes[i] = i % 2 == 0 ? level : 0;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Repeat index -1 plays the waveform once.
            vibrator.vibrate(VibrationEffect.createWaveform(timings, amplitudes, -1));
        } else {
            // The old pattern starts with a pause and has no amplitude.
            long[] pattern = new long[size + 1];
            // Shifting by one leaves pattern[0] at 0, so the first pulse starts without delay,
            // e.g. [0, ms, gap, ms].
            System.arraycopy(timings, 0, pattern, 1, size);
            vibrator.vibrate(pattern, -1);
        }
    }
}
