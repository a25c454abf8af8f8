/*
 * Pairs a support flag with a list position; until set, isSupport is false and pos is 0.
 */
package com.dormetro.booklibrary.model;

/*
  我的评论支持与否
 */
public class MyCommentSupportBean {
    private boolean isSupport;
    private int pos;

    public boolean isSupport() {
        return isSupport;
    }

    public void setSupport(boolean support) {
        isSupport = support;
    }

    public int getPos() {
        return pos;
    }

    public void setPos(int pos) {
        this.pos = pos;
    }
}
