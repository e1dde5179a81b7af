/*
 * Turns a server answer into exactly one of two calls: onSuccess with the data member parsed by
 * Gson into the class given at construction, or onFaild with the answer's code and msg.
 */
package com.game.sdk.util.okhttputils;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

/**
 * Answer of a request: {"code":200,"msg":"...","data":{...}} gives onSuccess with data parsed into
 * T; any other code gives onFaild with the code and msg.
 */
public abstract class TCallback<T> {
    private final Class<T> clazz;

    public TCallback(Context context, Class<T> clazz) {
        this.clazz = clazz;
    }

    public abstract void onSuccess(T response, int id);

    public abstract void onFaild(int code, String errorMsg);

    /**
     * Package-private, reached from OkhttpRequestUtil.send on the main thread.
     */
    void onResponse(String body) {
        int code;
        String msg;
        T data;
        try {
            JsonObject json = JsonParser.parseString(body).getAsJsonObject();
            code = json.get("code").getAsInt();
            msg = json.has("msg") ? json.get("msg").getAsString() : "";
            data = new Gson().fromJson(json.get("data"), clazz);
        } catch (JsonParseException | IllegalStateException | NullPointerException e) {
            // Text that is not JSON, a body that is not an object, or a missing code all end here
            // as code -1 with a fixed message.
            onFaild(-1, "数据解析错误");
            return;
        }
        // A 200 answer without a data member still reaches onSuccess, with null.
        if (code == 200) {
            onSuccess(data, 0);
        } else {
            onFaild(code, msg);
        }
    }
}
