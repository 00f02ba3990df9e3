/*
 * Renders a project and its goals as Markdown text. toProjectEntity writes a title and
 * description, then appends the output of toGoalTable. toGoalTable sorts each goal by its dates
 * into a started, achieved or pending table and builds a Mermaid gantt roadmap in the same pass.
 * Feature tables are built here, and requirement tables are handed to a RequirementMapper. All
 * dates pass through one SimpleDateFormat, which holds mutable state, so one instance of this
 * mapper must not be used by several threads at once.
 */
package com.torvolio.miri.studio.service.data;

import com.torvolio.miri.studio.core.db.mongo.models.Feature;
import com.torvolio.miri.studio.core.db.mongo.models.Goal;
import com.torvolio.miri.studio.core.db.mongo.models.Project;
import com.torvolio.miri.studio.core.db.mongo.models.Requirement;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class ProjectMapper {

    /**
     * Pattern for every date written into rows and gantt tasks; it must describe the same layout
     * as GANTT_DATE_FORMAT, the pattern the chart is told to read those dates with.
     */
    public static final String JAVA_DATE_FORMAT = "yyyy-MM-dd";
    public static final String GANTT_DATE_FORMAT = "YYYY-MM-DD";

    private SimpleDateFormat dateFormat = new SimpleDateFormat(JAVA_DATE_FORMAT);

    private RequirementMapper requirementMapper = new RequirementMapper();

    public ProjectEntity toProjectEntity(Project project, Iterable<Goal> goals) {
        ProjectEntity projectEntity = new ProjectEntity();
        projectEntity.name = project.getName();
        projectEntity.version = project.getVersion();
        StringBuffer overview = new StringBuffer();

        overview.append("# ").append(project.getName()).append("\n\n")
                .append(project.getDescription()).append("\n\n");
        overview.append("---\n")
                .append(toGoalTable(goals));
        projectEntity.overview = overview.toString();
        return projectEntity;
    }


    /**
     * The ID cell links to /goal/ plus the navigation id. A missing start or end date leaves that
     * cell empty rather than failing, so this row format works for goals in any of the three
     * states.
     */
    private StringBuffer toGoalRow(Goal goal) {
        StringBuffer buf = new StringBuffer();
        buf.append("|").append("[").append(goal.getNavigationId()).append("](").append("/goal/").append(goal.getNavigationId())
                .append(")").append(" | ").append(goal.getTitle())
                .append(" | ").append(goal.getStatus())
                .append(" | ");
        if (goal.getStartDate() != null) {
            buf.append(dateFormat.format(goal.getStartDate()));
        }
        buf.append(" | ");
        if (goal.getEndDate() != null) {
            buf.append(dateFormat.format(goal.getEndDate()));
        }
        buf.append(" |\n");
        return buf;
    }

    /**
     * A goal with its own end date is marked done, otherwise active, and its navigation id doubles
     * as the task id so pending tasks can follow it with after. The start date is formatted
     * unconditionally, so it must be non-null; a null endDate falls back to a 30-day duration.
     */
    private StringBuffer toGanttTask(Goal goal, Date endDate) {
        StringBuffer buf = new StringBuffer();
        buf.append(goal.getNavigationId() + " - " + goal.getTitle()).append("    :")
                .append(goal.getEndDate() == null ? "active, " : "done, ")
                .append(goal.getNavigationId())
                .append(", ")
                .append(dateFormat.format(goal.getStartDate()))
                .append(", ");
        if (endDate != null) {
            buf.append(dateFormat.format(endDate));
        } else {
            buf.append("30d");
        }
        return buf.append("\n");
    }

    /**
     * Writes an undated task lasting 30 days that, when after is given, begins once the task with
     * that id ends; with after null only the id and duration are written.
     */
    private StringBuffer toGanttTask(Goal goal, String after) {
        StringBuffer buf = new StringBuffer();
        buf.append(goal.getNavigationId() + " - " + goal.getTitle()).append("    :")
                .append(goal.getNavigationId());
        if (after != null) {
            buf.append(", after ")
                    .append(after);
        }
        buf.append(", 30d\n");
        return buf;
    }

    /**
     * Pending goals are held back and written after the loop, because they are chained after the
     * goal that ends last, which is known only once every dated goal has been seen.
     */
    public StringBuffer toGoalTable(Iterable<Goal> goals) {
        StringBuffer buf = new StringBuffer();
        StringBuffer startedTable = new StringBuffer();
        StringBuffer doneTable = new StringBuffer();
        StringBuffer pendingTable = new StringBuffer();
        String tableHeader = "| ID | Title | Status | Start date | End date |\n| -- | ----- | ------ | ---------- | -------- |\n";
        StringBuffer gantt = new StringBuffer();
        gantt.append("section Goals \n");
        startedTable
                .append("## Started goals\n\n")
                .append(tableHeader);
        doneTable
                .append("## Achieved goals\n\n")
                .append(tableHeader);
        pendingTable
                .append("## Pending goals\n\n")
                .append(tableHeader);

        // Stays false when every goal is pending, and then a blank axisFormat is written in place
        // of the year-month-day one.
        boolean hasGoalScheduled = false;
        // Tracks the latest end date seen, real or estimated; a tie keeps the earlier goal because
        // the test below is strictly after.
        String lastGoal = null;
        Date lastDate = null;
        Calendar calendar = Calendar.getInstance();

        List<Goal> pendingGoals = new ArrayList<>();
        for (Goal goal : goals) {
            Date startDate = goal.getStartDate();
            Date endDate = goal.getEndDate();
            if (endDate != null) {
                hasGoalScheduled = true;
                doneTable.append(toGoalRow(goal));
                gantt.append(toGanttTask(goal, endDate));
            } else if (startDate != null) {
                hasGoalScheduled = true;
                // A started goal has no end yet, so it gets an estimated end one calendar month
                // after its start for its gantt bar and the latest-end tracking, while its table
                // row keeps an empty end cell. Starting from the 31st of a month, this lands on
                // the last day of a shorter next month.
                calendar.setTime(startDate);
                calendar.add(Calendar.MONTH, 1);
                endDate = calendar.getTime();
                startedTable.append(toGoalRow(goal));
                gantt.append(toGanttTask(goal, endDate));
            } else {
                pendingTable.append(toGoalRow(goal));
                pendingGoals.add(goal);
            }
            if (endDate != null && (lastDate == null || (endDate.after(lastDate)))) {
                lastDate = endDate;
                lastGoal = goal.getNavigationId();
            }
        }
        // Every pending goal follows the same lastGoal, so they all start together; with no dated
        // goal lastGoal is null and no after clause is written.
        for (Goal goal : pendingGoals) {
            gantt.append(toGanttTask(goal, lastGoal));
        }
        gantt.append("```\n\n");
        buf.append("## Roadmap\n\n")
                .append("```mermaid\n")
                .append("gantt\n")
                .append("dateFormat ").append(GANTT_DATE_FORMAT).append("\n")
                .append("axisFormat ").append(hasGoalScheduled ? "%Y-%m-%d" : " ").append("\n")
                .append(gantt);
        // Each table keeps its heading and header row even when no goal fell into it, and an empty
        // pre element follows each one.
        return buf.append("----\n")
                .append(startedTable).append("<pre></pre>").append("\n")
                .append(doneTable).append("<pre></pre>").append("\n")
                .append(pendingTable).append("<pre></pre>").append("\n");
    }

    /**
     * The buffer ends with an empty pre element and no newline, so any text appended next
     * continues on the same line.
     */
    public StringBuffer toFeatureTable(Iterable<Feature> features) {
        StringBuffer table = new StringBuffer();
        table.append("# [Features](/feature)\n\n")
                .append("| ID | Title | Status | Requirement |\n")
                .append("| -- | ----- | ------ | ----------- |\n");

        for (Feature feature : features) {
            table.append("| ")
                    .append("[").append(feature.getNavigationId()).append("](/feature/").append(feature.getNavigationId()).append(")")
                    .append(" | ").append(feature.getTitle())
                    .append(" | ").append(feature.getStatus())
                    .append(" | ").append("[").append(feature.getRequirementNavigationId()).append("](/requirement/").append(feature.getRequirementNavigationId()).append(")")
                    .append("|\n");
        }
        return table.append("<pre></pre>");
    }

    public StringBuffer toRequirementTable(Iterable<Requirement> requirements) {
        StringBuffer table = new StringBuffer();
        table.append("# [Requirements](/requirement)\n\n");
        requirementMapper.makeRequirementTable(requirements, table);
        return table;
    }

}
