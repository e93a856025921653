/*
 * Shows a draggable list of websites, where each item is a pair of a numeric id and the website
 * text. Rows come from the list given to the constructor, and getItemId returns each pair's id as
 * the row's stable id. Tapping a row opens showEditDialog, which changes
 * WebsiteListFragment.websites at that index. The delete button removes the row from the adapter's
 * own item list. After an edit or a delete, WebsiteListFragment.websites is written as Gson JSON
 * to the "current_website_list" preference.
 */
package app.scripts;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.util.Pair;

import app.settings.AppUtils;

import com.google.gson.Gson;
import com.mitavan.smartagentpro.R;
import com.mitavan.smartagentpro.activities.MainActivity;
import com.mitavan.smartagentpro.activities.WebsiteListActivity;
import com.woxthebox.draglistview.DragItemAdapter;

import java.util.ArrayList;

public class WebsiteListAdapter extends DragItemAdapter<Pair<Long, String>, WebsiteListAdapter.WebsiteViewHolder> {

    private int layoutId;
    private int dragHandleId;


    /**
     * dragOnLongPress goes to DragItemAdapter. With stable ids on, each row keeps the identity
     * given by getItemId while rows are dragged and rebound.
     */
    public WebsiteListAdapter(ArrayList<Pair<Long, String>> list, int layoutId, int dragHandleId, boolean dragOnLongPress) {
        super(dragOnLongPress);
        this.layoutId = layoutId;
        this.dragHandleId = dragHandleId;
        setHasStableIds(true);
        setItemList(list);

    }


    /**
     * i is the row's layout position but indexes WebsiteListFragment.websites, so that list and
     * the adapter's rows must be in the same order.
     */
    private void showEditDialog(Context context, int i) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        alertDialogBuilder.setTitle("Website");
        EditText inputField = new EditText(context);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        LinearLayout container = new LinearLayout(context);
        // Converts dp margins to pixels, adding 0.5 so the cast rounds: at density 2.0, 20 dp
        // gives 40.5 → 40 px and 25 dp gives 50.5 → 50 px.
        int marginLeft = (int) (20 * context.getResources().getDisplayMetrics().density + 0.5f);
        int marginRight = (int) (25 * context.getResources().getDisplayMetrics().density + 0.5f);
        lp.setMarginStart(marginLeft);
        lp.setMarginEnd(marginRight);
        // Caps the field at half of MainActivity.screenHeight, so long text scrolls inside the
        // field instead of stretching the dialog.
        inputField.setMaxHeight(MainActivity.screenHeight / 2);

        inputField.setLayoutParams(lp);
        inputField.setFocusable(true);
        inputField.setText(WebsiteListFragment.websites.get(i).second);
        // Puts the cursor after the last character, so typing appends to the current text.
        inputField.setSelection(inputField.getText().length());
        inputField.setImeOptions(EditorInfo.IME_ACTION_DONE);
        container.setOrientation(LinearLayout.VERTICAL);
        container.addView(inputField);
        alertDialogBuilder.setView(container);
        // Back press and outside touches don't close the dialog, so it closes only through OK or
        // CANCEL, and both hide the keyboard first.
        alertDialogBuilder.setCancelable(false);

        alertDialogBuilder.setIcon(R.mipmap.ic_browsing);
        alertDialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

                // The edited entry keeps its old id, so each row's stable id stays the same.
                WebsiteListFragment.websites.set(i, new Pair<>(WebsiteListFragment.websites.get(i).first, inputField.getText().toString()));
                WebsiteListFragment.websiteAdapter.notifyDataSetChanged();
                // Saves the whole list so the edit is kept. The keyboard is hidden before dismiss,
                // while the field still has a window token.
                AppUtils.putPrefString(context, "current_website_list", new Gson().toJson(WebsiteListFragment.websites));
                ((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(inputField.getWindowToken(), 0);
                dialog.dismiss();
            }
        });

        alertDialogBuilder.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                ((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(inputField.getWindowToken(), 0);
                dialog.dismiss();

            }
        });
        alertDialogBuilder.show();
        // show() attaches the field to a window, so focus and the forced keyboard have to come
        // after it.
        inputField.requestFocus();
        ((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
    }

    public void clearItems() {
        mItemList.clear();
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(WebsiteViewHolder holder, int position) {
        // DragItemAdapter's own binding runs first, then the text, tag and icon are set. The info
        // view is left as inflated.
        super.onBindViewHolder(holder, position);
        String text = mItemList.get(position).second;
        holder.title.setText(text);
        holder.itemView.setTag(mItemList.get(position).second);
        holder.icon.setImageResource(R.mipmap.ic_browsing);

    }

    @Override
    public WebsiteViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
        return new WebsiteViewHolder(view);
    }

    /**
     * Clears the rows, fills them from the given list and redraws them all, without writing to
     * preferences.
     */
    public void replaceWebsites(ArrayList<Pair<Long, String>> list) {
        mItemList.clear();
        mItemList.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public long getItemId(int position) {
        // Unboxes the pair's Long id, so a null id would throw NullPointerException here.
        return (long) mItemList.get(position).first;
    }

    public class WebsiteViewHolder extends ViewHolder {
        public TextView title;
        public TextView info;
        public ImageView icon;
        public ImageButton deleteButton;

        public WebsiteViewHolder(final View itemView) {
            super(itemView, dragHandleId);
            title = (TextView) itemView.findViewById(R.id.text);
            icon = (ImageView) itemView.findViewById(R.id.image);
            info = (TextView) itemView.findViewById(R.id.info);
            deleteButton =  itemView.findViewById(R.id.button_delete_item);

            deleteButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    Log.d("DELETE", "onClick: ");
                    int position = getAdapterPosition();
                    // getAdapterPosition is negative while the row is being removed or not yet
                    // laid out, so a quick second tap does nothing.
                    if (position < 0) {
                        return;
                    }
                    // After the removal, the list is saved and the activity's empty view is
                    // refreshed, so the empty state can appear once the last row is gone.
                    mItemList.remove(position);
                    WebsiteListFragment.websiteAdapter.notifyDataSetChanged();
                    AppUtils.putPrefString(deleteButton.getContext(), "current_website_list", new Gson().toJson(WebsiteListFragment.websites));
                    WebsiteListActivity.updateEmptyView();
                }

            });
        }




        @Override
        public void onItemClicked(View clickedView) {
            showEditDialog(clickedView.getContext(), getLayoutPosition());

        }

        @Override
        public boolean onItemLongClicked(View v) {
            // Returns true to consume the long press and tells the user to drag from the icon
            // instead.
            Toast.makeText(v.getContext(), "Tap on the icon to move", Toast.LENGTH_SHORT).show();
            return true;
        }
    }

}
