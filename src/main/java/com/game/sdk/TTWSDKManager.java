package com.game.sdk;

import android.content.Context;

/**
 * The SDK's entry point as the pay and gift screens see it: the game's application Context, set by
 * the game before it opens any SDK screen. The settings are read through it.
 */
public class TTWSDKManager {
    /**
     * Null until the game sets it. The screens read the game id through it.
     */
    public static Context mContext;
}
