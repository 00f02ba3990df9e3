/*
 * Turns stored use case records into view entities that carry workflow flags and, for the full
 * view, a markdown overview page. Both public entry points first look up the parent feature and
 * requirement through the singleton collections and return null when either is missing. They then
 * call fillUseCase for ids, status, step and the editable, disabled and next-step flags.
 * toUseCaseDesign attaches only the design text, while toUseCaseEntity builds a page of status,
 * linked requirement, design text and a task table. Each mapper holds one TaskMapper and one
 * SimpleDateFormat, and SimpleDateFormat is not thread-safe, so concurrent calls on one mapper can
 * garble task dates.
 */
package com.torvolio.miri.studio.service.data;

import com.torvolio.miri.studio.core.db.mongo.FeatureCollection;
import com.torvolio.miri.studio.core.db.mongo.FeatureMongoImpl;
import com.torvolio.miri.studio.core.db.mongo.RequirementCollection;
import com.torvolio.miri.studio.core.db.mongo.UseCaseMongoImpl;
import com.torvolio.miri.studio.core.db.mongo.models.Feature;
import com.torvolio.miri.studio.core.db.mongo.models.Requirement;
import com.torvolio.miri.studio.core.db.mongo.models.Task;
import com.torvolio.miri.studio.core.db.mongo.models.UseCase;
import com.torvolio.miri.studio.core.models.DataDesign;
import com.torvolio.miri.studio.core.models.Design;
import com.torvolio.miri.studio.core.models.Example;
import com.torvolio.miri.studio.core.models.ITask;
import com.torvolio.miri.studio.core.models.RequestDesign;
import com.torvolio.miri.studio.core.models.UIDesign;
import com.torvolio.miri.studio.core.models.UseCaseStatus;

import java.text.SimpleDateFormat;

/**
 * UseCase mapper.
 */
public class UseCaseMapper {

    /**
     * Current task mapper.
     */
    private TaskMapper taskMapper = new TaskMapper();

    /**
     * Current date format.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat(ProjectMapper.JAVA_DATE_FORMAT);

    /**
     * Append design objects.
     */
    private StringBuffer appendDesign(Design design, StringBuffer overview) {

        // Writes UI components, data, requests, the interaction list and example scenarios in that
        // order under one heading. A null design leaves only the heading, but each getter's list
        // is iterated directly, so a null list throws NullPointerException.
        overview.append("## Design\n");
        if (design != null) {

            for (UIDesign uiDesign : design.getUiDesigns()) {
                overview.append("### UI Component: ").append(uiDesign.getComponentName()).append("\n");

                for (String field : uiDesign.getFields()) {
                    overview.append("- ").append(field).append("\n");
                }
                overview.append("\"");

                if (uiDesign.getDefinition() != null) {
                    overview.append(uiDesign.getDefinition()).append("\n\n");
                }
            }

            for (DataDesign dataDesign : design.getDataDesigns()) {
                overview.append("### Data: ").append(dataDesign.getDataName()).append("\n");

                if (dataDesign.getDefinition() != null) {
                    overview.append(dataDesign.getDefinition()).append("\n");
                }

                for (String field : dataDesign.getFields()) {
                    overview.append("- ").append(field).append("\n");
                }
                overview.append("\n");
            }

            for (RequestDesign requestDesign : design.getRequestDesigns()) {
                overview.append("### Request: ").append(requestDesign.getRequestName()).append("\n");
                overview.append(requestDesign.getDefinition()).append("\n\n");
            }

            overview.append("### System interactions\n");
            for (String scenario : design.getScenarios()) {
                overview.append("- ").append(scenario).append("\n");
            }
            overview.append("\n");

            for (Example example : design.getExamples()) {
                overview.append("### Scenario: ").append(example.getTitle()).append("\n");

                for (String step : example.getSteps()) {
                    overview.append("- ").append(step).append("\n");
                }
                overview.append("\n");
            }
        }

        return overview;
    }

