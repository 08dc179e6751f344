/*
 * Formats text for display: it escapes single quotes, marks every case-insensitive occurrence of a
 * keyword in bold primary colour, bolds a whole string, and appends lines whose first character is
 * shown as a check-mark icon. The methods are static and independent of each other;
 * highlightString and addProBonusChecked write straight into the given TextView.
 */
package com.prinenex.colombo.englishcommunityhub.helpers;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.BackgroundColorSpan;
import android.text.style.DynamicDrawableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.text.style.StyleSpan;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.mikepenz.community_material_typeface_library.CommunityMaterial;
import com.mikepenz.iconics.IconicsDrawable;
import com.prinenex.colombo.englishcommunityhub.R;

public class TextHelper {


    /**
     * The Java literal reaches replaceAll as the replacement \\' in which the doubled backslash
     * stands for one literal backslash, so each single quote gains one: it's becomes it\'s.
     */
    public static String escapedText(String originalText){
        return originalText.replaceAll("'","\\\\'");
    }

    public static void highlightString(Context context, String source, String keyword, TextView textView) {

        SpannableString spannable = new SpannableString(source);
        BackgroundColorSpan[] toRemoveSpans = spannable.getSpans(0, spannable.length(), BackgroundColorSpan.class);
        for (BackgroundColorSpan toRemoveSpan : toRemoveSpans) {
            spannable.removeSpan(toRemoveSpan);
        }

        // Both strings are lowercased so the match ignores case, while the spans go onto the
        // original-case text at the same indices.
        String lowerSource = spannable.toString().toLowerCase();
        String lowerKeyword = keyword.toLowerCase();
        // An empty keyword would match at the same index forever
        int indexStart = keyword.isEmpty() ? -1 : lowerSource.indexOf(lowerKeyword);
        int indexEnd;

        while (indexStart > -1) {
            indexEnd = indexStart + keyword.length();
            spannable.setSpan(new StyleSpan(Typeface.BOLD), indexStart, indexEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannable.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context,R.color.color_text_primary)), indexStart, indexEnd,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            // The next search starts at the end of the current match, so matches never overlap:
            // the keyword ana in banana is marked once, at index 1.
            indexStart = lowerSource.indexOf(lowerKeyword, indexStart + keyword.length());
        }

        textView.setText(spannable);
    }

    public static SpannableString boldify(String text) {
        SpannableString content = new SpannableString(text);
        // SPAN_INCLUSIVE_EXCLUSIVE lets text inserted at the start of the span take on the bold
        // style, but not text added at its end.
        content.setSpan(new StyleSpan(Typeface.BOLD), 0, text.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        return content;
    }

    /**
     * Appends to whatever the TextView already shows, so a second call lists the three lines
     * again.
     */
    public static void applyBuyProText(Context context, TextView view){

        addProBonusChecked(context, view, "- Quick access volume, pitch and speed settings!\n\n");
        addProBonusChecked(context, view, "- Each language is kept in a separated list so you can study more than one without mixing them up.\n\n");
        addProBonusChecked(context, view, "- Share unlimited pronunciation sounds");
    }

    public static void addProBonusChecked(Context context, TextView view, String text){
        SpannableString spannable = new SpannableString(text);
        IconicsDrawable check = new IconicsDrawable(context, CommunityMaterial.Icon.cmd_check)
                .color(ContextCompat.getColor(context, R.color.cool_active_color))
                .sizeDp(15);
        // The icon replaces the first character of text, here the leading dash, so text must be at
        // least one character long.
        spannable.setSpan( new ImageSpan(check, DynamicDrawableSpan.ALIGN_BASELINE), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        view.append(spannable);
    }

}
