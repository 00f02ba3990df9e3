/*
 * Reads and writes requirements in the "requirements" collection through one lazily created
 * instance. New requirements get a "REQ" navigation id before insert, and top-level ones also get
 * an analysis task through RequirementMongoImpl. Requirements form a tree through
 * source_requirement; removal walks that tree and also deletes the use cases, tasks and features
 * tied to each removed node. Updates return the document as it is after the update.
 */
package com.torvolio.miri.studio.core.db.mongo;

import com.torvolio.miri.studio.core.db.mongo.models.Goal;
import com.torvolio.miri.studio.core.db.mongo.models.Requirement;
import com.torvolio.miri.studio.core.db.mongo.models.UseCase;
import com.torvolio.miri.studio.core.models.RequirementStatus;
import com.torvolio.miri.studio.core.workflow.RequirementWorkflow;
import com.mongodb.client.MongoCollection;
import com.mongodb.client.model.Filters;
import com.mongodb.client.model.FindOneAndUpdateOptions;
import com.mongodb.client.model.Projections;
import com.mongodb.client.model.ReturnDocument;
import com.mongodb.client.model.Updates;

import java.util.Arrays;
import java.util.stream.Collectors;

import org.bson.BsonNull;
import org.bson.conversions.Bson;
import org.bson.types.ObjectId;

public class RequirementCollection {
	private static RequirementCollection instance;
	private MongoCollection<Requirement> requirementCollection;
	private NavigationIdCollection<Requirement> navIdGenerator;

	/**
	 * The first call builds the collection and registers its navigation id generator; later calls
	 * reuse that instance.
	 */
	public static final RequirementCollection getInstance() {
		if (instance == null) {
			instance = new RequirementCollection();
		}
		return instance;
	}

	private RequirementWorkflow workflow = new RequirementWorkflow();

	private RequirementCollection() {

		requirementCollection = MongoConnector.getDatabase().getCollection("requirements", Requirement.class);
		// Building this reads the newest requirement and the "navigationIds" record to register
		// the REQ generator, so the database must be reachable here.
		navIdGenerator = new NavigationIdCollection<Requirement>(requirementCollection, "REQ");

	}

	public Requirement getRequirement(String id) {
		Requirement requirement;
		try {
			// Ids starting with "REQ-" (any case) are matched against navigation_id as given. Any
			// other id is parsed as an ObjectId. A null or malformed id yields null.
			requirement = (id.toUpperCase().startsWith("REQ-"))
					? this.requirementCollection.find(Filters.eq("navigation_id", id)).first()
					: this.getRequirement(new ObjectId(id));

		} catch (IllegalArgumentException | NullPointerException exception) {
			requirement = null;
		}
		return requirement;
	}

	public Requirement getRequirement(ObjectId id) {
		return this.requirementCollection.find(Filters.eq("_id", id)).first();
	}

	/**
	 * Only top-level requirements of the goal: equality with BSON null also matches documents that
	 * lack source_requirement.
	 */
	public Iterable<Requirement> getRequirements(Goal goal) {
		return this.requirementCollection.find(Filters.and(Filters.eq("goal_id", goal.getId()),
				Filters.eq("source_requirement", BsonNull.VALUE)));
	}

	public Iterable<Requirement> getSubRequirements(Requirement source) {
		return requirementCollection.find(Filters.eq("source_requirement", source.getId()));
	}

	public long countSubRequirements(Requirement source) {
		return requirementCollection.countDocuments(Filters.eq("source_requirement", source.getId()));
	}

	/**
	 * Returns null when the goal id finds no goal.
	 */
	public Requirement createRequirement(String title, String goalId) {
		Requirement requirement = null;
		Goal goal = GoalCollection.getInstance().getGoal(goalId);
		if (goal != null) {
			// The navigation id is drawn, and the stored counter advanced, before the insert.
			requirement = this.navIdGenerator.setNavigationId(new Requirement())
					.setStatus(RequirementStatus.CREATED.name()).setTitle(title).setGoalId(goal.getId());

			// The insert must come first so the requirement has an _id that the analysis task can
			// point to.
			requirementCollection.insertOne(requirement);

			// createAnalysisTask inserts a scheduled analysis task and writes its id back into
			// this requirement's analysis_task_id.
			RequirementMongoImpl impl = new RequirementMongoImpl(requirement);
			impl.createAnalysisTask();
		}
		return requirement;
	}

	/**
	 * A sub-requirement takes its goal from its source and gets no analysis task here. The source
	 * may be given as a navigation id or an ObjectId string, and a null or unknown source returns
	 * null.
	 */
	public Requirement createSubRequirement(String title, String sourceRequirement) {
		Requirement requirement = null;

		if (sourceRequirement != null) {
			Requirement source = getRequirement(sourceRequirement);

			if (source != null) {
				requirement = this.navIdGenerator.setNavigationId(new Requirement())
						.setStatus(RequirementStatus.CREATED.name()).setTitle(title).setGoalId(source.getGoalId())
						.setSourceRequirement(source.getId());
				requirementCollection.insertOne(requirement);
			}

		}
		return requirement;
	}

