/*
 * Carries a status code, a message, a localized message and an optional payload object. Code 1000
 * means success, and -990000 is the default and generic error code. Every constructor goes through
 * setCodeMsg, which fills in fallback text so that msgLocal is never left empty. Static factories
 * wrap the constructors, and jsonFormat turns a code and its texts into a JSON string. update
 * copies another result's code and texts into this one.
 */
package com.bririrex.ad.model;

import android.os.Bundle;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class AdResult {
    /**
     * -990000 is the same code used by unknown and withErrMsg; a result built with the no-arg
     * constructor keeps empty texts.
     */
    private int    code   = -990000;
    private String msg    = "";
    private String msgLocal = "";
    private Object obj;
    /**
     * 1000 is the only code that isOK accepts; withSuccMsg uses it too.
     */
    public static AdResult succ = new AdResult(1000, "succ");
    public static AdResult unknown = new AdResult(-990000, "unknown");

    public AdResult() {
    }

    public AdResult(int code) {
        this.setCodeMsg(code, null, null);
    }

    public AdResult(int code, String msg) {
        this.setCodeMsg(code, msg, null);
    }

    public AdResult(int code, String msg, String msgLocal) {
        this.setCodeMsg(code, msg, msgLocal);
    }

    public static String jsonFormat(int code) {
        return jsonFormat(code, null, null);
    }

    /**
     * The result goes through a Bundle and then into top-level keys "status", "message" and
     * "lang", plus an "info" object holding status and message again. For example,
     * jsonFormat(1000) gives status 1000 with message and lang both set to "error(code:1000)",
     * because a null msg falls back in setCodeMsg.
     */
    public static String jsonFormat(int code, String msg, String msgLocal) {
        Bundle info = new Bundle();
        AdResult result = new AdResult(code, msg, msgLocal);
        info.putInt("status", result.code);
        info.putString("message", result.msg);
        info.putString("lang", result.msgLocal);
        JSONObject j = new JSONObject();
        for (String k : info.keySet()) {
            try {
                // If a put fails, that key is left out and the rest are still copied.
                j.put(k, info.get(k));
            } catch (JSONException e) {
            }
        }
        try {
            JSONObject _info = new JSONObject();
            _info.put("status", result.code);
            _info.put("message", result.msg);
            j.put("info", _info);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return j.toString();
    }

    public static AdResult withCode(int code) {
        return new AdResult(code);
    }

    public static AdResult withCodeMsg(int code, String msg) {
        return new AdResult(code, msg);
    }

    public static AdResult withCodeMsg(int code, String msg, String msgLocal) {
        return new AdResult(code, msg, msgLocal);
    }

    public static AdResult withCodeMsgLocal(int code, String msgLocal) {
        return new AdResult(code, null, msgLocal);
    }

    public static AdResult withErrMsg(String msg) {
        return new AdResult(-990000, msg);
    }

    public static AdResult withSuccMsg(String msg) {
        return new AdResult(1000, msg);
    }

    public int getCode() {
        return this.code;
    }

    public String getMsg() {
        return this.msg;
    }

    public String getMsgLocal() {
        return this.msgLocal;
    }

    public Object getObj() {
        return this.obj;
    }

    public boolean isOK() {
        return 1000 == this.code;
    }

    public void setCodeMsg(int code) {
        this.setCodeMsg(code, "");
    }

    public void setCodeMsg(int code, String msg) {
        this.setCodeMsg(code, msg, "");
    }

    /**
     * Fallback chain: a null msg becomes "error(code:N)", and an empty msgLocal takes msg. If msg
     * is also empty, msgLocal becomes "error(code:N)". For example, setCodeMsg(5) passes "" for
     * both, so msg stays "" and msgLocal becomes "error(code:5)".
     */
    public void setCodeMsg(int code, String msg, String msgLocal) {
        this.code = code;
        this.msg = msg == null ? ("error(code:" + code + ")") : msg;
        this.msgLocal = msgLocal;
        if (TextUtils.isEmpty(this.msgLocal)) {
            this.msgLocal = this.msg;
            if (TextUtils.isEmpty(this.msgLocal)) {
                this.msgLocal = "error(code:" + code + ")";
            }
        }
    }

    public void setObj(Object obj) {
        this.obj = obj;
    }

    /**
     * Only the code and the two texts are copied; this result's obj stays as it was.
     */
    void update(AdResult result) {
        this.code = result.code;
        this.msg = result.msg;
        this.msgLocal = result.msgLocal;
    }
}
