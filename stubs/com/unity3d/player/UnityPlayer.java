// A plain stand-in for Unity's player, written for this project: UnitySendMessage prints what
// would reach the game to System.out, as "UnitySendMessage <object>.<method> <message>".
package com.unity3d.player;

public class UnityPlayer {

    public static void UnitySendMessage(String object, String method, String message) {
        System.out.println("UnitySendMessage " + object + "." + method + " " + message);
    }
}
