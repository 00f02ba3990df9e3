/*
 * Serves goals from the GoalCollection singleton, mapping them through GoalMapper into full
 * entities, description-only views or option lists. A full goal also carries its requirements and
 * tasks. Each write that succeeds triggers SseService.sendUpdate. Help comes from the help
 * override, which can place a warning before the shared markdown.
 */
package com.torvolio.miri.studio.service;

import com.torvolio.miri.studio.core.db.mongo.GoalCollection;
import com.torvolio.miri.studio.core.db.mongo.RequirementCollection;
import com.torvolio.miri.studio.core.db.mongo.TaskCollection;
import com.torvolio.miri.studio.core.db.mongo.models.Goal;
import com.torvolio.miri.studio.core.help.Helper;
import com.torvolio.miri.studio.core.markdown.Utils;
import com.torvolio.miri.studio.service.data.GoalEntity;
import com.torvolio.miri.studio.service.data.GoalMapper;
import com.torvolio.miri.studio.service.data.Help;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class GoalService extends Helper<Goal> {

	@Autowired
	SseService sseService;

	private GoalMapper mapper = new GoalMapper();

	public GoalEntity getGoal(String id) {
		Goal goal = GoalCollection.getInstance().getGoal(id);
		// Requirements and tasks are looked up from the goal object, so an unknown id must return
		// early.
		if (goal == null)
			return null;
		return mapper.toGoalEntity(
				goal,
				RequirementCollection.getInstance().getRequirements(goal),
				TaskCollection.getInstance().getTasks(goal)); 
	}
	
	public GoalEntity getGoalDescription(String id) {
		return mapper.toGoalDescription(GoalCollection.getInstance().getGoal(id));
	}

	public GoalEntity createGoal(String title) {
		Goal goal = GoalCollection.getInstance().createGoal(title);
		if (goal != null)
			sseService.sendUpdate();
		return mapper.toGoalEntity(goal);
	}

	public GoalEntity setGoalDescription(String id, String description) {
		Goal goal = GoalCollection.getInstance().setGoalDescription(id, description);
		if (goal != null)
			sseService.sendUpdate();
		return mapper.toGoalDescription(goal);
	}

	public GoalEntity nextGoalStep(String id) {
		Goal goal = GoalCollection.getInstance().nextGoalStep(id);
		if (goal != null)
			sseService.sendUpdate();
		// Reloads by id instead of mapping the returned goal, so the reply includes requirements
		// and tasks, and is null when the goal doesn't exist.
		return getGoal(id);
	}

	public GoalEntity[] getNotAchievedGoals() {
		return mapper.toGoalOptions(GoalCollection.getInstance().getNotAchievedGoals());
	}
	
	public Help getGoalHelp(String goalId) {
		String title = "Help on goal ";
		Goal goal = GoalCollection.getInstance().getGoal(goalId);
		if (goal != null) {
			// For an unknown goal, the title keeps its trailing space with nothing after it.
			title = title + goal.getNavigationId();
		}
		return new Help(title, help(goal));
	}

	@Override
	public String help(Goal goal) {
		StringBuffer response = new StringBuffer();
		// The warning appears only for an existing goal whose description is null or empty. A null
		// goal gets just the common markdown.
		if (goal != null && (goal.getDescription() == null || goal.getDescription().equals(""))) {
			response.append(info("The goal's description is empty.<br>Please, edit the goal's description."));
		}
		response.append(Utils.readMarkdownFile("goal/help-goal.md"));
		return response.toString();
	}

}
