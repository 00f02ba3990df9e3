/*
 * Renders features as markdown for the UI. toFeatureEntity copies a feature's fields and derives
 * its readiness and validation flags. It then assembles an overview holding the status, the source
 * requirement's text and a table of the feature's use cases, looking up each use case's
 * requirement in order to link it. toSummaries splits a list of features into completed,
 * in-progress and pending groups and writes one table per group through appendFeatureTable.
 */
package com.torvolio.miri.studio.service.data;

import com.torvolio.miri.studio.core.db.mongo.FeatureMongoImpl;
import com.torvolio.miri.studio.core.db.mongo.FeatureWorkflow;
import com.torvolio.miri.studio.core.db.mongo.RequirementCollection;
import com.torvolio.miri.studio.core.db.mongo.models.Feature;
import com.torvolio.miri.studio.core.db.mongo.models.Requirement;
import com.torvolio.miri.studio.core.db.mongo.models.UseCase;
import com.torvolio.miri.studio.core.models.FeatureStatus;

import java.util.ArrayList;
import java.util.List;

public class FeatureMapper {
	
	/**
	 * Returns null for a null feature. useCases may be null, which gives a use case table with
	 * headers only.
	 */
	public FeatureEntity toFeatureEntity(Feature feature,
			Iterable<UseCase> useCases) {
		FeatureEntity featureEntity = null;
		if (feature != null) {
			featureEntity = new FeatureEntity();
			featureEntity.id = feature.getId().toString();
			featureEntity.navigationId = feature.getNavigationId();
			featureEntity.title = feature.getTitle();
			featureEntity.status = feature.getStatus();
			featureEntity.isReady=FeatureMongoImpl.isFeatureReady(feature);
			featureEntity.isValidated=FeatureMongoImpl.isFeatureValidated(feature);
			// Validation is offered only for a feature that is ready and not yet validated, and
			// only when the workflow finds all its use cases validated.
			if (featureEntity.isReady&&!featureEntity.isValidated) {
				FeatureWorkflow workflow=new FeatureWorkflow();
				featureEntity.canBeValidated=workflow.checkAllUseCasesValidated(feature);
			} else {
				featureEntity.canBeValidated=false;
			}
			
			StringBuffer overview = new StringBuffer();
			overview.append("Status : **").append(featureEntity.status).append("** ").append("\n\n")
			.append("--------------------------------- \n\n");
			
			String requirementDescription=feature.getRequirement();
			if (requirementDescription==null) {
				requirementDescription="";
			} else {
				// Each '#' is doubled so that headings inside the requirement text sit below the
				// page's own headings: '# Scope' becomes '## Scope' and '## Goal' becomes '####
				// Goal'.
				requirementDescription=requirementDescription.replaceAll("#", "##");
			}
			overview.append("# Requirement : [").append(feature.getRequirementNavigationId())
					.append("](/requirement/")
					.append(feature.getRequirementNavigationId()).append(")\n").append(requirementDescription).append("\n\n");
			overview.append("--------------------------------- \n\n");
			
			StringBuffer ucBuf = new StringBuffer();
			ucBuf.append("| ID | Title | Status | Requirement |\n").append("| -- | ----- | ------ | ----------- |\n");
			int ucCount=0;
			if (useCases != null) {
				for (UseCase useCase : useCases) {
					ucCount++;
					// A use case whose requirement is missing gets an empty requirement cell.
					Requirement req=RequirementCollection.getInstance().getRequirement(useCase.getRequirementId());
					ucBuf.append("| [").append(useCase.getNavigationId()).append("](/use-case/")
							.append(useCase.getNavigationId()).append(")").append(" | ").append(useCase.getTitle()).append(" | ")
							.append(useCase.getStatus()).append(" | ")
							.append(" ").append(req != null ? TaskMapper.getRequirementLink(req) : "").append(" |")
					.append(" \n");
				}
			}
			// The count appears only for more than one use case. Three use cases give '# Use cases
			// (3)', while zero or one give '# Use case'. The table header is written even when
			// there are no rows.
			overview.append("# Use case").append(ucCount>1?"s ("+ucCount+")":"").append("\n\n").append(ucBuf);
							
			featureEntity.overview = overview.toString();
		}
		return featureEntity;
	}

	/**
	 * Appends to the caller's buffer and returns that same buffer. An empty list still produces
	 * the header and separator rows, and every table ends with an empty pre element.
	 */
	private StringBuffer appendFeatureTable(StringBuffer buffer, Iterable<Feature> features) {
		StringBuffer table = new StringBuffer();
		
		table.append("| ID | Title | Status | Requirement |\n").append("| -- | ----- | ------ | ----------- |\n");
		for (Feature feature : features) {
			table.append("| [").append(feature.getNavigationId()).append("](/feature/")
					.append(feature.getNavigationId()).append(")").append(" | ").append(feature.getTitle()).append(" | ")
					.append(feature.getStatus()).append(" | [").append(feature.getRequirementNavigationId()).append("](/requirement/").append(feature.getRequirementNavigationId()).append(")|\n");
		}
		table.append("<pre></pre>");
		return buffer.append(table);

	}
	
	public Summaries toSummaries(final Iterable<Feature> features) {
		List<Feature> completedList = new ArrayList<Feature>();
		List<Feature> pendingList = new ArrayList<Feature>();
		List<Feature> progressList = new ArrayList<Feature>();
		String validated=FeatureStatus.VALIDATED.name();
		String ready=FeatureStatus.READY.name();
		// VALIDATED is matched ignoring case, while READY must match exactly; any other status,
		// including null, is counted as pending.
		features.forEach(feature -> {
			if (validated.equalsIgnoreCase(feature.getStatus())) {
				completedList.add(feature);
			} else if (ready.equals(feature.getStatus())) {
				progressList.add(feature);
			} else {
				pendingList.add(feature);
			}
		});
		StringBuffer buffer = new StringBuffer("# Features\n\n");
		buffer.append("## Completed features\n\n");
		appendFeatureTable(buffer, completedList);
		buffer.append("\n\n## In progress features\n\n");
		appendFeatureTable(buffer, progressList);
		buffer.append("\n\n## Pending features\n\n");
		appendFeatureTable(buffer, pendingList);
		return new Summaries("feature", buffer.toString());
	}
}
