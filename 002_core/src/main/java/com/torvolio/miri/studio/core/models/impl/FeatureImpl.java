/*
 * Feature implementation that copies its title from its requirement when built and keeps a
 * reference to that requirement. RequirementImpl.createFeature uses the package-private
 * constructor, which draws a new id from the FeatureImpl counter. The protected constructor takes
 * the id and status as given.
 */
package com.torvolio.miri.studio.core.models.impl;

import com.torvolio.miri.studio.core.models.FeatureStatus;
import com.torvolio.miri.studio.core.models.IFeature;
import com.torvolio.miri.studio.core.models.IRequirement;

public class FeatureImpl extends NWObjectImpl<FeatureStatus> implements IFeature {

    private IRequirement requirement;

    FeatureImpl(IRequirement requirement, boolean isFeatureReady) {
        // The requirement must be non-null because its title is read here. The feature keeps this
        // title even if the requirement's title changes later.
        super(NavigationIdGenerator.generateId(FeatureImpl.class), requirement.getTitle(),
                isFeatureReady ? FeatureStatus.READY : FeatureStatus.CREATED);
        this.requirement = requirement;
    }

    protected FeatureImpl(String navigationId, IRequirement requirement, FeatureStatus status) {
        super(navigationId, requirement.getTitle(), status);
        this.requirement = requirement;
    }

    @Override
    public IRequirement getRequirement() {
        return requirement;
    }

    @Override
    public boolean isReady() {
        return FeatureStatus.READY.equals(getStatus());
    }

    @Override
    public boolean isValidated() {
        return FeatureStatus.VALIDATED.equals(getStatus());
    }
}
