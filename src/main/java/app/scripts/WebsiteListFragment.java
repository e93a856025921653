/*
 * Builds the website list screen: a drag-and-drop list inside a pull-to-refresh layout, driven by
 * a WebsiteListAdapter. The list data, the list view and the adapter live in static fields that
 * WebsiteListAdapter reads and changes directly. onCreateView creates an empty websites list and
 * then calls setupDragList, which hands that list to a new adapter. When a drag ends, the
 * reordered list is saved as Gson JSON under the "current_website_list" preference.
 */
package app.scripts;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.util.Pair;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.settings.AppUtils;

import com.google.gson.Gson;
import com.mitavan.smartagentpro.R;
import com.mitavan.smartagentpro.utils.dragListView.MySwipeRefreshLayout;
import com.woxthebox.draglistview.DragItem;
import com.woxthebox.draglistview.DragListView;

import java.util.ArrayList;

public class WebsiteListFragment extends Fragment {

    public static ArrayList<Pair<Long, String>> websites;
    public static DragListView dragListView;
    public static WebsiteListAdapter websiteAdapter;
    private MySwipeRefreshLayout swipeRefresh;



    /**
     * Builds a log string with one " id,text ; " part per item. For example, (3, "a.com") gives "
     * 3,a.com ; ", and an empty list gives an empty string.
     */
    public String websitesToString() {
        String result = "";
        for (Pair<Long, String> item : websites)
            result += " " + item.first + "," + item.second + " ; ";
        return result;
    }

    /**
     * dragListView and websites must be set first, because the new adapter takes the websites
     * list. The floating drag view uses the same row layout as the list.
     */
    public void setupDragList(Context context) {
        dragListView.setLayoutManager(new LinearLayoutManager(context));
        websiteAdapter = new WebsiteListAdapter(websites, R.layout.item_website, R.id.dragIcon, false);
        dragListView.setAdapter(websiteAdapter,true);
        dragListView.setCanDragHorizontally(false);
        dragListView.setCustomDragItem(new WebsiteDragItem(context, R.layout.item_website));
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.drag_list_layout, container, false);
        swipeRefresh = view.findViewById(R.id.swipe_refresh_layout);
        dragListView = view.findViewById(R.id.drag_list_view);
        dragListView.getRecyclerView().setVerticalScrollBarEnabled(true);

        dragListView.setDragListListener(new DragListView.DragListListenerAdapter() {
            @Override
            public void onItemDragStarted(int position) {
                // Pull-to-refresh is off during a drag, so a downward drag moves the row instead
                // of starting a refresh.
                swipeRefresh.setEnabled(false);
            }

            @Override
            public void onItemDragEnded(int startPosition, int endPosition) {
                swipeRefresh.setEnabled(true);
                Log.i("ListFragment", "onItemDragEnded: " + websites.toString());
                Log.i("ListFragment", "onItemDragEnded: " + websitesToString());
                // Saves the whole list after every drag, even when the row is dropped where it
                // started.
                AppUtils.putPrefString(WebsiteListFragment.this.getActivity(), "current_website_list", new Gson().toJson(websites));
            }
        });

        // Must come before setupDragList, which passes this list to the adapter. Earlier contents
        // of the static field are replaced.
        websites = new ArrayList<>();


        swipeRefresh.setScrollingView(dragListView.getRecyclerView());
        swipeRefresh.setColorSchemeColors(ContextCompat.getColor(getContext(), R.color.colorPrimary));
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Nothing is reloaded here; the spinner is just hidden again after 2000 ms.
                swipeRefresh.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        swipeRefresh.setRefreshing(false);
                    }
                }, 2000);
            }
        });

        // Setup DragListView and its adapter.
        setupDragList(getContext());

        return view;
    }


    public static WebsiteListFragment newInstance() {
        return new WebsiteListFragment();
    }

    private static class WebsiteDragItem extends DragItem {

        public WebsiteDragItem(Context context, int layoutId) {
            super(context, layoutId);
        }

        @Override
        public void onBindDragView(View clickedView, View dragView) {
            // Copies the touched row's text and info into the floating drag view, then sets its
            // background and icon so the dragged copy matches the row.
            CharSequence text = ((TextView) clickedView.findViewById(R.id.text)).getText();
            ((TextView) dragView.findViewById(R.id.text)).setText(text.toString());
            CharSequence categoryName = ((TextView) clickedView.findViewById(R.id.info)).getText();
            ((TextView) dragView.findViewById(R.id.info)).setText(categoryName.toString());
            dragView.setBackgroundColor(dragView.getResources().getColor(R.color.list_item_background));
            ((ImageView) dragView.findViewById(R.id.image)).setImageResource(R.mipmap.ic_browsing);
        }


    }


}
