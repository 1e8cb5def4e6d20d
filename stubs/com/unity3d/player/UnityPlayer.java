// Stand-in for Unity's engine view, com.unity3d.player.UnityPlayer (the engine is the host
// program and is not rebuilt). It is a plain view; UnitySendMessage prints one line per message
// that the Java side sends to a C# GameObject, so a run shows what Unity would receive.
package com.unity3d.player;

import android.content.Context;
import android.view.View;

public class UnityPlayer extends View {
    public UnityPlayer(Context context) {
        super(context);
    }

    public static void UnitySendMessage(String gameObject, String method, String param) {
        System.out.println("UnitySendMessage " + gameObject + " " + method + " " + param);
    }
}
