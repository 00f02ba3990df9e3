/*
 * Turns goals into view entities; the full form carries a markdown overview with the description
 * and a roadmap. The roadmap is two Mermaid gantt charts, one grouped by requirement and one by
 * assignee, each followed by a table from RequirementMapper or TaskMapper. filterTasks first files
 * each task under its requirement, or under a catch-all bucket, and splits tasks that have a start
 * date from those that don't. toRoadmap then draws the dated tasks of each section first and
 * schedules the undated ones after them. End dates are written back onto the Task objects while
 * drawing, and later scheduling depends on those stored values.
 */
package com.torvolio.miri.studio.service.data;

import com.torvolio.miri.studio.core.db.mongo.RequirementCollection;
import com.torvolio.miri.studio.core.db.mongo.UseCaseCollection;
import com.torvolio.miri.studio.core.db.mongo.models.Goal;
import com.torvolio.miri.studio.core.db.mongo.models.Requirement;
import com.torvolio.miri.studio.core.db.mongo.models.Task;
import com.torvolio.miri.studio.core.db.mongo.models.UseCase;
import com.torvolio.miri.studio.core.models.GoalStatus;
import com.torvolio.miri.studio.core.models.ITask;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;

import org.bson.types.ObjectId;

public class GoalMapper {

	private RequirementMapper requirementMapper=new RequirementMapper();

	private TaskMapper taskMapper=new TaskMapper();
	
	/**
	 * Lightweight entries for a selection list: only id, navigation id, title and status are
	 * filled.
	 */
	public GoalEntity[] toGoalOptions(Iterable<Goal> iterable) {
		List<GoalEntity> list=new ArrayList<GoalEntity>();
		iterable.forEach(goal -> {
			GoalEntity entity=new GoalEntity();
			entity.id=goal.getId().toString();
			entity.navigationId=goal.getNavigationId();
			entity.title=goal.getTitle();
			entity.status=goal.getStatus();
			list.add(entity);
			
		});
		return list.toArray(new GoalEntity[0]);
	}
	
	public GoalEntity toGoalDescription(Goal goal) {
		if (goal==null) {
			return null;
		}
		GoalEntity entity=new GoalEntity();
		entity.id=goal.getId().toString();
		entity.navigationId=goal.getNavigationId();
		entity.title=goal.getTitle();
		entity.status=goal.getStatus();
		entity.description=goal.getDescription()!=null?goal.getDescription():"";
		return entity;			
	}

	/**
	 * With empty lists, the roadmap holds only the placeholder section and empty tables.
	 */
	public GoalEntity toGoalEntity(Goal goal) {
		return toGoalEntity(goal, new ArrayList<>(), new ArrayList<>());
	}
	
	public GoalEntity toGoalEntity(Goal goal, Iterable<Requirement> requirements, Iterable<Task> tasks) {
		if (goal==null) {
			return null;
		}
		GoalEntity entity=new GoalEntity();
		entity.id=goal.getId().toString();
		entity.navigationId=goal.getNavigationId();
		entity.title=goal.getTitle();
		entity.status=goal.getStatus();
		// step is the position of the status among the GoalStatus constants. The stored status
		// must equal a constant name exactly, or valueOf throws.
		entity.step=GoalStatus.valueOf(goal.getStatus()).ordinal();
		
		StringBuffer overview = new StringBuffer();
		overview.append("Status : **").append(entity.status).append("**\n\n").append("---\n\n");			
		overview.append("# Description\n\n").append(goal.getDescription()!=null?goal.getDescription():"").append("\n\n");
		overview.append("---\n\n").append("# Roadmap\n\n").append(toRoadmap(goal, requirements, tasks));
		
		entity.overview=overview.toString();
		return entity;			
	}
	
