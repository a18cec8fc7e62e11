/*
 * Nine positions on a 3 by 3 grid, numbered 1 to 9 row by row from the top left.
 */
package com.bririrex.ad.model;

public enum TypePosition {

    TOP_LEFT(1), TOP_CENTER(2), TOP_RIGHT(3),

    CENTER_LEFT(4), CENTER(5), CENTER_RIGHT(6),

    BOTTOM_LEFT(7), BOTTOM_CENTER(8), BOTTOM_RIGHT(9);

    private int id;

    TypePosition(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }
}
