/*
 * Shows each VersionRecord as a row with a name, an active marker and a nested list of its events,
 * forming a two-level picker. Each holder owns a VersionEventAdapter that receives the version's
 * eventList on every bind. A tap on a version toggles it through activeEvents, and a tap on an
 * event is passed up through OptionListener along with the owning version. Both levels change the
 * shared records in place and redraw from them.
 */
package app.debug.versionlog;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.welnolix.background.remover.R;
import com.welnolix.googleanalysis.debug.bean.VersionEvent;
import com.welnolix.googleanalysis.debug.bean.VersionRecord;

import app.util.StringBuilderUtil;

import java.util.List;

/**
 * 类名称:VersionOptionAdapter
 *
 */

public class VersionOptionAdapter extends RecyclerView.Adapter {

    public interface OptionListener {
        void onVersionClick(VersionRecord version);
        void onEventClick(VersionRecord version, VersionEvent event);
    }

    private List<VersionRecord> versions;

    /**
     * Read when a tap happens, so it can be replaced after rows are bound.
     */
    OptionListener listener;

    public void setListener(OptionListener listener) {
        this.listener = listener;
    }

    public void setVersions(List<VersionRecord> versions) {
        this.versions = versions;

        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = StringBuilderUtil.inflate(parent, R.layout.item_version_option, parent, false);
        return new OptionHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        ((OptionHolder) holder).bind(position,versions.get(position));
    }

    @Override
    public int getItemCount() {
        return versions != null ? versions.size() : 0;
    }

    class OptionHolder extends RecyclerView.ViewHolder {

        private TextView versionText;
        private View selectView;
        private RecyclerView eventsList;

        /**
         * Created once per holder and reused, with each bind swapping in the events of the version
         * now shown.
         */
        private VersionEventAdapter eventAdapter;

        public OptionHolder(@NonNull View itemView) {
            super(itemView);
            versionText = itemView.findViewById(R.id.tv_version);
            selectView = itemView.findViewById(R.id.view_select);
            eventsList = itemView.findViewById(R.id.rv_events);
            eventAdapter = new VersionEventAdapter();
            eventsList.setLayoutManager(new LinearLayoutManager(itemView.getContext(), LinearLayoutManager.VERTICAL, false));
            ((SimpleItemAnimator) eventsList.getItemAnimator()).setSupportsChangeAnimations(false);

            eventsList.setAdapter(eventAdapter);
        }

        public void bind(final int position, final VersionRecord version) {

            // "old_version" is shown unchanged and other versions get a "v" prefix, so "3.0" reads
            // "v3.0".
            String versionName = "old_version".equals(version.version)
                    ? version.version : StringBuilderUtil.withPrefix("v").append(version.version).toString();
            versionText.setText(versionName);
            selectView.setBackgroundColor(Color.parseColor(version.active ? "#06B106" : "#838282"));
            eventAdapter.setEvents(version.eventList);

            versionText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Tapping the name runs the marker's click handler, so both share one toggle
                    // path.
                    selectView.callOnClick();
                }
            });

            selectView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    version.activeEvents(!version.active);
                    // The version row is redrawn for its own marker, and the nested list is
                    // redrawn so each event marker shows the state activeEvents left.
                    notifyItemChanged(position);
                    eventAdapter.notifyDataSetChanged();
                    if (listener != null && listener != null) {
                        listener.onVersionClick(version);
                    }
                }
            });

            // Set again on every bind so that event taps report the version this holder now shows,
            // not one it showed before it was recycled.
            eventAdapter.setListener(new VersionEventAdapter.EventClickListener() {
                @Override
                public void onEventClick(VersionEvent event) {
                    if (listener != null) {
                        listener.onEventClick(version, event);
                    }
                }
            });
        }
    }
}