	/**
	 * Builds both charts in one pass over the requirements. The per-assignee and overall
	 * latest-task state is shared across sections, so an undated task in a later section is queued
	 * behind tasks drawn in earlier ones.
	 */
	private StringBuffer toRoadmap(Goal goal, Iterable<Requirement> requirements, Iterable<Task> tasks) {
		StringBuffer roadmap = new StringBuffer();
		Date goalStartDate=goal.getStartDate();
		Calendar calendar=Calendar.getInstance();
		SimpleDateFormat dateFormat=new SimpleDateFormat(ProjectMapper.JAVA_DATE_FORMAT);
		Map<String,StringBuffer> assigneeMap=new HashMap<String,StringBuffer>();
		Map<String,Task> lastEndedTaskMap=new HashMap<String,Task>();
		Task latestTask=null;
		
		String goalStartDateString;
		String axisFormat;
		String excludeWeekends;
		// Without a goal start date, the axis label is blank, weekends are not excluded, and an
		// undated task with nothing to follow gets a blank start.
		if (goalStartDate!=null) {
			goalStartDateString=dateFormat.format(goalStartDate);
			axisFormat="axisFormat %Y-%m-%d";
			excludeWeekends="\nexcludes weekends";
		} else {
			goalStartDateString=" ";
			axisFormat="axisFormat  ";
			excludeWeekends="";
		}
		StringBuffer perRequirement = new StringBuffer()
				.append("```mermaid\n").append("gantt\n")
				.append("title Tasks per requirement\n").append("dateFormat ")
				.append(ProjectMapper.GANTT_DATE_FORMAT).append("\n").append(axisFormat)
				.append(excludeWeekends).append("\n");
		StringBuffer perAssignee = new StringBuffer()
				.append("```mermaid\n").append("gantt\n")
				.append("title Tasks per assignee\n").append("dateFormat ")
				.append(ProjectMapper.GANTT_DATE_FORMAT).append("\n").append(axisFormat).append("\n")
				.append(excludeWeekends).append("\n");
		
		String emptyName="---";		
		
		// Maps each requirement id, and the id of each of its sub-requirements, to a pair of
		// lists: index 0 holds tasks with a start date and index 1 those without.
		Map<ObjectId,List<Task>[]> taskMap=filterTasks(tasks, requirements);
		
		List<Requirement> requirementList=new ArrayList<Requirement>();
		requirements.forEach(requirementList::add);
		// A placeholder requirement named --- is added as the last section. Its getId() lookup is
		// meant to reach the catch-all lists stored under the null key.
		Requirement fake=new Requirement();
		fake.setNavigationId(emptyName);
		requirementList.add(fake);
		for (Requirement requirement : requirementList) {
			StringBuffer section = new StringBuffer("section ");
			section.append(requirement.getNavigationId()).append("\n");			
			List<Task>[] lists=taskMap.get(requirement.getId());
			
			for (Task task : lists[0]) {
				Date startDate=task.getStartDate();
				Date endDate = task.getEndDate();
				StringBuffer taskBuffer = new StringBuffer();
				taskBuffer.append(task.getNavigationId()+ " - "+task.getTitle()).append(" :");
				// Open tasks (no end date) are marked active and drawn for 3 days; done tasks use
				// their real end date.
				taskBuffer.append((endDate == null) ? "active, " : "done, ");
				taskBuffer.append(task.getNavigationId()).append(", ");
				taskBuffer.append(dateFormat.format(startDate)).append(", ");
				if (endDate != null) {
					taskBuffer.append(dateFormat.format(endDate));
				} else {
					// The assumed end, start plus 3 days, is stored on the task, so the
					// comparisons below and any later undated task queue after it.
					taskBuffer.append("3d");
					calendar.setTime(startDate);
					calendar.add(Calendar.DAY_OF_MONTH, 3);
					endDate=calendar.getTime();
					task.setEndDate(endDate);
				}
				taskBuffer.append("\n");
				section.append(taskBuffer);
				
				// Assignee sections are keyed ignoring case, with 'nobody' used when there is no
				// assignee. Each section is labelled with the first spelling seen, or --- when
				// unassigned.
				String assignee=task.getAssignee()!=null?task.getAssignee().toUpperCase():"nobody";
				StringBuffer assigneeSection=assigneeMap.get(assignee);
				if (assigneeSection==null) {
					String name=task.getAssignee()!=null?task.getAssignee():emptyName;
					assigneeSection=new StringBuffer("section "+name+"\n");
					assigneeMap.put(assignee, assigneeSection);
				}
				assigneeSection.append(taskBuffer);
				Task lastEndedTask=lastEndedTaskMap.get(task.getAssignee());
				// Keeps the latest-ending task per raw assignee name, and in latestTask the latest
				// one overall.
				if ((lastEndedTask==null)||(lastEndedTask.getEndDate().before(task.getEndDate()))) {
					lastEndedTaskMap.put(task.getAssignee(),task);
				}
				if ((latestTask==null)||(latestTask.getEndDate().before(task.getEndDate()))) {
					latestTask=task;
				}
			}
			// The team's last task is read here by exact key, while the check inside the loop
			// below ignores case.
			Task teamLastEndedTask=lastEndedTaskMap.get(ITask.THE_TEAM);
			for (Task task : lists[1]) {
				StringBuffer taskBuffer = new StringBuffer();
				taskBuffer.append(task.getNavigationId()+ " - "+task.getTitle()).append(" :").append(task.getNavigationId()).append(", ");
				Date endDate=null;
				// A team task waits for the latest task of anyone, and any other task waits for
				// its assignee's last task. If the team's last task ends later, the task follows
				// that one instead, and ties also go to the team task. For example, if the
				// assignee's last task ends on day 10 and the team's on day 12, the task is
				// written as 'after <team task>' and its end becomes day 15.
				Task last=(ITask.THE_TEAM.equalsIgnoreCase(task.getAssignee()))?latestTask:lastEndedTaskMap.get(task.getAssignee());
				// With nothing to follow, the task starts at the goal start date. When only the
				// assignee's own last task exists, that task's end is written as an absolute date
				// rather than as 'after'.
				if ((last==null)&&(teamLastEndedTask==null)) {
					taskBuffer.append(goalStartDateString);
					endDate=goalStartDate;
				}else if (last==null) {
					taskBuffer.append("after ").append(teamLastEndedTask.getNavigationId());
					endDate=teamLastEndedTask.getEndDate();
				}else if (teamLastEndedTask==null) {
					taskBuffer.append(dateFormat.format(last.getEndDate()));
					endDate=last.getEndDate();
				}else {
					if (last.getEndDate().after(teamLastEndedTask.getEndDate())) {
						taskBuffer.append("after ").append(last.getNavigationId());
						endDate=last.getEndDate();
					} else {
						taskBuffer.append("after ").append(teamLastEndedTask.getNavigationId());
						endDate=teamLastEndedTask.getEndDate();
					}
				}
				taskBuffer.append(", ");
				// Every undated task gets 3 days. When there is no reference end, which happens
				// when there is no goal start date, today is used as the base.
				calendar.setTime(endDate!=null?endDate:new Date());
				calendar.add(Calendar.DAY_OF_MONTH, 3);
				endDate=calendar.getTime();
				task.setEndDate(endDate);

				// Recorded as the assignee's last task even when it ends earlier than the one
				// already recorded, so undated tasks chain one after another.
				lastEndedTaskMap.put(task.getAssignee(),task);
				if ((latestTask==null)||(latestTask.getEndDate().before(endDate))) {
					latestTask=task;
				}
				if (ITask.THE_TEAM.equalsIgnoreCase(task.getAssignee())) {
					teamLastEndedTask=task;
				}
				taskBuffer.append("3d\n");
				section.append(taskBuffer);
				
				String assignee=task.getAssignee()!=null?task.getAssignee().toUpperCase():"nobody";
				StringBuffer assigneeSection=assigneeMap.get(assignee);
				if (assigneeSection==null) {
					String name=task.getAssignee()!=null?task.getAssignee():emptyName;
					assigneeSection=new StringBuffer("section "+name+"\n");
					assigneeMap.put(assignee, assigneeSection);
				}
				assigneeSection.append(taskBuffer);				
			}
			perRequirement.append(section);
		}
		// An empty --- section is written when no task was drawn. Otherwise the sections come out
		// in HashMap order, not in task order.
		if (assigneeMap.isEmpty()) {
			perAssignee.append("section "+emptyName+"\n");
		} else {
			assigneeMap.values().forEach(section -> {
				perAssignee.append(section).append("\n");
			});			
		}
		roadmap.append(perRequirement).append("```\n\n").append("Requirements :\n");
		requirementMapper.makeRequirementTable(requirements,roadmap);
		roadmap.append("\n\n").append(perAssignee).append("```\n\n").append("Tasks :\n");
		taskMapper.makeTaskTable(tasks, roadmap);
		return roadmap;
	}

