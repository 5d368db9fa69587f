/*
 * A version filter dialog. onCreate builds the list on a VersionFilterAdapter and records checkbox
 * changes in selectedVersions. onStart reloads the version records from RecordManager each time
 * the dialog is shown and hands them to the adapter on the main thread. The OK button gets a
 * DialogConfirmListener built with this dialog, which can read the selection and the listener from
 * its fields.
 */
package com.welnolix.googleanalysis.debug.activity;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welnolix.background.remover.R;
import com.welnolix.googleanalysis.debug.bean.VersionRecord;

import java.util.ArrayList;
import java.util.List;

import app.analytics.debug.RecordManager;
import app.analytics.debug.ResultCallback;
import app.debug.versionlog.VersionFilterAdapter;

/**
 * Lists the recorded versions with checkboxes; OK closes it and filters the selector by the
 * checked versions (none checked shows all).
 */
public class VersionDialog extends Dialog {

    Listener listener;

    /**
     * Holds each checked version string once, in the order the versions were last checked.
     */
    final List<String> selectedVersions = new ArrayList<>();

    private VersionFilterAdapter adapter;

    public VersionDialog(Context context) {
        super(context, R.style.Dialog);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_version_filter);
        adapter = new VersionFilterAdapter();
        adapter.setListener(new VersionFilterAdapter.FilterListener() {
            @Override
            public void onVersionChecked(VersionRecord version, boolean checked) {
                // Removing before adding keeps each version in the list at most once: checking a
                // version twice leaves one entry, and unchecking it drops that entry.
                selectedVersions.remove(version.version);
                if (checked) {
                    selectedVersions.add(version.version);
                }
            }
        });
        RecyclerView versionList = findViewById(R.id.rv_versions);
        versionList.setLayoutManager(new LinearLayoutManager(getContext()));
        versionList.setAdapter(adapter);
        findViewById(R.id.btn_ok).setOnClickListener(new DialogConfirmListener(this));
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The versions are reloaded on each show; the result comes on the worker thread.
        RecordManager.getInstance().getSortedVersionRecords(new ResultCallback<List<VersionRecord>>() {
            @Override
            public void onResult(final List<VersionRecord> versions) {
                // RecyclerView adapters must be changed on the main thread, hence the post to the
                // main looper.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        adapter.setVersions(versions);
                    }
                });
            }
        });
    }

    public interface Listener {
    }
}
