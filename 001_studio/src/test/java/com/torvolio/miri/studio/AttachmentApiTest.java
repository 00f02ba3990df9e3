/*
 * Uploads one text file to a feature, a use case and a task through the same attachment endpoints,
 * then checks the answer's download URI, the listing and the downloaded bytes for each owner.
 */
package com.torvolio.miri.studio;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.fasterxml.jackson.databind.JsonNode;

import org.junit.jupiter.api.Test;
import org.springframework.test.web.servlet.request.MockMvcRequestBuilders;

class AttachmentApiTest extends ApiTest {

	@Test
	void attachmentsOfFeaturesUseCasesAndTasksAreUploadedListedAndDownloaded() throws Exception {
		String useCaseId = createUseCase(createGoal("Release X"), "Files");
		// This feature is made directly, not through requirement validation like the one behind
		// the use case.
		String featureId = post("feature/create", "{\"title\":\"Files\"}", 201).get("navigationId").asText();
		String taskId = post("task", "{\"title\":\"Store files\",\"useCaseId\":\"" + useCaseId + "\"}", 201).get("navigationId").asText();

		// Each owner is new, so after one upload its list holds exactly one entry.
		for (String owner : new String[] { "feature/" + featureId, "use-case/" + useCaseId, "task/" + taskId }) {
			JsonNode attachment = upload(owner, "notes of " + owner);
			String downloadUri = "/api/" + owner + "/attachment/download/" + attachment.get("id").asText();
			assertEquals(downloadUri, attachment.get("downloadUri").asText());

			JsonNode all = get(owner + "/attachment/all");
			assertEquals(1, all.size());
			assertEquals("notes.txt", all.get(0).get("name").asText());
			assertEquals(downloadUri, all.get(0).get("downloadUri").asText());
			// The raw body is compared with the uploaded text, so the download returns the content
			// unchanged.
			assertEquals("notes of " + owner, mvc.perform(MockMvcRequestBuilders.get(downloadUri)).andReturn().getResponse().getContentAsString());
		}
	}
}
