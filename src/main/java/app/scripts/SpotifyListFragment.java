/*
 * Hosts the song list. It inflates a swipe-refresh layout holding a DragListView, starts a new
 * empty static items list and attaches a SpotifyAdapter and a custom drag view to it. The static
 * items, dragListView and adapter fields are used from outside, for example by SpotifyAdapter's
 * delete handler. When a drag ends, the current items list is serialized to JSON and stored under
 * "current_spotify_list". Pull-to-refresh only shows the spinner for two seconds.
 */
package app.scripts;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.util.Pair;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.settings.AppUtils;

import com.mitavan.smartagentpro.R;
import com.mitavan.smartagentpro.utils.dragListView.MySwipeRefreshLayout;
import com.woxthebox.draglistview.DragItem;
import com.woxthebox.draglistview.DragListView;

import java.util.ArrayList;

import json.JsonMapper;

public class SpotifyListFragment extends Fragment {
    /**
     * Static fields hold the values last set by onCreateView and setupList, shared by every
     * instance of this fragment.
     */
    public static ArrayList<Pair<Long, String>> items;
    public static DragListView dragListView;
    public static SpotifyAdapter adapter;
    private MySwipeRefreshLayout swipeRefreshLayout;

    /**
     * Builds one " id,json ; " chunk per pair, e.g. pairs (1,"a") and (2,"b") give " 1,a ;  2,b ;
     * ". It needs items to be set, so it works only after onCreateView.
     */
    public String dumpItems() {
        String result = "";
        for (Pair<Long, String> pair : items) {
            result = result + " " + pair.first + "," + pair.second + " ; ";
        }
        return result;
    }

    /**
     * Must run after dragListView and items are assigned, since the adapter is built on the items
     * list. It passes false for drag on long press and dragIcon as the handle id.
     */
    public void setupList(Context context) {
        dragListView.setLayoutManager(new LinearLayoutManager(context));
        adapter = new SpotifyAdapter(items, R.layout.item_spotify_song, R.id.dragIcon, false);
        dragListView.setAdapter(adapter, true);
        dragListView.setCanDragHorizontally(false);
        // The floating drag view inflates the same row layout, so SpotifyDragItem finds the title,
        // artist and duration views in it.
        dragListView.setCustomDragItem(new SpotifyDragItem(context, R.layout.item_spotify_song));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view;

        view = inflater.inflate(R.layout.drag_list_layout, container, false);
        swipeRefreshLayout = (MySwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout);
        dragListView = (DragListView) view.findViewById(R.id.drag_list_view);
        dragListView.getRecyclerView().setVerticalScrollBarEnabled(true);
        dragListView.setDragListListener(new DragListView.DragListListenerAdapter() {
            @Override
            public void onItemDragStarted(int position) {
                // Refresh is off while dragging so vertical drag motion is not taken as a
                // pull-to-refresh gesture.
                swipeRefreshLayout.setEnabled(false);
            }

            @Override
            public void onItemDragEnded(int fromPosition, int toPosition) {
                // Refresh is turned back on before the order is stored.
                swipeRefreshLayout.setEnabled(true);
                Log.i("ListFragment", "onItemDragEnded: " + items.toString());
                Log.i("ListFragment", "onItemDragEnded: " + dumpItems());

                // Persist the new song order
                AppUtils.putPrefString(getActivity(), "current_spotify_list", new JsonMapper().toJson(items));
            }
        });

        // Every created view replaces items with a new empty list. The assignment must come before
        // setupList so the adapter is built on this list.
        items = new ArrayList<>();
        swipeRefreshLayout.setScrollingView(dragListView.getRecyclerView());
        swipeRefreshLayout.setColorSchemeColors(ContextCompat.getColor(getContext(), R.color.colorPrimary));
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Refresh only stops the spinner after 2000 ms; no data is reloaded.
                swipeRefreshLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        swipeRefreshLayout.setRefreshing(false);
                    }
                }, 2000);
            }
        });

        setupList(getContext());

        return view;
    }

    public static SpotifyListFragment newInstance() {
        return new SpotifyListFragment();
    }

    private static class SpotifyDragItem extends DragItem {

        public SpotifyDragItem(Context context, int layoutId) {
            super(context, layoutId);
        }

        // Copies the pressed row's texts onto the floating drag view
        @Override
        public void onBindDragView(View clickedView, View dragView) {

            // Both views must contain title, artist and duration views, or findViewById returns
            // null and this throws; only the text is copied.
            CharSequence newTitle = ((TextView) clickedView.findViewById(R.id.title)).getText();
            ((TextView) dragView.findViewById(R.id.title)).setText(newTitle.toString());

            CharSequence newArtist = ((TextView) clickedView.findViewById(R.id.artist)).getText();
            ((TextView) dragView.findViewById(R.id.artist)).setText(newArtist.toString());

            CharSequence newDuration = ((TextView) clickedView.findViewById(R.id.duration)).getText();
            ((TextView) dragView.findViewById(R.id.duration)).setText(newDuration.toString());

        }

    }
}
