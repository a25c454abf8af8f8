/*
 * Serializable holder for share data: a link, image URL, title, description, numeric id, author
 * and local image path, plus square_* fields and old and new square ids carried alongside. Every
 * field has a plain getter and setter with no checks. Any String may be null except title, which
 * starts as an empty string until set, while the int and boolean fields default to 0 and false.
 */
package net.dralatix.reader.bean;

import java.io.Serializable;

public class ShareBean implements Serializable {
    /**
     * Kept fixed so that instances serialized earlier still deserialize after compatible edits to
     * the fields.
     */
    private static final long serialVersionUID = -983660078475365065L;

    private String shareUrl;
    private String imgUrl;
    /**
     * Starts as an empty string so readers get non-null text unless setTitle passes null.
     */
    private String title = "";
    private String desc;
    /**
     * Stays 0 until set; a plain getter cannot tell 0 from unset.
     */
    private int nid;
    private boolean contextWhere;
    private String imagePath;
    private String author_name;
    /**
     * Both square ids default to 0 when never set, the same as an explicit 0.
     */
    private int new_square_id;
    private int old_square_id;
    private String square_link;
    private String square_img;
    private String square_title;
    private String square_desc;
    private String square_name;

    public int getNew_square_id() {
        return new_square_id;
    }

    public void setNew_square_id(int new_square_id) {
        this.new_square_id = new_square_id;
    }

    public int getOld_square_id() {
        return old_square_id;
    }

    public void setOld_square_id(int old_square_id) {
        this.old_square_id = old_square_id;
    }

    public String getSquare_link() {
        return square_link;
    }

    public void setSquare_link(String square_link) {
        this.square_link = square_link;
    }

    public String getSquare_img() {
        return square_img;
    }

    public void setSquare_img(String square_img) {
        this.square_img = square_img;
    }

    public String getSquare_title() {
        return square_title;
    }

    public void setSquare_title(String square_title) {
        this.square_title = square_title;
    }

    public String getSquare_desc() {
        return square_desc;
    }

    public void setSquare_desc(String square_desc) {
        this.square_desc = square_desc;
    }

    public String getSquare_name() {
        return square_name;
    }

    public void setSquare_name(String square_name) {
        this.square_name = square_name;
    }

    public boolean isContextWhere() {
        return contextWhere;
    }

    public void setContextWhere(boolean contextWhere) {
        this.contextWhere = contextWhere;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public String getAuthor_name() {
        return author_name;
    }

    public void setAuthor_name(String author_name) {
        this.author_name = author_name;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getTitle() {
        return title;
    }

    /**
     * No check is made; passing null replaces the empty default.
     */
    public void setTitle(String title) {
        this.title = title;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public int getNid() {
        return nid;
    }

    public void setNid(int nid) {
        this.nid = nid;
    }


}
