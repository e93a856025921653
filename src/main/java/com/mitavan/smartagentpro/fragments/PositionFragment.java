/*
 * Displays latitude, longitude, speed and GPS accuracy from static PositionService getters,
 * refreshed once a second. A Timer thread posts each refresh through the Handler so the TextViews
 * are changed on the Handler's thread. A null value from any getter is shown as "n/a". onDestroy
 * cancels the timer to end the refreshes.
 */
package com.mitavan.smartagentpro.fragments;

import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mitavan.smartagentpro.R;
import com.mitavan.smartagentpro.services.PositionService;

import java.util.Timer;
import java.util.TimerTask;

public class PositionFragment extends Fragment {

    final Timer timer = new Timer();
    /**
     * The no-argument Handler binds to the Looper of the thread that creates the fragment,
     * normally the main thread.
     */
    final Handler handler = new Handler();
    private TextView latitudeText;
    private TextView longitudeText;
    private TextView speedText;
    private TextView accuracyText;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup parent, Bundle savedState) {

        View v = inflater.inflate(R.layout.fragment_position, parent, false);
        latitudeText = v.findViewById(R.id.Latitude);
        longitudeText = v.findViewById(R.id.Longitude);
        speedText = v.findViewById(R.id.Speed);
        accuracyText = v.findViewById(R.id.GPSAccuracy);

        return v;
    }

    @Override
    public void onViewCreated(View v, Bundle savedState) {
        super.onViewCreated(v, savedState);
        TimerTask PositionRefresh = new TimerTask()
        {
            public void run() {
                // Posting is needed because this run executes on the Timer's background thread,
                // where views must not be changed.
                handler.post(new Runnable() {
                    public void run() {
                        // A null getter result, for example before any position is known, is shown
                        // as "n/a" instead of an empty field.
                        if (PositionService.getLatitude() != null) {
                            latitudeText.setText(PositionService.getLatitude());
                        } else {
                            latitudeText.setText("n/a");
                        }
                        if (PositionService.getLongitude() != null) {
                            longitudeText.setText(PositionService.getLongitude());
                        } else {
                            longitudeText.setText("n/a");
                        }
                        if (PositionService.getSpeed() != null) {
                            // The unit suffix is added only when a value exists, so the "n/a"
                            // branch shows no unit.
                            speedText.setText(PositionService.getSpeed() + " km/h");
                        } else {
                            speedText.setText("n/a");
                        }
                        if (PositionService.getAccuracy() != null) {
                            // The accuracy value is shown with " m" appended, for example 12
                            // becomes "12 m".
                            accuracyText.setText(PositionService.getAccuracy() + " m");
                        } else {
                            accuracyText.setText("n/a");
                        }
                    }});
            }};
        // A delay of 0 gives an immediate first refresh, then one every 1000 ms with fixed-delay
        // timing.
        timer.schedule(PositionRefresh, 0,1000);
    }

    @Override
    public void onDestroy() {
        // Cancelling stops the Timer thread so no further refreshes are posted once the fragment
        // is destroyed.
        timer.cancel();
        super.onDestroy();
    }

}
