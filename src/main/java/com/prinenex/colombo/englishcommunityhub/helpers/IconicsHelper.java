/*
 * Builds IconicsDrawable icons from font glyph sets, one static factory per UI element, each
 * fixing the glyph, size in dp, optional padding and colour. Every call creates a fresh drawable,
 * so a caller may tint or resize its copy without touching icons handed out elsewhere. Colours
 * come from one of three sources: a color resource resolved through ContextCompat, the theme
 * attribute textColorPrimary passed to ThemeHelper.getThemeAttrColor, or a colour int supplied by
 * the caller. getCategoryIcon maps a category string onto one of ten glyph and colour pairs, with
 * the size chosen by the caller.
 */
package com.prinenex.colombo.englishcommunityhub.helpers;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import com.mikepenz.community_material_typeface_library.CommunityMaterial;
import com.mikepenz.fontawesome_typeface_library.FontAwesome;
import com.mikepenz.google_material_typeface_library.GoogleMaterial;
import com.mikepenz.iconics.IconicsDrawable;
import com.prinenex.colombo.englishcommunityhub.R;

/**
 * Keeps no state: every method reads only its arguments and resources, so calls may come in any
 * order.
 */
public class IconicsHelper {


    @SuppressWarnings("unused")
    private static final String TAG = IconicsHelper.class.getSimpleName();

    // Prevent instantiation
    private IconicsHelper(){}

    /**
     * Paired with getCoolUnchecked: both draw the same 48dp glyph and differ only in colour, so
     * swapping one for the other shows the state change without any change in size.
     */
    public static IconicsDrawable getCoolChecked (Context context){
        return new IconicsDrawable(context)
                .icon(CommunityMaterial.Icon.cmd_emoticon_cool)
                .sizeDp(48)
                .color(ContextCompat.getColor(context, R.color.cool_active_color));
    }

    /**
     * Unchecked counterpart of getCoolChecked; it uses the secondary text colour in place of
     * cool_active_color.
     */
    public static IconicsDrawable getCoolUnchecked (Context context){
        return new IconicsDrawable(context)
                .icon(CommunityMaterial.Icon.cmd_emoticon_cool)
                .sizeDp(48)
                .color(ContextCompat.getColor(context, R.color.color_text_secondary));
    }

    public static IconicsDrawable getUserIcon(Context context){
        return new IconicsDrawable(context).icon(CommunityMaterial.Icon.cmd_account_circle)
                .sizeDp(64)
                .color(ContextCompat.getColor(context, R.color.button_text_light));
    }

    public static IconicsDrawable getHelpIcon(Context context) {
        return new IconicsDrawable(context).icon(CommunityMaterial.Icon.cmd_information_outline)
                .sizeDp(64)
                .color(ContextCompat.getColor(context, R.color.color_text_primary));
    }

    public static IconicsDrawable getPenIcon(Context context) {
        return new IconicsDrawable(context).icon(CommunityMaterial.Icon.cmd_pen)
                .sizeDp(24)
                .color(ContextCompat.getColor(context, R.color.button_text_light));
    }

    /**
     * Adds 1dp padding inside the 24dp bounds, so the star is drawn slightly smaller than the
     * other 24dp icons such as getMyPostsIcon.
     */
    public static IconicsDrawable getFavsIcon (Context context) {
        return new IconicsDrawable(context).icon(FontAwesome.Icon.faw_star_o)
                .paddingDp(1)
                .sizeDp(24)
                .color(ContextCompat.getColor(context, R.color.button_text_light));
    }

    public static IconicsDrawable getMyPostsIcon (Context context) {
        return new IconicsDrawable(context).icon(FontAwesome.Icon.faw_list_alt)
                .sizeDp(24)
                .color(ContextCompat.getColor(context, R.color.button_text_light));
    }

    public static IconicsDrawable getBrowserIcon(Context context) {
        return new IconicsDrawable(context).icon(CommunityMaterial.Icon.cmd_laptop_windows)
                .sizeDp(24)
                .color(ContextCompat.getColor(context, R.color.button_text_light));
    }

