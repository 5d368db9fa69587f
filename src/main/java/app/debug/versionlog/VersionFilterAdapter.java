/*
 * Shows versions as checkbox rows for choosing which ones to filter by. Checked versions are kept
 * in checkedVersions, keyed by version string, which outlives holder recycling and setVersions;
 * two records with the same version string therefore share one checked state. Tapping anywhere in
 * a row toggles its checkbox, and each change updates the set before it is reported to
 * FilterListener.
 */
package app.debug.versionlog;

import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.welnolix.background.remover.R;
import com.welnolix.googleanalysis.debug.bean.VersionRecord;

import app.util.StringBuilderUtil;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 类名称:VersionFilterAdapter
 *
 */

public class VersionFilterAdapter extends RecyclerView.Adapter {

    /**
     * Called with the checkbox's new state every time it changes, including on a row tap; restoring
     * the state on bind is not reported.
     */
    public interface FilterListener {
        void onVersionChecked(VersionRecord version, boolean checked);
    }

    private List<VersionRecord> versions;

    private FilterListener listener;

    /**
     * Holds the version strings currently checked. It is only added to or removed from, never
     * cleared, so choices stay when the list is replaced.
     */
    private final Set<String> checkedVersions = new HashSet<>();

    public void setVersions(List<VersionRecord> versions) {
        this.versions = versions;
        // Redraws every row. Checked state comes from checkedVersions, not from the new list.
        notifyDataSetChanged();
    }

    public void setListener(FilterListener listener) {
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = StringBuilderUtil.inflate(parent, R.layout.item_version_filter, parent, false);
        return new FilterHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((FilterHolder) holder).bind(position, versions.get(position));
    }

    @Override
    public int getItemCount() {
        return versions != null ? versions.size() : 0;
    }

    public boolean isLastItem(int position) {
        // Only the final row gets true, so only it shows the bottom divider. Returns false when no
        // list is set.
        return versions != null && versions.size() - 1 == position;
    }

    class FilterHolder extends RecyclerView.ViewHolder {

        private TextView versionText;
        private CheckBox checkBox;
        private View lineBottom;

        public FilterHolder(@NonNull View itemView) {
            super(itemView);
            versionText = itemView.findViewById(R.id.tv_version);
            checkBox = itemView.findViewById(R.id.cb_select);
            lineBottom = itemView.findViewById(R.id.view_line_bottom);
        }

        public void bind(int pos, final VersionRecord version) {
            // The value "old_version" is shown as is, and any other version gets a "v" prefix,
            // e.g. "2.1" becomes "v2.1".
            String versionName = "old_version".equals(version.version)
                    ? version.version : StringBuilderUtil.withPrefix("v").append(version.version).toString();
            versionText.setText(versionName);
            lineBottom.setVisibility(isLastItem(pos) ? View.VISIBLE : View.GONE);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Toggling the checkbox fires its change listener, so a tap on the row takes
                    // the same path as a tap on the box.
                    checkBox.toggle();
                }
            });
            // The checked state is restored from the adapter's record on bind, before the new
            // listener is attached, so a recycled holder shows the state of its own version.
            checkBox.setOnCheckedChangeListener(null);
            checkBox.setChecked(checkedVersions.contains(version.version));
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    // A set ignores a repeated add or a remove of an absent value, so a repeated
                    // state leaves it unchanged.
                    if (isChecked) {
                        checkedVersions.add(version.version);
                    } else {
                        checkedVersions.remove(version.version);
                    }
                    if (listener != null) {
                        // listener is read when the change happens, so a listener set after
                        // binding still gets calls.
                        listener.onVersionChecked(version, isChecked);
                    }
                }
            });
        }
    }
}
