/*
 * Gives lazily created, shared access to the "project" collection and makes sure it holds at least
 * one project when first built. getProject returns the first stored document, and updateProject
 * replaces the document whose name matches.
 */
package com.torvolio.miri.studio.core.db.mongo;

import com.torvolio.miri.studio.core.db.mongo.models.Project;
import com.mongodb.client.MongoCollection;
import com.mongodb.client.model.FindOneAndReplaceOptions;
import com.mongodb.client.model.ReturnDocument;

import org.bson.Document;

public class ProjectCollection {
	private static ProjectCollection instance;
	private MongoCollection<Project> projectCollection;

	public static final ProjectCollection getInstance() {
		if (instance == null) {
			instance = new ProjectCollection();
		}
		return instance;
	}

	private ProjectCollection() {

		projectCollection = MongoConnector.getDatabase().getCollection("project", Project.class);
		Project project = getProject();
		// For an empty collection a starter project is inserted, named from the Miri Studio
		// project system property or "Default project" when that is unset.
		if (project == null) {
			String prjName = System.getProperty(MongoConnector.MIRI_STUDIO_PROJECT_PROP);
			project = new Project().setName((prjName != null) ? prjName : "Default project")
					.setDescription("Project created by Miri Studio.").setVersion("0.0.1");
			this.projectCollection.insertOne(project);
		}
	}

	public Project getProject() {
		return projectCollection.find().first();
	}

	public Project updateProject(Project project) {
		Document filterByName = new Document("name", project.getName());
		FindOneAndReplaceOptions returnDocAfterReplace = new FindOneAndReplaceOptions()
				.returnDocument(ReturnDocument.AFTER);
		// The match is by name, so a renamed project finds no document and null is returned;
		// otherwise the stored document after replacement comes back.
		return projectCollection.findOneAndReplace(filterByName, project, returnDocAfterReplace);
	}
}
