/*
 * Generic envelope that Gson fills from server JSON: a status code, a message, a typed payload and
 * assorted counters. The SerializedName alternates let one class read several response shapes, so
 * the message may arrive as message or msg and the payload under data or any of lists, squarelist,
 * detail, list or top. Fields absent from the JSON keep their Java defaults: 0 for the numbers,
 * null for the strings and the payload.
 */
package com.dormetro.booklibrary.base;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Base<T> implements Serializable {

    private int code;
    @SerializedName(alternate = {"msg"}, value = "message")
    private String message;
    /**
     * T is fixed by the type the caller deserializes into; Serializable on the envelope only works
     * when the runtime class of data is serializable too, otherwise writing the object fails.
     */
    @SerializedName(alternate = {"lists", "squarelist", "detail", "list", "top"}, value = "data")
    private T data;
    private int command;

    private int count;
    private String status;
    private int follow_status;

    private int unread_msg_num;

    public int getHas_role() {
        return has_role;
    }

    public void setHas_role(int has_role) {
        this.has_role = has_role;
    }

    private int has_role;

    public int getUnread_square_comment_num() {
        return unread_square_comment_num;
    }

    public void setUnread_square_comment_num(int unread_square_comment_num) {
        this.unread_square_comment_num = unread_square_comment_num;
    }

    public int getUnread_novel_comment_num() {
        return unread_novel_comment_num;
    }

    public void setUnread_novel_comment_num(int unread_novel_comment_num) {
        this.unread_novel_comment_num = unread_novel_comment_num;
    }

    public int getUnread_novel_support_num() {
        return unread_novel_support_num;
    }

    public void setUnread_novel_support_num(int unread_novel_support_num) {
        this.unread_novel_support_num = unread_novel_support_num;
    }

    public int getUnread_square_support_num() {
        return unread_square_support_num;
    }

    public void setUnread_square_support_num(int unread_square_support_num) {
        this.unread_square_support_num = unread_square_support_num;
    }


    /**
     * These four unread counters share one declaration but each has its own accessor pair above.
     */
    private int unread_square_comment_num, unread_novel_comment_num, unread_novel_support_num, unread_square_support_num;

    public int getUnread_msg_num() {
        return unread_msg_num;
    }

    public void setUnread_msg_num(int unread_msg_num) {
        this.unread_msg_num = unread_msg_num;
    }
    public int getFollow_status() {
        return follow_status;
    }

    public void setFollow_status(int follow_status) {
        this.follow_status = follow_status;
    }


    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }

    public int getCommand() {
        return command;
    }

    public void setCommand(int command) {
        this.command = command;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    /**
     * Only status, code, message, data and command appear; count and all the unread and follow
     * counters are left out, and data prints through its own toString.
     */
    @Override
    public String toString() {
        return "Base{" +
                "status='" + status + '\'' +
                ", code=" + code +
                ", message='" + message + '\'' +
                ", data=" + data +
                ", command=" + command +
                '}';
    }
}
