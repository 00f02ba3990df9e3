package com.torvolio.miri.studio.core.markdown;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.torvolio.miri.studio.core.models.Design;

import java.util.List;

import org.junit.jupiter.api.Test;

class MarkdownParsersTest {

	@Test
	void taskParserReadsTypeAndAssigneeAndKeepsTheWholeMarkdown() {
		String markdown = "# Type\n\nBACK-END\n\n# Definition\n\nStore the user.\n\n# Notes\n\nignored\n\n# Assignee\n\nThe\nTeam\n";
		TaskDescription task = new TaskParser().parse(markdown);
		assertEquals("BACK-END", task.getType());
		assertEquals("The\nTeam", task.getAssignee());
		assertEquals(markdown, task.getDescription());

		task = new TaskParser().parse(TaskParser.getRequirementAnalysisDescription());
		assertEquals("ANALYSIS", task.getType());
		assertEquals("The Team", task.getAssignee());
		assertNull(new TaskParser().parse("Just text").getType());
	}

	@Test
	void requirementParserReadsDefinitionAndSolutionChapters() {
		RequirementParser parser = new RequirementParser().parseDescription("# Definition\n\nUsers log in.\n\n# Other\n\nskipped\n\n# Solutions\n\nA form.\n");
		assertEquals("Users log in.\n", parser.getDefinition().toString());
		assertEquals("A form.\n", parser.getSolutions().toString());

		parser.parseDescription("# Solution\n\nA token.\n");
		assertEquals("", parser.getDefinition().toString());
		assertEquals("A token.\n", parser.getSolutions().toString());
		assertEquals("", parser.parseDescription((String) null).getSolutions().toString());
	}

	@Test
	void useCaseParserBuildsTheDesignChapters() {
		Design design = new UseCaseParser().parse("# UI Component: Login\n\nThe login form.\n\n- user\n- password\n\n"
				+ "# Data: Account\n\n- name\n\n# Request: Sign in\n\nPOST the form.\n\n- email\n\n# Interactions\n\n- the user submits the form\n\n"
				+ "# Scenario: Wrong password\n\nThe form shows an error.\n\n- submit\n\n# Example: Right password\n\n# Unknown\n\nlost\n");
		assertEquals("Login", design.getUiDesigns().get(0).getComponentName());
		assertEquals(List.of("user", "password"), design.getUiDesigns().get(0).getFields());
		assertEquals("The login form.", design.getUiDesigns().get(0).getDefinition());
		assertEquals("Account", design.getDataDesigns().get(0).getDataName());
		assertEquals(List.of("name"), design.getDataDesigns().get(0).getFields());
		assertEquals("Sign in", design.getRequestDesigns().get(0).getRequestName());
		assertEquals("POST the form.", design.getRequestDesigns().get(0).getDefinition());
		assertEquals(List.of("email"), design.getRequestDesigns().get(0).getFields());
		assertEquals(List.of("the user submits the form"), design.getScenarios());
		assertEquals(2, design.getExamples().size());
		assertEquals("Wrong password", design.getExamples().get(0).getTitle());
		assertEquals("The form shows an error.", design.getExamples().get(0).getDefinition());
		assertEquals(List.of("submit"), design.getExamples().get(0).getSteps());
		assertEquals("Right password", design.getExamples().get(1).getTitle());
		assertNull(design.getExamples().get(1).getDefinition());
	}

	@Test
	void headingsThatDoNotStartWithPlainTextAreNoChapters() {
		assertNull(new TaskParser().parse("# *Type*\n\nBACK-END\n\n#\n\n# `Assignee`\n\nme\n").getType());
		assertEquals("", new RequirementParser().parseDescription("# `Definition`\n\nUsers log in.\n").getDefinition().toString());
		Design design = new UseCaseParser().parse("# **UI Component: Login**\n\n- user\n\n#\n\n# `Interactions`\n\n- submit\n");
		assertNull(design.getUiDesigns());
		assertNull(design.getScenarios());
	}
}
