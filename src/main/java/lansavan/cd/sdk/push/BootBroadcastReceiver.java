/*
 * Shows one fixed notification through NotificationCenter on every broadcast it receives, printing
 * any exception instead of letting it escape onReceive.
 */
package lansavan.cd.sdk.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class BootBroadcastReceiver extends BroadcastReceiver {
    public static String TAG = "UnityBootBroad";

    @Override
    public void onReceive(Context context, Intent intent){
        try {
            NotificationCenter.ShowNotification(context, "\uD83C\uDF1F DID YOU COLOR YOUR DAY\uD83C\uDF1F", "Make each day your masterpiece\uD83C\uDFDE");
        } catch (Exception e){
            e.printStackTrace();
        }
    }
}
