/*
 * Gives access to the "goals" collection: lookups by navigation id or ObjectId, creation with a
 * generated "GOAL" navigation id, description edits, listing and counting. Moving a goal through
 * its steps is handed to GoalWorkflow, which works on a GoalMongoImpl wrapper. That wrapper writes
 * its changes back through updateGoal, and the goal is then read again so callers get the stored
 * state. The instance is created lazily by getInstance.
 */
package com.torvolio.miri.studio.core.db.mongo;

import com.torvolio.miri.studio.core.db.mongo.models.Goal;
import com.torvolio.miri.studio.core.models.GoalStatus;
import com.torvolio.miri.studio.core.workflow.GoalWorkflow;
import com.mongodb.client.MongoCollection;
import com.mongodb.client.model.Filters;
import com.mongodb.client.model.FindOneAndUpdateOptions;
import com.mongodb.client.model.ReturnDocument;
import com.mongodb.client.model.Updates;

import org.bson.conversions.Bson;
import org.bson.types.ObjectId;

public class GoalCollection {

	private static GoalCollection instance;
	public static final GoalCollection getInstance() {
		if (instance == null) {
			instance = new GoalCollection();
		}
		return instance;
	}
	
	private MongoCollection<Goal> goalCollection;
	private NavigationIdCollection<Goal> navIdGenerator;
	
	private GoalCollection() {
		goalCollection = MongoConnector.getDatabase().getCollection("goals", Goal.class);
		navIdGenerator = new NavigationIdCollection<Goal>(goalCollection, "GOAL");
	}
	
	/**
	 * One workflow object is shared by every nextGoalStep call on this instance.
	 */
	private GoalWorkflow workflow = new GoalWorkflow();
	
	public Goal getGoal(ObjectId id) {
		return goalCollection.find(Filters.eq("_id", id)).first();
	}
	
	/**
	 * Same lookup rules as features: a "GOAL-" prefix (checked ignoring case) or a hex ObjectId.
	 * A null or malformed id gives null.
	 */
	public Goal getGoal(String id) {
		Goal goal;
		try {
			goal = (id.toUpperCase().startsWith("GOAL-")) ? goalCollection.find(Filters.eq("navigation_id", id)).first() : getGoal(new ObjectId(id));
		} catch (IllegalArgumentException | NullPointerException e) {
			goal = null;
		}
		return goal;
	}
	
	public Goal createGoal(String title) {
		Goal goal = navIdGenerator.setNavigationId(new Goal()).setStatus(GoalStatus.CREATED.name()).setTitle(title);
		goalCollection.insertOne(goal);
		return goal;
	}

	public Iterable<Goal> getAllGoals() {
		return goalCollection.find();
	}
	
	/**
	 * Filters.ne also matches goals that have no status field at all.
	 */
	public Iterable<Goal> getNotAchievedGoals() {
		return goalCollection.find(Filters.ne("status", GoalStatus.ACHIEVED.name()));
	}
	
	/**
	 * Takes two round trips: the id is first resolved to a goal, then the description is set by
	 * its ObjectId and the updated document is returned. Returns null when the id matches nothing.
	 */
	public Goal setGoalDescription(String id, String description) {
		Goal goal = getGoal(id);
		if (goal != null) {
			FindOneAndUpdateOptions returnDocAfterReplace = new FindOneAndUpdateOptions().returnDocument(ReturnDocument.AFTER);
			goal = goalCollection.findOneAndUpdate(Filters.eq("_id", goal.getId()), Updates.set("description", description), returnDocAfterReplace);
		}
		return goal;
	}

	/**
	 * Building the wrapper loads the goal's requirements. The goal is read again afterwards
	 * because the workflow's changes go to the database, not to the goal object read at the start.
	 */
	public Goal nextGoalStep(String id) {
		Goal goal = getGoal(id);
		if (goal != null) {
			GoalMongoImpl goalImp = new GoalMongoImpl(goal);
			workflow.nextGoalStep(goalImp);
			goal = getGoal(goal.getId());
		}
		return goal;
	}
	
	/**
	 * Returns the updated document, or null if no goal has that id.
	 */
	Goal updateGoal(ObjectId id, Bson update) {
		FindOneAndUpdateOptions returnDocAfterReplace = new FindOneAndUpdateOptions().returnDocument(ReturnDocument.AFTER);
		return goalCollection.findOneAndUpdate(Filters.eq("_id", id), update, returnDocAfterReplace);
	}
	
	public long getNbGoals() {
		return goalCollection.countDocuments();
	}
}
