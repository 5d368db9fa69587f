/*
 * Settings screen for event recording. It shows a recording switch and a float-window switch,
 * whose states are read from the record store and painted green or grey. Its version list is
 * filled by a sorted version query and refilled by keyword search or the version filter dialog. It
 * also handles the overlay permission result. Listener classes in this package read its
 * package-visible fields, so onCreate must set those fields before any click arrives.
 */
package com.welnolix.googleanalysis.debug.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.welnolix.background.remover.R;

import app.analytics.debug.RecordManager;
import app.debug.versionlog.VersionOptionAdapter;

public class EventSelectActivity extends AppCompatActivity {

    private TextView backView;
    /**
     * The selected state of each switch mirrors the matching flag in the record store, and its
     * listener flips both together.
     */
    View debugSwitch;
    View newestEventSwitch;
    private TextView filterView;
    private RecyclerView versionList;
    EditText keywordInput;
    private Button searchButton;

    /**
     * Shared by the initial load, search and filter runnables, each of which replaces its contents
     * through setVersions.
     */
    VersionOptionAdapter versionAdapter;

    VersionDialog filterDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_event_filter);

        backView = findViewById(R.id.tv_back);
        debugSwitch = findViewById(R.id.view_debug_switch_state);
        newestEventSwitch = findViewById(R.id.view_newest_event_state);
        filterView = findViewById(R.id.tv_filter);
        versionList = findViewById(R.id.rv_versions);
        keywordInput = findViewById(R.id.et_keyword);
        searchButton = findViewById(R.id.btn_search);

        keywordInput.clearFocus();

        // event handlers
        backView.setOnClickListener(new SelectBackClickListener(this));

        // Both switch states are loaded before updateSwitchColors runs below, because it paints
        // from isSelected.
        debugSwitch.setSelected(RecordManager.getInstance().getEventRecordingEnabled());
        debugSwitch.setOnClickListener(new DebugSwitchListener(this));

        newestEventSwitch.setSelected(RecordManager.getInstance().getFloatWindowEnabled());
        newestEventSwitch.setOnClickListener(new NewestSwitchListener(this));

        // initialize switch colors
        updateSwitchColors();

        // recycler view
        versionAdapter = new VersionOptionAdapter();
        versionList.setAdapter(versionAdapter);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this,
                LinearLayoutManager.VERTICAL, false);
        versionList.setLayoutManager(linearLayoutManager);

        ((SimpleItemAnimator) versionList.getItemAnimator()).setSupportsChangeAnimations(false);

        versionList.setAdapter(versionAdapter);

        // Taps on a version or an event go straight to the record store through
        // VersionSelectListener.
        versionAdapter.setListener(new VersionSelectListener(this));

        // get all events
        RecordManager.getInstance().getSortedVersionRecords(new SelectEventCallback(this));

        // filter dialog
        if (filterDialog == null) {
            // The dialog is built once per activity instance and receives a new
            // DialogSelectListener on each onCreate.
            filterDialog = new VersionDialog(this);
        }
        filterDialog.setListener(new DialogSelectListener(this));

        filterView.setOnClickListener(new FilterClickListener(this));

        // handle search
        searchButton.setOnClickListener(new SearchClickListener(this));
    }

    /**
     * Paints green for selected and grey otherwise; call it after every switch change so the
     * colors keep tracking state.
     */
    final void updateSwitchColors() {
        debugSwitch.setBackgroundColor(debugSwitch.isSelected()
                ? Color.parseColor("#06B106") : Color.parseColor("#838282"));
        newestEventSwitch.setBackgroundColor(newestEventSwitch.isSelected()
                ? Color.parseColor("#06B106") : Color.parseColor("#838282"));
    }

    @Override
    protected void onDestroy() {
        // Dismissing a dialog that is still showing keeps its window from outliving the activity.
        if (filterDialog != null) {
            if (filterDialog.isShowing()) {
                filterDialog.dismiss();
            }
        }
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the first permission in the result is checked and the request code is ignored, so
        // any such denial shows a long toast and opens the overlay settings page.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // When the permission is denied, the user is sent to the overlay settings page to grant it
        // manually.
        if (permissions != null && permissions.length > 0
                && androidx.core.content.ContextCompat.checkSelfPermission(this, permissions[0]) == PackageManager.PERMISSION_DENIED) {
            Toast.makeText(this, "悬浮窗权限申请失败，请手动开启", Toast.LENGTH_LONG).show();
            Intent intent = new Intent("android.settings.action.MANAGE_OVERLAY_PERMISSION");
            startActivity(intent);
        }
    }
}
