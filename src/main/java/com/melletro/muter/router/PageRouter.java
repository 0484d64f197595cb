/*
 * Turns a page name or a dualaid link into an activity start. The link's last path segment picks
 * the activity class from a fixed table. The extras gathered by withExtras, and then the link's
 * query values, ride on the intent.
 */
package com.melletro.muter.router;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.melletro.muter.abi.MyTicketActivity;
import com.melletro.muter.abi.WebActivity;
import com.melletro.muter.abi.sdk10a.PayMoreCountsActivity;

import java.util.HashMap;
import java.util.Map;

/** Opens the app's pages by name, or by their link dualaid://page.da/name?key=value&... */
public class PageRouter {
    private static final Map<String, Class<?>> PAGES = new HashMap<>();

    static {
        PAGES.put("vipMember2", PayMoreCountsActivity.class);
        PAGES.put("myTicket", MyTicketActivity.class);
        PAGES.put("aliWeb", WebActivity.class);
    }

    private final Context context;
    private final Bundle extras = new Bundle();

    private PageRouter(Context context) {
        this.context = context;
    }

    /**
     * Each call builds a new router, so extras gathered by withExtras belong to that one call
     * chain and are never shared.
     */
    public static PageRouter getInstance(Context context) {
        return new PageRouter(context);
    }

    public PageRouter withExtras(Bundle extras) {
        this.extras.putAll(extras);
        return this;
    }

    public void open(String page) {
        openUrl("dualaid://page.da/" + page);
    }

    /** The link's values go to the page as String extras; a web page's "url" is its "click_url". */
    public void openUrl(String url) {
        Uri uri = Uri.parse(url);
        Intent intent = new Intent(context, PAGES.get(uri.getLastPathSegment())).putExtras(extras);
        for (String name : uri.getQueryParameterNames()) {
            intent.putExtra(name, uri.getQueryParameter(name));
        }
        if (uri.getQueryParameter("url") != null) {
            intent.putExtra("click_url", uri.getQueryParameter("url"));
        }
        // Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
