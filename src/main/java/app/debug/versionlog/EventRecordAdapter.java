/*
 * Shows a list of EventRecord entries in a RecyclerView, one row per record with its event text
 * and the time it was recorded. The caller passes a list through setRecords, which replaces the
 * whole list and redraws every row. Binding reads that list by position, so changing the list
 * afterwards needs another setRecords call before the rows match it.
 */
package app.debug.versionlog;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.welnolix.background.remover.R;
import com.welnolix.googleanalysis.debug.bean.EventRecord;

import app.util.StringBuilderUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * 类名称:EventRecordAdapter
 *
 */

public class EventRecordAdapter extends RecyclerView.Adapter {

    private List<EventRecord> records;
    /**
     * Formats hours, minutes and seconds in 24-hour form with a trailing space and no date part.
     * One instance is shared by all rows.
     */
    private SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss ");

    public void setRecords(List<EventRecord> records) {
        this.records = records;

        // The whole list is swapped, so every row is rebound rather than compared item by item.
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = StringBuilderUtil.inflate(parent, R.layout.item_event_record, parent, false);
        return new RecordHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((RecordHolder) holder).bind(records.get(position));
    }

    @Override
    public int getItemCount() {
        // Until setRecords is called the list is null, and the view shows no rows.
        return records != null ? records.size() : 0;
    }

    class RecordHolder extends RecyclerView.ViewHolder {

        private TextView eventText;
        private TextView timeText;

        public RecordHolder(@NonNull View itemView) {
            super(itemView);
            eventText = itemView.findViewById(R.id.tv_event);
            timeText = itemView.findViewById(R.id.tv_time);
        }

        public void bind(EventRecord eventRecord) {
            eventText.setText(eventRecord.event);
            // recordTime is read as milliseconds since the epoch and shown in the device's default
            // time zone.
            timeText.setText(timeFormat.format(new Date(eventRecord.recordTime)));
        }
    }
}
