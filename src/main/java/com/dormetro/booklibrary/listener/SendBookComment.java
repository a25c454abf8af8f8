/*
 * Callbacks for sending a comment at a list position and for showing one on a view.
 */
package com.dormetro.booklibrary.listener;

import android.view.View;

public interface SendBookComment {
    void send(int pos, String type, boolean is_reply);

    void show(View view, int pos, int commentType, int book_id);
}