    /**
     * Append tasks table.
     */
    private StringBuffer appendTasks(Iterable<Task> tasks, StringBuffer overview) {

        // Rows are built in a separate buffer because the heading shows the task count, which is
        // only known after the loop. A null iterable still yields the heading and an empty table.
        StringBuffer buf = new StringBuffer();
        int count = 0;
        if (tasks != null) {
            for (Task task : tasks) {

                // Create markdown
                buf.append("| [").append(task.getNavigationId()).append("](/task/").append(task.getNavigationId()).append(") | ").append(task.getTitle()).append(" | ").append((task.getType() != null ? task.getType() : "")).append(" | ").append(task.getStatus())
                        .append(" | ").append((task.getAssignee() != null ? task.getAssignee() : "")).append(" | ").append((task.getStartDate() != null ? dateFormat.format(task.getStartDate()) : "")).append(" | ")
                        .append((task.getEndDate() != null ? dateFormat.format(task.getEndDate()) : " ")).append(" | ").append(taskMapper.getGoalLink(task)).append(" |\n");

                count++;
            }
        }

        // With 3 tasks the heading reads "# Tasks (3) ", while 0 or 1 task gives "# Task ", since
        // the plural form needs a count above 1.
        return overview.append("# Task").append((count > 1 ? "s (" + count + ") " : " ")).append("\n\n").append("| ID | Title | Type | Status | Assignee | Start date | End date | Goal |\n").append(
                "| -- | ----- | ---- | ------ | -------- | ---------- | -------- | ---- |\n").append(buf).append("\n");
    }

    /**
     * Fill entity fields.
     */
    private void fillUseCase(UseCaseEntity useCaseEntity, UseCase useCase, Feature feature) {

        // The id, feature id and requirement id must be non-null, because toString is called on
        // each of them.
        useCaseEntity.id = useCase.getId().toString();
        useCaseEntity.navigationId = useCase.getNavigationId();
        useCaseEntity.featureId = useCase.getFeatureId().toString();
        useCaseEntity.requirementId = useCase.getRequirementId().toString();
        useCaseEntity.title = useCase.getTitle();
        useCaseEntity.status = useCase.getStatus();
        // valueOf throws IllegalArgumentException when the stored status string matches no
        // UseCaseStatus constant. The step is the constant's declaration position, so reordering
        // the enum changes the step each status maps to.
        useCaseEntity.step = UseCaseStatus.valueOf(useCase.getStatus()).ordinal();

        // Set values
        useCaseEntity.isDisabled = !FeatureMongoImpl.isFeatureReady(feature);
        // Editing is allowed only while the feature is ready and the use case is still CREATED;
        // any other status locks it.
        useCaseEntity.isEditable = !useCaseEntity.isDisabled && UseCaseStatus.CREATED.equals(UseCaseStatus.valueOf(useCase.getStatus()));

        if (!useCaseEntity.isDisabled) {

            // Create mongo impl
            UseCaseMongoImpl impl = UseCaseMongoImpl.createInstance(useCase);
            // Each case asks the Mongo implementation for the check that matches the current
            // status to decide whether the use case may advance. Every other status falls to the
            // default and cannot advance.
            switch (impl.getStatus()) {
                case CREATED:
                    ITask designTask = impl.getDesignTask();
                    // A CREATED use case advances only when its design passes checkDesigned and
                    // its design task exists with a start date. A design task that is present but
                    // not yet started keeps it blocked.
                    useCaseEntity.canNextStep = impl.checkDesigned() && (designTask != null && designTask.getStartDate() != null); // Design + bound task started
                    break;

                case DESIGNED:
                    useCaseEntity.canNextStep = impl.checkReadyForDev();
                    break;

                case READY_FOR_DEV:
                    useCaseEntity.canNextStep = impl.checkImplemented();
                    break;

                case IMPLEMENTED:
                    useCaseEntity.canNextStep = impl.checkCanValidated();
                    break;

                default:
                    useCaseEntity.canNextStep = false;
                    break;
            }
        } else {
            // A disabled use case, whose feature is not ready, never advances, whatever its
            // status.
            useCaseEntity.canNextStep = false;
        }
    }

