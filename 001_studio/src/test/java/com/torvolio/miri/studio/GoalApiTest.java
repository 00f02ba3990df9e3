/*
 * Steps goals through CREATED, STARTED and ACHIEVED with next-step, checks the description, help
 * and Markdown overview with its Mermaid roadmap, and the 404 answers for an unknown goal. The
 * roadmap test checks how tasks are planned: a started task is active from today, and an unstarted
 * one is chained after it, each lasting three days.
 */
package com.torvolio.miri.studio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.jupiter.api.Test;
import org.springframework.http.HttpMethod;

class GoalApiTest extends ApiTest {

	private String nextStep(String goalId) throws Exception {
		// Each call moves the goal one state on and answers with its new status.
		return post("goal/" + goalId + "/next-step", "{}", 200).get("status").asText();
	}

	@Test
	void goalIsDescribedAndSteppedToAchieved() throws Exception {
		String goalId = createGoal("Release A");
		assertTrue(goalId.startsWith("GOAL-"));
		// With no description, help opens with a yellow warning instead of the goal's guide.
		assertTrue(get("goal/" + goalId + "/help").get("response").asText().startsWith("> <font color=\"yellow\">The goal's description is empty."));

		post("goal/" + goalId + "/description", "{\"description\":\"Ship it\"}", 200);
		assertEquals("Ship it", get("goal/" + goalId + "/description").get("description").asText());
		assertTrue(get("goal/" + goalId + "/help").get("response").asText().startsWith("# Goal"));
		JsonNode goal = get("goal/" + goalId);
		assertEquals("Release A", goal.get("title").asText());
		// The overview puts the description first, then a Mermaid gantt roadmap.
		assertTrue(goal.get("overview").asText().contains("# Description\n\nShip it\n\n---\n\n# Roadmap\n\n```mermaid\ngantt\n"));

		assertEquals("STARTED", nextStep(goalId));
		assertTrue(get("goal/not-achieved").findValuesAsText("navigationId").contains(goalId));
		assertEquals("ACHIEVED", nextStep(goalId));
		// A third step on an ACHIEVED goal keeps it ACHIEVED.
		assertEquals("ACHIEVED", nextStep(goalId));
		// The not-achieved list holds STARTED goals and drops a goal once it is ACHIEVED.
		assertFalse(get("goal/not-achieved").findValuesAsText("navigationId").contains(goalId));
	}

	@Test
	void unknownGoalAnswers404() throws Exception {
		// call is used because get accepts only 200.
		call(HttpMethod.GET, "goal/GOAL-999", "", 404);
		post("goal/GOAL-999/next-step", "{}", 404);
	}

	@Test
	void roadmapPlansStartedTasksAndChainsUnplannedOnes() throws Exception {
		String goalId = createGoal("Release P");
		nextStep(goalId);
		String first = createRequirement(goalId, "Catalog");
		String second = createRequirement(goalId, "Basket");
		// Creating a requirement also creates an "Analyse requirement REQ-n" task that shows in
		// the goal's task table.
		String firstTask = taskId(goalId, "Analyse requirement " + first);
		String secondTask = taskId(goalId, "Analyse requirement " + second);
		// The roadmap dates use yyyy-MM-dd, taken here from the test JVM's clock and time zone.
		String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		assertTrue(get("goal/" + goalId).get("overview").asText().contains(
				"section " + first + "\n" + firstTask + " - Analyse requirement " + first + " :" + firstTask + ", " + today + ", 3d\n"));

		post("task/" + firstTask + "/start", "{}", 201);
		String overview = get("goal/" + goalId).get("overview").asText();
		assertTrue(overview.contains("section " + first + "\n" + firstTask + " - Analyse requirement " + first + " :active, " + firstTask + ", " + today + ", 3d\n"));
		// Once the first task is active, the unstarted second one is chained with "after" the
		// first.
		assertTrue(overview.contains("section " + second + "\n" + secondTask + " - Analyse requirement " + second + " :" + secondTask + ", after " + firstTask + ", 3d\n"));
		assertTrue(overview.contains("section The Team\n"));
		assertTrue(overview.contains("| [" + first + "](/requirement/" + first + ") | Catalog | CREATED | _ |  |\n"));
		// The task row shows type ANALYSIS, status STARTED, the team name and today's date.
		assertTrue(overview.contains("| [" + firstTask + "](/task/" + firstTask + ") | Analyse requirement " + first + " | ANALYSIS | STARTED |The Team | " + today));
	}
}
