/*
 * Turns a full text into a Spannable in which the terms phrase from the string resources becomes
 * clickable and white. getSpannablePolicys creates the text and passes it to getClickableSpan and
 * then to getColoredSpan. Each helper finds the phrase with indexOf and spans only its first
 * occurrence.
 */
package de.talraro.talraro.util;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import de.talraro.talraro.R;
import de.talraro.talraro.util.ui.CINResources;

public class CINSpanableUtil {

    /**
     * Static field shared by all calls; each getSpannablePolicys call replaces it.
     */
    private static Spannable ss;

    public static Spannable getSpannablePolicys(String wholeString, View.OnClickListener termslistener, View.OnClickListener privacyPolicylistener) {
        ss = new SpannableString(wholeString);
        ss = getClickableSpan(wholeString, ss, CINResources.getStringResource(R.string.layout_ticket_buy_agb),termslistener);

        ss = getColoredSpan(wholeString, ss, CINResources.getStringResource(R.string.layout_ticket_buy_agb));

        return ss;
    }


    /**
     * The phrase must occur in wholeString. For the text "Read the terms" and the phrase "terms",
     * start is 9 and end is 14, so exactly "terms" is spanned.
     */
    public static Spannable getClickableSpan(String wholeString, Spannable ss, String stringResourceSpan, final View.OnClickListener listener) {
        int start = wholeString.indexOf(stringResourceSpan);
        int end = start + stringResourceSpan.length();

        ss.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View view) {
                listener.onClick(view);
            }
        }, start, end, 0);

        return ss;
    }

    /**
     * Uses the same first-occurrence range as getClickableSpan, so both spans cover the same
     * characters.
     */
    public static Spannable getColoredSpan(String wholeString, Spannable ss, String stringResourceSpan) {
        int start = wholeString.indexOf(stringResourceSpan);
        int end = start + stringResourceSpan.length();

        ss.setSpan(new ForegroundColorSpan(CINResources.getColorResource(R.color.white)), start, end, 0);

        return ss;
    }
}
