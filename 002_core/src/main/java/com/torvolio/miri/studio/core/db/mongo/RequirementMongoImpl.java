/*
 * Wraps a stored Requirement as a RequirementImpl and loads related objects through the collection
 * singletons. The analysis task and the use case are loaded while it is built; source,
 * sub-requirements, feature and goal are loaded on first access and kept in the inherited fields.
 * A sub-requirement uses the feature of its source instead of having its own. Status changes and a
 * new analysis task are written straight to MongoDB.
 */
package com.torvolio.miri.studio.core.db.mongo;

import com.torvolio.miri.studio.core.db.mongo.models.Feature;
import com.torvolio.miri.studio.core.db.mongo.models.Goal;
import com.torvolio.miri.studio.core.db.mongo.models.Requirement;
import com.torvolio.miri.studio.core.db.mongo.models.Task;
import com.torvolio.miri.studio.core.db.mongo.models.UseCase;
import com.torvolio.miri.studio.core.models.IFeature;
import com.torvolio.miri.studio.core.models.IGoal;
import com.torvolio.miri.studio.core.models.IRequirement;
import com.torvolio.miri.studio.core.models.ITask;
import com.torvolio.miri.studio.core.models.IUseCase;
import com.torvolio.miri.studio.core.models.RequirementStatus;
import com.torvolio.miri.studio.core.models.TaskStatus;
import com.torvolio.miri.studio.core.models.impl.RequirementImpl;

import java.util.ArrayList;
import java.util.List;

public class RequirementMongoImpl extends RequirementImpl {
	private Requirement pojo;
	private Feature featurePojo;

	public RequirementMongoImpl(Requirement pojo) {
		// A null status becomes CREATED; text that names no RequirementStatus makes valueOf throw
		// IllegalArgumentException.
		super(pojo.getNavigationId(), pojo.getTitle(), (pojo.getStatus() != null)
				? RequirementStatus.valueOf(pojo.getStatus().toUpperCase()) : RequirementStatus.CREATED);
		this.isFinal = pojo.isFinal();
		this.pojo = pojo;
		this.description = pojo.getDescription();
		loadAnalysisTask();
		// loadUseCase checks isFinal, so it must run after isFinal is set above.
		loadUseCase();
	}

	private void loadAnalysisTask() {
		if (this.pojo.getAnalysisTaskId() != null) {
			Task task = TaskCollection.getInstance().getTask(pojo.getAnalysisTaskId());
			if (task != null) {
				analysisTask = new TaskMongoImpl<IRequirement>(task, this);
			}
		}
	}

	private void loadUseCase() {
		if (useCase == null && this.isFinal()) {
			UseCase ucPojo = UseCaseCollection.getInstance().getUseCase(pojo);
			if (ucPojo != null) {
				this.useCase = new UseCaseMongoImpl(ucPojo, this);
			}
		}
	}

	private void loadSource() {
		Requirement source = RequirementCollection.getInstance().getRequirement(pojo.getSourceRequirement());
		if (source != null) {
			// Each wrapper built here loads its own analysis task and use case, so walking up a
			// chain queries at every level.
			sourceRequirement = new RequirementMongoImpl(source);
		}
	}

	private void loadSubRequirements() {
		subRequirements = new ArrayList<IRequirement>();
		// Each child becomes its own RequirementMongoImpl with its own lookups.
		RequirementCollection.getInstance().getSubRequirements(pojo).forEach(sub -> {
			subRequirements.add(new RequirementMongoImpl(sub));
		});
	}

	@Override
	public IRequirement getSourceRequirement() {
		if (this.sourceRequirement == null && pojo.getSourceRequirement() != null) {
			loadSource();
		}
		return super.getSourceRequirement();
	}

	@Override
	public List<IRequirement> getSubRequirements() {
		if (subRequirements == null) {
			loadSubRequirements();
		}
		return super.getSubRequirements();
	}

	@Override
	public IFeature getFeature() {
		// A sub-requirement takes its source's feature, which recurses up to the top-level
		// requirement; only that one queries FeatureCollection. featurePojo is kept when the
		// feature is a FeatureMongoImpl so that createUseCase can use it.
		if (feature == null) {
			IRequirement source = getSourceRequirement();
			if (source != null) {
				feature = source.getFeature();
				if (feature instanceof FeatureMongoImpl) {
					featurePojo = ((FeatureMongoImpl) feature).getPojo();
				}
			} else {
				featurePojo = FeatureCollection.getInstance().getFeature(pojo);
				if (featurePojo != null) {
					feature = new FeatureMongoImpl(featurePojo, this);
				}
			}
		}
		return feature;
	}

	@Override
	public IFeature createFeature(boolean isFeatureReady) {
		if (getFeature() == null) {
			IRequirement source = getSourceRequirement();
			if (source != null) {
				// The feature is created on the source, and getFeature is called again to copy it
				// into this object's fields.
				source.createFeature(isFeatureReady);
				getFeature();
			} else {
				featurePojo = FeatureCollection.getInstance().createFeature(pojo, isFeatureReady);

				this.feature = new FeatureMongoImpl(featurePojo, this);
			}
		}
		return this.feature;
	}

	@Override
	public IUseCase createUseCase() {
		// Only a final requirement without a use case gets one. It needs the stored feature, so
		// nothing is created while no feature exists, and a new use case also gets its design
		// task.
		if (this.useCase == null && this.isFinal()) {

			if (this.featurePojo == null) {
				getFeature();
			}
			if (featurePojo != null) {

				UseCase useCasePojo = UseCaseCollection.getInstance().createUseCase(pojo, featurePojo);

				useCase = new UseCaseMongoImpl(useCasePojo, this);
				useCase.createDesignTask();
			}
		}

		return useCase;
	}

	@Override
	public void setStatus(RequirementStatus status) {
		super.setStatus(status);
		// The in-memory status changes first, then its name is written to the stored document; the
		// wrapped pojo keeps its old status.
		RequirementCollection.getInstance().updateRequirementStatus(pojo, status.name());
	}

	@Override
	public ITask<IRequirement> createAnalysisTask() {
		// An analysis task is created only once; one loaded from analysis_task_id in the
		// constructor is returned as is.
		if (this.analysisTask == null) {
			super.createAnalysisTask();
			this.analysisTask.setStatus(TaskStatus.SCHEDULED);
			Task task = new Task()
					.setRequirementId(pojo.getId())
					.setGoalId(pojo.getGoalId())
					.setTitle(analysisTask.getTitle())
					.setDescription(analysisTask.getDescription())
					.setType(analysisTask.getType())
					.setAssignee(analysisTask.getAssignee())
					.setStatus(analysisTask.getStatus().name());
			// insertTask clears the task's _id and gives it a TASK navigation id; the driver fills
			// the new _id on insert, which is then stored in analysis_task_id.
			TaskCollection.getInstance().insertTask(task);
			pojo.setAnalysisTaskId(task.getId());
			RequirementCollection.getInstance().updateRequirementFields(pojo, 
					new ElementField<>("analysis_task_id", task.getId()));
			
		}
		return this.analysisTask;
	}

	Requirement getPojo() {
		return pojo;
	}

	
	@Override
	public IGoal getGoal() {
		// A missing goal leaves sourceGoal null, so it is queried again on the next call.
		if (sourceGoal == null) {
			Goal goal = GoalCollection.getInstance().getGoal(pojo.getGoalId());
			if (goal != null) {
				this.sourceGoal = new GoalMongoImpl(goal);
			}
		}
		return super.getGoal();
	}
}
