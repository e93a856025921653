package com.mitavan.smartagentpro.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.mitavan.smartagentpro.R;
import com.mitavan.smartagentpro.models.AccessServerResponse;
import com.mitavan.smartagentpro.models.License;
import com.mitavan.smartagentpro.models.ServerResponseTicket;
import com.mitavan.smartagentpro.models.ServerResponseTicketChat;
import com.mitavan.smartagentpro.models.ServerResponseTicketTopic;
import com.mitavan.smartagentpro.models.Ticket;
import com.mitavan.smartagentpro.models.TicketMessage;
import com.mitavan.smartagentpro.models.TicketTopic;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.settings.AppUtils;
import app.settings.HttpUtil;
import json.JsonMapper;

/**
 * Support centre: the user's tickets, each ticket's messages, and a form to open a new ticket on
 * a topic (and licence, when the server lists them). It talks to the licence server, since it is
 * also opened from the login dialog (extra requestLogin), before any client server is known; there
 * the user types the username, otherwise it comes with the extra username. A refusal is shown
 * with the server's message.
 */
public class TicketActivity extends AppCompatActivity {

    private static final String TAG = "TicketActivity";
    private static final String URL = "https://license.vendor.example/API/access/interface_mobile.php";

    private EditText emailEditText;
    private TextView statusTextView;
    private ListView ticketListView;