    /**
     * Compares category against nine string resources in a fixed order and returns the first
     * match's glyph and colour; a category that matches none, including null, falls through to the
     * bulletin board glyph in my_color_10. The match is exact and case-sensitive, so a category
     * that differs from the cat_reading text only in case gets the default icon. sizeDp(size) is
     * applied after the branch is chosen, so every result has the caller's size, while padding
     * stays per branch: 3dp for writing, 2dp for practice, videos and teaching, none otherwise.
     */
    public static IconicsDrawable getCategoryIcon(Context context, String category, int size){
        // equals is called on the resource string rather than on category, which lets a null
        // category reach the default branch instead of throwing.
        return (context.getString(R.string.cat_reading).equals(category) ?

                        new IconicsDrawable(context).icon(FontAwesome.Icon.faw_newspaper_o)
                                .color(ContextCompat.getColor(context, R.color.my_color_1))
                        :
                        (context.getString(R.string.cat_listening).equals(category) ?

                                new IconicsDrawable(context).icon(FontAwesome.Icon.faw_headphones)
                                        .color(ContextCompat.getColor(context, R.color.my_color_2))
                                :
                                (context.getString(R.string.cat_writing).equals(category) ?

                                        new IconicsDrawable(context).icon(FontAwesome.Icon.faw_pencil)
                                                .paddingDp(3)
                                                .color(ContextCompat.getColor(context, R.color.my_color_3))
                                        :
                                        (context.getString(R.string.cat_vocabulary).equals(category) ?
                                                new IconicsDrawable(context).icon(FontAwesome.Icon.faw_book)
                                                        .color(ContextCompat.getColor(context, R.color.my_color_4))
                                                :
                                                (context.getString(R.string.cat_grammar).equals(category) ?

                                                        new IconicsDrawable(context).icon(FontAwesome.Icon.faw_graduation_cap)
                                                                .color(ContextCompat.getColor(context, R.color.my_color_5))
                                                        :
                                                        (context.getString(R.string.cat_practice).equals(category) ?

                                                                new IconicsDrawable(context).icon(CommunityMaterial.Icon.cmd_checkbox_multiple_marked_outline)
                                                                        .paddingDp(2)
                                                                        .color(ContextCompat.getColor(context, R.color.my_color_6))
                                                                :
                                                                (context.getString(R.string.cat_games).equals(category) ?

                                                                        new IconicsDrawable(context).icon(FontAwesome.Icon.faw_gamepad)
                                                                                .color(ContextCompat.getColor(context, R.color.my_color_7))
                                                                        :
                                                                        (context.getString(R.string.cat_videos).equals(category) ?

                                                                                new IconicsDrawable(context).icon(FontAwesome.Icon.faw_film)
                                                                                        .paddingDp(2)
                                                                                        .color(ContextCompat.getColor(context, R.color.my_color_8))
                                                                                :
                                                                                (context.getString(R.string.cat_teaching).equals(category) ?

                                                                                        new IconicsDrawable(context).icon(CommunityMaterial.Icon.cmd_presentation)
                                                                                                .paddingDp(2)
                                                                                                .color(ContextCompat.getColor(context, R.color.my_color_9))
                                                                                        :
                                                                                        new IconicsDrawable(context).icon(CommunityMaterial.Icon.cmd_bulletin_board)
                                                                                                .color(ContextCompat.getColor(context, R.color.my_color_10))
                                                                                ))))))))).sizeDp(size);
    }

    /**
     * Filled star with 2dp padding, while getStarUnchecked draws the outline with none; both use
     * the secondary text colour, so only the glyph shows the state.
     */
    public static IconicsDrawable getStarChecked (Context context) {
        return new IconicsDrawable(context).icon(CommunityMaterial.Icon.cmd_star)
                .sizeDp(48).paddingDp(2)
                .color(ContextCompat.getColor(context, R.color.color_text_secondary));
    }

    public static IconicsDrawable getStarUnchecked (Context context) {
        return new IconicsDrawable(context).icon(CommunityMaterial.Icon.cmd_star_outline)
                .sizeDp(48)
                .color(ContextCompat.getColor(context, R.color.color_text_secondary));
    }

    /**
     * Unlike getAddIcon and the other colour-taking methods below, colour here is a color resource
     * id that ContextCompat.getColor resolves; an already resolved colour int passed here would be
     * looked up as a resource id.
     */
    public static IconicsDrawable getCheckIcon (Context context, int colour){

        return new IconicsDrawable(context).icon(FontAwesome.Icon.faw_check_circle)
                .sizeDp(48).paddingDp(2)
                .color(ContextCompat.getColor(context, colour));
    }

    /**
     * Overload without a colour argument: a different glyph, the plain check mark, fixed at 64dp
     * in cool_active_color.
     */
    public static IconicsDrawable getCheckIcon (Context context){
        return new IconicsDrawable(context).icon(CommunityMaterial.Icon.cmd_check)
                .sizeDp(64)
                .color(ContextCompat.getColor(context, R.color.cool_active_color));
    }

