/*
 * Shows live 3G data, covering both the WCDMA/HSPA family and the CDMA/EVDO family. It uses the
 * same lifecycle as the 2G screen. onCreateView binds the widgets and the label toggle;
 * onViewCreated wires the cell info button and starts a one-second Timer. Each tick posts to
 * handler, which reads NetworkMonitor and updates the views on the handler's thread. Unlike the 2G
 * screen, the network type code decides which getters fill the two signal fields.
 * NetworkMonitor.licensed and nasId are static state shared with the label toggle.
 */
package speedtest;

import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import permissions.PermissionHelper;
import app.settings.AppUtils;
import app.sync.CellInfoTask;
import com.mitavan.smartagentpro.R;
import com.mitavan.smartagentpro.services.NetworkMonitor;

import java.util.Timer;
import java.util.TimerTask;

public class Network3gFragment extends Fragment {

  private ImageView connectionIcon;
  private TextView operatorText;
  private TextView typeText;
  private TextView mccText;
  private TextView mncText;
  private TextView lacText;
  private TextView cellIdText;
  private TextView rncText;
  private TextView pscText;
  private TextView rscpText;
  private TextView ecnoText;
  private TextView uarfcnText;
  private TextView bandText;
  private TextView uarfcnLabel;
  private RelativeLayout frequencyRow;
  private RelativeLayout lanMobileRow;
  private TextView lanMobileLabel;
  private TextView lanMobileText;
  private TextView bandLabel;
  /**
   * Once onDestroy cancels this Timer it accepts no new schedules, so every tick stops for this
   * instance.
   */
  final Timer timer = new Timer();
  /**
   * Built without a Looper argument, it posts to the thread that constructed the fragment, where
   * view updates must run.
   */
  final Handler handler = new Handler();
  /**
   * It is set in onViewCreated and kept so that onDestroy can cancel it.
   */
  TimerTask refreshTask;
  private TextView siteName;
  private RelativeLayout nameSiteRow;
  private Button cellInfoButton;

  /**
   * This method only looks up widgets and wires the label. Values appear at the first refreshTask
   * tick.
   */
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // Inflate the layout for this fragment
    View rootView = inflater.inflate(R.layout.fragment_network3g, container, false);

    connectionIcon = rootView.findViewById(R.id.iconConnectionType);
    operatorText = rootView.findViewById(R.id.Operator);
    typeText = rootView.findViewById(R.id.Type);
    mccText = rootView.findViewById(R.id.MCC);
    mncText = rootView.findViewById(R.id.MNC);
    lacText = rootView.findViewById(R.id.LAC);
    rncText = rootView.findViewById(R.id.RNC);
    cellIdText = rootView.findViewById(R.id.CELLID);
    pscText = rootView.findViewById(R.id.PSC);
    rscpText = rootView.findViewById(R.id.RSCP);
    ecnoText = rootView.findViewById(R.id.ECNO);
    uarfcnText = rootView.findViewById(R.id.UARFCN);
    bandText = rootView.findViewById(R.id.Band);
    uarfcnLabel = rootView.findViewById(R.id.UARFCNLabel);
    bandLabel = rootView.findViewById(R.id.BandLabel);
    
    frequencyRow = rootView.findViewById(R.id.frequencyRow_relativeLayout);
    lanMobileRow = rootView.findViewById(R.id.lanMobile_relativeLayout);
    lanMobileText = rootView.findViewById(R.id.lanMobile_textView);

    // This is the initial state only. Each tick then re-decides the row from nasId and
    // getLanMobile.
    lanMobileRow.setVisibility(View.VISIBLE);
    lanMobileLabel = rootView.findViewById(R.id.LanMobileLabel);

