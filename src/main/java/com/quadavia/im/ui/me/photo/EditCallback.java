/*
 * Handles the outcome of a text check for the video edit screen: text that passes replaces the
 * remark field's content, and then the edit is submitted.
 */
package com.quadavia.im.ui.me.photo;

import com.quadavia.im.helper.TextFilter;

class EditCallback implements TextFilter.TextCheckCallback {

    final VideoEditActivity editActivity;

    EditCallback(VideoEditActivity editActivity) {
        this.editActivity = editActivity;
    }


    @Override
    public void onSuccess(String text) {

        editActivity.remarkEdit.setText(text);
        editActivity.submitEdit();
    }

    @Override
    public void onFailure() {

    }
}
