/*
 * Drives requirements through creation under a goal or under another requirement, description,
 * validation and deletion. A requirement whose description is not final is validated only once all
 * its sub-requirements are, and that validation turns the feature made by a sub-requirement READY
 * and completes the analysis task. Deleting a top-level requirement removes its sub-requirements,
 * features, use cases, tasks and attachments, but a validated one refuses deletion. The last test
 * pins the status codes given to mistakes, such as 500 for an unknown goal.
 */
package com.torvolio.miri.studio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.torvolio.miri.studio.core.db.mongo.AttachmentCollection;

import org.bson.types.ObjectId;
import org.junit.jupiter.api.Test;
import org.springframework.http.HttpMethod;

class RequirementApiTest extends ApiTest {

	private String createSubRequirement(String sourceId, String title) throws Exception {
		// Posting a title to requirement/{id} makes a sub-requirement of that requirement.
		return post("requirement/" + sourceId, "{\"title\":\"" + title + "\"}", 201).get("navigationId").asText();
	}

	private String validate(String requirementId) throws Exception {
		return post("requirement/" + requirementId + "/validate", "{}", 200).get("status").asText();
	}

	@Test
	void requirementIsCreatedReadDescribedListedAndHelped() throws Exception {
		String goalId = createGoal("Release R");
		JsonNode requirement = post("goal/" + goalId + "/requirement", "{\"title\":\"Search\"}", 201);
		String requirementId = requirement.get("navigationId").asText();
		// sourceGoal holds the goal's navigation id, while sourceRequirement below holds the
		// parent's database id.
		assertEquals(goalId, requirement.get("sourceGoal").asText());
		// Called only so that it throws if the analysis task is missing from the goal's table.
		taskId(goalId, "Analyse requirement " + requirementId);

		JsonNode sub = get("requirement/" + createSubRequirement(requirementId, "Search by name"));
		assertEquals(requirement.get("id").asText(), sub.get("sourceRequirement").asText());

		post("requirement/" + requirementId + "/description", "{\"description\":\"# Definition\\n\\nFind things.\\n\"}", 200);
		JsonNode description = get("requirement/" + requirementId + "/description");
		assertEquals("# Definition\n\nFind things.\n", description.get("description").asText());
		// A Definition without a Solution is not final.
		assertFalse(description.get("isFinal").asBoolean());
		assertTrue(get("requirement/all").findValuesAsText("navigationId").contains(requirementId));
		JsonNode help = get("requirement/" + requirementId + "/help");
		assertEquals("Help on requirement " + requirementId, help.get("title").asText());
		// Help asks for the source goal to be started first.
		assertTrue(help.get("response").asText().contains("Please, start the source goal [" + goalId + "]"));
	}

	@Test
	void nonFinalRequirementIsValidatedOnceAllItsSubRequirementsAre() throws Exception {
		String goalId = createGoal("Release N");
		String requirementId = createRequirement(goalId, "Accounts");
		String analysisTaskId = taskId(goalId, "Analyse requirement " + requirementId);
		// The analysis task is started before validation, as in the workflow test.
		post("task/" + analysisTaskId + "/start", "{}", 201);
		// Without sub-requirements a non-final requirement stays CREATED.
		assertEquals("CREATED", validate(requirementId), "no sub-requirements");

		String first = createSubRequirement(requirementId, "Create account");
		String second = createSubRequirement(requirementId, "Close account");
		post("requirement/" + first + "/description", FINAL_DESCRIPTION, 200);
		post("requirement/" + second + "/description", FINAL_DESCRIPTION, 200);
		// A final sub-requirement validates on its own.
		assertEquals("VALIDATED", validate(first));
		// The parent stays CREATED while one sub-requirement is still CREATED.
		assertEquals("CREATED", validate(requirementId), "a sub-requirement not validated");
		assertEquals("VALIDATED", validate(second));
		String featureId = find(get("requirement/" + first).get("overview").asText(), "\\(/feature/(FEAT-\\d+)\\)");
		// The feature made by validating the sub-requirement stays CREATED until the parent is
		// validated.
		assertEquals("CREATED", get("feature/" + featureId).get("status").asText());

		assertEquals("VALIDATED", validate(requirementId));
		assertEquals("READY", get("feature/" + featureId).get("status").asText());
		// Validating the parent also ends its analysis task.
		assertEquals("COMPLETED", get("task/" + analysisTaskId).get("status").asText());
	}

