/*
 * Queries the client server about the device's current serving cell and passes the result to a
 * popup through a broadcast whose action depends on the radio generation. onPreExecute shows a
 * toast and raises the shared MainActivity.cellInfoLoading flag. doInBackground posts the cell
 * identifiers and returns the raw body, which onPostExecute parses on the main thread. The body is
 * mapped to a 2G, 3G or 4G model whose cell info, same-site cells and, for 4G, adjacent cells
 * become extras. A null body, a FAIL marker or a parse error shows a toast and clears the flag
 * instead.
 */
package app.sync;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.widget.Toast;

import com.mitavan.smartagentpro.activities.MainActivity;
import com.mitavan.smartagentpro.models.ServerResponse2G;
import com.mitavan.smartagentpro.models.ServerResponse3G;
import com.mitavan.smartagentpro.models.ServerResponse4G;
import com.mitavan.smartagentpro.services.NetworkMonitor;

import java.util.HashMap;
import java.util.Map;

import app.settings.AppUtils;
import app.settings.HttpUtil;
import json.JsonMapper;

/**
 * Fetches details of the current serving cell and broadcasts them to the popup for
 * radioGeneration. MainActivity.cellInfoLoading is set true before the request and set false here
 * only on the failure paths.
 */
public class CellInfoTask extends AsyncTask {

    private Context context;
    /**
     * Chooses both the response model and the broadcast action in showCellInfo; only the exact
     * strings 2G, 3G and 4G lead to a broadcast.
     */
    private String radioGeneration;

    public CellInfoTask(Context context, String radioGeneration) {
        this.context = context;
        this.radioGeneration = radioGeneration;
    }

    /**
     * Runs off the main thread. Sends the license and client ids from preferences with the
     * technology, LAC/TAC, cell id and eNB read from NetworkMonitor, and returns only the
     * bodyResponse entry. It returns null when any step throws or that entry is absent.
     */
    @Override
    protected Object doInBackground(Object[] objects) {

        try {
            Map<String, String> param = new HashMap<>();
            param.put("action", "getCellInfo");
            param.put("idLicense", AppUtils.getPrefString(context, "ID_LICENSE"));
            param.put("idClient", AppUtils.getPrefString(context, "idClient"));
            param.put("technology", NetworkMonitor.getNetworkGeneration(NetworkMonitor.getNetworkTypeCode()));
            param.put("lac_tac", NetworkMonitor.getLac());
            param.put("cid", NetworkMonitor.getCid());
            param.put("lteEnb", NetworkMonitor.getLteEnb());
            // The url_server_client preference is used as a plain prefix, so its value must end
            // with a slash for the path to join correctly.
            Map<String, String> response = HttpUtil.postFormParams(AppUtils.getPrefString(context, "url_server_client") + "mobile/interface.php", param);
            return response.get("bodyResponse");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPostExecute(Object o) {
        super.onPostExecute(o);
        try {
            showCellInfo(o);
        } catch (Exception e) {
            // A body that is not the expected JSON, such as an error page, ends as a FAIL does.
            e.printStackTrace();
            Toast.makeText(context, "No info found for this cell", Toast.LENGTH_LONG).show();
            MainActivity.cellInfoLoading = false;
        }
    }

    private void showCellInfo(Object o) {
        if (o != null) {
            String response = (String) o;
            // FAIL is found by an exact substring match with no spaces around the colon; a body
            // written as "response": "FAIL" would not match and would go on to be parsed.
            if (response.contains("\"response\":\"FAIL\"")) {
                Toast.makeText(context, "No info found for this cell", Toast.LENGTH_LONG).show();
                MainActivity.cellInfoLoading = false;
            } else {

                Intent popupIntent = null;
                boolean otherCells = false;

                // Any other generation leaves popupIntent null, so nothing is broadcast and no
                // toast is shown.
                switch (radioGeneration) {
                    case "2G": {
                        popupIntent = new Intent("SHOW_CELL_INFO_POPUP_2G");
                        ServerResponse2G responseMap = new JsonMapper().fromJson(response, ServerResponse2G.class);
                        popupIntent.putExtra("cellInfo", responseMap.getCellInfo());
                        // True only for a non-null, non-empty list; for example an empty list
                        // gives false and otherCellsArray is not attached.
                        otherCells = (responseMap.getCellInSameSite() != null && responseMap.getCellInSameSite().size() > 0);
                        if (otherCells) {
                            popupIntent.putExtra("otherCellsArray", responseMap.getCellInSameSite());
                        }
                        break;
                    }
                    case "3G": {
                        popupIntent = new Intent("SHOW_CELL_INFO_POPUP_3G");
                        ServerResponse3G responseMap = new JsonMapper().fromJson(response, ServerResponse3G.class);
                        popupIntent.putExtra("cellInfo", responseMap.getCellInfo());
                        otherCells = (responseMap.getCellInSameSite() != null && responseMap.getCellInSameSite().size() > 0);
                        if (otherCells) {
                            popupIntent.putExtra("otherCellsArray", responseMap.getCellInSameSite());
                        }
                        break;
                    }
                    case "4G": {
                        popupIntent =  new Intent("SHOW_CELL_INFO_POPUP_4G");
                        ServerResponse4G responseMap = new JsonMapper().fromJson(response, ServerResponse4G.class);
                        popupIntent.putExtra("cellInfo", responseMap.getCellInfo());
                        otherCells = (responseMap.getCellInSameSite() != null && responseMap.getCellInSameSite().size() > 0);
                        if (otherCells) {
                            popupIntent.putExtra("otherCellsArray", responseMap.getCellInSameSite());
                        }
                        // Adjacent cells exist only in the 4G model and are attached whenever the
                        // list is non-null, even if it is empty.
                        if (responseMap.getCellAdjacents() != null) {
                            popupIntent.putExtra("cellAdjacentsArray", responseMap.getCellAdjacents());
                        }
                        break;
                    }
                }

                if(popupIntent != null) {
                    // The flag is added to every broadcast, false when no same-site list was
                    // attached.
                    popupIntent.putExtra("otherCells", otherCells);
                    context.sendBroadcast(popupIntent);
                }
            }
        } else {
            // Null reaches here when the request threw or the response had no body.
            Toast.makeText(context, "No info found for this cell, please check internet connection", Toast.LENGTH_SHORT).show();
            MainActivity.cellInfoLoading = false;
        }
    }

    /**
     * Runs on the main thread before doInBackground starts, so the flag is already true while the
     * request is in flight.
     */
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        Toast.makeText(context, "Getting cell info...", Toast.LENGTH_SHORT).show();
        MainActivity.cellInfoLoading = true;
    }
}
