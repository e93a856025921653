/*
 * Shows app and account details, namely the client id, the user id, a fixed version text and a
 * license line, in a layout chosen by the stored license id. Menu entries open the stored EULA and
 * the GPL text in dialogs. All values come from preferences through AppUtils.getPrefString, and
 * the EULA is kept as JSON under "eula_object" and parsed with JsonMapper only when it is opened.
 * A hidden button counts taps to reveal the license line.
 */
package com.mitavan.smartagentpro.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.settings.AppUtils;

import com.mitavan.smartagentpro.R;
import com.mitavan.smartagentpro.models.Eula;

import java.util.Locale;

import json.JsonMapper;

public class InfoActivity extends AppCompatActivity {

    /**
     * Reset in every onCreate. The check is for equality with 10, so the reveal fires at the tenth
     * tap and later taps only keep counting.
     */
    private int developerTapCount = 0;
    private int spareCounterB = 0;
    private int spareCounterC = 0;

    /**
     * The dialog is non-cancelable, so only the OK button closes it. It opens in Italian when the
     * device language is "it" and in English otherwise, and the flag buttons switch the language
     * while it is open. The text, the checkbox label and the acceptance date are all updated
     * together.
     */
    private void showEulaDialog(final Eula eula) {

        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
        builder.setCancelable(false);

        final android.app.AlertDialog dialog = builder.create();

        LayoutInflater inflaterExpressScan = getLayoutInflater();
        View promptView = inflaterExpressScan.inflate(R.layout.popup_eula_setting_html, null);

        ImageButton flagItaButton = (ImageButton) promptView.findViewById(R.id.flagIta_imageButton);
        ImageButton flagUkButton = (ImageButton) promptView.findViewById(R.id.flagUk_imageButton);
        final TextView eulaText = (TextView) promptView.findViewById(R.id.eula_textView);
        final CheckBox agreeCheckBox = (CheckBox) promptView.findViewById(R.id.EULAcheckBoxAgree);
        final TextView eulaAcceptDate = (TextView) promptView.findViewById(R.id.eulaAcceptDate);

        if ("it".equals(Locale.getDefault().getLanguage())) {
            // The Html.fromHtml overload that takes flags exists only from N, so older versions
            // use the single-argument form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                eulaText.setText(Html.fromHtml(eula.getHtmlIT(), Html.FROM_HTML_MODE_COMPACT));
            } else {
                eulaText.setText(Html.fromHtml(eula.getHtmlIT()));
            }
            agreeCheckBox.setText("Ho letto e accetto i Termini");
            // The acceptance date is the stored "eula_date" preference shown after a localized
            // prefix.
            eulaAcceptDate.setText("Accettati il " + AppUtils.getPrefString(getApplicationContext(), "eula_date"));

        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                eulaText.setText(Html.fromHtml(eula.getHtmlEN(), Html.FROM_HTML_MODE_COMPACT));
            } else {
                eulaText.setText(Html.fromHtml(eula.getHtmlEN()));
            }
            agreeCheckBox.setText("I have read and agree to the Terms");
            eulaAcceptDate.setText("Accepted on " + AppUtils.getPrefString(getApplicationContext(), "eula_date"));

        }

        flagItaButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    eulaText.setText(Html.fromHtml(eula.getHtmlIT(), Html.FROM_HTML_MODE_COMPACT));
                } else {
                    eulaText.setText(Html.fromHtml(eula.getHtmlIT()));
                }
                agreeCheckBox.setText("Ho letto e accetto i Termini");
                eulaAcceptDate.setText("Accettati il " + AppUtils.getPrefString(getApplicationContext(), "eula_date"));

            }
        });

        flagUkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    eulaText.setText(Html.fromHtml(eula.getHtmlEN(), Html.FROM_HTML_MODE_COMPACT));
                } else {
                    eulaText.setText(Html.fromHtml(eula.getHtmlEN()));
                }
                agreeCheckBox.setText("I have read and agree to the Terms");
                eulaAcceptDate.setText("Accepted on " + AppUtils.getPrefString(getApplicationContext(), "eula_date"));

            }
        });


        Button buttonOk = (Button) promptView.findViewById(R.id.buttonEULAok);


        buttonOk.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });


        // The no-title feature is requested before the dialog is shown, since window features
        // can't be requested after content is added.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setView(promptView);


        // Guarded so that a failing show is logged instead of crashing the activity.
        try {

            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Renders the GPL string resource as HTML. The OK button's listener is empty, but an
     * AlertDialog button still dismisses the dialog when clicked.
     */
    private void showGplDialog() {

        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
        builder.setCancelable(false);

        final android.app.AlertDialog dialog = builder.create();

        LayoutInflater inflaterExpressScan = getLayoutInflater();
        View promptView = inflaterExpressScan.inflate(R.layout.popup_gpl, null);

        TextView gplText = promptView.findViewById(R.id.eulaText);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            gplText.setText(Html.fromHtml(getString(R.string.gpl), Html.FROM_HTML_MODE_COMPACT));
        } else {
            gplText.setText(Html.fromHtml(getString(R.string.gpl)));

        }

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setView(promptView);
        dialog.setButton(android.app.AlertDialog.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        try {

            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Layout chosen by the stored license id: "12", "33" and "44" share one layout, "23" uses
        // another, and any other value or no value uses the default. Every layout must contain the
        // view ids looked up below.
        if ("12".equals(AppUtils.getPrefString(getApplicationContext(), "ID_LICENSE"))) {
            setContentView(R.layout.activity_info_vodafone);
        } else if ("33".equals(AppUtils.getPrefString(getApplicationContext(), "ID_LICENSE")) || "44".equals(AppUtils.getPrefString(getApplicationContext(), "ID_LICENSE"))) {
            setContentView(R.layout.activity_info_vodafone);
        } else if ("23".equals(AppUtils.getPrefString(getApplicationContext(), "ID_LICENSE"))) {
            setContentView(R.layout.activity_info_inwit);
        } else {
            setContentView(R.layout.activity_info);
        }


        // A "QUIT" extra triggers a back press at once, but the rest of onCreate still runs.
        if (getIntent().hasExtra("QUIT")) {
            onBackPressed();
        }

        TextView clientID = findViewById(R.id.clientID);
        clientID.setText(AppUtils.getPrefString(getApplicationContext(), "idClient"));

        TextView userID = findViewById(R.id.userID);
        userID.setText(AppUtils.getPrefString(getApplicationContext(), "access_userid"));


        final TextView version = findViewById(R.id.version);
        version.setText("10.7.0  (315)");
        final TextView licenseName = findViewById(R.id.licenseName);
        // Shows the license name and id together, as in "License: name  (id)".
        licenseName.setText("License: " + AppUtils.getPrefString(getApplicationContext(), "license_name") + "  (" + AppUtils.getPrefString(getApplicationContext(), "ID_LICENSE") + ")");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        Button developerMode_button = findViewById(R.id.developerMode_button);

        developerTapCount = 0;
        // Ten taps reveal the license name
        developerMode_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                developerTapCount++;
                if (10 == developerTapCount) {
                    licenseName.setVisibility(View.VISIBLE);
                }
            }
        });


    }

    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_info_toolbar, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        switch (id) {

            case R.id.action_policy:
                // With no stored EULA nothing is shown, yet the item still counts as handled.
                String eulaObjectAsString = AppUtils.getPrefString(getApplicationContext(), "eula_object");
                if (eulaObjectAsString != null) {
                    Eula eula = new JsonMapper().fromJson(eulaObjectAsString, Eula.class);
                    showEulaDialog(eula);
                }


                return true;
            case R.id.action_copyright:

                showGplDialog();
                return true;
            // The up arrow in the action bar behaves like the back button.
            case android.R.id.home:
                this.onBackPressed();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

}
