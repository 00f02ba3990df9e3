/*
 * Reads task Markdown laid out as Type, Definition and Assignee chapters into a TaskDescription,
 * and builds such Markdown for two standard tasks. Text is gathered in buffer while parsedType
 * records which chapter it belongs to. Each heading flushes the buffer to the task and selects the
 * next chapter. Type and assignee come from their chapters, and the whole input is kept as the
 * description.
 */
package com.torvolio.miri.studio.core.markdown;

import com.torvolio.miri.studio.core.models.ITask;

import org.commonmark.node.Heading;
import org.commonmark.node.Text;

public class TaskParser extends AbstractParser<TaskDescription> {

    public static final String TYPE_CHAPTER = "Type";

    public static final String DEFINITION_CHAPTER = "Definition";

    public static final String ASSIGNEE_CHAPTER = "Assignee";

    /**
     * Chapter codes for parsedType; -1 marks text outside any recognized chapter, which is
     * discarded when flushed.
     */
    private static final int TYPE = 0;

    private static final int DEFINITION = 1;

    private static final int ASSIGNEE = 2;

    private TaskDescription task;

    private int parsedType;

    private StringBuffer buffer;

    private static String requirementAnalysisDescription = null;

    private static String useCaseDesignDescription = null;

    /**
     * Built on the first call from the text that Utils.readMarkdownFile returns and cached in a
     * static field, in the same chapter layout that parse reads back.
     */
    public static final String getRequirementAnalysisDescription(){
        if(requirementAnalysisDescription == null){
            // Lazy initialize
            StringBuffer buf = new StringBuffer();
            buf.append("# ").append(TaskParser.TYPE_CHAPTER).append("\n\n")
            .append(ITask.ANALYSIS_TYPE).append("\n\n");
            String desc = Utils.readMarkdownFile("task/requirement-analysis-description.md");
            buf.append("# ").append(TaskParser.DEFINITION_CHAPTER).append("\n\n")
            .append(desc).append("\n\n");
            buf.append("# ").append(TaskParser.ASSIGNEE_CHAPTER).append("\n\n")
            .append(ITask.THE_TEAM).append("\n\n");
            requirementAnalysisDescription = buf.toString();            
        }
        return requirementAnalysisDescription;
    }

    /**
     * Same layout as the analysis template, but with the design type, its own definition resource
     * and the designers as assignee.
     */
    public static final String getUseCaseDesignDescription(){
        if(useCaseDesignDescription == null){
            // Lazy initialize
            StringBuffer buf = new StringBuffer();
            buf.append("# ").append(TaskParser.TYPE_CHAPTER).append("\n\n")
            .append(ITask.DESIGN_TYPE).append("\n\n");
            String desc = Utils.readMarkdownFile("task/use-case-design-description.md");
            buf.append("# ").append(TaskParser.DEFINITION_CHAPTER).append("\n\n")
            .append(desc).append("\n\n");
            buf.append("# ").append(TaskParser.ASSIGNEE_CHAPTER).append("\n\n")
            .append(ITask.DESIGNERS).append("\n\n");
            useCaseDesignDescription = buf.toString();            
        }
        return useCaseDesignDescription;
    }

    /**
     * Heading dispatch tries Type, then Definition, then Assignee; a heading that matches none
     * flushes the buffer and sets -1, so the text under it is dropped.
     */
    private void visitType(Heading heading) {
        if (isChapter(heading, TYPE_CHAPTER)) {
            consumeBuffer(TYPE);
        } else {
            visitDefinition(heading);
        }
    }

    private void visitDefinition(Heading heading) {
        if (isChapter(heading, DEFINITION_CHAPTER)) {
            consumeBuffer(DEFINITION);
        } else {
            visitAssignee(heading);
        }
    }

    private void visitAssignee(Heading heading) {
        if (isChapter(heading, ASSIGNEE_CHAPTER)) {
            consumeBuffer(ASSIGNEE);
        } else {
            consumeBuffer(-1);
        }
    }

    /**
     * Flushes the buffer for the chapter just finished. Type and Assignee text is stored and
     * Definition text is discarded. If the Type chapter repeats, the later value overwrites the
     * earlier one.
     */
    private void consumeBuffer(int nextType) {
        switch (parsedType) {
            case TYPE:
                task.setType(buffer.toString());
                break;
            case ASSIGNEE:
                task.setAssignee(buffer.toString());
                break;
        }
        parsedType = nextType;
        buffer = new StringBuffer();
    }

    @Override
    public void visit(Heading heading) {
        visitType(heading);
    }

    @Override
    public void visit(Text text) {
        // Literals are joined with single newlines and no trailing one, e.g. "# Assignee\n\nteam"
        // stores "team".
        if (!this.buffer.isEmpty()) {
            this.buffer.append("\n");
        }
        this.buffer.append(text.getLiteral());
    }

    @Override
    public void initialize() {
        task = new TaskDescription();
        parsedType = -1;
        buffer = new StringBuffer();
    }

    @Override
    public TaskDescription getElement() {
        return this.getTask();
    }

    @Override
    public TaskDescription parse(String markdown) {
        super.parse(markdown);
        // Flushing otherwise happens only at the next heading, so without this call the last
        // chapter, e.g. a closing Assignee, would never be stored.
        consumeBuffer(-1);
        task.setDescription(markdown);
        return task;
    }

    public TaskDescription getTask() {
        return task;
    }
}
