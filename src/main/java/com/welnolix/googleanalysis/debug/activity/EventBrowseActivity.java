/*
 * Screen that lists recorded analytics events. onCreate wires the back, settings and clear
 * buttons, installs a vertical list with its adapter, asks the record store for all events and
 * then flushes the store. Results arrive through EventCallback, which updates the adapter on the
 * UI thread. reloadEvents repeats the same query for other classes in the package.
 */
package com.welnolix.googleanalysis.debug.activity;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welnolix.background.remover.R;

import app.analytics.debug.RecordManager;
import app.debug.versionlog.EventRecordAdapter;

public class EventBrowseActivity extends AppCompatActivity {

    private RecyclerView recyclerView;
    /**
     * Package-visible so EventUpdateRunnable can hand new records to it.
     */
    EventRecordAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_event_browse);

        View backView = findViewById(R.id.tv_back);
        backView.setOnClickListener(new BrowseBackListener(this));

        View settingView = findViewById(R.id.tv_setting);
        settingView.setOnClickListener(new SettingOpenListener(this));

        // recycler view
        adapter = new EventRecordAdapter();
        recyclerView = findViewById(R.id.rv_events);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this,
                LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);
        // The list has a fixed size, set before the adapter.
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);

        // get all event records
        RecordManager.getInstance().getEventRecords(new EventCallback(this));

        View clearView = findViewById(R.id.btn_clear);
        clearView.setOnClickListener(new ClearEventsListener(this));

        RecordManager.getInstance().flush();
    }

    /**
     * ClearEventsListener calls this static helper after clearing; each call creates a fresh
     * EventCallback.
     */
    static void reloadEvents(EventBrowseActivity activity) {
        RecordManager.getInstance().getEventRecords(new EventCallback(activity));
    }
}
