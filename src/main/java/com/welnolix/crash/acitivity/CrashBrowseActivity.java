/*
 * A screen that lists recorded crash logs under four tabs, with two tabs sharing each adapter: the
 * unresolved and ANR unresolved tabs use unresolvedAdapter, and the resolved and ANR resolved tabs
 * use resolvedAdapter. Selecting a tab starts a CrashRecorder query with a callback. The callback
 * posts a runnable that fills the adapter and sets it on crashList, but only if that tab is still
 * selected. Item listeners re-query the visible tab after a resolve change and open the single
 * shared detail dialog when a row is clicked.
 */
package com.welnolix.crash.acitivity;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import app.crash.CrashRecorder;
import app.crash.ui.CrashLogAdapter;

import com.welnolix.background.remover.R;

public class CrashBrowseActivity extends AppCompatActivity {

    /**
     * Shows the adapter chosen by the last accepted query result; no adapter is set until the
     * first result arrives.
     */
    RecyclerView crashList;
    CrashLogAdapter unresolvedAdapter;
    CrashLogAdapter resolvedAdapter;
    TextView unresolvedTab;
    TextView resolvedTab;
    TextView anrUnresolvedTab;
    TextView anrResolvedTab;
    /**
     * Created on first item click by either listener, reused for every log, and dismissed in
     * onDestroy if showing.
     */
    protected CrashLogDialog detailDialog;

    static void loadUnresolvedLogs(CrashBrowseActivity activity) {
        // The flag pair (false, true) matches the unresolved tab; the resolved tab passes (true,
        // true), and the ANR tabs pass false as the second flag.
        CrashRecorder.getInstance().queryRecords(new UnresolvedCallback(activity), false, true);
    }

    static void loadAnrResolvedLogs(CrashBrowseActivity activity) {
        CrashRecorder.getInstance().queryRecords(new AnrResolvedCallback(activity), true, false);
    }

    /**
     * The selected tab gets the highlight color and each other tab the plain one; call this after
     * any change in selection.
     */
    final void updateTabColors() {
        resolvedTab.setTextColor(resolvedTab.isSelected() ? Color.parseColor("#FF5722") : Color.parseColor("#000000"));
        unresolvedTab.setTextColor(unresolvedTab.isSelected() ? Color.parseColor("#FF5722") : Color.parseColor("#000000"));
        anrResolvedTab.setTextColor(anrResolvedTab.isSelected() ? Color.parseColor("#FF5722") : Color.parseColor("#000000"));
        anrUnresolvedTab.setTextColor(anrUnresolvedTab.isSelected() ? Color.parseColor("#FF5722") : Color.parseColor("#000000"));
    }

    /**
     * Clears all four tabs so that a click listener can then select exactly one.
     */
    static void deselectTabs(CrashBrowseActivity activity) {
        activity.unresolvedTab.setSelected(false);
        activity.resolvedTab.setSelected(false);
        activity.anrUnresolvedTab.setSelected(false);
        activity.anrResolvedTab.setSelected(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crash_browse);

        crashList = findViewById(R.id.rv_list);
        crashList.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        ((SimpleItemAnimator) crashList.getItemAnimator()).setSupportsChangeAnimations(false);

        findViewById(R.id.tv_back).setOnClickListener(new BackClickListener(this));

        unresolvedTab = findViewById(R.id.tv_unresolved);
        // The unresolved tab starts selected to match the first query below, so that query's
        // result passes the runnable's tab check.
        unresolvedTab.setSelected(true);
        unresolvedTab.setOnClickListener(new UnresolvedTabClickListener(this));

        resolvedTab = findViewById(R.id.tv_resolved);
        resolvedTab.setSelected(false);
        resolvedTab.setOnClickListener(new ResolvedTabClickListener(this));

        anrUnresolvedTab = findViewById(R.id.tv_anr_unresolved);
        anrUnresolvedTab.setSelected(false);
        anrUnresolvedTab.setOnClickListener(new AnrUnresolvedTabClickListener(this));

        anrResolvedTab = findViewById(R.id.tv_anr_resolved);
        anrResolvedTab.setSelected(false);
        anrResolvedTab.setOnClickListener(new AnrResolvedTabClickListener(this));

        updateTabColors();

        // The adapter exists before the first query, so the runnable that fills it never finds it
        // null.
        unresolvedAdapter = new CrashLogAdapter();
        CrashRecorder.getInstance().queryRecords(new UnresolvedCallback(this), false, true);
        unresolvedAdapter.setListener(new UnresolvedItemListener(this));

        resolvedAdapter = new CrashLogAdapter();
        resolvedAdapter.setListener(new ResolvedItemListener(this));
    }

    @Override
    protected void onDestroy() {
        // Dismissing a dialog that is still showing before the activity goes away keeps its window
        // from leaking.
        if (detailDialog != null && detailDialog.isShowing()) {
            detailDialog.dismiss();
            detailDialog = null;
        }
        super.onDestroy();
    }
}