    private List<Ticket> tickets = new ArrayList<>();
    private List<TicketTopic> topics = new ArrayList<>();
    private List<License> licenses = new ArrayList<>();
    private boolean hideStaffName = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ticket);

        emailEditText = findViewById(R.id.ticketEmail_editText);
        statusTextView = findViewById(R.id.ticketStatus_textView);
        ticketListView = findViewById(R.id.ticket_listView);

        // Logged in, the username is known; from the login dialog the user types it.
        String username = getIntent().getStringExtra("username");
        if (username == null && !getIntent().getBooleanExtra("requestLogin", false)) {
            username = AppUtils.getPrefString(getApplicationContext(), "access_userid");
        }
        emailEditText.setText(username);

        Button loadButton = findViewById(R.id.ticketLoad_button);
        loadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkUsername()) {
                    new TicketTask("getTickets").executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "username", getUsername());
                }
            }
        });

        Button newButton = findViewById(R.id.ticketNew_button);
        newButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkUsername()) {
                    showNewTicketDialog();
                }
            }
        });

        ticketListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                new TicketTask("getTicketChat").executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                        "username", getUsername(), "ticketId", tickets.get(position).getTicket_id());
            }
        });

        new TicketTask("getTicketTopic").executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "idLicense",
                AppUtils.getPrefString(getApplicationContext(), "ID_LICENSE"));
        if (!AppUtils.isBlank(emailEditText.getText().toString())) {
            new TicketTask("getTickets").executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "username", getUsername());
        }
    }

    private String getUsername() {
        return emailEditText.getText().toString().trim();
    }

    private boolean checkUsername() {
        if (AppUtils.isBlank(getUsername())) {
            emailEditText.setError("Required field");
            return false;
        }
        return true;
    }

    private void showNewTicketDialog() {
        final View view = getLayoutInflater().inflate(R.layout.dialog_new_ticket, null);
        final Spinner topicSpinner = view.findViewById(R.id.ticketTopic_spinner);
        final Spinner licenseSpinner = view.findViewById(R.id.ticketLicense_spinner);
        final EditText subjectEditText = view.findViewById(R.id.ticketSubject_editText);
        final EditText messageEditText = view.findViewById(R.id.ticketMessage_editText);

        List<String> topicNames = new ArrayList<>();
        for (TicketTopic topic : topics) {
            topicNames.add(topic.getTopic());
        }
        topicSpinner.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, topicNames));

        List<String> licenseNames = new ArrayList<>();
        for (License license : licenses) {
            licenseNames.add(license.getName());
        }
        licenseSpinner.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, licenseNames));
        licenseSpinner.setVisibility(licenses.isEmpty() ? View.GONE : View.VISIBLE);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("New ticket");
        builder.setView(view);
        builder.setNegativeButton("Cancel", null);
        builder.setPositiveButton("Send", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (AppUtils.isBlank(subjectEditText.getText().toString()) || AppUtils.isBlank(messageEditText.getText().toString())) {
                    Toast.makeText(TicketActivity.this, "Subject and message are required", Toast.LENGTH_LONG).show();
                    return;
                }
                String topicId = topicSpinner.getSelectedItemPosition() >= 0 && !topics.isEmpty()
                        ? topics.get(topicSpinner.getSelectedItemPosition()).getTopic_id() : null;
                String idLicense = licenses.isEmpty() ? AppUtils.getPrefString(getApplicationContext(), "ID_LICENSE")
                        : licenses.get(licenseSpinner.getSelectedItemPosition()).getIdLicense();
                new TicketTask("openTicket").executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                        "username", getUsername(), "idLicense", idLicense, "topicId", topicId,
                        "subject", subjectEditText.getText().toString(), "message", messageEditText.getText().toString());
            }
        });
        builder.create().show();
    }

    private void showTickets(List<Ticket> list) {
        tickets = list != null ? list : new ArrayList<Ticket>();
        List<String> rows = new ArrayList<>();
        for (Ticket ticket : tickets) {
            rows.add("#" + ticket.getNumber() + "  " + ticket.getSubject() + "\n" + ticket.getStatus() + " - " + ticket.getLastupdate());
        }
        ticketListView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows));
        statusTextView.setText(tickets.isEmpty() ? "No tickets" : tickets.size() + " tickets");
    }

    private void showChat(List<TicketMessage> messages) {
        StringBuilder text = new StringBuilder();
        if (messages != null) {
            for (TicketMessage message : messages) {
                // Staff replies can be shown without the staff name.
                String poster = hideStaffName && "R".equals(message.getType()) ? "Support" : message.getPoster();
                text.append(poster).append("  ").append(message.getCreated()).append("\n")
                        .append(message.getBody()).append("\n\n");
            }
        }
        new AlertDialog.Builder(this)
                .setTitle("Messages")
                .setMessage(text.toString())
                .setPositiveButton("OK", null)
                .create().show();
    }

    private void showRefusal(String title, String message) {
        new AlertDialog.Builder(this)
                .setIcon(R.mipmap.ic_warning)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton("OK", null)
                .create().show();
    }

    /**
     * Posts one action with the given name/value pairs; onPostExecute reads the answer for it.
     */
    private class TicketTask extends AsyncTask<String, Void, String> {

        private final String action;

        TicketTask(String action) {
            this.action = action;
        }

        @Override
        protected String doInBackground(String... args) {
            Map<String, String> params = new HashMap<>();
            params.put("action", action);
            for (int i = 0; i + 1 < args.length; i += 2) {
                params.put(args[i], args[i + 1]);
            }
            try {
                Map<String, String> response = HttpUtil.postFormParams(URL, params);
                if ("200".equals(response.get("codeResponse"))) {
                    return response.get("bodyResponse");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            if (isFinishing()) {
                return;
            }
            if (result == null) {
                showRefusal("No connection", "Please check you internet connection and retry");
                return;
            }
            try {
                AccessServerResponse status = new JsonMapper().fromJson(result, AccessServerResponse.class);
                if (!"SUCCESS".equals(status.getResponse())) {
                    String message = status.getMessage() != null ? status.getMessage() : status.getCause();
                    showRefusal(status.getCode() != null ? "Code " + status.getCode() : "Error", message);
                    return;
                }
                switch (action) {
                    case "getTicketTopic":
                        ServerResponseTicketTopic topicResponse = new JsonMapper().fromJson(result, ServerResponseTicketTopic.class);
                        topics = topicResponse.getData() != null ? topicResponse.getData() : new ArrayList<TicketTopic>();
                        licenses = topicResponse.getLicenses() != null ? topicResponse.getLicenses() : new ArrayList<License>();
                        hideStaffName = topicResponse.isHideStaffName();
                        break;
                    case "getTickets":
                        showTickets(new JsonMapper().fromJson(result, ServerResponseTicket.class).getData());
                        break;
                    case "getTicketChat":
                        showChat(new JsonMapper().fromJson(result, ServerResponseTicketChat.class).getData());
                        break;
                    case "openTicket":
                        Toast.makeText(TicketActivity.this, "Ticket sent", Toast.LENGTH_LONG).show();
                        new TicketTask("getTickets").executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "username", getUsername());
                        break;
                }
            } catch (Exception e) {
                Log.e(TAG, "onPostExecute: " + action + " unreadable answer", e);
                showRefusal("Error 500", "Internal server error");
            }
        }
    }
}
