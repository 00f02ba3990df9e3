/*
 * Splits a requirement's Markdown description into the text under a Definition heading and the
 * text under a Solution or Solutions heading. Each heading decides, through current, where the
 * following Text literals go. Any other heading stops collection until a recognized one appears.
 * Each parse replaces both buffers, so the instance can be reused.
 */
package com.torvolio.miri.studio.core.markdown;

import com.torvolio.miri.studio.core.models.IRequirement;

import org.commonmark.node.AbstractVisitor;
import org.commonmark.node.Heading;
import org.commonmark.node.Node;
import org.commonmark.node.Text;
import org.commonmark.parser.Parser;

public class RequirementParser extends AbstractVisitor {

    public static final String DEFINITION_CHAPTER = "Definition";

    public static final String SOLUTIONS_CHAPTER = "Solutions";

    public static final String SOLUTION_CHAPTER = "Solution";

    private StringBuffer definition = new StringBuffer();

    private StringBuffer solutions = new StringBuffer();

    /**
     * The buffer now receiving text: definition, solutions, or null while outside those chapters.
     */
    private StringBuffer current;

    private void initialize() {
        definition = new StringBuffer();
        solutions = new StringBuffer();
        current = null;
    }

    private String parseChapterName(Heading heading, String chapterType) {
        String chapterName = null;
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

    private boolean isChapter(Heading heading, String chapterName) {
        if (!(heading.getFirstChild() instanceof Text)) {
            return false;
        }
        Text text = (Text) heading.getFirstChild();
        String literal = text.getLiteral().trim();
        return literal.equals(chapterName);
    }

    private void visitDefinition(Heading heading) {
        if (isChapter(heading, DEFINITION_CHAPTER)) {
            // A fresh buffer here means that when the Definition chapter repeats, only its last
            // occurrence is kept.
            definition = new StringBuffer();
            current = definition;
        } else {
            visitSolutions(heading);
        }
    }

    private void visitSolutions(Heading heading) {
        if (isChapter(heading, SOLUTION_CHAPTER) || isChapter(heading, SOLUTIONS_CHAPTER)) {
            solutions = new StringBuffer();
            current = solutions;
        } else {
            current = null;
        }
    }

    @Override
    public void visit(Heading heading) {
        if (heading.getFirstChild() != null) {
            visitDefinition(heading);
        } else {
            current = null;
        }
    }

    @Override
    public void visit(Text text) {
        // Each literal gets its own newline, so "# Definition\n\nUsers log in." yields "Users log
        // in.\n"; literals split by inline markup such as emphasis land on separate lines.
        if (current != null) {
            current.append(text.getLiteral()).append("\n");
        }
    }

    public RequirementParser parseDescription(IRequirement requirement) {
        return parseDescription(requirement.getDescription());
    }

    public RequirementParser parseDescription(String description) {
        this.initialize();
        // A null description leaves both buffers empty rather than null.
        if(description != null) {
            Parser parser = Parser.builder().build();
            Node document = parser.parse(description);
            document.accept(this);
        }
        return this;
    }

    /**
     * Returns the buffer itself; the next parse assigns a new one instead of clearing this one.
     */
    public StringBuffer getDefinition() {
        return definition;
    }

    public StringBuffer getSolutions() {
        return solutions;
    }
}
