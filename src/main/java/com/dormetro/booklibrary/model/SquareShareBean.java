/*
 * Carries two square ids and a fromWhere flag through plain accessors; the ids default to 0 and
 * the flag to false until set.
 */
package com.dormetro.booklibrary.model;

public class SquareShareBean {
    private int squareId;
    private int squareId2;
    private boolean fromWhere;

    public int getSquareId2() {
        return squareId2;
    }

    public void setSquareId2(int squareId2) {
        this.squareId2 = squareId2;
    }

    public int getSquareId() {
        return squareId;
    }

    public void setSquareId(int squareId) {
        this.squareId = squareId;
    }

    public boolean isFromWhere() {
        return fromWhere;
    }

    public void setFromWhere(boolean fromWhere) {
        this.fromWhere = fromWhere;
    }
}