    /**
     * Same 64dp size and cool_active_color as the single-argument getCheckIcon.
     */
    public static IconicsDrawable getUpdateIcon(Context context) {
        return new IconicsDrawable(context).icon(CommunityMaterial.Icon.cmd_update)
                .color(ContextCompat.getColor(context, R.color.cool_active_color))
                .sizeDp(64);
    }

    /**
     * getThemeAttrColor is handed android.R.attr.textColorPrimary, a theme attribute rather than a
     * color resource, so the icon's colour depends on the theme of the passed Context.
     */
    public static IconicsDrawable getMenuIcon(Context context){
        int sysColor = ThemeHelper.getThemeAttrColor(context, android.R.attr.textColorPrimary);
        return new IconicsDrawable(context).icon(GoogleMaterial.Icon.gmd_menu).sizeDp(24).color( sysColor);
    }

    /**
     * color receives the int as given, with no resource lookup, so callers must pass a resolved
     * colour such as one from ContextCompat.getColor; the 5dp padding shrinks the glyph within its
     * 24dp box.
     */
    public static IconicsDrawable getAddIcon(Context context, int color){
        return new IconicsDrawable(context).icon(GoogleMaterial.Icon.gmd_exposure_plus_1)
                .color(color)
                .sizeDp(24).paddingDp(5);
    }

    /**
     * Same caller-resolved colour rule as getAddIcon, with 2dp padding.
     */
    public static IconicsDrawable getRefreshIcon(Context context, int color){
        return new IconicsDrawable(context).icon(GoogleMaterial.Icon.gmd_refresh)
                .color(color)
                .sizeDp(24).paddingDp(2);
    }

    /**
     * Fixed secondary text colour at 36dp; getDeleteIcon has the same size but takes its colour
     * from the caller.
     */
    public static IconicsDrawable getCancelIcon(Context context){
        return new IconicsDrawable(context).icon(GoogleMaterial.Icon.gmd_close)
                .color(ContextCompat.getColor(context, R.color.color_text_secondary))
                .sizeDp(36);
    }

    public static IconicsDrawable getDeleteIcon(Context context, int color){
        return new IconicsDrawable(context).icon(GoogleMaterial.Icon.gmd_delete)
                .color(color)
                .sizeDp(36);
    }

    /**
     * The next, save and reorder-handle icons share the theme-based colour used by getMenuIcon;
     * only the glyph, size and padding differ.
     */
    public static IconicsDrawable getNextIcon(Context context){
        int sysColor = ThemeHelper.getThemeAttrColor(context, android.R.attr.textColorPrimary);
        return new IconicsDrawable(context).icon(GoogleMaterial.Icon.gmd_arrow_forward)
                .sizeDp(36).paddingDp(2).color(sysColor);
    }

    public static IconicsDrawable getSaveIcon(Context context){
        int sysColor = ThemeHelper.getThemeAttrColor(context, android.R.attr.textColorPrimary);
        return new IconicsDrawable(context).icon(GoogleMaterial.Icon.gmd_check_circle)
                .sizeDp(36).color(sysColor);
    }

    public static IconicsDrawable getReorderHandleIcon(Context context){
        int sysColor = ThemeHelper.getThemeAttrColor(context, android.R.attr.textColorPrimary);
        return new IconicsDrawable(context).icon(GoogleMaterial.Icon.gmd_reorder)
                .sizeDp(24).color(sysColor);
    }

    /**
     * Same glyph as getReorderHandleIcon, but with a caller-supplied colour int and 2dp padding.
     */
    public static IconicsDrawable getReorderIcon(Context context, int color){
        return new IconicsDrawable(context).icon(GoogleMaterial.Icon.gmd_reorder)
                .color(color)
                .sizeDp(24).paddingDp(2);
    }

    public static IconicsDrawable getSearchIcon(Context context, int color){
        return new IconicsDrawable(context).icon(GoogleMaterial.Icon.gmd_search)
                .color(color)
                .sizeDp(24);
    }

    public static IconicsDrawable getAttentionIcon(Context context){
        return new IconicsDrawable(context).icon(GoogleMaterial.Icon.gmd_report_problem)
                .color(ContextCompat.getColor(context, R.color.color_text_secondary)).sizeDp(24);
    }

    /**
     * Declared to return Drawable rather than IconicsDrawable, so callers see only the platform
     * type, although the object built is an IconicsDrawable.
     */
    public static Drawable getUpIcon(Context context) {
        int sysColor = ThemeHelper.getThemeAttrColor(context, android.R.attr.textColorPrimary);
        return new IconicsDrawable(context).icon(GoogleMaterial.Icon.gmd_arrow_upward)
               .sizeDp(24).color(sysColor);
    }
}
