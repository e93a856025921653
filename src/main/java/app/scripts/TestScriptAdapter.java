/*
 * Displays a draggable list of test scripts whose rows are (id, JSON) pairs. Binding parses each
 * JSON into a TestScriptObject, shows its test name and toggles a graph icon. It shows a warning
 * icon when TestScriptActivity reports the saved version obsolete, and it picks an icon and a
 * short info text from the test name. The pair's Long is the stable row id. The delete button
 * removes the entry, refreshes the adapter held statically by TestScriptListFragment and calls
 * TestScriptActivity.onTestScriptChanged.
 */
package app.scripts;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.util.Pair;

import com.mitavan.smartagentpro.R;
import com.mitavan.smartagentpro.activities.TestScriptActivity;
import com.mitavan.smartagentpro.models.TestScriptObject;
import com.woxthebox.draglistview.DragItemAdapter;

import java.util.ArrayList;

import json.JsonMapper;

public class TestScriptAdapter extends DragItemAdapter<Pair<Long, String>, TestScriptAdapter.TestScriptViewHolder> {

    private int layoutId;
    private int dragHandleId;
    /**
     * Context given at construction, used for the version check and the warning toast.
     */
    private Context context;

    public TestScriptAdapter(ArrayList<Pair<Long, String>> list, int layoutId, int dragHandleId, boolean dragOnLongPress, Context context) {
        super(dragOnLongPress);
        this.layoutId = layoutId;
        this.dragHandleId = dragHandleId;
        // Ids come from each pair's first value, so the Longs must differ between entries.
        setHasStableIds(true);
        setItemList(list);
        this.context = context;
    }

