/*
 * Runs the server's Spring context against an in-memory MongoDB server and drives it only through
 * HTTP requests under /api/. The MongoDB server is started once, when the class is initialised,
 * and the mongodb.uri property points the context at it, so every subclass shares one database and
 * sees the data that earlier tests left. Each request goes through call, which checks the status
 * and parses the JSON answer; get, post and upload wrap it. createGoal, createRequirement and
 * createUseCase chain those posts into ready entities and return their navigation ids. taskId and
 * find read ids back out of the Markdown overviews with regular expressions.
 */
package com.torvolio.miri.studio;

import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.multipart;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.request;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;

import java.net.InetSocketAddress;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.mock.web.MockMultipartFile;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;
import org.springframework.test.web.servlet.MockMvc;

/**
 * Base of the tests through the HTTP API: the server as Application joins it, over an in-process
 * MongoDB stand-in on a free port. All tests share the one server and database.
 */
@SpringBootTest
@AutoConfigureMockMvc
public abstract class ApiTest {

	/**
	 * Static, so it is bound once per JVM on a free port; NavigationIdRestartTest and
	 * StartOptionsTest read this port to reach the same database from outside the Spring test
	 * context.
	 */
	static final InetSocketAddress MONGO_ADDRESS = new MongoServer(new MemoryBackend()).bind();

	@DynamicPropertySource
	static void mongo(DynamicPropertyRegistry registry) {
		// The supplier is read when the context is built, by which time the static server above is
		// already bound and its port is known.
		registry.add("mongodb.uri", () -> "mongodb://localhost:" + MONGO_ADDRESS.getPort());
	}

	@Autowired
	protected MockMvc mvc;

	/**
	 * Used only to parse response bodies and the DESIGN constant.
	 */
	protected final ObjectMapper json = new ObjectMapper();

	protected JsonNode call(HttpMethod method, String path, String body, int expectedStatus) throws Exception {
		// The JSON content type is sent on every method, including GET and DELETE with an empty
		// body; the status must match exactly, so a 201 fails a check that expects 200.
		String answer = mvc.perform(request(method, "/api/" + path).contentType(MediaType.APPLICATION_JSON).content(body))
				.andExpect(status().is(expectedStatus)).andReturn().getResponse().getContentAsString();
		// An empty body gives null, so a caller that chains get() on the answer of an endpoint
		// that sends nothing throws NullPointerException.
		return answer.isEmpty() ? null : json.readTree(answer);
	}

	protected JsonNode get(String path) throws Exception {
		return call(HttpMethod.GET, path, "", 200);
	}

	protected JsonNode post(String path, String body, int expectedStatus) throws Exception {
		return call(HttpMethod.POST, path, body, expectedStatus);
	}

	protected JsonNode upload(String owner, String content) throws Exception {
		// The part name "file" and the fixed name notes.txt are what AttachmentApiTest later reads
		// back as the attachment name; getBytes uses the platform's default charset.
		MockMultipartFile file = new MockMultipartFile("file", "notes.txt", "text/plain", content.getBytes());
		return json.readTree(mvc.perform(multipart("/api/" + owner + "/attachment/upload").file(file))
				.andExpect(status().isOk()).andReturn().getResponse().getContentAsString());
	}

	/**
	 * A description with both a Definition and a Solution heading; WorkflowApiTest shows a
	 * requirement that holds it reports isFinal and canBeValidated.
	 */
	protected static final String FINAL_DESCRIPTION = "{\"description\":\"# Definition\\n\\nUsers log in.\\n\\n# Solution\\n\\nA login form.\\n\"}";

	protected static final String DESIGN = "{\"design\":\"# UI Component: Login\\n\\n- user\\n- password\\n\\n# Interactions\\n\\n- the user submits the form\\n\"}";

	protected String createGoal(String title) throws Exception {
		// The title is pasted into the JSON unescaped, so it must not contain quotes or
		// backslashes.
		return post("goal", "{\"title\":\"" + title + "\"}", 201).get("navigationId").asText();
	}

	protected String createRequirement(String goalId, String title) throws Exception {
		return post("goal/" + goalId + "/requirement", "{\"title\":\"" + title + "\"}", 201).get("navigationId").asText();
	}

	/**
	 * Validates a new final requirement of the goal and returns the navigation id of its use case.
	 */
	protected String createUseCase(String goalId, String title) throws Exception {
		String requirementId = createRequirement(goalId, title);
		// The final description has to be stored before validate, otherwise validation creates no
		// use case and find below throws.
		post("requirement/" + requirementId + "/description", FINAL_DESCRIPTION, 200);
		String overview = post("requirement/" + requirementId + "/validate", "{}", 200).get("overview").asText();
		// Validation answers with the requirement's overview, which links the new use case as
		// (/use-case/USE-n); group 1 captures USE-n.
		return find(overview, "\\(/use-case/(USE-\\d+)\\)");
	}

	/**
	 * The navigation id of the goal's task with this title, read from the goal's task table.
	 */
	protected String taskId(String goalId, String title) throws Exception {
		// Pattern.quote makes the title match literally; for example the row "|
		// [TASK-3](/task/TASK-3) | Analyse requirement REQ-2 |" gives TASK-3 for the title
		// "Analyse requirement REQ-2".
		return find(get("goal/" + goalId).get("overview").asText(), "\\[(TASK-\\d+)\\]\\(/task/TASK-\\d+\\) \\| " + Pattern.quote(title) + " \\|");
	}

	protected static String find(String text, String regex) {
		Matcher matcher = Pattern.compile(regex).matcher(text);
		if (!matcher.find()) {
			throw new AssertionError("'" + regex + "' not found in:\n" + text);
		}
		// Only the first match counts, and only group 1 is returned, so every regex passed in
		// needs a capturing group.
		return matcher.group(1);
	}
}