	@Test
	void deletionCascadesAndKeepsValidatedTopLevelRequirement() throws Exception {
		String goalId = createGoal("Release D");
		String requirementId = createRequirement(goalId, "Payments");
		String analysisTaskId = taskId(goalId, "Analyse requirement " + requirementId);
		String subId = createSubRequirement(requirementId, "Pay by card");
		post("requirement/" + subId + "/description", FINAL_DESCRIPTION, 200);
		String overview = post("requirement/" + subId + "/validate", "{}", 200).get("overview").asText();
		String featureId = find(overview, "\\(/feature/(FEAT-\\d+)\\)");
		String useCaseId = find(overview, "\\(/use-case/(USE-\\d+)\\)");
		String designTaskId = taskId(goalId, "Design use case " + useCaseId);
		String featureFile = upload("feature/" + featureId, "a").get("id").asText();
		String useCaseFile = upload("use-case/" + useCaseId, "a").get("id").asText();

		// With one sub-requirement under it, the DELETE answers 2.
		assertEquals(2, call(HttpMethod.DELETE, "requirement/" + requirementId, "", 200).asLong());
		for (String path : new String[] { "requirement/" + requirementId, "requirement/" + subId, "feature/" + featureId,
				"use-case/" + useCaseId, "task/" + analysisTaskId, "task/" + designTaskId }) {
			// Every entity reached from the requirement is gone, including the use case's design
			// task.
			call(HttpMethod.GET, path, "", 404);
		}
		assertNull(AttachmentCollection.getInstance().getAttachment(new ObjectId(featureFile)));
		// The attachments' documents are removed too, so lookup by id finds nothing.
		assertNull(AttachmentCollection.getInstance().getAttachment(new ObjectId(useCaseFile)));

		String validatedId = createRequirement(goalId, "Refunds");
		post("requirement/" + validatedId + "/description", FINAL_DESCRIPTION, 200);
		validate(validatedId);
		// A validated top-level requirement refuses deletion with 404 and remains, as the last
		// check shows.
		call(HttpMethod.DELETE, "requirement/" + validatedId, "", 404);
		call(HttpMethod.DELETE, "requirement/REQ-999", "", 404);
		assertEquals("VALIDATED", get("requirement/" + validatedId).get("status").asText());
	}

	@Test
	void harmlessMistakesAreAnsweredAsCoded() throws Exception {
		String requirementId = createRequirement(createGoal("Release M"), "Export");
		post("requirement/" + requirementId + "/description", FINAL_DESCRIPTION, 200);
		validate(requirementId);
		// Once validated, a requirement's description no longer changes, yet the post still
		// answers 200.
		post("requirement/" + requirementId + "/description", "{\"description\":\"Changed\"}", 200);
		assertTrue(get("requirement/" + requirementId + "/description").get("description").asText().startsWith("# Definition"));

		// An unknown goal here answers 500, unlike the 404 of the reads below.
		post("goal/GOAL-999/requirement", "{\"title\":\"Orphan\"}", 500);
		for (String path : new String[] { "requirement/REQ-999", "feature/FEAT-999", "use-case/USE-999", "use-case/USE-999/design",
				"task/TASK-999", "goal/GOAL-999/description" }) {
			call(HttpMethod.GET, path, "", 404);
		}
		post("requirement/REQ-999/validate", "{}", 404);
		post("feature/FEAT-999/validate", "{}", 404);
		post("use-case/USE-999/step-validate", "{}", 404);
		post("task/TASK-999/start", "{}", 404);
	}
}
