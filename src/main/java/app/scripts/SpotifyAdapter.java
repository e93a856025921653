/*
 * Shows a draggable list of songs. Each row is an (id, JSON) pair. The JSON is parsed into a song
 * that fills the title, artist and duration views, and the pair's Long is the stable row id. A
 * row's delete button removes its entry and refreshes the adapter held statically by
 * SpotifyListFragment. It then saves that fragment's static items list as JSON in preferences and
 * notifies SpotifyListActivity. Holders read this adapter's drag handle id, so they are created
 * through onCreateViewHolder.
 */
package app.scripts;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.util.Pair;

import app.settings.AppUtils;

import com.mitavan.smartagentpro.R;
import com.mitavan.smartagentpro.activities.SpotifyListActivity;
import com.mitavan.smartagentpro.models.spotify.SpotifySongItem;
import com.woxthebox.draglistview.DragItemAdapter;

import java.util.ArrayList;

import json.JsonMapper;

public class SpotifyAdapter extends DragItemAdapter<Pair<Long, String>, SpotifyAdapter.SpotifyViewHolder> {
    private int layoutId;
    private int dragHandleId;

    public SpotifyAdapter(ArrayList<Pair<Long, String>> list, int layoutId, int dragHandleId, boolean dragOnLongPress) {
        super(dragOnLongPress);
        this.layoutId = layoutId;
        this.dragHandleId = dragHandleId;
        // Ids come from getItemId, so each pair needs a distinct first value; two equal Longs
        // would give two rows the same id.
        setHasStableIds(true);
        setItemList(list);
    }

    public void clearItems() {

        // Empties the backing list in place, then redraws every row.
        mItemList.clear();
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(SpotifyViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);

        try {
            // If parsing or a getter throws, the exception is only printed and the recycled row
            // keeps the texts of the entry it showed before.
            String json = mItemList.get(position).second;
            JsonMapper mapper = new JsonMapper();
            SpotifySongItem song = mapper.fromJson(json, SpotifySongItem.class);

            holder.titleView.setText(song.getTitle());
            holder.artistView.setText(song.getArtist());
            holder.durationView.setText(song.getDuration());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public SpotifyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(layoutId, parent, false);
        return new SpotifyViewHolder(view);
    }

    public void replaceItems(ArrayList<Pair<Long, String>> newItems) {
        mItemList.clear();
        mItemList.addAll(newItems);
        notifyDataSetChanged();
    }

    @Override
    public long getItemId(int position) {
        // Unboxes the pair's Long, so a null first value throws here.
        return mItemList.get(position).first;
    }

    public class SpotifyViewHolder extends ViewHolder {
        public TextView titleView, artistView, durationView;
        public ImageButton deleteButton;

        public SpotifyViewHolder(final View itemView) {
            super(itemView, dragHandleId);
            titleView = (TextView) itemView.findViewById(R.id.title);
            artistView = (TextView) itemView.findViewById(R.id.artist);
            durationView = (TextView) itemView.findViewById(R.id.duration);
            deleteButton = (ImageButton) itemView.findViewById(R.id.button_delete_item);
            deleteButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    Log.d("DELETE", "onClick: ");
                    // RecyclerView reports a negative position when the holder is no longer bound
                    // to an item, so such a click is ignored.
                    int position = getAdapterPosition();
                    if (position < 0) {
                        return;
                    }
                    mItemList.remove(position);
                    SpotifyListFragment.adapter.notifyDataSetChanged();
                    // Saved after the removal so the stored JSON matches what remains; the
                    // fragment's drag-end handler writes the same key.
                    AppUtils.putPrefString(deleteButton.getContext(), "current_spotify_list", new JsonMapper().toJson(SpotifyListFragment.items));
                    SpotifyListActivity.onSpotifyListChanged();
                }
            });
        }

        @Override
        public void onItemClicked(View v) {
        //nothing
        }

        @Override
        public boolean onItemLongClicked(View v) {
            // Returning true marks the long press as handled, so only the hint appears.
            Context context = v.getContext();
            Toast.makeText(context, "Tap on the icon to move", Toast.LENGTH_SHORT).show();
            return true;
        }
    }
}
