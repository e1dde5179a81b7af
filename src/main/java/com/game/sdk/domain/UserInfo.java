/*
 * The voucher requests send uid, appuid as sdk_uid, and loginToken as token.
 */
package com.game.sdk.domain;

/** The signed-in user. */
public class UserInfo {
    public String username;
    public String appuid;
    public String loginToken;
    public String uid;
}