    /**
     * Get UseCase entity with design.
     */
    public UseCaseEntity toUseCaseDesign(UseCase useCase) {

        // Returns null for a null use case. The entity it builds carries design text but no
        // overview.
        UseCaseEntity useCaseEntity = null;
        if (useCase != null) {

            // Get parent feature
            Feature feature = FeatureCollection.getInstance().getFeature(useCase.getFeatureId());
            // With no parent feature or no requirement, no entity is built and null is returned, as
            // for a null use case.
            if (feature == null || RequirementCollection.getInstance().getRequirement(useCase.getRequirementId()) == null) {
                return null;
            }

            // Create entity
            useCaseEntity = new UseCaseEntity();
            fillUseCase(useCaseEntity, useCase, feature);

            // Create design
            useCaseEntity.design = getUseCaseDesign(useCase);
        }

        return useCaseEntity;
    }

    /**
     * Get UseCase entity.
     */
    public UseCaseEntity toUseCaseEntity(UseCase useCase, Iterable<Task> tasks) {

        UseCaseEntity useCaseEntity = null;
        if (useCase != null) {

            // The requirement is kept rather than only checked, because its navigation id forms
            // the link in the requirement heading below.
            Requirement requirement = RequirementCollection.getInstance().getRequirement(useCase.getRequirementId());

            // Get parent feature
            Feature feature = FeatureCollection.getInstance().getFeature(useCase.getFeatureId());
            // Same rule as toUseCaseDesign: a missing feature or requirement yields null.
            if (feature == null || requirement == null) {
                return null;
            }

            // Create entity
            useCaseEntity = new UseCaseEntity();
            fillUseCase(useCaseEntity, useCase, feature);

            // Create overview
            StringBuffer overview = new StringBuffer();

            // Add status
            overview.append("Status : **").append(useCase.getStatus()).append("** ").append("\n\n").append("---- \n\n");

            // Add requirement details
            String requirementDescription = useCase.getRequirement();
            if (requirementDescription == null) {
                requirementDescription = "";
            } else {
                // Doubling each '#' pushes the requirement's own headings below the "#
                // Requirement" heading. "# Goal" becomes "## Goal", but "## Sub" becomes "####
                // Sub", and a literal '#' in plain text is doubled too.
                requirementDescription = requirementDescription.replaceAll("#", "##");
            }
            overview.append("# Requirement : [").append(requirement.getNavigationId()).append("](/requirement/").append(requirement.getNavigationId()).append(") \n\n")
                    .append(requirementDescription).append("\n\n");
            overview.append("----- \n\n");

            // Add design
            overview.append(getUseCaseDesign(useCase));
            // The design text above comes from getUseCaseDesign, so the stored markdown is
            // inserted as it is, or the empty template when no design is set.
            overview.append("---- \n\n");

            // Add tasks
            appendTasks(tasks, overview);

            // The overview is stored only after the task table is appended, so the page always
            // ends with that table, even when it has no rows.
            useCaseEntity.overview = overview.toString();
        }

        return useCaseEntity;
    }

    /**
     * Get design, or an empty template when none is set.
     */
    private String getUseCaseDesign(UseCase useCase) {

        // A null use case is accepted here and yields the template. The template gives every
        // design section a heading with an empty body, so the page always shows each section.
        String design = useCase != null ? useCase.getDesign() : null;

        if (design == null) {
            StringBuffer buffer = new StringBuffer();

            buffer.append("# Design \n\n").append("## UI Component : \n\n").append("## Data : \n\n").append("## Request : \n\n").append("## Interactions \n\n").append("## Scenario : \n\n");
            design = buffer.toString();
        }

        return design;
    }
}
