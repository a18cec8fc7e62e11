/*
 * Ad types, each paired with a numeric id from 1 to 4.
 */
package com.bririrex.ad.model;

public enum TypeAd {

    TYPE_SPLASH(1),

    TYPE_BANNER(2),

    TYPE_INTERSTIAL(3),

    TYPE_VIDEO(4);

    private int id;

    TypeAd(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

}