    // Tapping the label toggles between the gateway and the mobile LAN display
    lanMobileLabel.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // The flipped flag shows at the next tick, within about a second, together with whatever
        // nasId the background fetch has produced by then.
        NetworkMonitor.licensed = !NetworkMonitor.licensed;
        // The fetch runs off the UI thread so the click returns immediately. Failures are only
        // printed.
        new Thread(new Runnable() {
          @Override
          public void run() {
            try {
              NetworkMonitor.fetchNasId();
            } catch (Exception e) {
              e.printStackTrace();
            }
          }
        }).start();
      }
    });

    cellInfoButton = rootView.findViewById(R.id.cellInfo_button);

    // Calling equals on the literal means a null preference does not throw. Only an exact "39"
    // hides the button.
    if ("39".equals(AppUtils.getPrefString(getActivity(), "ID_LICENSE"))) {
      cellInfoButton.setVisibility(Button.GONE);
    }

    nameSiteRow = rootView.findViewById(R.id.nameSiteRow_relativeLayout);
    siteName = rootView.findViewById(R.id.nameSite);

    return rootView;
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // refreshTask is assigned only in onViewCreated. If the view was never created, cancel throws
    // here and the exception is caught. The Timer itself is cancelled first so its thread ends.
    timer.cancel();
    try {
      refreshTask.cancel();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    // This runs after onCreateView has already assigned cellInfoButton.
    cellInfoButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Missing permissions are requested one at a time. Exceptions from these checks are
        // printed and swallowed, so the task still starts.
        try {
          if (!PermissionHelper.hasLocationPermission(getActivity())) {
            PermissionHelper.requestLocationPermission(getActivity());
          }
          if (!PermissionHelper.hasPhoneStatePermission(getActivity())) {
            PermissionHelper.requestPhoneStatePermission(getActivity());
          }
        } catch (Exception e) {
          e.printStackTrace();
        }
        // The task runs regardless of whether the permissions are held yet. It gets "3G", where
        // the 2G fragment passes "2G".
        new CellInfoTask(getActivity(), "3G").execute();
      }
    });

    refreshTask = new TimerTask() {
      public void run() {
        // The Timer thread must not touch views, so the update is posted to handler.
        handler.post(new Runnable() {
          public void run() {

            // Wi-Fi only replaces the icon. All fields below still show cellular data.
            if (NetworkMonitor.isWifiConnected()) {
              connectionIcon.setBackgroundResource(R.mipmap.ic_wifi_green);
            } else {
              connectionIcon.setBackgroundResource(R.mipmap.wcdma_g);
            }

            operatorText.setText(NetworkMonitor.getOperator());
            typeText.setText(NetworkMonitor.getNetworkType());
            mccText.setText(NetworkMonitor.getMcc());
            mncText.setText(NetworkMonitor.getMnc());
            lacText.setText(NetworkMonitor.getLac());
            // RNC, cell ID and PSC each come from their own getter. The cell ID here uses getCid,
            // not getLongCid as on the 2G screen.
            rncText.setText(NetworkMonitor.getWcdmaRnc());
            cellIdText.setText(NetworkMonitor.getCid());
            pscText.setText(NetworkMonitor.getWcdmaPsc());

            int networkTypeCode = NetworkMonitor.getNetworkTypeCode();
            // Network types in neither list, such as LTE or an unknown code, match no branch. In
            // that case RSCP and Ec/No keep the text from the last matching tick, or the layout's
            // default before any tick has matched.
            if (networkTypeCode == TelephonyManager.NETWORK_TYPE_UMTS ||
                    networkTypeCode == TelephonyManager.NETWORK_TYPE_HSDPA ||
                    networkTypeCode == TelephonyManager.NETWORK_TYPE_HSPA ||
                    networkTypeCode == TelephonyManager.NETWORK_TYPE_HSPAP ||
                    networkTypeCode == TelephonyManager.NETWORK_TYPE_HSUPA) {
              rscpText.setText(NetworkMonitor.getWcdmaRscp());
              ecnoText.setText(NetworkMonitor.getWcdmaEcno());
            } else if (networkTypeCode == TelephonyManager.NETWORK_TYPE_EVDO_0 ||
                    networkTypeCode == TelephonyManager.NETWORK_TYPE_CDMA ||
                    networkTypeCode == TelephonyManager.NETWORK_TYPE_EVDO_A ||
                    networkTypeCode == TelephonyManager.NETWORK_TYPE_EVDO_B ||
                    networkTypeCode == TelephonyManager.NETWORK_TYPE_1xRTT ||
                    networkTypeCode == TelephonyManager.NETWORK_TYPE_EHRPD) {
              // The CDMA/EVDO family reuses the same two fields: dBm goes in the RSCP slot, and
              // Ec/Io with SNR in parentheses goes in the Ec/No slot. For example, values -7 and 5
              // show as "-7 (5)".
              rscpText.setText(NetworkMonitor.getEvdoDbm());
              ecnoText.setText(NetworkMonitor.getEvdoEcio() + " (" + NetworkMonitor.getEvdoSnr() + ")");
            }

            // The whole row is hidden only when frequency, band and mobile LAN are all null.
            // Otherwise the row is shown again.
            if (NetworkMonitor.getCellFrequency() == null && NetworkMonitor.getBand() == null && NetworkMonitor.getLanMobile() == null) {
              frequencyRow.setVisibility(View.GONE);
            } else {
              frequencyRow.setVisibility(View.VISIBLE);
            }

            // The UARFCN and band pairs toggle independently of the row. Example: frequency
            // present and band null shows the row with only the UARFCN pair.
            if (NetworkMonitor.getCellFrequency() == null) {
              uarfcnLabel.setVisibility(View.GONE);
              uarfcnText.setVisibility(View.GONE);
            } else {
              uarfcnLabel.setVisibility(View.VISIBLE);
              uarfcnText.setVisibility(View.VISIBLE);
              uarfcnText.setText(NetworkMonitor.getCellFrequency());
            }

            if (NetworkMonitor.getBand() == null) {
              bandLabel.setVisibility(View.GONE);
              bandText.setVisibility(View.GONE);
            } else {
              bandLabel.setVisibility(View.VISIBLE);
              bandText.setVisibility(View.VISIBLE);
              bandText.setText(NetworkMonitor.getBand());
            }

            // GTW is used only when the toggle is on and nasId has been fetched. A null nasId
            // falls back to Lan M even when licensed is true. The label text is set on every tick
            // so it always matches the chosen branch.
            if (NetworkMonitor.licensed && NetworkMonitor.nasId != null) {
              lanMobileRow.setVisibility(View.VISIBLE);
              lanMobileLabel.setText("GTW: ");
              lanMobileText.setText(NetworkMonitor.nasId);
            } else {
              lanMobileLabel.setText("Lan M: ");
              // This is the only branch that can hide the LAN row, ending the VISIBLE state set in
              // onCreateView.
              if(NetworkMonitor.getLanMobile() == null){
                lanMobileRow.setVisibility(View.GONE);
              }
              else{
                lanMobileRow.setVisibility(View.VISIBLE);
                lanMobileText.setText(NetworkMonitor.getLanMobile());
              }
            }

            // The site row is re-evaluated every tick, so it hides again within a second if the
            // name turns null.
            if(NetworkMonitor.getSiteName() != null){
              nameSiteRow.setVisibility(View.VISIBLE);
              siteName.setText(NetworkMonitor.getSiteName());
            }else{
              nameSiteRow.setVisibility(View.GONE);
            }

          }
        });
      }
    };
    // A delay of 0 gives an immediate first fill, then one refresh every 1000 ms until onDestroy
    // cancels the timer.
    timer.schedule(refreshTask, 0, 1000);

  }


}