	/**
	 * Sub-requirements are walked depth-first with a stack and share their top requirement's
	 * lists, so their tasks appear in its section. A task without a requirement takes the
	 * requirement of its use case. A task whose requirement is not in the map goes to the lists
	 * under the null key.
	 */
	private Map<ObjectId, List<Task>[]> filterTasks(Iterable<Task> tasks, Iterable<Requirement> requirements) {
		Map<ObjectId, List<Task>[]> taskPerRequirement=new HashMap<ObjectId, List<Task>[]>();
		List<Task>[] otherLists=new List[2];
		otherLists[0]=new ArrayList<Task>();
		otherLists[1]=new ArrayList<Task>();
		taskPerRequirement.put(null, otherLists);
		requirements.forEach(requirement -> {
			List<Task>[] lists=new List[2];
			lists[0]=new ArrayList<Task>();
			lists[1]=new ArrayList<Task>();
			taskPerRequirement.put(requirement.getId(),lists);
			Stack<Requirement> stack=new Stack<Requirement>();
			stack.push(requirement);
			while (!stack.isEmpty()) {
				Requirement req=stack.pop();
				Iterable<Requirement> iterable=RequirementCollection.getInstance().getSubRequirements(req);
				iterable.forEach(sub -> {
					// A sub-requirement reachable from two of the given requirements ends up
					// mapped to whichever of them is processed last.
					taskPerRequirement.put(sub.getId(),lists);
					stack.push(sub);
				});
			}
		});
		tasks.forEach(task -> {
			ObjectId reqId=task.getRequirementId();
			if (reqId==null) {
				UseCase useCase=UseCaseCollection.getInstance().getUseCase(task.getUseCaseId());
				if (useCase!=null) {
					reqId=useCase.getRequirementId();
				}
			}
			List<Task>[] lists=taskPerRequirement.get(reqId);
			if (lists==null) {
				lists=taskPerRequirement.get(null);
			}
			if (task.getStartDate()!=null) {
				lists[0].add(task);
			} else {
				lists[1].add(task);
			}
		});
		return taskPerRequirement;
	}
}
