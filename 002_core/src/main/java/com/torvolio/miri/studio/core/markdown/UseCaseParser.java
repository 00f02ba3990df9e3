/*
 * Builds a Design from use-case Markdown. Headings "UI Component: name", "Data: name" and
 * "Request: name" open a named definition with a field list. "Scenario: name" or "Example: name"
 * opens an example with a step list, and "Interactions" opens the design's scenario list. Any
 * other heading closes collection. While a chapter is open, list-item text goes to currentList and
 * other text is appended to currentDefinition's definition.
 */
package com.torvolio.miri.studio.core.markdown;

import com.torvolio.miri.studio.core.models.DataDesign;
import com.torvolio.miri.studio.core.models.DefinitionElement;
import com.torvolio.miri.studio.core.models.Design;
import com.torvolio.miri.studio.core.models.Example;
import com.torvolio.miri.studio.core.models.RequestDesign;
import com.torvolio.miri.studio.core.models.UIDesign;

import java.util.ArrayList;
import java.util.List;

import org.commonmark.node.Heading;
import org.commonmark.node.ListItem;
import org.commonmark.node.Text;
import org.commonmark.parser.Parser;

public class UseCaseParser extends AbstractParser<Design> {

    public static final String DESIGN_CHAPTER = "Design";

    public static final String UI_CHAPTER = "UI Component";

    public static final String DATA_CHAPTER = "Data";

    public static final String REQUEST_CHAPTER = "Request";

    public static final String INTERACTIONS_CHAPTER = "Interactions";

    public static final String SCENARIO_CHAPTER = "Scenario";
    
    public static final String EXAMPLE_CHAPTER = "Example";

    /**
     * True while a list item's children are walked, which routes text to currentList instead of
     * the definition.
     */
    private boolean isParsingListItem;

    private List<String> currentList;

    private Design design;

    private DefinitionElement currentDefinition;

    public UseCaseParser() {
        markdownParser = Parser.builder().build();
    }

    public Design getDesign() {
        return design;
    }

    @Override
    public void initialize() {
        isParsingListItem = false;
        currentList = null;
        currentDefinition = null;
        design = new Design();
    }

    /**
     * Each heading runs down this chain (UI component, data, request, interactions, scenario,
     * example); the first match wins and the later checks are skipped.
     */
    private void visitUIComponent(Heading heading) {
        String uiName = parseChapterName(heading, UI_CHAPTER);
        if (uiName != null) {
            // A fresh list is made for each component. Later list items are added to currentList
            // after it is passed to setFields, so the component sees them only if it keeps that
            // same list.
            currentList = new ArrayList<>();
            List<UIDesign> uis = design.getUiDesigns();
            // A missing list is created and stored on the design before the first add.
            if (uis == null) {
                uis = new ArrayList<>();
                design.setUiDesigns(uis);
            }
            UIDesign uiDesign = new UIDesign();
            uiDesign
            .setComponentName(uiName)
            .setFields(currentList);
            uis.add(uiDesign);
            currentDefinition = uiDesign;
        } else {
            visitData(heading);
        }
    }

    private void visitData(Heading heading) {
        String dataName = parseChapterName(heading, DATA_CHAPTER);
        if (dataName != null) {
            currentList = new ArrayList<>();
            List<DataDesign> dataDesigns = design.getDataDesigns();
            if (dataDesigns == null) {
                dataDesigns = new ArrayList<>();
                design.setDataDesigns(dataDesigns);
            }
            DataDesign data = new DataDesign();
            data
            .setDataName(dataName)
            .setFields(currentList);
            dataDesigns.add(data);
            currentDefinition = data;
        } else {
            visitRequest(heading);
        }
    }

    private void visitRequest(Heading heading) {
        String name = parseChapterName(heading, REQUEST_CHAPTER);
        if (name != null) {
            currentList = new ArrayList<>();
            List<RequestDesign> requests = design.getRequestDesigns();
            if (requests == null) {
                requests = new ArrayList<>();
                design.setRequestDesigns(requests);
            }
            RequestDesign request = new RequestDesign();
            request
            .setRequestName(name)
            .setFields(currentList);
            requests.add(request);
            currentDefinition = request;
        } else {
            visitInteractions(heading);
        }
    }

    private void visitInteractions(Heading heading) {
        // Interactions is matched exactly, not as a "name:" prefix. Its plain text is dropped
        // because currentDefinition is null, and a second Interactions heading replaces the
        // earlier scenario list.
        if (isChapter(heading, INTERACTIONS_CHAPTER)) {
            currentList = new ArrayList<>();
            design.setScenarios(currentList);
            currentDefinition = null;
        } else {
            visitScenarios(heading);
        }
    }

    private void visitScenarios(Heading heading) {
        String name = parseChapterName(heading, SCENARIO_CHAPTER);
        if (name != null) {
            visitScenarios(name);
        } else {
            visitExamples(heading);
        }
    }

    private void visitExamples(Heading heading) {
        String name = parseChapterName(heading, EXAMPLE_CHAPTER);
        if (name != null) {
            visitScenarios(name);
        } else {
            // Unrecognized headings clear both targets, so text is ignored until the next
            // recognized heading.
            currentList = null;
            currentDefinition = null;
        }
    }

    /**
     * Shared by Scenario and Example headings, so both end up in the design's examples list, with
     * their list items as steps.
     */
    private void visitScenarios(String name) {
        currentList = new ArrayList<>();
        List<Example> scenarios = design.getExamples();
        if (scenarios == null) {
            scenarios = new ArrayList<>();
            design.setExamples(scenarios);
        }
        Example scenario = new Example();
        scenario
        .setTitle(name)
        .setSteps(currentList);
        scenarios.add(scenario);
        currentDefinition = scenario;
    }

    @Override
    public void visit(ListItem listItem) {
        isParsingListItem = true;
        // Visit children (which can be paragraphs or lists), the text is inside the paragraphs
        visitChildren(listItem);
        isParsingListItem = false;
    }

    @Override
    public void visit(Text text) {
        // Each Text node is a separate entry, so "- click **Save**" yields two entries, "click "
        // and "Save".
        String literal = text.getLiteral();
        if (isParsingListItem) {
            if (currentList != null) {
                currentList.add(literal);
            }
        } else {
            if (currentDefinition != null) {
                // The first literal is stored as it is and later ones are joined with newlines;
                // e.g. "## Data: User" followed by the paragraph "Holds login data." gives the
                // definition "Holds login data.".
                currentDefinition.setDefinition(currentDefinition.getDefinition() != null ? currentDefinition.getDefinition()+"\n"+literal : literal);
            }
        }
    }

    @Override
    public void visit(Heading heading) {
        visitUIComponent(heading);
    }

    @Override
    public Design getElement() {
        return this.getDesign();
    }
}
