/*
 * Goal implementation whose start and end dates are each stamped once and whose requirement list
 * is kept private. Requirements are added only through createRequirement, since getRequirements
 * hands out a copy.
 */
package com.torvolio.miri.studio.core.models.impl;

import com.torvolio.miri.studio.core.models.GoalStatus;
import com.torvolio.miri.studio.core.models.IGoal;
import com.torvolio.miri.studio.core.models.IRequirement;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class GoalImpl extends NWObjectImpl<GoalStatus> implements IGoal {

    protected String description;
    protected Date startDate;
    protected Date endDate;

    protected List<IRequirement> requirements = new ArrayList<>();

    public GoalImpl(String navigationId, String title, String description) {
        super(navigationId, title, GoalStatus.CREATED);
        this.description = description;
    }

    @Override
    public String getDescription() {
        return description;
    }

    @Override
    public Date start() {
        // Only the first call stamps the date and sets STARTED. Later calls return the same date
        // and leave the status alone, so calling start after end does not undo ACHIEVED.
        if(startDate == null) {
            startDate = new Date();
            setStatus(GoalStatus.STARTED);
        }
        return startDate;
    }

    @Override
    public Date getStartDate() {
        return startDate;
    }

    @Override
    public Date end() {
        // Same once-only rule as start. end does not require start first, so a goal can become
        // ACHIEVED with no start date.
        if(endDate == null) {
            endDate = new Date();
            setStatus(GoalStatus.ACHIEVED);
        }
        return endDate;
    }

    @Override
    public Date getEndDate() {
        return endDate;
    }

    @Override
    public List<IRequirement> getRequirements() {
        // Returns a copy, so adding to or removing from the result leaves the goal unchanged.
        return new ArrayList<>(requirements);
    }

    @Override
    public IRequirement createRequirement(String title) {
        // The new requirement gets a generated RequirementImpl id and CREATED status. It is
        // appended after any earlier ones, so the list keeps creation order.
        RequirementImpl requirement = new RequirementImpl(title);
        requirements.add(requirement);
        return requirement;
    }

    @Override
    public boolean isValidated() {
        return GoalStatus.ACHIEVED.equals(getStatus());
    }
}
