package com.quadavia.im.ui.tool;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ImageView;

import com.quadavia.im.R;
import com.quadavia.im.helper.ImageLoader2;
import com.quadavia.im.ui.base.ActionBackActivity;

/**
 * Full-screen preview of one image given in the extra "image_uri": a URL or a file path, or a
 * drawable id written as a decimal string (the expired-file picture). A tap closes the screen.
 */
public class SingleImagePreviewActivity extends ActionBackActivity {

    public static final String EXTRA_IMAGE_URI = "image_uri";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_single_image_preview);
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }

        ImageView imageView = (ImageView) findViewById(R.id.iv_image);
        imageView.setOnClickListener(v -> finish());

        String imageUri = getIntent().getStringExtra(EXTRA_IMAGE_URI);
        if (TextUtils.isEmpty(imageUri)) {
            return;
        }
        if (TextUtils.isDigitsOnly(imageUri)) {
            try {
                imageView.setImageResource(Integer.parseInt(imageUri));
                return;
            } catch (RuntimeException e) {
                // not a drawable id after all: fall through and load it as a path
            }
        }
        ImageLoader2.getInstance().displayImage(imageUri, imageView);
    }
}