    @Override
    public void onBindViewHolder(TestScriptViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        // Parsing has no try here, so malformed JSON or a null result throws out of the bind.
        String json = mItemList.get(position).second;
        JsonMapper mapper = new JsonMapper();
        TestScriptObject script = mapper.fromJson(json, TestScriptObject.class);
        String title = script.getTestName();
        boolean tcpWindowGraph = script.isTcpWindowGraph();

        holder.titleView.setText(title);
        // The title is also stored as the row view's tag.
        holder.itemView.setTag(title);

        // Both branches set visibility because rows are recycled; a row reused from a graph test
        // would otherwise keep its icon.
        if (!tcpWindowGraph) {
            holder.graphIconView.setVisibility(View.GONE);
        } else {
            holder.graphIconView.setVisibility(View.VISIBLE);
        }

        try {
            // Tests whose saved settings are outdated get a warning icon
            if (!title.equals("Time Interval")) {
                // Integer.valueOf parses the stored version, e.g. "3" gives 3. A non-numeric or
                // null string throws NumberFormatException, which is caught below, and the warning
                // keeps the visibility the recycled row had.
                if  (TestScriptActivity.isTestVersionObsolete(context, title, Integer.valueOf(script.getVersion()))) {
                    holder.versionWarningView.setVisibility(View.VISIBLE);
                    // The listener is attached only when the icon is shown; a hidden icon keeps
                    // any old listener but takes no taps.
                    holder.versionWarningView.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {

                            Toast.makeText(context, "Test's settings are obsolete, this test cannot be executed", Toast.LENGTH_LONG).show();
                        }
                    });
                }
                else {
                    holder.versionWarningView.setVisibility(View.GONE);
                }
            }
            else {
                holder.versionWarningView.setVisibility(View.GONE);
            }

        } catch (NumberFormatException nfExp) {
            nfExp.printStackTrace();
        }



        // Icon and info are chosen by the exact test name. Names with no case leave both
        // untouched. Any exception while reading the per-test settings is logged and ends the
        // switch, and the info text is cleared.
        try {
            // Each case sets the icon before reading settings. For example, a "YouTube" entry
            // whose YouTube settings getter returns null still gets the YouTube logo, but the null
            // read throws and the info text is cleared.
            switch (title) {

                case "YouTube":
                    holder.iconView.setImageResource(R.mipmap.logo_youtube);
                    // Info texts put "- " before one setting, e.g. a quality of 720p shows "-
                    // 720p".
                    holder.infoView.setText("- " + script.getYoutubeTestSettings().getQuality());
                    break;

                case "Facebook":
                    holder.iconView.setImageResource(R.mipmap.logo_facebook);
                    holder.infoView.setText("");
                    break;

                case "WhatsApp":
                    holder.iconView.setImageResource(R.mipmap.logo_whatsapp);
                    holder.infoView.setText("");
                    break;

                case "Instagram":
                    holder.iconView.setImageResource(R.mipmap.logo_instagram);
                    holder.infoView.setText("");
                    break;

                case "Spotify":
                    holder.iconView.setImageResource(R.mipmap.logo_spotify);
                    holder.infoView.setText("");
                    break;

                case "Speed Test":
                    holder.iconView.setImageResource(R.mipmap.ic_speedtest);
                    holder.infoView.setText("- " + script.getSpeedTestSettings().getProtocol());
                    break;

                case "Browsing":
                    holder.iconView.setImageResource(R.mipmap.ic_browsing);
                    holder.infoView.setText("");
                    break;

                case "File Transfer":
                    holder.iconView.setImageResource(R.mipmap.ic_filetransfer);
                    holder.infoView.setText("- " + script.getFileTransferTestSettings().getProtocol());
                    break;

                case "Time Interval":
                    holder.iconView.setImageResource(R.mipmap.ic_hourglass);
                    // Time Interval reads the duration from the script itself and labels it in
                    // seconds, e.g. 30 shows "- 30 sec". Idle and Connectivity read minutes from
                    // their own settings objects.
                    holder.infoView.setText("- " + script.getDuration() + " sec");
                    break;

                case "Idle":
                    holder.iconView.setImageResource(R.mipmap.ic_idle);
                    // An Idle duration of 5 shows "- 5 min".
                    holder.infoView.setText("- " + script.getIdleTestSettings().getDuration() + " min");
                    break;
                case "Call":
                    holder.iconView.setImageResource(R.mipmap.ic_dialer);
                    holder.infoView.setText("");
                    break;
                case "Latency":
                    holder.iconView.setImageResource(R.mipmap.ic_latency_test);
                    holder.infoView.setText("- " + script.getLatencyTestSettings().getMode());
                    break;
                case "Connectivity":
                    holder.iconView.setImageResource(R.mipmap.ic_connectivity);
                    holder.infoView.setText("- " + script.getConnectivityTestSettings().getDuration() + " min");
                    break;
                case "Capacity":
                    holder.iconView.setImageResource(R.mipmap.ic_capacity);
                    holder.infoView.setText("");
                    break;
                default:
                    break;
            }

        } catch(Exception exp){
            exp.printStackTrace();
            holder.infoView.setText("");
        }



    }



    @Override
    public TestScriptViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(layoutId, parent, false);
        return new TestScriptViewHolder(view);
    }

    public void replaceItems(ArrayList<Pair<Long, String>> newItems) {
        mItemList.clear();
        mItemList.addAll(newItems);
        notifyDataSetChanged();
    }

    @Override
    public long getItemId(int position) {

        // The pair's Long becomes the stable id that drag moves and animations track.
        return mItemList.get(position).first;
    }

    public class TestScriptViewHolder extends ViewHolder {
        public TextView titleView;
        public ImageView iconView;
        public TextView infoView;
        public ImageView graphIconView;
        public ImageView versionWarningView;
        public ImageButton deleteButton;

        public TestScriptViewHolder(final View itemView) {
            super(itemView, dragHandleId);
            titleView = (TextView) itemView.findViewById(R.id.text);
            iconView = (ImageView) itemView.findViewById(R.id.image);
            infoView = (TextView) itemView.findViewById(R.id.info);
            graphIconView = (ImageView) itemView.findViewById(R.id.iconGraph);
            versionWarningView = (ImageView) itemView.findViewById(R.id.iconWarningVersion);
            deleteButton = (ImageButton) itemView.findViewById(R.id.button_delete_item);
            deleteButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    Log.d("DELETE", "onClick: ");
                    // A negative position means the holder is no longer bound to an item, so the
                    // tap is ignored.
                    int position = getAdapterPosition();
                    if (position < 0) {
                        return;
                    }
                    // Removes from this adapter's list but refreshes the adapter stored in
                    // TestScriptListFragment, then lets TestScriptActivity react.
                    mItemList.remove(position);
                    TestScriptListFragment.adapter.notifyDataSetChanged();
                    TestScriptActivity.onTestScriptChanged();
                }
            });
        }

        @Override
        public void onItemClicked(View v) {
            // Plain taps show the same hint as long presses, since rows move only by their drag
            // icon.
            Context context = v.getContext();
            Toast.makeText(context, "Tap on the icon to move", Toast.LENGTH_SHORT).show();
        }

        @Override
        public boolean onItemLongClicked(View v) {
            Context context = v.getContext();
            Toast.makeText(context, "Tap on the icon to move", Toast.LENGTH_SHORT).show();
            // Returning true marks the long press as handled.
            return true;
        }
    }
}
