/*
 * Serializable record of an update check: whether an update exists, plus its code, time and URL.
 * Only the flag and URL have getters; code and time can be read only through toString.
 */
package com.bririrex.ad.model;

import java.io.Serializable;

@SuppressWarnings("serial")
public class UpdateInfo implements Serializable {

    private boolean update;
    private String code;
    private String time;
    private String url;

    public void setUpdate(boolean isUpdate) {
        this.update = isUpdate;
    }

    public String getUrl() {
        return url;
    }

    public boolean isUpdate() {
        return update;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public String toString() {
        // The time field appears under the label "at".
        return "UpdateInfo [isUpdate=" + update + ", url=" + url + ", code=" + code + ", at=" + time + "]";
    }

}
