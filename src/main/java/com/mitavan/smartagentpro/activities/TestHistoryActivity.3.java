package com.mitavan.smartagentpro.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.archit.calendardaterangepicker.customviews.DateRangeCalendarView;
import com.google.android.material.navigation.NavigationView;
import com.mitavan.smartagentpro.R;
import com.mitavan.smartagentpro.models.BrowsingTestData;
import com.mitavan.smartagentpro.models.CallTestData;
import com.mitavan.smartagentpro.models.CapacityTestData;
import com.mitavan.smartagentpro.models.ConnectivityTestData;
import com.mitavan.smartagentpro.models.FacebookTestData;
import com.mitavan.smartagentpro.models.WebSite;
import java.util.Calendar;

/**
 * Shows saved test results as pop-up dialogs and keeps the date range used to filter the history.
 * startDate and endDate are either both set or both null.
 */
public class TestHistoryActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener
{
    CheckBox checkBox;

    private Calendar startDate = null;
    private Calendar endDate = null;

    /**
     * Only the exact, case-sensitive values "GREEN", "YELLOW" and "RED" change the colour. Any
     * other non-null status is shown as is and keeps the view's current colour. Null shows "n/a"
     * in grey.
     */
    private void setStatusText(TextView textView, String status)
    {
        if (status != null)
        {
            textView.setText(status);
            if (status.equals("GREEN")) textView.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.green_download));
            if (status.equals("YELLOW")) textView.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.yellow_dark));
            if (status.equals("RED")) textView.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.red_vodafone));
        }
        else
        {
            textView.setText("n/a");
            textView.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.grey_text));
        }
    }

    /**
     * Shows averages plus one row per tested website. Share takes a screenshot, and Network Graph
     * loads the graph for this event id.
     */
    private void showBrowsingResult(final BrowsingTestData testData, final int idEventData)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(true);
        // The dialog is created early so that its view, title and buttons can be set on it
        // directly. They must all be set before show().
        final AlertDialog dialog = builder.create();

        // A null parent is fine here because the dialog supplies the container for the view.
        View popupView = getLayoutInflater().inflate(R.layout.popup_test_result_browsing, null);
        ((TextView) popupView.findViewById(R.id.idEvent_textView)).setText("" + idEventData);

        TextView valueAvgSpeed = (TextView) popupView.findViewById(R.id.value_avgSpeed);
        TextView valueAvgTime = (TextView) popupView.findViewById(R.id.value_avgTime);
        TextView valueAvgRtt = (TextView) popupView.findViewById(R.id.value_avgRtt);
        TextView valueAvgDns = (TextView) popupView.findViewById(R.id.value_avgDns);

        valueAvgSpeed.setText(testData.getAvgDownloadSpeed() + " Mbps");
        valueAvgTime.setText(testData.getAvgLoadingTime() + " sec");
        valueAvgRtt.setText(testData.getAvgRtt() + " ms");
        valueAvgDns.setText(testData.getAvgDnsResponse() + " ms");

        TextView websiteTv = (TextView) popupView.findViewById(R.id.website1);
        // Only the URL column scrolls. The other columns stay aligned with it only while all rows
        // fit.
        websiteTv.setMovementMethod(new ScrollingMovementMethod());
        TextView speedTv = (TextView) popupView.findViewById(R.id.speed1);
        TextView timeTv = (TextView) popupView.findViewById(R.id.time1);
        TextView sizeTv = (TextView) popupView.findViewById(R.id.size1);
        TextView rttTv = (TextView) popupView.findViewById(R.id.rtt1);
        TextView dnsTv = (TextView) popupView.findViewById(R.id.dns1);
        TextView mobileTv = (TextView) popupView.findViewById(R.id.mobile1);

        // With a null or empty list, the seven column views keep their layout defaults.
        if (testData.getWebSiteList() != null) {
            if (testData.getWebSiteList().size() > 0) {
                String website = "";
                String loadingSpeed = "";
                String loadingTime = "";
                String size = "";
                String rtt = "";
                String dnsResponse = "";
                String mobile = "";
                // One line per website in each column
                for (int i = 0; i < testData.getWebSiteList().size(); i++) {
                    // The first item starts each column without a separator, so there is no
                    // leading blank line. For example, two sites give "a\nb" rather than "\na\nb".
                    if (i == 0) {
                        website = ((WebSite) testData.getWebSiteList().get(i)).getUrl();
                        loadingSpeed = ((WebSite) testData.getWebSiteList().get(i)).getLoadingSpeed();
                        loadingTime = ((WebSite) testData.getWebSiteList().get(i)).getLoadingTime();
                        size = ((WebSite) testData.getWebSiteList().get(i)).getSize();
                        rtt = ((WebSite) testData.getWebSiteList().get(i)).getRtt();
                        dnsResponse = ((WebSite) testData.getWebSiteList().get(i)).getDnsResponse();
                        mobile = ((WebSite) testData.getWebSiteList().get(i)).getMobile();
                    } else {
                        website = website + "\n" + ((WebSite) testData.getWebSiteList().get(i)).getUrl();
                        loadingSpeed = loadingSpeed + "\n" + ((WebSite) testData.getWebSiteList().get(i)).getLoadingSpeed();
                        loadingTime = loadingTime + "\n" + ((WebSite) testData.getWebSiteList().get(i)).getLoadingTime();
                        size = size + "\n" + ((WebSite) testData.getWebSiteList().get(i)).getSize();
                        rtt = rtt + "\n" + ((WebSite) testData.getWebSiteList().get(i)).getRtt();
                        dnsResponse = dnsResponse + "\n" + ((WebSite) testData.getWebSiteList().get(i)).getDnsResponse();
                        mobile = mobile + "\n" + ((WebSite) testData.getWebSiteList().get(i)).getMobile();
                    }
                }
                websiteTv.setText(website);
                speedTv.setText(loadingSpeed);
                timeTv.setText(loadingTime);
                sizeTv.setText(size);
                rttTv.setText(rtt);
                dnsTv.setText(dnsResponse);
                mobileTv.setText(mobile);
            }
        }

        dialog.setView(popupView);
        dialog.setTitle("Browsing Test Result");
        dialog.setIcon(R.mipmap.ic_browsing);
        dialog.setButton(AlertDialog.BUTTON_NEUTRAL, "Share", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                shareScreenshot();
            }
        });
        dialog.setButton(AlertDialog.BUTTON_NEGATIVE, "Network Graph", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                // Runs on the pool executor, so it is not queued behind other AsyncTasks on the
                // default serial executor.
                new NetworkGraphTask("" + idEventData).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        });
        dialog.show();
    }

    /**
     * Shows call details. This dialog has no Network Graph button.
     */
    private void showCallResult(final CallTestData testData, final int idEvent)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(true);
        final AlertDialog dialog = builder.create();

        View popupView = getLayoutInflater().inflate(R.layout.popup_test_result_call, null);
        ((TextView) popupView.findViewById(R.id.idEvent_textView)).setText("" + idEvent);

        TextView statusTv = (TextView) popupView.findViewById(R.id.value_1);
        TextView phoneNumTv = (TextView) popupView.findViewById(R.id.value_2);
        TextView setupTimeTv = (TextView) popupView.findViewById(R.id.value_3);
        TextView callDurationTv = (TextView) popupView.findViewById(R.id.value_4);
        TextView totalDurationTv = (TextView) popupView.findViewById(R.id.value_5);
        TextView volteTv = (TextView) popupView.findViewById(R.id.value_6);
        TextView csfbTv = (TextView) popupView.findViewById(R.id.value_7);
        TextView srvccTv = (TextView) popupView.findViewById(R.id.value_8);

        statusTv.setText(testData.getStatus());
        phoneNumTv.setText(testData.getPhoneNumber());
        setupTimeTv.setText(testData.getCallSetupTime() + " sec");
        callDurationTv.setText(testData.getCallDuration() + " sec");
        totalDurationTv.setText(testData.getTotalDuration() + " sec");
        volteTv.setText(testData.getVoLTE());
        csfbTv.setText(testData.getCSFB());
        srvccTv.setText(testData.getSRVCC());

        dialog.setView(popupView);
        dialog.setTitle("Call Test Result");
        dialog.setIcon(R.mipmap.ic_dialer);
        dialog.setButton(AlertDialog.BUTTON_NEUTRAL, "Share", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                shareScreenshot();
            }
        });
        dialog.show();
    }

    /**
     * Shows throughput, duration and total download for a capacity test.
     */
    private void showCapacityResult(final CapacityTestData testData, final int idEventData)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(true);
        final AlertDialog dialog = builder.create();

        View popupView = getLayoutInflater().inflate(R.layout.popup_test_result_capacity, null);
        ((TextView) popupView.findViewById(R.id.idEvent_textView)).setText("" + idEventData);

        final LinearLayout download1Layout = (LinearLayout) popupView.findViewById(R.id.download_1_linearLayout);
        final LinearLayout download2Layout = (LinearLayout) popupView.findViewById(R.id.download_2_linearLayout);

        TextView value1 = (TextView) popupView.findViewById(R.id.value_1);
        TextView value2 = (TextView) popupView.findViewById(R.id.value_2);
        TextView value3 = (TextView) popupView.findViewById(R.id.value_3);

        value1.setText(testData.getThroughput() + " Mbps");
        value2.setText(testData.getDuration() + " sec");
        value3.setText(testData.getTotalDataDownload() + " MB");

        dialog.setView(popupView);
        dialog.setTitle("Capacity Test Result");
        dialog.setIcon(R.mipmap.ic_capacity);
        dialog.setButton(AlertDialog.BUTTON_NEUTRAL, "Share", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                shareScreenshot();
            }
        });
        dialog.setButton(AlertDialog.BUTTON_NEGATIVE, "Network Graph", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                new NetworkGraphTask("" + idEventData).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        });
        dialog.show();
    }

    /**
     * Shows sample counts, and can open the detailed map for this event.
     */
    private void showConnectivityResult(final ConnectivityTestData testData, final int idEventData)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(true);
        final AlertDialog dialog = builder.create();

        View popupView = getLayoutInflater().inflate(R.layout.popup_test_result_connectivity, null);
        ((TextView) popupView.findViewById(R.id.idEvent_textView)).setText("" + idEventData);

        TextView valueDuration = (TextView) popupView.findViewById(R.id.value_1);
        TextView valueNumSample = (TextView) popupView.findViewById(R.id.value_2);
        TextView valueNumNoInternet = (TextView) popupView.findViewById(R.id.value_3);
        TextView valueNumNoConnection = (TextView) popupView.findViewById(R.id.value_4);

        valueDuration.setText(testData.getDuration() + " sec");
        valueNumSample.setText("" + testData.getNumSample());
        valueNumNoInternet.setText("" + testData.getNumSampleNoInternet());
        valueNumNoConnection.setText("" + testData.getNumSampleNoConnection());

        dialog.setView(popupView);
        dialog.setTitle("Connectivity Test Result");
        dialog.setIcon(R.mipmap.ic_connectivity);
        dialog.setButton(AlertDialog.BUTTON_POSITIVE, "Show Detailed Map", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent mapIntent = new Intent(getApplicationContext(), ConnectivityTestHistoryActivity.class);
                // The id is passed as an int extra under the key "idEventData", so the receiving
                // activity must read an int with the same key.
                mapIntent.putExtra("idEventData", idEventData);
                startActivity(mapIntent);
            }
        });
        dialog.setButton(AlertDialog.BUTTON_NEUTRAL, "Share", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                shareScreenshot();
            }
        });
        dialog.show();
    }

    /**
     * Lets the user choose the history date range. Apply and Clear both rerun the filter in the
     * background.
     */
    private void showDateRangePicker()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(true);
        final AlertDialog dialog = builder.create();

        View popupView = getLayoutInflater().inflate(R.layout.popup_daterange_history, null);

        DateRangeCalendarView calendar = (DateRangeCalendarView) popupView.findViewById(R.id.calendar);
        // A previous range is restored only when both ends are set, and the calendar opens at the
        // start month.
        if(this.startDate!=null && this.endDate!=null)
        {
            calendar.setSelectedDateRange(this.startDate, this.endDate);
            calendar.setCurrentMonth(this.startDate);
        }
        calendar.setCalendarListener(new DateRangeCalendarView.CalendarListener()
        {
            // A single tap already gives a complete one-day range, so Apply works without a second
            // tap. startDate keeps the time of day it was given. For example, a tap on a day at
            // 00:00 gives 00:00 to 23:59:59.999 on that day.
            @Override
            public void onFirstDateSelected(Calendar day)
            {
                startDate = day;

                // A single day spans until its last millisecond
                endDate = Calendar.getInstance();
                endDate.setTime(day.getTime());
                endDate.set(Calendar.HOUR_OF_DAY, 23);
                endDate.set(Calendar.MINUTE, 59);
                endDate.set(Calendar.SECOND, 59);
                endDate.set(Calendar.MILLISECOND, 999);
            }
            @Override
            public void onDateRangeSelected(Calendar startDate, Calendar endDate)
            {
                // The parameters hide the fields, so the qualifier is needed. Without it, these
                // assignments would only change the parameters.
                TestHistoryActivity.this.startDate = startDate;
                TestHistoryActivity.this.endDate = endDate;
                // This changes the Calendar the picker passed in, because the field holds that
                // same object. The end moves to 23:59:59.999 so the last selected day is included
                // in full.
                TestHistoryActivity.this.endDate.set(Calendar.HOUR_OF_DAY, 23);
                TestHistoryActivity.this.endDate.set(Calendar.MINUTE, 59);
                TestHistoryActivity.this.endDate.set(Calendar.SECOND, 59);
                TestHistoryActivity.this.endDate.set(Calendar.MILLISECOND, 999);
            }
        });

        dialog.setView(popupView);
        // This overrides the builder's setting. Back and touches outside do not close the dialog,
        // so it only closes through its three buttons.
        dialog.setCancelable(false);
        dialog.setTitle("Select date range");
        dialog.setIcon(R.mipmap.ic_calendar_search);
        // The listeners above have already written the selection into the fields. Cancel does not
        // put the old range back; it only skips rerunning the filter.
        dialog.setButton(AlertDialog.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {

            }
        });
        dialog.setButton(AlertDialog.BUTTON_POSITIVE, "Apply", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                new ApplyFilterTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        });
        dialog.setButton(AlertDialog.BUTTON_NEUTRAL, "Clear", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                // Both ends are cleared together, which keeps the both-or-neither rule that the
                // restore check relies on.
                startDate = null;
                endDate = null;
                new ApplyFilterTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        });
        dialog.show();
    }

    /**
     * network is passed in separately and shown in the first row, next to the other values from
     * testData.
     */
    private void showFacebookResult(final FacebookTestData testData, final String network, final int idEventData)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(true);
        final AlertDialog dialog = builder.create();

        View popupView = getLayoutInflater().inflate(R.layout.popup_test_result_fb_in_wa, null);
        ((TextView) popupView.findViewById(R.id.idEvent_textView)).setText("" + idEventData);

        TextView valueNetwork = (TextView) popupView.findViewById(R.id.value_1);
        TextView valueThroughput = (TextView) popupView.findViewById(R.id.value_2);
        TextView valueDataSize = (TextView) popupView.findViewById(R.id.value_3);
        TextView valueDuration = (TextView) popupView.findViewById(R.id.value_4);
        TextView valueRtt = (TextView) popupView.findViewById(R.id.value_5);

        // The units are added here, so the getters are expected to return bare numbers.
        valueNetwork.setText(network);
        valueThroughput.setText(testData.getThroughput() + " Mbps");
        valueDataSize.setText(testData.getDataSize() + " MB");
        valueDuration.setText(testData.getDuration() + " sec");
        valueRtt.setText(testData.getRtt() + " ms");

        dialog.setView(popupView);
        dialog.setTitle("Facebook Test Result");
        dialog.setIcon(R.mipmap.logo_facebook);
        dialog.setButton(AlertDialog.BUTTON_NEUTRAL, "Share", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                shareScreenshot();
            }
        });
        dialog.setButton(AlertDialog.BUTTON_NEGATIVE, "Network Graph", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                new NetworkGraphTask("" + idEventData).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        });
        dialog.show();
    }

}
