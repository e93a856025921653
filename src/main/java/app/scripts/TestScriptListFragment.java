/*
 * Hosts the test-script list. It inflates a swipe-refresh layout with a DragListView, starts a new
 * empty static items list and attaches a TestScriptAdapter and a custom drag view to it. The
 * static items, dragListView and adapter fields are reached from outside; TestScriptAdapter's
 * delete handler uses adapter. A drag only toggles pull-to-refresh and logs the list, and
 * pull-to-refresh just shows the spinner for two seconds. When the view is destroyed, the static
 * dragListView is cleared only if it still belongs to that view.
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

import com.mitavan.smartagentpro.R;
import com.mitavan.smartagentpro.utils.dragListView.MySwipeRefreshLayout;
import com.woxthebox.draglistview.DragItem;
import com.woxthebox.draglistview.DragListView;

import java.util.ArrayList;

public class TestScriptListFragment extends Fragment {
    /**
     * Static fields are shared by every instance and keep the values from the latest onCreateView
     * and setupList.
     */
    public static ArrayList<Pair<Long, String>> items;
    public static DragListView dragListView;
    public static TestScriptAdapter adapter;
    private MySwipeRefreshLayout swipeRefreshLayout;

    /**
     * Builds one " id,json ; " chunk per pair, e.g. a single pair (7,"{}") gives " 7,{} ; ". items
     * must already be set.
     */
    public String dumpItems() {
        String result = "";
        for (Pair<Long, String> pair : items) {
            result = result + " " + pair.first + "," + pair.second + " ; ";
        }
        return result;
    }

    /**
     * Must run after dragListView and items are assigned. The context is handed to the adapter for
     * its version checks and toasts.
     */
    public void setupList(Context context) {
        dragListView.setLayoutManager(new LinearLayoutManager(context));
        adapter = new TestScriptAdapter(items, R.layout.item_script_list_activity, R.id.dragIcon, false, context);
        dragListView.setAdapter(adapter, true);
        dragListView.setCanDragHorizontally(false);
        // The drag view inflates the same row layout, so TestScriptDragItem finds the text, info
        // and image views in it.
        dragListView.setCustomDragItem(new TestScriptDragItem(context, R.layout.item_script_list_activity));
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
                // Refresh is off during a drag so vertical drag motion is not read as a
                // pull-to-refresh gesture.
                swipeRefreshLayout.setEnabled(false);
            }

            @Override
            public void onItemDragEnded(int fromPosition, int toPosition) {
                // Refresh is turned back on, and the list is only logged; nothing is stored here.
                swipeRefreshLayout.setEnabled(true);
                Log.i("ListFragment", "onItemDragEnded: " + items.toString());
                Log.i("ListFragment", "onItemDragEnded: " + dumpItems());
            }
        });

        // A new empty list is created for every view and must be set before setupList builds the
        // adapter on it.
        items = new ArrayList<>();
        swipeRefreshLayout.setScrollingView(dragListView.getRecyclerView());
        swipeRefreshLayout.setColorSchemeColors(ContextCompat.getColor(getContext(), R.color.colorPrimary));
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Refresh only stops the spinner after 2000 ms; nothing is reloaded.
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

    @Override
    public void onDestroyView() {
        // dragListView is static, so a newer view of another instance may already have replaced
        // it. Comparing it with the list in the view being destroyed clears the field only when it
        // still points into this view. items and adapter stay set.
        if (getView() != null && getView().findViewById(R.id.drag_list_view) == dragListView) {
            dragListView = null;
        }
        super.onDestroyView();
    }


    public static TestScriptListFragment newInstance() {
        return new TestScriptListFragment();
    }

    private static class TestScriptDragItem extends DragItem {

        public TestScriptDragItem(Context context, int layoutId) {
            super(context, layoutId);
        }

        // Copies the pressed row's text and icon onto the floating drag view
        @Override
        public void onBindDragView(View clickedView, View dragView) {

            // Both views must contain text and info views, or findViewById returns null and this
            // throws.
            CharSequence newText = ((TextView) clickedView.findViewById(R.id.text)).getText();
            ((TextView) dragView.findViewById(R.id.text)).setText(newText.toString());

            CharSequence newInfo = ((TextView) clickedView.findViewById(R.id.info)).getText();
            ((TextView) dragView.findViewById(R.id.info)).setText(newInfo.toString());

            // The floating copy gets its background explicitly from list_item_background.
            int newBackgroundColor = (dragView.getResources().getColor(R.color.list_item_background));
            dragView.setBackgroundColor(newBackgroundColor);

            // The icon follows the copied title text. A title with no case here, for example
            // "Spotify", keeps the image of the inflated layout.
            switch (newText.toString()) {

                case "YouTube":
                    ((ImageView) dragView.findViewById(R.id.image)).setImageResource(R.mipmap.logo_youtube);
                    break;

                case "Facebook":
                    ((ImageView) dragView.findViewById(R.id.image)).setImageResource(R.mipmap.logo_facebook);
                    break;

                case "WhatsApp":
                    ((ImageView) dragView.findViewById(R.id.image)).setImageResource(R.mipmap.logo_whatsapp);
                    break;

                case "Instagram":
                    ((ImageView) dragView.findViewById(R.id.image)).setImageResource(R.mipmap.logo_instagram);
                    break;

                case "Speed Test":
                    ((ImageView) dragView.findViewById(R.id.image)).setImageResource(R.mipmap.ic_speedtest);
                    break;

                case "Browsing":
                    ((ImageView) dragView.findViewById(R.id.image)).setImageResource(R.mipmap.ic_browsing);
                    break;

                case "File Transfer":
                    ((ImageView) dragView.findViewById(R.id.image)).setImageResource(R.mipmap.ic_filetransfer);
                    break;

                case "Time Interval":
                    ((ImageView) dragView.findViewById(R.id.image)).setImageResource(R.mipmap.ic_hourglass);
                    break;

                case "Idle":
                    ((ImageView) dragView.findViewById(R.id.image)).setImageResource(R.mipmap.ic_idle);
                    break;
                case "Call":
                    ((ImageView) dragView.findViewById(R.id.image)).setImageResource(R.mipmap.ic_dialer);
                    break;
                case "Latency":
                    ((ImageView) dragView.findViewById(R.id.image)).setImageResource(R.mipmap.ic_latency_test);
                    break;
                case "Connectivity":
                    ((ImageView) dragView.findViewById(R.id.image)).setImageResource(R.mipmap.ic_connectivity);
                    break;
                case "Capacity":
                    ((ImageView) dragView.findViewById(R.id.image)).setImageResource(R.mipmap.ic_capacity);
                    break;

                default:
                    break;
            }
        }

    }
}
