/*
 * Keeps a single holder of the signed-in user, made on the first getInstance call. getUserInfo
 * gives null until setUserInfo runs, and checkLogin is true only while a user with a non-empty
 * login token is set.
 */
package com.game.sdk.util;

import android.content.Context;
import android.text.TextUtils;

import com.game.sdk.domain.UserInfo;

/** Holds the signed-in user, whom the game's sign-in hands in. */
public class UserManager {
    private static UserManager instance;
    private UserInfo userInfo;

    public static synchronized UserManager getInstance(Context context) {
        if (instance == null) {
            instance = new UserManager();
        }
        return instance;
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
    }

    public boolean checkLogin() {
        return userInfo != null && !TextUtils.isEmpty(userInfo.loginToken);
    }
}
