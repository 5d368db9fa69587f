/*
 * Settings screen that wires its back button and its rate, feedback, share and banner rows to
 * their actions. Rate and banner both open the store page and differ only in the flag passed to
 * AppUtils.openStorePage.
 */
package com.welnolix.background.remover.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.welnolix.background.remover.binding.SettingActivityBinding;
import com.welnolix.background.remover.util.AppUtils;
import com.welnolix.feedback.FeedbackActivity;
import com.welnolix.feedback.FeedbackConfig;

import app.share.ShareHelper;

public class SettingActivity extends FullScreenActivity {

    private SettingActivityBinding binding;

    @Override
    public void onBackPressed() {
        // Back just finishes the screen, with no confirmation.
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = SettingActivityBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        binding.ivBack.setOnClickListener(view -> onBackPressed());
        binding.tabRate.setOnClickListener(this::onRateClick);
        binding.tabFeedback.setOnClickListener(this::onFeedbackClick);
        binding.tabShare.setOnClickListener(this::onShareClick);
        binding.banner.setOnClickListener(this::onBannerClick);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void onFeedbackClick(View view) {
        // FeedbackConfig.getInstance() is called and its result discarded before FeedbackActivity
        // starts.
        FeedbackConfig.getInstance();
        startActivity(new Intent(SettingActivity.this, FeedbackActivity.class));
    }

    private void onBannerClick(View view) {
        AppUtils.openStorePage(this, true);
    }

    private void onRateClick(View view) {
        AppUtils.openStorePage(this, false);
    }

    private void onShareClick(View view) {
        // A new ShareHelper is built on each tap and its share() is called straight away.
        ShareHelper share = new ShareHelper(this);
        share.share();
    }

}
