/*
 * Reads the default project, its summary and its help, and checks that the project overview sorts
 * goals into Started, Achieved and Pending tables and marks each on the roadmap.
 */
package com.torvolio.miri.studio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;

import org.junit.jupiter.api.Test;

class ProjectApiTest extends ApiTest {

	@Test
	void projectHasOverviewSummaryAndHelp() throws Exception {
		JsonNode project = get("project/last");
		assertEquals("Default project", project.get("name").asText());
		// The overview starts with the project name and description, then the roadmap.
		assertTrue(project.get("overview").asText().startsWith("# Default project\n\nProject created by Miri Studio.\n\n---\n## Roadmap\n"));

		JsonNode summary = get("project/last/summary");
		assertEquals("0.0.1", summary.get("version").asText());
		// The summary carries a JSON null overview, unlike the full project.
		assertTrue(summary.get("overview").isNull());
		JsonNode help = get("project/last/help");
		assertEquals("Help on project Default project", help.get("title").asText());
		assertTrue(help.get("response").asText().contains("# Project"));
	}

	@Test
	void overviewSortsGoalsIntoStartedAchievedAndPending() throws Exception {
		String pending = createGoal("Later");
		String started = createGoal("Now");
		String achieved = createGoal("Done");
		// One next-step makes a goal STARTED, a second makes it ACHIEVED.
		post("goal/" + started + "/next-step", "{}", 200);
		post("goal/" + achieved + "/next-step", "{}", 200);
		post("goal/" + achieved + "/next-step", "{}", 200);

		String overview = get("project/last").get("overview").asText();
		int startedTable = overview.indexOf("## Started goals");
		int achievedTable = overview.indexOf("## Achieved goals");
		int pendingTable = overview.indexOf("## Pending goals");
		// The three tables must come in this order; if one heading came earlier than the one
		// before it, substring would throw instead of failing the assertion.
		assertTrue(overview.substring(startedTable, achievedTable).contains("|[" + started + "](/goal/" + started + ") | Now | STARTED | "));
		assertTrue(overview.substring(achievedTable, pendingTable).contains("|[" + achieved + "](/goal/" + achieved + ") | Done | ACHIEVED | "));
		// A pending goal's row ends with two empty cells.
		assertTrue(overview.substring(pendingTable).contains("|[" + pending + "](/goal/" + pending + ") | Later | CREATED |  |  |"));
		// On the roadmap a started goal is active, an achieved one done, and a pending one is
		// chained after another goal.
		assertTrue(overview.contains(started + " - Now    :active, " + started + ", "));
		assertTrue(overview.contains(achieved + " - Done    :done, " + achieved + ", "));
		assertTrue(overview.contains(pending + " - Later    :" + pending + ", after "));
	}
}
