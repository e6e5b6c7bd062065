/*
 * A URLSpan that keeps a link's click behaviour and colour but draws it without an underline.
 * removeUnderlines replaces every URLSpan in a Spannable with this type over the same range.
 */
package com.sellalin.elegant.coinalarm.Utils;

import android.text.Spannable;
import android.text.TextPaint;
import android.text.style.URLSpan;

public class URLSpanNoUnderline extends URLSpan {

    public URLSpanNoUnderline(String url) {
        super(url);
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        // The superclass sets the link colour and underline first. The underline is then switched
        // off afterwards.
        super.updateDrawState(ds);
        ds.setUnderlineText(false);
    }

    public static void removeUnderlines(Spannable text) {
        URLSpan[] spans = text.getSpans(0, text.length(), URLSpan.class);

        // URLSpanNoUnderline spans also match URLSpan.class, so running this twice simply replaces
        // them again.
        for (URLSpan span : spans) {
            int start = text.getSpanStart(span);
            int end = text.getSpanEnd(span);
            text.removeSpan(span);
            span = new URLSpanNoUnderline(span.getURL());
            text.setSpan(span, start, end, 0);
        }
    }
}
