/*
 * Renders tasks as TaskEntity objects and Markdown tables. A task hangs off either a use case,
 * reached through its feature, or a requirement. toTaskEntity resolves that parent through the
 * collection singletons and writes either an overview, a one-row summary table followed by the
 * description, or just the description. makeTaskTable lists many tasks, and its source cell chains
 * requirement, feature and use case links as far as each can be resolved, using the static link
 * helpers. Every date goes through one SimpleDateFormat, whose mutable state means one mapper must
 * not be used by several threads at once.
 */
package com.torvolio.miri.studio.service.data;

import com.torvolio.miri.studio.core.db.mongo.FeatureCollection;
import com.torvolio.miri.studio.core.db.mongo.GoalCollection;
import com.torvolio.miri.studio.core.db.mongo.RequirementCollection;
import com.torvolio.miri.studio.core.db.mongo.UseCaseCollection;
import com.torvolio.miri.studio.core.db.mongo.models.Feature;
import com.torvolio.miri.studio.core.db.mongo.models.Goal;
import com.torvolio.miri.studio.core.db.mongo.models.Requirement;
import com.torvolio.miri.studio.core.db.mongo.models.Task;
import com.torvolio.miri.studio.core.db.mongo.models.UseCase;
import com.torvolio.miri.studio.core.models.TaskStatus;

import java.text.SimpleDateFormat;

public class TaskMapper {

    /**
     * Each helper uses the navigation id both as the link text and in the path, so an id R yields
     * [R](/requirement/R).
     */
    public static StringBuffer getRequirementLink(Requirement requirement) {
        return new StringBuffer("[").append(requirement.getNavigationId())
                .append("](/requirement/")
                .append(requirement.getNavigationId())
                .append(")");
    }

    public static StringBuffer getUseCaseLink(UseCase useCase) {
        return new StringBuffer("[").append(useCase.getNavigationId())
                .append("](/use-case/").append(useCase.getNavigationId())
                .append(")");
    }

    public static StringBuffer getFeatureLink(Feature feature) {
        return new StringBuffer("[").append(feature.getNavigationId())
                .append("](/feature/")
                .append(feature.getNavigationId())
                .append(")");
    }

    /**
     * Uses the same pattern as ProjectMapper so task and goal dates read alike.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat(ProjectMapper.JAVA_DATE_FORMAT);
    /**
     * Template of empty section headings returned in place of a null or empty description, so the
     * text shown is never blank.
     */
    private static final String DESCRIPTION_MODEL = "# Type\n\n# Definition\n\n# Assignee\n\n";

    private String getTaskDescription(Task task) {
        String description = task.getDescription();
        return description == null || description.equals("") ? DESCRIPTION_MODEL : description;
    }

    /**
     * Returns an empty string, not null, when the task has no goal id or no goal matches it, so
     * the result can go straight into a table cell.
     */
    public String getGoalLink(Task task) {
        String goalLink = "";
        Goal goal = task.getGoalId() != null ? GoalCollection.getInstance().getGoal(task.getGoalId()) : null;
        if (goal != null) {
            goalLink = "[" + goal.getNavigationId() + "](/goal/" + goal.getNavigationId() + ")";
        }
        return goalLink;
    }

