/*
 * Builds the update screen in code from three intent extras. It shows the description text, a
 * button that opens the download address in whatever app handles it, and sometimes a later button.
 * The later button ends the screen with result 99, which the splash flow waits for before going
 * on. A forced update gets no later button, so these buttons offer no way back.
 */
package com.mirario.superapp.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mirario.superapp.R;
import com.mirario.superapp.WXBaseActivity;
import com.mirario.superapp.service.model.AppVersionInfo;

/**
 * 版本更新
 */
public class UpdateActivity extends WXBaseActivity {
    /**
     * Extra keys read in onCreate; callers put status as an int and the other two as strings.
     */
    public static final String EXTRA_STATUS = "status";
    public static final String EXTRA_DOWNLOAD_URL = "downloadUrl";
    public static final String EXTRA_DESCRIPTION = "description";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.update_title);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView description = new TextView(this);
        description.setText(getIntent().getStringExtra(EXTRA_DESCRIPTION));
        layout.addView(description);
        Button update = new Button(this);
        update.setText(R.string.update_now);
        // The download address is read from the intent at click time, not when the screen is
        // built.
        update.setOnClickListener(v -> startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getIntent().getStringExtra(EXTRA_DOWNLOAD_URL)))));
        layout.addView(update);
        // 非强制更新可以稍后再说，返回 99 让启动页继续
        if (getIntent().getIntExtra(EXTRA_STATUS, 0) != AppVersionInfo.STATUS_TYPE_FORCE_UPDATE) {
            // Reached when the status extra is absent (read as 0) or holds any value other than 2.
            Button later = new Button(this);
            later.setText(R.string.update_later);
            later.setOnClickListener(v -> {
                setResult(99);
                finish();
            });
            layout.addView(later);
        }
        setContentView(layout);
    }
}
