/*
 * Runs main twice, each time in a child JVM of its own against the shared MongoDB server and the
 * database "restarts", and checks that navigation numbers go on across runs. Each run creates one
 * goal and one requirement and deletes the requirement, so the second run proves a deleted number
 * is not handed out again.
 */
package com.torvolio.miri.studio;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.torvolio.miri.studio.core.db.mongo.GoalCollection;
import com.torvolio.miri.studio.core.db.mongo.RequirementCollection;
import com.torvolio.miri.studio.core.db.mongo.models.Goal;
import com.torvolio.miri.studio.core.db.mongo.models.Requirement;

import java.io.File;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

/**
 * Each run of the server is a JVM of its own, over the same database.
 */
class NavigationIdRestartTest {

	/**
	 * One run: creates a goal and a requirement, deletes the requirement, prints both ids.
	 */
	public static void main(String[] args) {
		// No Spring context runs here; run hands this process the database address and name as
		// system properties.
		Goal goal = GoalCollection.getInstance().createGoal("Restart");
		Requirement requirement = RequirementCollection.getInstance().createRequirement("Dropped", goal.getNavigationId());
		RequirementCollection.getInstance().removeRequirement(requirement);
		// The ids are read after removal, so the requirement's number comes from the object that
		// was already deleted.
		System.out.println("IDS " + goal.getNavigationId() + " " + requirement.getNavigationId());
	}

	private String run() throws Exception {
		// The same java binary and class path as the test JVM, so the child loads this class and
		// the server's code.
		Process process = new ProcessBuilder(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java",
				"-cp", System.getProperty("java.class.path"),
				"-Dmongodb.uri=mongodb://localhost:" + ApiTest.MONGO_ADDRESS.getPort(), "-Dmiri.studio.db=restarts",
				NavigationIdRestartTest.class.getName()).redirectErrorStream(true).start();
		// The output is read to its end before waiting, so the child cannot block on a full pipe;
		// errors are merged into it.
		String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		process.waitFor();
		// Captures the rest of the "IDS" line, for example "GOAL-1 REQ-1".
		return ApiTest.find(output, "IDS (.*)");
	}

	@Test
	void numberingGoesOnAfterRestartWithoutReusingADeletedNumber() throws Exception {
		// Expects the "restarts" database to be empty before the first run and used only by this
		// test.
		assertEquals("GOAL-1 REQ-1", run());
		// REQ-2 rather than REQ-1 shows the number of the deleted requirement is not reused.
		assertEquals("GOAL-2 REQ-2", run());
	}
}
