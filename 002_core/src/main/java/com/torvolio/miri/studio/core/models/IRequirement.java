/*
 * Requirement with an optional parent, sub-requirements, one feature, one use case and one
 * analysis task. In RequirementImpl, each create method returns the existing object on repeat
 * calls.
 */
package com.torvolio.miri.studio.core.models;

import com.torvolio.miri.studio.core.workflow.WorkflowObject;

import java.util.List;

public interface IRequirement extends NavigationObject, WorkflowObject<RequirementStatus> {

    String getDescription();

    boolean isFinal();

    boolean checkFinal();

    IRequirement getSourceRequirement();

    IFeature createFeature(boolean isFeatureReady);

    IFeature getFeature();

    IUseCase createUseCase();

    IUseCase getUseCase();

    List<IRequirement> getSubRequirements();

    void setDescription(String description);

    ITask<IRequirement> getAnalysisTask();

    ITask<IRequirement> createAnalysisTask();

    boolean checkValidate();

    IGoal getGoal();
}
