/*
 * Returns fixed English help and upgrade texts built from string literals, so unlike resource
 * strings they do not change with the device language.
 */
package com.prinenex.colombo.englishcommunityhub.helpers;

public class PrepareText {

    public static String getCommentHelpText(){
        return "Share your opinion about this post, " +
                "to help other users identify the " +
                "best features or warn them about some " +
                "kind of limitation or issues they might encounter.";
    }

    /**
     * The double line break leaves a blank line before the list, and each single one puts an
     * advantage on its own line.
     */
    public static String getBuyProText(){
        return "If you love English Hub and want to support its continuous development, " +
                "consider buying the pro version.\n\n" +
                "Advantages:\n" +
                "- All ads removed\n" +
                "- Unlimited favorites capacity";
    }
}
