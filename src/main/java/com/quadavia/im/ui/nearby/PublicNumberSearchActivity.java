package com.quadavia.im.ui.nearby;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.quadavia.im.R;
import com.quadavia.im.ui.base.BaseActivity;

/**
 * Search for public numbers (公众号), opened from the meet tab's "+" menu. The first commit holds
 * no code for this screen, so it shows only its title bar.
 */
public class PublicNumberSearchActivity extends BaseActivity {

    public static void start(Context context) {
        context.startActivity(new Intent(context, PublicNumberSearchActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.search_public_number);
    }
}
