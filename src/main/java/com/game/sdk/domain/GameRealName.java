package com.game.sdk.domain;

/** The real-name answer: is_auth "1" asks for real-name checking before paying. */
public class GameRealName {
    /**
     * All fields are text, so checks compare with strings such as "1".
     */
    private String is_auth;
    private String is_skip;
    private String web;
    private String auth_text;

    public String getIs_auth() {
        return is_auth;
    }

    public String getIs_skip() {
        return is_skip;
    }

    public String getWeb() {
        return web;
    }

    public String getAuth_text() {
        return auth_text;
    }
}
