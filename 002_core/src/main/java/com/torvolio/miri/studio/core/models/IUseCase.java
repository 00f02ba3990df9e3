/*
 * Use case tied to a requirement. It exposes its Design, its feature, a task list, separate design
 * and test-implementation tasks, and a UseCaseStatus workflow.
 */
package com.torvolio.miri.studio.core.models;

import com.torvolio.miri.studio.core.workflow.WorkflowObject;

import java.util.List;

public interface IUseCase extends NavigationObject, WorkflowObject<UseCaseStatus> {

    IRequirement getRequirement();

    Design getDesign();

    IFeature getFeature();

    List<ITask> getTasks();

    ITask<IUseCase> getTestImplementationTask();

    ITask<IUseCase> createTestImplementationTask();

    ITask<IUseCase> getDesignTask();

    ITask<IUseCase> createDesignTask();

    boolean checkDesigned();

    boolean checkReadyForDev();

    boolean checkImplemented();

    boolean checkCanValidated();

    boolean isEditable();
}
