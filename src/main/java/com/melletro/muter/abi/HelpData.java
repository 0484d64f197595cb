/*
 * Turns the auto-renew help string into one clickable link that opens the server's common-question
 * page in WebActivity.
 */
package com.melletro.muter.abi;

import android.content.Context;
import android.content.Intent;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;

import com.galtenor.kxqp.util.CommonData;
import com.melletro.muter.R;

/** The auto-renew help: its text with a link to the server's help page. */
public class HelpData {
    private static final HelpData INSTANCE = new HelpData();

    public static HelpData getInstance() {
        return INSTANCE;
    }

    public SpannableString getHelpSpan(Context context) {
        String text = context.getString(R.string.cycle_help);
        SpannableString span = new SpannableString(text);
        // The span covers the whole text and keeps the context it was given, which it uses for the
        // click. It reacts to taps only when the TextView has a movement method such as
        // LinkMovementMethod.
        span.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                context.startActivity(new Intent(context, WebActivity.class)
                        .putExtra("click_url", CommonData.COMMON_QUESTION_URL));
            }
        }, 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return span;
    }
}
