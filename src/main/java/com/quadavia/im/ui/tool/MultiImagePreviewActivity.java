/*
 * Reads the image list and the start position from the intent and feeds the list to a ViewPager
 * through an inner adapter. The adapter builds one ImageView per page and loads it with
 * ImageLoader2. A page-change listener keeps the "page/count" label in step. The activity and the
 * adapter share the list and the label as fields. A missing list becomes empty, and a position out
 * of range becomes 0.
 */
package com.quadavia.im.ui.tool;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.quadavia.im.R;
import com.quadavia.im.helper.ImageLoader2;
import com.quadavia.im.ui.base.ActionBackActivity;

import java.util.ArrayList;

/**
 * Full-screen preview of a list of images (URLs or local paths) given in the extra "images"
 * (ArrayList&lt;String&gt;), opened at the extra "position". Swiping turns the pages, the label shows
 * "page/count", and a tap on an image closes the screen. Every caller passes "change_selected"
 * false (no selection to change), so the screen only shows.
 */
public class MultiImagePreviewActivity extends ActionBackActivity {

    public static final String EXTRA_IMAGES = "images";
    public static final String EXTRA_POSITION = "position";

    private ArrayList<String> images;
    private TextView indicatorText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_multi_image_preview);
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }

        images = getIntent().getStringArrayListExtra(EXTRA_IMAGES);
        // A missing extra becomes an empty list, so the adapter and the label can read it without
        // null checks.
        if (images == null) {
            images = new ArrayList<>();
        }
        int position = getIntent().getIntExtra(EXTRA_POSITION, 0);
        // Position 5 with 3 images, or -1, opens the first page.
        if (position < 0 || position >= images.size()) {
            position = 0;
        }

        indicatorText = (TextView) findViewById(R.id.tv_indicator);
        ViewPager viewPager = (ViewPager) findViewById(R.id.vp_images);
        viewPager.setAdapter(new ImagePagerAdapter());
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateIndicator(position);
            }
        });
        viewPager.setCurrentItem(position, false);
        // Selecting page 0 while it is already current fires no page change, so the label is also
        // set directly here.
        updateIndicator(position);
    }

    private void updateIndicator(int position) {
        // With no images the label is hidden rather than showing "1/0".
        if (images.isEmpty()) {
            indicatorText.setVisibility(View.GONE);
        } else {
            // The label counts from 1: position 2 of 5 shows "3/5".
            indicatorText.setText((position + 1) + "/" + images.size());
        }
    }

    private class ImagePagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return images.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page's key object is its ImageView, because instantiateItem returns the view
            // itself.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView imageView = new ImageView(container.getContext());
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            imageView.setOnClickListener(v -> finish());
            // Each page is built anew and removed again in destroyItem; no view is reused.
            container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            ImageLoader2.getInstance().displayImage(images.get(position), imageView);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
