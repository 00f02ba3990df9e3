/*
 * Feature tied to one requirement, with a navigation identity and a FeatureStatus workflow.
 */
package com.torvolio.miri.studio.core.models;

import com.torvolio.miri.studio.core.workflow.WorkflowObject;

public interface IFeature extends NavigationObject, WorkflowObject<FeatureStatus> {

    @Override
    void setStatus(FeatureStatus status);

    IRequirement getRequirement();

    boolean isReady();
}
