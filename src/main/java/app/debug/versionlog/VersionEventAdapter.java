/*
 * Lists the VersionEvent items of one version as tappable rows, each with a colored marker that
 * shows whether the event is active. Tapping a row flips the event's active flag in place, redraws
 * that row, and then tells the registered EventClickListener, so the listener sees the
 * already-toggled state. setEvents replaces the list and redraws all rows, and isLastItem lets
 * only the final row show its bottom divider.
 */
package app.debug.versionlog;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.welnolix.background.remover.R;
import com.welnolix.googleanalysis.debug.bean.VersionEvent;

import app.util.StringBuilderUtil;

import java.util.List;

/**
 * 类名称:VersionEventAdapter
 *
 */

public class VersionEventAdapter extends RecyclerView.Adapter {

    public interface EventClickListener {
        void onEventClick(VersionEvent event);
    }

    /**
     * The list is kept as given, so toggles write straight into the caller's VersionEvent objects.
     */
    private List<VersionEvent> events;
    private EventClickListener listener;


    public void setListener(EventClickListener listener) {
        this.listener = listener;
    }

    public void setEvents(List<VersionEvent> events) {
        this.events = events;

        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = StringBuilderUtil.inflate(parent, R.layout.item_event_option, parent, false);
        return new EventHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((EventHolder) holder).bind(position, events.get(position));
    }

    @Override
    public int getItemCount() {
        return events != null ? events.size() : 0;
    }

    public boolean isLastItem(int position) {
        // Returns false when no list is set. With 3 events, only position 2 gives true.
        return events != null && events.size() - 1 == position;
    }

    class EventHolder extends RecyclerView.ViewHolder {

        private View selectView;
        private TextView eventText;
        private View lineBottom;

        public EventHolder(@NonNull View itemView) {
            super(itemView);
            eventText = itemView.findViewById(R.id.tv_event);
            selectView = itemView.findViewById(R.id.view_select);
            lineBottom = itemView.findViewById(R.id.view_line_bottom);
        }

        public void bind(final int position, final VersionEvent event) {
            eventText.setText(event.event);
            // Green marks an active event and gray an inactive one.
            selectView.setBackgroundColor(Color.parseColor(event.active ? "#06B106" : "#838282"));
            lineBottom.setVisibility(isLastItem(position) ? View.VISIBLE : View.GONE);
            // A new click listener replaces the old one on every bind, so a recycled row acts on
            // the event it now shows.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    event.active = !event.active;
                    // Uses the position captured at bind time. Rebinding the row makes the marker
                    // color follow the new flag.
                    notifyItemChanged(position);
                    if (listener != null) {
                        listener.onEventClick(event);
                    }
                }
            });
        }
    }
}
