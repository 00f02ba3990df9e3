/*
 * Handles requirement reads, creation, sub-requirement creation, description edits, removal and
 * validation through the RequirementCollection singleton, and maps results with RequirementMapper.
 * Each change that succeeds, meaning a non-null result or a positive removal count, calls
 * SseService.sendUpdate. Help wraps a found requirement in RequirementMongoImpl so that
 * RequirementWorkflow can produce step help ahead of the common markdown.
 */
package com.torvolio.miri.studio.service;

import com.torvolio.miri.studio.core.db.mongo.RequirementCollection;
import com.torvolio.miri.studio.core.db.mongo.RequirementMongoImpl;
import com.torvolio.miri.studio.core.db.mongo.models.Requirement;
import com.torvolio.miri.studio.core.markdown.Utils;
import com.torvolio.miri.studio.core.workflow.RequirementWorkflow;
import com.torvolio.miri.studio.service.data.Help;
import com.torvolio.miri.studio.service.data.RequirementEntity;
import com.torvolio.miri.studio.service.data.RequirementMapper;
import com.torvolio.miri.studio.service.data.Summaries;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class RequirementService {

	@Autowired
	SseService sseService;

	private RequirementMapper mapper = new RequirementMapper();

	public RequirementEntity getRequirement(String id) {
		return mapper.toRequirementEntity(RequirementCollection.getInstance().getRequirement(id));
	}

	public RequirementEntity createRequirement(String title, String goalId) {
		Requirement requirement = RequirementCollection.getInstance().createRequirement(title, goalId);
		if (requirement != null) {
			sseService.sendUpdate();
		}
		return mapper.toRequirementEntity(requirement);
	}

	public RequirementEntity createSubRequirement(String title, String sourceRequirement) {
		// The new requirement is created from the id of an existing source requirement, not from a
		// goal id.
		Requirement requirement = RequirementCollection.getInstance().createSubRequirement(title, sourceRequirement); 
		if (requirement != null) {
			sseService.sendUpdate();
		}
		return mapper.toRequirementEntity(requirement);
	}

	public RequirementEntity setDescription(String id, String description) {
		Requirement requirement = RequirementCollection.getInstance().setRequirementDescription(id, description);
		if (requirement != null) {
			sseService.sendUpdate();
		}
		return mapper.toRequirementEntity(requirement);
	}

	public RequirementEntity getRequirementDescription(String id) {
		// Uses the same lookup as getRequirement but passes two extra mapper flags, false and
		// true.
		return mapper.toRequirementEntity(RequirementCollection.getInstance().getRequirement(id), false, true);
	}

	public long removeRequirement(String id) {
		// The result is a count of removed records, so an unknown id returns 0 and sends no
		// update.
		long nbRemoved = RequirementCollection.getInstance().removeRequirement(id);
		if (nbRemoved > 0)
			sseService.sendUpdate();
		return nbRemoved;
	}

	public RequirementEntity validateRequirement(String requirementId) {
		Requirement requirement = RequirementCollection.getInstance().validateRequirement(requirementId);
		if (requirement != null)
			sseService.sendUpdate();
		return mapper.toRequirementEntity(requirement);
	}

	public Summaries getRequirementSummaries() {
		return mapper.toSummaries(RequirementCollection.getInstance().getAllRequirementSummaries());
	}

	public List<RequirementEntity> getAllRequirements() {
		List<RequirementEntity> requirements = new ArrayList<>();
		// Unlike feature listing, this makes no extra query per requirement.
		RequirementCollection.getInstance().getAllRequirements().forEach(requirement -> {
			requirements.add(mapper.toRequirementEntity(requirement));
		});
		return requirements;
	}

	public Help getRequirementHelp(String id) {
		// The common markdown is read first. A found requirement puts its workflow help and a
		// "----" separator before it, and an unknown id returns it alone.
		String response = Utils.readMarkdownFile("requirement/help-requirement-common.md");
		String title;
		Requirement requirement = RequirementCollection.getInstance().getRequirement(id);
		if (requirement == null) {
			title = "Help on requirements";
		} else {
			title = "Help on requirement " + requirement.getNavigationId();
			StringBuffer buffer = new StringBuffer();
			// RequirementWorkflow.help takes the RequirementMongoImpl wrapper rather than the
			// stored model.
			RequirementMongoImpl impl = new RequirementMongoImpl(requirement);
			RequirementWorkflow workflow = new RequirementWorkflow();
			buffer
				.append(workflow.help(impl))
				.append("----\n\n")
				.append(response);
			response = buffer.toString();
		}
		return new Help(title, response);
	}

}
