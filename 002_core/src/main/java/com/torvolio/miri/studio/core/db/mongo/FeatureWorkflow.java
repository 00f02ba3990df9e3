/*
 * Moves a feature from READY to VALIDATED once all its use cases are validated, and builds help
 * text saying what the feature still needs. Status strings are read ignoring case, and a missing
 * status counts as CREATED.
 */
package com.torvolio.miri.studio.core.db.mongo;

import com.torvolio.miri.studio.core.db.mongo.models.Feature;
import com.torvolio.miri.studio.core.db.mongo.models.Requirement;
import com.torvolio.miri.studio.core.db.mongo.models.UseCase;
import com.torvolio.miri.studio.core.help.Helper;
import com.torvolio.miri.studio.core.models.FeatureStatus;
import com.torvolio.miri.studio.core.models.UseCaseStatus;

public class FeatureWorkflow extends Helper<Feature> {
	
	private FeatureStatus getFeatureStatus(Feature feature) {
		return (feature.getStatus() != null) ? FeatureStatus.valueOf(feature.getStatus().toUpperCase()) : FeatureStatus.CREATED; 
	}

	/**
	 * CREATED never validates. READY validates only when every use case is VALIDATED; it then
	 * writes the new status to the database and copies it onto the given object. VALIDATED returns
	 * true without writing, and a null feature gives false.
	 */
	public boolean validateFeature(Feature feature) {
		if (feature != null) {
			FeatureStatus status = getFeatureStatus(feature);
			switch (status) {
				case CREATED:
					return false;
				case READY:
					if (checkAllUseCasesValidated(feature)) {
						Feature updated = FeatureCollection.getInstance().updateFeatureStatus(feature, FeatureStatus.VALIDATED.name());
						feature.setStatus(updated.getStatus());
						return true;
					}
					break;
				case VALIDATED:
					return true;
			}
		}
		return false;
	}
	
	/**
	 * The comparison ignores case, so "validated" counts. A feature with no use cases passes
	 * because the loop never runs, and the loop stops at the first use case that is not validated.
	 */
	public boolean checkAllUseCasesValidated(Feature feature) {
		boolean validated = true;
		Iterable<UseCase> useCases = UseCaseCollection.getInstance().getFeatureUseCases(feature.getId());
		String validatedStatus = UseCaseStatus.VALIDATED.name(); 
		for (UseCase useCase : useCases) {
			if (!validatedStatus.equalsIgnoreCase(useCase.getStatus()) ) {
				validated = false;
				break;
			}
		}
		return validated;
	}

	@Override
	public String help(Feature feature) {
		StringBuffer help = new StringBuffer();
		if (feature != null) {
			FeatureStatus status = getFeatureStatus(feature);
			switch (status) {
			case CREATED:
				Requirement requirement = RequirementCollection.getInstance().getRequirement(feature.getRequirementId());
				if (requirement == null) {
					return alert("This feature is corrupted: its requirement is not found!");
				} else {
					help.append("This feature is not "+FeatureStatus.READY.name()+".<br>")
						.append("It will be "+FeatureStatus.READY.name()+" once the requirement ")
						.append("[").append(requirement.getNavigationId()).append("](/requirement/").append(requirement.getNavigationId()).append(") ")
						.append("is validated.");
				}
				break;
			case READY:
				if (checkAllUseCasesValidated(feature)) {
					help.append("This feature can be validated.");
				} else {
					help.append("This feature can be validated once all of its use cases are validated.");
				}
				break;
			case VALIDATED:
				return "";
			default:
				return alert("This feature is corrupted: unknown status '"+status.name()+"' !");
			}
		}
		return info(help.toString());
	}
}
