/*
 * Base for Markdown help builders over a value of type E: subclasses implement help, and info and
 * alert wrap a message in a colored blockquote.
 */
package com.torvolio.miri.studio.core.help;

public abstract class Helper<E> {

    public abstract String help(E toEvaluate);

    public String info(String text) {
        // The leading "> " opens a blockquote, and the blank line ends it.
        StringBuffer buf = new StringBuffer("> <font color=\"yellow\">");
        buf
            .append(text).append("</font>\n\n");
        return buf.toString();
    }

    public String alert(String text) {
        StringBuffer buf = new StringBuffer("> <font color=\"red\">");
        buf
            .append("**ALERT**: ").append(text).append("<br>").append("Please, contact your administrator.")
            .append("</font>\n\n");
        return buf.toString();
    }
}