    /**
     * A null task gives null. A use-case task whose use case is missing, or whose feature is
     * missing, also gives null rather than a partial entity, and so does a requirement task whose
     * requirement is missing. A use case id takes precedence over a requirement id, and a task
     * with neither keeps only the basic fields.
     */
    public TaskEntity toTaskEntity(Task task, boolean withOverview) {
        TaskEntity taskEntity = null;
        if (task != null) {
            taskEntity = new TaskEntity();
            taskEntity.id = task.getId().toString();
            taskEntity.navigationId = task.getNavigationId();
            taskEntity.title = task.getTitle();
            taskEntity.status = task.getStatus();
            // valueOf needs the stored status to match a TaskStatus constant name exactly; any
            // other value throws IllegalArgumentException, and a null one throws
            // NullPointerException.
            taskEntity.step = TaskStatus.valueOf(task.getStatus()).ordinal();
            // The goal is fetched only when an overview will be built.
            String goalLink = withOverview ? getGoalLink(task) :"";
            if (task.getUseCaseId() != null) {
                UseCase useCase = UseCaseCollection.getInstance().getUseCase(task.getUseCaseId());
                if (useCase == null) {
                    return null;
                }
                Feature feature = FeatureCollection.getInstance().getFeature(useCase.getFeatureId());
                if (feature == null) {
                    return null;
                }
                taskEntity.useCaseId = useCase.getNavigationId();
                if (withOverview) {
                    StringBuffer overview = new StringBuffer();
                    // Writes one header row and one data row. A missing type, assignee or start
                    // date becomes an empty cell and a missing end date a single space; the
                    // description or template follows a horizontal rule.
                    overview.append("| Type | Use case | Feature | Status | Assignee | Start date | End date | Goal |\n")
                            .append("| ---- | -------- | ------- | ------ | -------- | ---------- | -------- | ---- |\n")
                            .append("| ").append(task.getType() != null ? task.getType() : "")
                            .append(" | ").append(" [").append(useCase.getNavigationId()).append("](/use-case/").append(useCase.getNavigationId()).append(") | ")
                            .append(" [").append(feature.getNavigationId()).append("](/feature/").append(feature.getNavigationId()).append(") |")
                            .append(" ").append(task.getStatus())
                            .append(" | ").append(task.getAssignee() != null ? task.getAssignee() : "")
                            .append(" | ").append(task.getStartDate() != null ? dateFormat.format(task.getStartDate()) : "")
                            .append(" | ").append(task.getEndDate() != null ? dateFormat.format(task.getEndDate()) : " ")
                            .append(" | ").append(goalLink)
                            .append(" | \n");
                    overview.append("----\n\n")
                            .append(getTaskDescription(task));
                    taskEntity.overview = overview.toString();
                } else  {
                    taskEntity.description = getTaskDescription(task);
                }
            } else if (task.getRequirementId() != null) {
                Requirement requirement = RequirementCollection.getInstance().getRequirement(task.getRequirementId());
                if (requirement == null) {
                    return null;
                }
                // requirementId holds the requirement's navigation id, not its stored id, just as
                // useCaseId does above.
                taskEntity.requirementId = requirement.getNavigationId();
                if (withOverview) {
                    StringBuffer overview = new StringBuffer();
                    overview.append("| Type | Requirement | Status | Assignee | Start date | End date | Goal |\n")
                            .append("| ---- | ----------- | ------ | -------- | ---------- | -------- | ---- |\n")
                            .append("| ").append(task.getType() != null ? task.getType() : "")
                            .append(" | ").append(" [").append(requirement.getNavigationId()).append("](/requirement/").append(requirement.getNavigationId()).append(")").append(" |")
                            .append(" ").append(task.getStatus())
                            .append(" | ").append(task.getAssignee() != null ? task.getAssignee() : "")
                            .append(" | ").append(task.getStartDate() != null ? dateFormat.format(task.getStartDate()) : "")
                            .append(" | ").append(task.getEndDate() != null ? dateFormat.format(task.getEndDate()) : " ")
                            .append(" | ").append(goalLink)
                            .append(" | \n");
                    overview.append("----\n\n")
                            .append(getTaskDescription(task));
                    taskEntity.overview = overview.toString();
                }else  {
                    taskEntity.description = getTaskDescription(task);
                }
            }
        }
        return taskEntity;
    }

    public TaskEntity toTaskEntity(Task task) {
        return toTaskEntity(task, true);
    }


    /**
     * Appends a header, one row per task and a closing empty pre element, then returns the row
     * count, which is 0 for an empty iterable.
     */
    public int makeTaskTable(Iterable<Task> tasks, StringBuffer buffer) {
        buffer.append("| ID | Title | Type | Status | Assignee | Start date | End date | Source |\n")
                .append("| -- | ----- | ---- | ------ | -------- | ---------- | -------- | ------ |\n");
        int count = 0;
        for (Task task : tasks) {
            StringBuffer sourceLink = new StringBuffer();
            // When every part resolves, the source cell reads [R](/requirement/R) ->
            // [F](/feature/F) -> [U](/use-case/U). A missing requirement drops its own link, a
            // missing feature drops both the requirement and feature links, and a missing use case
            // leaves the cell empty.
            if (task.getUseCaseId() != null) {
                UseCase useCase = UseCaseCollection.getInstance().getUseCase(task.getUseCaseId());
                if (useCase != null) {
                    Feature feature = FeatureCollection.getInstance().getFeature(useCase.getFeatureId());
                    if (feature != null) {
                        Requirement req = RequirementCollection.getInstance().getRequirement(feature.getRequirementId());
                        if (req != null) {
                            sourceLink
                                    .append(getRequirementLink(req))
                                    .append(" -> ");
                        }
                        sourceLink.append(getFeatureLink(feature))
                                .append(" -> ");
                    }
                    sourceLink.append(getUseCaseLink(useCase));
                }
            } else {
                // Any task without a use case id is treated as a requirement task, and if no
                // requirement is found the source cell stays empty.
                Requirement req = RequirementCollection.getInstance().getRequirement(task.getRequirementId());
                if (req != null) {
                    sourceLink = getRequirementLink(req);
                }
            }
            buffer
                    .append("| ")
                    .append("[").append(task.getNavigationId()).append("](/task/").append(task.getNavigationId()).append(")")
                    .append(" | ").append(task.getTitle())
                    .append(" | ").append(task.getType() != null ? task.getType() : "")
                    .append(" | ").append(task.getStatus())
                    .append(" |").append(task.getAssignee() != null ? task.getAssignee() : "")
                    .append(" | ").append(task.getStartDate() != null ? dateFormat.format(task.getStartDate()) : "")
                    .append(" | ").append(task.getEndDate() != null ? dateFormat.format(task.getEndDate()) : " ")
                    .append(" | ").append(sourceLink)
                    .append(" |\n");
            count++;
        }
        buffer.append("<pre></pre>");
        return count;
    }

}
