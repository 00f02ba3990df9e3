/*
 * Holds one use case derived from a requirement. Its title comes from the requirement, and its
 * design, task list, design task and test-implementation task are kept in fields that start unset.
 * The create methods build each special task on the first call and return that same instance
 * afterwards. The check methods read the design, the tasks and the status to decide whether a
 * workflow step may move the status forward. Feature and editability are reached through the
 * requirement, so a use case cannot be built without one.
 */
package com.torvolio.miri.studio.core.models.impl;

import com.torvolio.miri.studio.core.markdown.TaskParser;
import com.torvolio.miri.studio.core.models.Design;
import com.torvolio.miri.studio.core.models.IFeature;
import com.torvolio.miri.studio.core.models.IRequirement;
import com.torvolio.miri.studio.core.models.ITask;
import com.torvolio.miri.studio.core.models.IUseCase;
import com.torvolio.miri.studio.core.models.UseCaseStatus;

import java.util.ArrayList;
import java.util.List;

public class UseCaseImpl extends NWObjectImpl<UseCaseStatus> implements IUseCase {

    /**
     * Set once at construction; both the title and the feature are read through it.
     */
    private IRequirement requirement;

    /**
     * Stays null until setDesign is called; getDesign, checkDesigned and
     * createTestImplementationTask all read it.
     */
    protected Design design;

    /**
     * Not assigned anywhere in this class; readers go through getTasks, which turns null into an
     * empty list.
     */
    protected List<ITask> tasks;
    protected ITask<IUseCase> testImplementationTask;
    protected ITask<IUseCase> designTask;

    /**
     * Package-private: gives a new use case a generated id and the CREATED status.
     */
    UseCaseImpl(IRequirement requirement) {
        this(NavigationIdGenerator.generateId(UseCaseImpl.class), requirement, UseCaseStatus.CREATED);
    }

    protected UseCaseImpl(String navigationId, IRequirement requirement, UseCaseStatus status) {
        // requirement.getTitle() is called before the field is set, so a null requirement throws a
        // NullPointerException here.
        super(navigationId, requirement.getTitle(), status);
        this.requirement = requirement;
    }

    @Override
    public IRequirement getRequirement() {
        return requirement;
    }

    @Override
    public Design getDesign() {
        return design;
    }

    @Override
    public IFeature getFeature() {
        return getRequirement().getFeature();
    }

    @Override
    public List<ITask> getTasks() {
        // Callers never see null. When the field is unset they get a new empty list that is not
        // stored, so adding to that list leaves the use case without tasks.
        return tasks == null ? new ArrayList<>() : tasks;
    }

    @Override
    public ITask<IUseCase> getTestImplementationTask() {
        return testImplementationTask;
    }

    @Override
    public ITask<IUseCase> createTestImplementationTask() {
        // The task is built only on the first call. Later calls return the same task, even if the
        // design's scenarios have changed since.
        if (testImplementationTask == null) {
            String type = "TEST-IMPLEMENTATION";
            StringBuffer description = new StringBuffer();
            // The description is markdown: a Type heading with TEST-IMPLEMENTATION, a Definition
            // heading with two instruction paragraphs, then each scenario as its own paragraph.
            description.append("# Type\n\n").append(type)
                    .append("\n\n")
                    .append("# Definition\n\n")
                    .append("Create and prepare the tests of the following scenario(s).\n\n")
                    .append("Perform the tests once the implementation of the use case is done.\n\n");
            // Precondition: a design must be set, because getDesign() is dereferenced without a
            // check. An empty scenario list leaves only the two fixed paragraphs.
            for (String scenario : getDesign().getScenarios()) {
                description.append(scenario).append("\n\n");
            }
            // The task is assigned to the testers and points back to this use case; its title
            // carries the navigation id.
            this.testImplementationTask = new TaskImpl<>("Test implementation of use case " + getNavigationId(), type, description.toString(), ITask.TESTERS, this);
        }
        return testImplementationTask;
    }

    @Override
    public ITask<IUseCase> getDesignTask() {
        return designTask;
    }

    @Override
    public ITask<IUseCase> createDesignTask() {
        // Follows the same create-once rule as the test task. The description comes from
        // TaskParser and the task goes to the designers.
        if (designTask == null) {
            this.designTask = new TaskImpl<>("Design use case " + getNavigationId(), ITask.DESIGN_TYPE, TaskParser.getUseCaseDesignDescription(), ITask.DESIGNERS, this);
        }
        return designTask;
    }

    //
    // Workflow
    //

    /**
     * Check that use case is designed.
     * A use case is designed if it has at least one clause (which is any one of data, ui, request clause, scenario(s) or example(s)).
     */
    @Override
    public boolean checkDesigned() {
        if (getDesign() == null) {
            return false;
        }
        // One non-empty clause list is enough. For example, a design with a single scenario and no
        // UI, data, request or example entries counts as designed.
        return  (design.getUiDesigns() != null && !design.getUiDesigns().isEmpty())
            || (design.getDataDesigns() != null && !design.getDataDesigns().isEmpty())
            || (design.getRequestDesigns() != null && !design.getRequestDesigns().isEmpty())
            || (design.getScenarios() != null && !design.getScenarios().isEmpty())
            || (design.getExamples() != null && !design.getExamples().isEmpty());
    }

    @Override
    public boolean checkImplemented() {
        if (getTasks() == null) {
            return false;
        }
        // Every task must be validated. Because getTasks returns an empty list when none are set,
        // a use case with no tasks passes this check.
        for (ITask task : getTasks()) {
            if (!task.isValidated()) {
                return false;
            }
        }
        return true;
    }

    @Override
    public boolean checkCanValidated() {
        // Checks run in this order: IMPLEMENTED status, a validated design task, at least one task
        // with every task validated, then a validated test task. The first failure returns false.
        if (!UseCaseStatus.IMPLEMENTED.equals(getStatus())) {
            return false;
        }

        ITask task = getDesignTask();
        if (task == null || !task.isValidated()) {
            return false;
        }

        List<ITask> tasks = getTasks();
        // Unlike checkImplemented, an empty task list fails here.
        if (tasks == null || tasks.isEmpty()) {
            return false;
        }
        for (ITask iTask : tasks) {
            if (!iTask.isValidated()) {
                return false;
            }
        }

        task = getTestImplementationTask();
        if (task == null || !task.isValidated()) {
            return false;
        }

        return true;
    }

    //
    // State
    //

    @Override
    public boolean isValidated() {
        return UseCaseStatus.VALIDATED.equals(getStatus());
    }

    protected void setDesign(Design design) {
        this.design = design;
    }

    //
    // Authorization
    //

    /**
     * Only editable when the use case is created
     * and only if the associated feature is ready.
     */
    @Override
    public boolean isEditable() {
        // The feature is looked up only when the status is CREATED, because && stops at the first
        // false operand.
        return UseCaseStatus.CREATED.equals(getStatus()) && getFeature().isReady();
    }

    /**
     * Ready for development once the use case has tasks
     */
    @Override
    public boolean checkReadyForDev() {
        // getTasks() is never null, so only the emptiness test decides; a single task is enough.
        return  getTasks() != null && !getTasks().isEmpty();
    }
}
