/*
 * Shows the user's tickets as rows in a vertical list inside a scroll view. When the intent's
 * "from" extra is "PayMoreCountsActivity" and JSON has already been stored through setTicketJson,
 * it parses that text. Otherwise it posts the encrypted common request parameters to the ticket
 * endpoint, decrypts the answer and takes its ticket list. Both paths end in show, which rebuilds
 * the rows and makes only usable tickets tappable; a tap returns RESULT_OK with the ticket and
 * closes the screen.
 */
package com.melletro.muter.abi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.galtenor.kxqp.util.CommonData;
import com.galtenor.kxqp.util.OkNetUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melletro.muter.R;
import com.melletro.muter.ppp.ali.PU;
import com.melletro.muter.util.enc.AES;

import java.util.List;

/**
 * The user's tickets. From the purchase screen it lists the tickets handed over in {@link #setTicketJson}
 * and returns the tapped usable one ("ticketBean"); opened alone it asks the server for the list.
 */
public class MyTicketActivity extends BaseActivity {
    /**
     * Static and shared by every instance: the caller sets it before starting the screen, onCreate
     * reads it, and it stays set after the screen closes.
     */
    private static String ticketJson;
    private LinearLayout list;

    public static void setTicketJson(String json) {
        ticketJson = json;
    }

    /**
     * A malformed text makes Gson throw JsonSyntaxException, which the catch in load handles.
     */
    public static TicketResponseBean parseResponse(String json) {
        return new Gson().fromJson(json, TicketResponseBean.class);
    }

    public static TicketResponseBean parse(String json) {
        return parseResponse(json);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.my_ticket_title);
        ScrollView scroll = new ScrollView(this);
        list = new LinearLayout(this);
        list.setOrientation(LinearLayout.VERTICAL);
        scroll.addView(list);
        setContentView(scroll);
        // The handed-over text is a bare JSON array of tickets, not a whole response, so it is
        // read with a TypeToken of List<TicketBean>. If either condition fails, the list comes
        // from the server.
        if (TextUtils.equals(getIntent().getStringExtra("from"), "PayMoreCountsActivity") && ticketJson != null) {
            show(new Gson().fromJson(ticketJson, new TypeToken<List<TicketBean>>() {
            }.getType()));
        } else {
            load();
        }
    }

    private void load() {
        String params = RequestParamsBuilder.getInstance()
                .buildParams(getSharedPreferences("USERINFO", Context.MODE_PRIVATE), this);
        OkNetUtil.getInstance().post(CommonData.MY_TICKET_URL, AES.encrypt(params), new OkNetUtil.Callback() {
            @Override
            public void onSuccess(String response) {
                try {
                    // A decrypt or parse failure lands in the catch and shows the server-error
                    // toast. This includes a null parse result, which fails on getTickets. A null
                    // ticket list is left to show.
                    show(parseResponse(PU.decrypt(response, CommonData.AESKey, "utf-8")).getTickets());
                } catch (Exception e) {
                    ToastUtil.show(MyTicketActivity.this, R.string.server_exception);
                }
            }

            @Override
            public void onFailed(String msg) {
                ToastUtil.show(MyTicketActivity.this, R.string.server_exception);
            }
        });
    }

    private void show(List<TicketBean> tickets) {
        // Clears the earlier rows, so a second call replaces the list instead of appending to it.
        list.removeAllViews();
        // A null or empty list shows a toast and leaves the list blank.
        if (tickets == null || tickets.isEmpty()) {
            ToastUtil.show(this, R.string.no_other_used_ticket);
            return;
        }
        for (TicketBean ticket : tickets) {
            TextView row = new TextView(this);
            row.setPadding(40, 30, 40, 30);
            // The end time is in seconds and goes to PU.getDateTime as text; the row resource
            // formats the ticket's text with that date.
            row.setText(getString(R.string.ticket_row, ticket.getText(), PU.getDateTime(String.valueOf(ticket.getEndTime()))));
            // Unusable tickets are greyed out and get no click listener, so they can never be
            // returned.
            row.setTextColor(ticket.isUsable() ? Color.BLACK : Color.GRAY);
            if (ticket.isUsable()) {
                row.setOnClickListener(v -> {
                    // TicketBean is Parcelable, so the whole ticket rides in the result intent
                    // under "ticketBean".
                    setResult(Activity.RESULT_OK, new Intent().putExtra("ticketBean", ticket));
                    finish();
                });
            }
            list.addView(row);
        }
    }
}
