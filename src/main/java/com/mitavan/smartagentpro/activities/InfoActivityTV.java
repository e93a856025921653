package com.mitavan.smartagentpro.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import app.settings.AppUtils;

import com.mitavan.smartagentpro.R;

public class InfoActivityTV extends AppCompatActivity {

    /**
     * A layout and its card open the same dialog, so a click on either surface behaves alike.
     */
    private RelativeLayout policyLayout, copyrightLayout;
    private CardView policyCardView, copyrightCardView;
    /**
     * Counts taps on the developer button. onCreate resets it, so taps from an earlier creation of
     * the activity don't carry over.
     */
    private int developerTapCount = 0;
    private int spareCounterC = 0;
    private int spareCounterD = 0;

    /* ++++++++++++++++++++++++++++++ AUXILIARY METHODS ++++++++++++++++++++++++++++++ */

    private void showEulaDialog() {

        final AlertDialog.Builder builder = new AlertDialog.Builder(InfoActivityTV.this);
        builder.setCancelable(false); // not cancelable, closed only with button 'ok'

        // The dialog is created before its view is inflated so that the OK listener below can
        // capture it and dismiss it.
        final AlertDialog dialog = builder.create();
        LayoutInflater inflater = getLayoutInflater();

        View dialogView;
        // Any "ID_LICENSE" value other than "12" or "33", including a missing one (the
        // literal-first equals avoids a null call), gets the layout with flag buttons. Those two
        // values get the other layout, which has no flag handlers wired here.
        if (!"12".equals(AppUtils.getPrefString(getApplicationContext(), "ID_LICENSE"))
                && !"33".equals(AppUtils.getPrefString(getApplicationContext(), "ID_LICENSE"))) { // other licenses show english and italian flags, with text for agree checkbox
            dialogView = inflater.inflate(R.layout.popup_eula_setting_tv, null);

            final ImageButton flagItaButton = dialogView.findViewById(R.id.flagIta_imageButton);
            final ImageButton flagUkButton = dialogView.findViewById(R.id.flagUk_imageButton);
            final View eulaItaLayout = dialogView.findViewById(R.id.layoutEulaText_ita);
            final View eulaEngLayout = dialogView.findViewById(R.id.layoutEulaText_eng);
            final CheckBox agreeCheckBox = dialogView.findViewById(R.id.EULAcheckBoxAgree);
            final TextView acceptDateView =  dialogView.findViewById(R.id.eulaAcceptDate);

            // Each flag shows one text block and sets the other to GONE, then relabels the
            // checkbox and the date line in the matching language. The acceptance date is re-read
            // from "eula_date" on every tap.
            flagItaButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    eulaItaLayout.setVisibility(View.VISIBLE);
                    eulaEngLayout.setVisibility(View.GONE);
                    agreeCheckBox.setText("Ho letto e accetto i Termini");
                    acceptDateView.setText("Accettati il " + AppUtils.getPrefString(getApplicationContext(), "eula_date"));
                }
            });

            flagUkButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    eulaItaLayout.setVisibility(View.GONE);
                    eulaEngLayout.setVisibility(View.VISIBLE);
                    agreeCheckBox.setText("I have read and agree to the Terms");
                    acceptDateView.setText("Accepted on " + AppUtils.getPrefString(getApplicationContext(), "eula_date"));
                }
            });

        } else {
            dialogView = inflater.inflate(R.layout.popup_eula_setting_vodafone, null);
        }

        // Both layouts must define buttonEULAok, eulaAcceptDate and EULAcheckBoxAgree, because
        // these lookups run for either branch and their results are used without null checks.
        Button okButton = dialogView.findViewById(R.id.buttonEULAok);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        TextView acceptDateView =  dialogView.findViewById(R.id.eulaAcceptDate);
        CheckBox agreeCheckBox = dialogView.findViewById(R.id.EULAcheckBoxAgree);
        // Sets the Italian texts as the starting state in both branches. In the flag layout, the
        // UK flag can later switch them to English.
        agreeCheckBox.setText("Ho letto e accetto i Termini");
        acceptDateView.setText("Accettati il " + AppUtils.getPrefString(getApplicationContext(), "eula_date"));

        // Window features must be requested before the dialog content is installed, so this call
        // comes before setView and show.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setView(dialogView);
        dialog.show();
        // Focus goes to OK because it is the only way to close this non-cancelable dialog, so key
        // navigation starts there.
        okButton.requestFocus();
    }

    /**
     * Show the dialog popup of GNU Public License
     */
    private void showGplDialog() {

        final AlertDialog.Builder builder = new AlertDialog.Builder(InfoActivityTV.this);
        builder.setCancelable(true);

        final AlertDialog dialog = builder.create();
        LayoutInflater inflater = getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.popup_gpl, null);

        TextView gplTextView = (TextView) dialogView.findViewById(R.id.eulaText);
        // The two-argument Html.fromHtml exists only from API 24 (N). Older versions use the
        // single-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            gplTextView.setText(Html.fromHtml(getString(R.string.gpl), Html.FROM_HTML_MODE_COMPACT)); // need to pass a flag
        } else {
            gplTextView.setText(Html.fromHtml(getString(R.string.gpl)));
        }

        // AlertDialog dismisses itself after a button click, so an empty handler is enough to make
        // OK close the dialog.
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // nothing ...
            }
        };

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setView(dialogView);
        dialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK", listener);
        // getButton returns null until the dialog is shown, so the background is applied after
        // show. A failure in either step is only logged.
        try {
            dialog.show();
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.button_background));
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /* ++++++++++++++++++++++++++++++ COMMON METHODS ++++++++++++++++++++++++++++++ */

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_info_tv);

        // onBackPressed does not end onCreate, so the views below are still bound when the "QUIT"
        // extra is present.
        if (getIntent().hasExtra("QUIT")) {
            onBackPressed();
        }

        TextView clientID = findViewById(R.id.clientID);
        clientID.setText(AppUtils.getPrefString(getApplicationContext(), "idClient"));
        TextView userID = findViewById(R.id.userID);
        userID.setText(AppUtils.getPrefString(getApplicationContext(), "access_userid"));
        TextView version = findViewById(R.id.version);
        // The version label is a fixed literal rather than a value read from package info, so it
        // has to be edited by hand.
        version.setText("10.7.0  (315)");

        final TextView licenseNameView = findViewById(R.id.licenseName);
        // Combines the "license_name" and "ID_LICENSE" preferences. The label keeps the layout's
        // initial visibility until the developer button reveals it.
        licenseNameView.setText("License: " + AppUtils.getPrefString(getApplicationContext(), "license_name") + "  ("+AppUtils.getPrefString(getApplicationContext(), "ID_LICENSE")+")");

        // license name becomes visible after 10 clicks ...
        Button developerBtn = findViewById(R.id.developerMode_button);
        developerTapCount = 0;
        developerBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                developerTapCount++;
                // The exact comparison means only the tenth tap shows the label. Further taps keep
                // counting with no effect, and nothing hides the label again.
                if (developerTapCount == 10)
                    licenseNameView.setVisibility(View.VISIBLE);
            }
        });

        policyLayout = findViewById(R.id.policy_relativeLayout);
        policyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showEulaDialog();
            }
        });

        policyCardView = findViewById(R.id.policy_cardView);
        policyCardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showEulaDialog();
            }
        });

        copyrightLayout = findViewById(R.id.copyright_relativeLayout);
        copyrightLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showGplDialog();
            }
        });

        copyrightCardView = findViewById(R.id.copyright_cardView);
        copyrightCardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showGplDialog();
            }
        });

    }

}
