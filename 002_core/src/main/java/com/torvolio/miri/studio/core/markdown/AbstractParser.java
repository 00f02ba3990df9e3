/*
 * Base for Markdown-to-model parsers built on a commonmark visitor. parse calls initialize, turns
 * the text into a node tree and walks it so that the overridden visit methods fill the model, then
 * returns getElement. Because one instance may be reused, initialize is where a subclass clears
 * its per-document state.
 */
package com.torvolio.miri.studio.core.markdown;

import org.commonmark.node.AbstractVisitor;
import org.commonmark.node.Heading;
import org.commonmark.node.Node;
import org.commonmark.node.Text;
import org.commonmark.parser.Parser;

public abstract class AbstractParser<T> extends AbstractVisitor {

    protected Parser markdownParser;

    protected AbstractParser() {
        markdownParser = Parser.builder().build();
    }

    public abstract void initialize();

    /**
     * Only the first Text child is read, and the prefix before the first colon is matched without
     * regard to case. For example, "ui component: Login" with chapterType "UI Component" gives
     * "Login", and a heading without a colon gives null.
     */
    protected String parseChapterName(Heading heading, String chapterType) {
        String chapterName = null;
        // A heading that is empty or starts with emphasis or code is not a chapter.
        if (!(heading.getFirstChild() instanceof Text)) {
            return chapterName;
        }
        Text text = (Text) heading.getFirstChild();
        String literal = text.getLiteral();
        int separatorIndex = literal.indexOf(":");
        if (separatorIndex != -1) {
            String chapter = literal.substring(0, separatorIndex).trim();
            if (chapter.equalsIgnoreCase(chapterType)) {
                chapterName = literal.substring(separatorIndex + 1).trim();
            }
        }
        return chapterName;
    }

    /**
     * Unlike parseChapterName, the match is exact and case-sensitive after trimming, so
     * "definition" does not match "Definition".
     */
    protected boolean isChapter(Heading heading, String chapterName) {
        if (!(heading.getFirstChild() instanceof Text)) {
            return false;
        }
        Text text = (Text) heading.getFirstChild();
        String literal = text.getLiteral().trim();
        return literal.equals(chapterName);
    }

    public abstract T getElement();

    public T parse(String markdown) {
        this.initialize();
        Node document = markdownParser.parse(markdown);
        document.accept(this);
        return this.getElement();
    }
}
