/*
 * Shows crash and ANR records in a RecyclerView, one item layout per record, and forwards taps to
 * an optional listener. setLogs swaps in the list and redraws every item. Each holder's bind fills
 * in the time, the count, the resolved box and the exception or ANR text, striking the text
 * through when the record is resolved. Toggling the box flips the record's resolved flag in place
 * before telling the listener; the adapter itself saves nothing.
 */
package app.crash.ui;

import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.welnolix.background.remover.R;
import com.welnolix.crash.bean.CrashLog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class CrashLogAdapter extends RecyclerView.Adapter {

    /**
     * Held by reference, not copied; null shows an empty list.
     */
    private List<CrashLog> logs;

    private ItemActionListener listener;

    /**
     * Formats as month-day hour:minute with no year, so a time on March 5 at 14:07 shows as "03-05
     * 14:07".
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd HH:mm");

    @Override
    public int getItemCount() {
        return logs != null ? logs.size() : 0;
    }

    /**
     * Every holder comes from onCreateViewHolder, so the cast to CrashViewHolder holds.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((CrashViewHolder) holder).bind(position, logs.get(position));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_crash_log, parent, false);
        return new CrashViewHolder(view);
    }

    public void setLogs(List<CrashLog> logs) {
        this.logs = logs;
        notifyDataSetChanged();
    }

    public void setListener(ItemActionListener listener) {
        this.listener = listener;
    }

    class CrashViewHolder extends RecyclerView.ViewHolder {

        private TextView timeView, countView, exceptionNameView, traceView;

        private LinearLayout contentLayout;

        private CheckBox resolvedBox;

        public CrashViewHolder(View itemView) {
            super(itemView);
            timeView = itemView.findViewById(R.id.tv_time);
            countView = itemView.findViewById(R.id.tv_count);
            resolvedBox = itemView.findViewById(R.id.cb_resolve);
            exceptionNameView = itemView.findViewById(R.id.tv_exception_name);
            traceView = itemView.findViewById(R.id.tv_exception_trace);
            contentLayout = itemView.findViewById(R.id.ll_exception_content);
        }

        /**
         * The click listeners capture position and log and are replaced on each bind, so a
         * recycled view reports its current item.
         */
        public void bind(final int position, final CrashLog log) {
            timeView.setText(dateFormat.format(new Date(log.lastCrashTime)));
            countView.setText("" + log.crashCount);
            resolvedBox.setChecked(log.resolved);
            // A CRASH shows the exception class and trace, any other type shows the ANR activity
            // and trace.
            if (log.type == CrashLog.CRASH) {
                exceptionNameView.setText(log.exception != null ? log.exception.exceptionClass : "");
                traceView.setText(log.exception != null ? log.exception.getStackTraceContent() : "");
            } else {
                exceptionNameView.setText(log.anr != null ? log.anr.activity : "");
                traceView.setText(log.anr != null ? log.anr.getStackTraceContent() : "");
            }
            // Both views get the strike-through flag only when the record is resolved. Setting the
            // flags outright also clears it when a recycled view binds an unresolved record.
            exceptionNameView.setPaintFlags(log.resolved ? Paint.STRIKE_THRU_TEXT_FLAG : 0);
            traceView.setPaintFlags(!log.resolved ? 0 : Paint.STRIKE_THRU_TEXT_FLAG);

            View.OnClickListener clickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onItemClick(position, log);
                    }
                }
            };
            timeView.setOnClickListener(clickListener);
            exceptionNameView.setOnClickListener(clickListener);
            contentLayout.setOnClickListener(clickListener);

            resolvedBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Flips the flag on the same CrashLog held in the list given to setLogs. The
                    // item is not rebound, so the strike-through changes only on a later bind.
                    log.resolved = !log.resolved;
                    if (listener != null) {
                        listener.onResolveChanged(position, log);
                    }
                }
            });
        }

    }

    /**
     * Receives item taps; both methods get the bound position and record.
     */
    public interface ItemActionListener {

        void onItemClick(int position, CrashLog log);

        void onResolveChanged(int position, CrashLog log);
    }

}
