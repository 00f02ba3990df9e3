/*
 * Drives a use case one step per call through CREATED, DESIGNED, READY_FOR_DEV, IMPLEMENTED and
 * VALIDATED, and produces markdown help for the current step. validateUseCaseStep reads the status
 * and runs the matching check on the use case. Only when that check passes does it set the next
 * status and complete or create the related task. help reads the same status and tells what is
 * still missing, linking to the design or test task by its navigation id. A false result means the
 * step is blocked; an empty help text means there is nothing to advise.
 */
package com.torvolio.miri.studio.core.workflow;

import com.torvolio.miri.studio.core.help.Helper;
import com.torvolio.miri.studio.core.models.ITask;
import com.torvolio.miri.studio.core.models.IUseCase;
import com.torvolio.miri.studio.core.models.UseCaseStatus;

public class UseCaseWorkflow extends Helper<IUseCase> {

    /**
     * Set next the use case step
     * @param useCase the use case
     * @return true if the use case has switched to the next status, false blocked by business rules
     */
    public boolean validateUseCaseStep(IUseCase useCase) {
        // A null use case or a null status counts as blocked rather than as an error.
        if (useCase == null) {
            return false;
        }

        UseCaseStatus currentState = useCase.getStatus();
        if (currentState == null) {
            return false;
        }

        ITask task;
        switch (currentState) {
            case CREATED:
                task = useCase.getDesignTask();
                // Without a design task, a CREATED use case cannot move on.
                if (task == null) {
                    return false;
                }
                // Needs both a non-empty design and a started design task. For example, a design
                // with one scenario but a design task whose start date is null stays CREATED.
                if (useCase.checkDesigned() && task.getStartDate() != null) {
                    // The status is set first, then the design task is completed, then the test
                    // task is built from the design's scenarios. In UseCaseImpl that build needs
                    // the design, which checkDesigned has just shown to be non-null.
                    useCase.setStatus(UseCaseStatus.DESIGNED);

                    // set task design completed
                    task.complete();

                    // create test implementation task
                    useCase.createTestImplementationTask();

                    return true;
                }
                break;

            case DESIGNED:
                // In UseCaseImpl this passes once the task list is non-empty.
                if (useCase.checkReadyForDev()) {
                    useCase.setStatus(UseCaseStatus.READY_FOR_DEV);

                    // create test task if missing
                    ITask<IUseCase> testImplementationTask = useCase.getTestImplementationTask();
                    // Normally the test task already exists from the CREATED step; in UseCaseImpl
                    // the create-once rule would return it anyway.
                    if (testImplementationTask == null) {
                        useCase.createTestImplementationTask();
                    }

                    return true;
                }
                break;

            case READY_FOR_DEV:
                // In UseCaseImpl this requires every task to be validated.
                if (useCase.checkImplemented()) {
                    useCase.setStatus(UseCaseStatus.IMPLEMENTED);
                    return true;
                }
                break;

            case IMPLEMENTED:
                // In UseCaseImpl this also requires the IMPLEMENTED status and validated design,
                // development and test tasks.
                if (useCase.checkCanValidated()) {
                    useCase.setStatus(UseCaseStatus.VALIDATED);

                    // set test task completed
                    if (useCase.getTestImplementationTask() != null) {
                        useCase.getTestImplementationTask().complete();
                    }

                    return true;
                }
                break;

            // VALIDATED, and any status not listed, cannot advance, so the method reports false.
            default:
                break;
        }

        // Reached when a case's check fails; the status is left unchanged.
        return false;
    }

    /**
     * Compute the next use case step
     * @param useCase the use case
     * @return a markdown text explaining what to do to get the next step
     */
    @Override
    public String help(IUseCase useCase) {
        // A null use case gives empty text; a missing status gives an alert instead.
        if (useCase == null) {
            return "";
        }

        UseCaseStatus currentState = useCase.getStatus();
        if (currentState == null) {
            return alert("This use case is corrupted: status not found!");
        }

        StringBuffer response = new StringBuffer();
        ITask task;

        switch (currentState) {
            case CREATED:
                task = useCase.getDesignTask();
                if (task == null) {
                    return alert("This use case is corrupted: design task not found!");
                }

                // Markdown link to the design task, reused by two of the messages below; for
                // example, id T7 gives [T7](/task/T7).
                StringBuffer buffer = new StringBuffer("[");
                buffer.append(task.getNavigationId()).append("](/task/").append(task.getNavigationId()).append(")");

                // An unstarted task is reported before the design content is checked.
                // validateUseCaseStep needs both conditions.
                if(task.getStartDate() == null) {
                    response.append("Please, start the design task ").append(buffer).append(".");
                } else if (useCase.checkDesigned()) {
                    response.append("The use case's design is ready to be validated by the team.");
                } else {
                    response.append("Please, enter the use case design done by the design task ").append(buffer).append(".");
                }
                break;

            case DESIGNED:
                // A DESIGNED use case is expected to have its test task already, since it is
                // created when the design step is validated.
                task = useCase.getTestImplementationTask();
                if (task == null) {
                    return alert("This use case is corrupted: test task not found!");
                }
                if (useCase.checkReadyForDev()) {
                    response.append("This use case is ready for development.");
                } else {
                    response.append("Before implementing the use case, organize the work into tasks.<br>")
                            .append("Each task must last at most 3 days.<br>")
                            .append("Add these tasks to the use case and set it as \"**Ready for development**\".<br>")
                            .append("Start the test task ")
                            .append("[").append(task.getNavigationId()).append("](/task/").append(task.getNavigationId()).append(")")
                            .append(" to prepare tests.");
                }
                break;

            case READY_FOR_DEV:
                if (useCase.checkImplemented()) {
                    response.append("This use case can be set as \"**Implemented**\".");
                } else {
                    response.append("When all tasks are done set them as \"**Completed**\" then this use case can be set as \"**Implemented**\".");
                }
                break;

            case IMPLEMENTED:
                task = useCase.getTestImplementationTask();
                if (task == null) {
                    return alert("This use case is corrupted: test task not found!");
                }
                // Only the test task is inspected here, while validateUseCaseStep also requires
                // the design task and every development task to be validated.
                if (task.isValidated()) {
                    response.append("When all tasks are set as \"**Completed**\" this use case can be validated.");
                } else {
                    response.append("If the tests passed successfully then set the test task ")
                            .append("[").append(task.getNavigationId())
                            .append("](/task/").append(task.getNavigationId()).append(")")
                            .append(" as \"**Completed**\".");
                }
                break;

            case VALIDATED:
                // A validated use case needs no further help, so empty text is returned rather
                // than an info message.
                return "";

            default:
                // Any status not listed is reported as corrupted, using its enum name.
                return alert("This use case is corrupted: unknown status '"+currentState.name()+"' !");
        }

        // Each case that reaches here has appended exactly one message, which the inherited info
        // wraps.
        return info(response.toString());
    }
}
