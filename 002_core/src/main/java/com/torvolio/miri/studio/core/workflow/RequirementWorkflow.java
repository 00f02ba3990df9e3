/*
 * Moves a requirement to VALIDATED and produces markdown help explaining what still blocks that
 * move. validate picks a path by whether the requirement is final. The final path makes sure a
 * feature exists, on the requirement or on its source requirement, and creates a use case. The
 * non-final path first needs the requirement's own check to pass, then readies or creates its
 * feature and completes its analysis task. help walks the blocking conditions in order (goal
 * started, analysis task for requirements with no source, then the validation check) and wraps the
 * message through the inherited info or alert.
 */
package com.torvolio.miri.studio.core.workflow;

import com.torvolio.miri.studio.core.help.Helper;
import com.torvolio.miri.studio.core.models.FeatureStatus;
import com.torvolio.miri.studio.core.models.IFeature;
import com.torvolio.miri.studio.core.models.IGoal;
import com.torvolio.miri.studio.core.models.IRequirement;
import com.torvolio.miri.studio.core.models.ITask;
import com.torvolio.miri.studio.core.models.IUseCase;
import com.torvolio.miri.studio.core.models.RequirementStatus;

import java.util.List;

public class RequirementWorkflow extends Helper<IRequirement> {

    /**
     * Final requirements are validated in one step and get a use case;
     * non final requirements can only be validated once their own validation check passes.
     * @param requirement to validate
     * @return true if requirement has been properly validated
     */
    public boolean validate(IRequirement requirement) {
        // An already validated requirement returns false, so repeated calls do not create a second
        // use case or feature.
        if (requirement.isValidated()) {
            return false;
        }
        // The final path runs no validation check of its own; it reports true whenever
        // createUseCase returns a use case.
        return requirement.isFinal() ? validateFinalRequirement(requirement) != null : validateNonFinalRequirement(requirement);
    }

    /**
     * Validate the specified final requirement
     * @return a new use case
     */
    private IUseCase validateFinalRequirement(IRequirement requirement) {
        // A final requirement with no source requirement gets its own feature. One with a source
        // relies on the source's feature, which is created on the source when missing.
        IRequirement source = requirement.getSourceRequirement();
        if (source == null) {
            requirement.createFeature(true);
        } else {
            IFeature feature = source.getFeature();
            if (feature == null) {
                feature = source.createFeature(false);
            }
        }
        // The status is set only after the use case exists, so if createUseCase throws, the
        // requirement stays unvalidated.
        IUseCase useCase = requirement.createUseCase();
        requirement.setStatus(RequirementStatus.VALIDATED);
        return useCase;
    }

    /**
     * Validate the specified requirement
     */
    private boolean validateNonFinalRequirement(IRequirement requirement) {
        // Nothing is changed when the requirement's own check fails.
        if (!requirement.checkValidate()) {
            return false;
        }

        IFeature feature = requirement.getFeature();
        // A missing feature is created; an existing one is set to READY instead.
        if (feature == null) {
            feature = requirement.createFeature(true);
        } else {
            feature.setStatus(FeatureStatus.READY);
        }

        requirement.setStatus(RequirementStatus.VALIDATED);

        // The analysis task is optional here. It is completed only when present, after the status
        // has already become VALIDATED.
        ITask task = requirement.getAnalysisTask();
        if (task != null) {
            task.complete();
        }

        return true;
    }

    /**
     * @param requirement to check
     * @return a markdown text explaining what to do to validate the specified requirement
     */
    @Override
    public String help(IRequirement requirement) {
        // A validated requirement gets an empty string. Otherwise exactly one message is chosen,
        // by the first condition that blocks validation.
        String response = "";
        if (!requirement.isValidated()) {
            IGoal goal = requirement.getGoal();
            if (goal == null) {
                response = alert("This requirement is corrupted: source goal not found!");
            } else if(goal.getStartDate() == null) {
                StringBuffer buffer = new StringBuffer("Please, start the source goal ");
                buffer.append("[").append(goal.getNavigationId()).append("](/goal/").append(goal.getNavigationId()).append(").");
                response = info(buffer.toString());

            } else if (requirement.getSourceRequirement() == null) {
                // Requirements without a source requirement get task-based help from
                // helpSourceRequirement.
                response = helpSourceRequirement(requirement);

            } else {
                if (requirement.checkValidate()) {
                    response = info("This requirement can be validated.");
                } else {
                    List<IRequirement> subs = requirement.getSubRequirements();
                    // The message depends only on whether any sub-requirements exist, not on which
                    // of them fail the check.
                    if (subs != null && !subs.isEmpty()) {
                        response = info("This requirement can not be validated because its sub-requirements are not all validated.<br>Please, validate all the sub-requirements.");
                    } else  {
                        response = info("Add to this requirement final sub-requirements.");
                    }
                }
            }
        }
        return response;
    }

    /**
     * Help for a requirement with no source requirement: the analysis task must exist and be
     * started before the validation check is consulted.
     */
    private String helpSourceRequirement(IRequirement requirement) {
        String response = "";

        ITask task = requirement.getAnalysisTask();
        if (task == null) {
            response = alert("This requirement is corrupted: analysis task not found!");
        } else if (task.getStartDate() == null) {
            StringBuffer buffer = new StringBuffer("Please, start the analysis task  ");
            buffer.append("[").append(task.getNavigationId()).append("](/task/").append(task.getNavigationId()).append(").");
            response = info(buffer.toString());
        } else if (requirement.checkValidate()) {
            response = info("This requirement can be validated.");
        } else {
            List<IRequirement> subs = requirement.getSubRequirements();
            if (subs != null && !subs.isEmpty()) {
                response = info("This requirement can not be validated because its sub-requirements are not all validated.<br>Please, validate all the sub-requirements.");
            } else  {
                // Uses the same sub-requirement split as help, but the prompt links to the
                // analysis task; for example, id T1 gives [T1](/task/T1).
                StringBuffer buffer = new StringBuffer("Add to this requirement the final sub-requirements done by the analysis task ");
                buffer.append("[").append(task.getNavigationId()).append("](/task/").append(task.getNavigationId()).append(").");
                response = info(buffer.toString());
            }
        }

        return response;
    }

}