	public Iterable<Requirement> getAllRequirementSummaries() {
		Bson filter = Filters.empty();
		// Only these fields are loaded, so others, such as description, stay unset on the returned
		// objects.
		Bson projection = Projections.fields(Projections.include("_id", "navigation_id", "title", "status", "final",
				"source_requirement", "goal_id"));

		return requirementCollection.find(filter, Requirement.class).projection(projection);
	}

	public Iterable<Requirement> getAllRequirements() {
		return requirementCollection.find(Requirement.class);
	}

	public Requirement setRequirementDescription(String id, String description) {

		Requirement pojo = getRequirement(id);

		if (pojo == null) {
			return null;
		}

		RequirementMongoImpl requirement = new RequirementMongoImpl(pojo);
		// A validated requirement is returned unchanged, and the new description is not written.
		if (requirement.isValidated()) {
			return pojo;
		}

		// Both description and final are then written from the impl's state after this call, not
		// from the argument.
		requirement.setDescription(description);

		FindOneAndUpdateOptions returnDocAfterReplace = new FindOneAndUpdateOptions()
				.returnDocument(ReturnDocument.AFTER);

		return requirementCollection.findOneAndUpdate(Filters.eq(pojo.getId()),
				Updates.combine(Updates.set("description", requirement.getDescription()),
						Updates.set("final", requirement.isFinal())),
				returnDocAfterReplace);
	}

	public long removeRequirement(String id) {
		// An unknown or malformed id resolves to null, so nothing is deleted and 0 is returned.
		Requirement requirement = this.getRequirement(id);
		return removeRequirement(requirement);
	}

	public long removeRequirement(Requirement requirement) {
		long deletionCount = 0;
		if (requirement != null) {
			RequirementStatus status;
			try {
				// Case is ignored, so "validated" maps to VALIDATED; text that names no status
				// becomes null and counts as not validated.
				status = RequirementStatus.valueOf(requirement.getStatus().toUpperCase());
			} catch (IllegalArgumentException exception) {
				status = null;
			}
			// A sub-requirement is always removed; a top-level requirement only while it is not
			// VALIDATED, otherwise 0 is returned and nothing is touched.
			if (requirement.getSourceRequirement() != null
					|| !(RequirementStatus.VALIDATED.equals(status))) {

				// remove all sub-requirements
				Iterable<Requirement> subs = this.getSubRequirements(requirement);
				for (Requirement sub : subs) {
					// The count adds requirement deletions over the whole subtree: a parent with
					// two childless children gives 3. Deleted tasks, use cases and features are
					// not counted.
					deletionCount += this.removeRequirement(sub);
				}

				// remove use case and its tasks
				if (requirement.isFinal()) {
					// The use case is read before it is removed so its id is still at hand for
					// deleting its tasks.
					UseCase useCase = UseCaseCollection.getInstance().getUseCase(requirement);

					UseCaseCollection.getInstance().removeUseCase(requirement);
					
					if (useCase != null) {
						TaskCollection.getInstance().removeTasks(useCase);
					}
				}

				// remove features
				FeatureCollection.getInstance().removeFeature(requirement);
				
				// remove remaining tasks related to this requirement
				TaskCollection.getInstance().removeTasks(requirement);
				
				// remove the requirement itself
				deletionCount += requirementCollection.deleteOne(Filters.eq(requirement.getId())).getDeletedCount();
			}
		}
		return deletionCount;
	}

	public Requirement validateRequirement(String id) {
		Requirement requirement = this.getRequirement(id);
		if (requirement != null) {
			RequirementMongoImpl requirementImpl = new RequirementMongoImpl(requirement);
			if (this.workflow.validate(requirementImpl)) {
				// After a successful validation the requirement is read again, so the returned
				// object carries whatever the workflow stored; otherwise the earlier copy is
				// returned.
				requirement = this.getRequirement(requirement.getId());
			}
		}
		return requirement;
	}

	Requirement updateRequirementStatus(Requirement requirement, String status) {
		FindOneAndUpdateOptions returnDocAfterReplace = new FindOneAndUpdateOptions()
				.returnDocument(ReturnDocument.AFTER);

		return requirementCollection.findOneAndUpdate(
				Filters.eq(requirement.getId()), 
				Updates.set("status", status),
				returnDocAfterReplace);

	}

	/**
	 * All given field and value pairs are set in a single update on the requirement's _id.
	 */
	Requirement updateRequirementFields(Requirement requirement, ElementField<?>...fields) {
		FindOneAndUpdateOptions returnDocAfterReplace = new FindOneAndUpdateOptions()
				.returnDocument(ReturnDocument.AFTER);

		return requirementCollection.findOneAndUpdate(
				Filters.eq(requirement.getId()), 
				Updates.combine(Arrays.stream(fields).map( field -> Updates.set(field.field, field.value)).collect(Collectors.toList())),
				returnDocAfterReplace);
	}


}
