package com.torvolio.miri.studio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;

import org.junit.jupiter.api.Test;
import org.springframework.http.HttpMethod;

class GoalApiTest extends ApiTest {

	@Test
	void createdGoalIsReadBackByItsNavigationId() throws Exception {
		String goalId = createGoal("Release A");
		assertTrue(goalId.startsWith("GOAL-"));

		JsonNode goal = get("goal/" + goalId);
		assertEquals("Release A", goal.get("title").asText());
		assertEquals("CREATED", goal.get("status").asText());
	}

	@Test
	void unknownGoalAnswers404() throws Exception {
		call(HttpMethod.GET, "goal/GOAL-999", "", 404);
		post("goal/GOAL-999/next-step", "{}", 404);
	}
}
