/*
 * Builds project views from the ProjectCollection singleton. The full entity also carries every
 * goal, while the summary holds only name and version. Help reads a markdown file and puts an
 * empty-project notice in front of it when there are no goals.
 */
package com.torvolio.miri.studio.service;

import com.torvolio.miri.studio.core.db.mongo.GoalCollection;
import com.torvolio.miri.studio.core.db.mongo.ProjectCollection;
import com.torvolio.miri.studio.core.db.mongo.models.Project;
import com.torvolio.miri.studio.core.help.Helper;
import com.torvolio.miri.studio.core.markdown.Utils;
import com.torvolio.miri.studio.service.data.Help;
import com.torvolio.miri.studio.service.data.ProjectEntity;
import com.torvolio.miri.studio.service.data.ProjectMapper;

import org.springframework.stereotype.Service;

@Service
public class ProjectService extends Helper<Project> {

	private ProjectMapper mapper = new ProjectMapper();

	public ProjectEntity getProject() {
		ProjectEntity project = mapper.toProjectEntity(
				ProjectCollection.getInstance().getProject(), 
				GoalCollection.getInstance().getAllGoals());
		return project;
	}
	
	public ProjectEntity getProjectSummary() {
		// The project is used without a null check, so these methods require a project record to
		// exist.
		Project project = ProjectCollection.getInstance().getProject();
		ProjectEntity summary = new ProjectEntity();
		summary.name = project.getName();
		summary.version = project.getVersion();
		return summary;
	}
	
	public Help getProjectHelp() {
		Project project = ProjectCollection.getInstance().getProject();
		return new Help("Help on project " + project.getName(), help(project));
	}

	@Override
	public String help(Project project) {
		String response = Utils.readMarkdownFile("project/help-project.md");
		
		// Only a goal count of exactly zero adds the notice, and it goes before the markdown, not
		// after.
		long nbGoals = GoalCollection.getInstance().getNbGoals();
		if (nbGoals == 0) {
			StringBuffer buffer = new StringBuffer();
			buffer.append(info("The project is empty.<br>Please, create a goal."));
			buffer.append(response);
			
			response = buffer.toString();
		}

		return response;
	}
}
