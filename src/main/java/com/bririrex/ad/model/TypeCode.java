/*
 * Kinds of user event passed to IUserListener, with ids 1 to 3.
 */
package com.bririrex.ad.model;

public enum TypeCode {
    TYPE_LOGIN(1),
    TYPE_LOGOUT(2),
    TYPE_PAY(3);

    private int id;

    TypeCode(int _id) {
        this.id = _id;
    }

    public int getId() {
        return id;
    }
}
