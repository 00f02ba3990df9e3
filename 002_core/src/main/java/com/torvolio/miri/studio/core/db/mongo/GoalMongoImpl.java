/*
 * Wraps a stored Goal as a GoalImpl and loads its requirements as RequirementMongoImpl objects.
 * When start or end runs, the base class's status and date are copied onto the stored Goal and
 * written in one combined update.
 */
package com.torvolio.miri.studio.core.db.mongo;

import com.torvolio.miri.studio.core.db.mongo.models.Goal;
import com.torvolio.miri.studio.core.db.mongo.models.Requirement;
import com.torvolio.miri.studio.core.models.GoalStatus;
import com.torvolio.miri.studio.core.models.IRequirement;
import com.torvolio.miri.studio.core.models.impl.GoalImpl;
import com.mongodb.client.model.Updates;

import java.util.ArrayList;
import java.util.Date;

import org.bson.conversions.Bson;

public class GoalMongoImpl extends GoalImpl {
	private Goal pojo;

	public GoalMongoImpl(Goal pojo) {
		super(pojo.getNavigationId(), pojo.getTitle(), pojo.getDescription());
		
		// The stored status string must match a GoalStatus name exactly, since no case conversion
		// is done here.
		GoalStatus status = GoalStatus.valueOf(pojo.getStatus());
		if (status != null) {
			setStatus(status);
		}

		this.startDate = pojo.getStartDate();
		this.endDate = pojo.getEndDate();
		
		this.pojo = pojo;
		
		// pojo must be set before this call, because the lookup reads the requirements of that
		// goal.
		loadRequirements();
	}

	private void loadRequirements() {
		requirements = new ArrayList<IRequirement>();
		Iterable<Requirement> iterable = RequirementCollection.getInstance().getRequirements(pojo);
		iterable.forEach(requirement -> { requirements.add(new RequirementMongoImpl(requirement)); });
	}

	@Override
	public IRequirement createRequirement(String title) {
		// The list is read again from the database after creation and replaces the one the base
		// class holds.
		IRequirement requirement = super.createRequirement(title);
		loadRequirements();
		return requirement;
	}

	@Override
	public Date start() {
		super.start();
		this.pojo.setStartDate(startDate);
		this.pojo.setStatus(this.status.name());
		
		// Status and start date are written in a single update so they change together; the
		// returned document is not kept.
		GoalCollection.getInstance().updateGoal(this.pojo.getId(), Updates.combine(
																Updates.set("status", this.pojo.getStatus()),
																Updates.set("start_date", this.pojo.getStartDate())));
		return getStartDate();
	}

	@Override
	public Date end() {
		super.end();
		this.pojo.setEndDate(endDate);
		this.pojo.setStatus(this.status.name());
		
		GoalCollection.getInstance().updateGoal(this.pojo.getId(), Updates.combine(
																Updates.set("status", this.pojo.getStatus()),
																Updates.set("end_date", this.pojo.getEndDate())));
		return getEndDate();
	}

}
