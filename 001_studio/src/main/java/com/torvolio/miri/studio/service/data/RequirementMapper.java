/*
 * Turns stored requirements into RequirementEntity objects and Markdown views. toRequirementEntity
 * wraps each record in a RequirementMongoImpl to derive its goal, readiness and validation state.
 * When asked, it also assembles an overview linking the goal, use case, feature and
 * sub-requirements, and reuses makeRequirementTable for the sub-requirements. makeRequirementTable
 * appends rows to a buffer the caller supplies and returns how many it wrote. toSummaries calls it
 * twice to split validated requirements from pending ones. Related records are fetched on demand
 * from the collection singletons, so one call can make several lookups per requirement.
 */
package com.torvolio.miri.studio.service.data;

import com.torvolio.miri.studio.core.db.mongo.FeatureCollection;
import com.torvolio.miri.studio.core.db.mongo.FeatureMongoImpl;
import com.torvolio.miri.studio.core.db.mongo.RequirementCollection;
import com.torvolio.miri.studio.core.db.mongo.RequirementMongoImpl;
import com.torvolio.miri.studio.core.db.mongo.UseCaseCollection;
import com.torvolio.miri.studio.core.db.mongo.models.Feature;
import com.torvolio.miri.studio.core.db.mongo.models.Requirement;
import com.torvolio.miri.studio.core.db.mongo.models.UseCase;
import com.torvolio.miri.studio.core.models.IFeature;
import com.torvolio.miri.studio.core.models.IGoal;
import com.torvolio.miri.studio.core.models.ITask;
import com.torvolio.miri.studio.core.models.RequirementStatus;

import java.util.ArrayList;
import java.util.List;

public class RequirementMapper {
    public RequirementMapper() {
    }

    /**
     * Returns null for a null requirement. withDesign fills description, using an empty string
     * when there is none, and withOverview builds the Markdown overview. The goal's start date is
     * read before any null check on the goal, so every requirement passed in must resolve to a
     * goal.
     */
    public RequirementEntity toRequirementEntity(Requirement requirement, boolean withOverview, boolean withDesign) {
        RequirementEntity entity = null;
        if (requirement != null) {

            RequirementMongoImpl impl = new RequirementMongoImpl(requirement);
            IGoal goal = impl.getGoal();
            entity = new RequirementEntity();
            entity.id = requirement.getId().toString();
            entity.navigationId = requirement.getNavigationId();
            entity.title = requirement.getTitle();
            if (withDesign) {
                entity.description = requirement.getDescription() != null ? requirement.getDescription() : "";
            }
            entity.status = requirement.getStatus();
            entity.isFinal = requirement.isFinal();
            entity.isValidated = impl.isValidated();
            // A requirement is ready once its goal has started. A top-level one, without a source
            // requirement, also needs an analysis task that has started, and a missing analysis
            // task makes it not ready.
            entity.isReady = goal.getStartDate() != null;
            if (entity.isReady && impl.getSourceRequirement() == null) {
                ITask task = impl.getAnalysisTask();
                if (task == null) {
                    entity.isReady = false;
                } else {
                    entity.isReady = task.getStartDate() != null;
                }
            }
            // Validation is offered only to a ready requirement that is not yet validated, and
            // only if checkValidate agrees; otherwise checkValidate is never called.
            entity.canBeValidated = entity.isValidated ? false : (entity.isReady ? impl.checkValidate() : false);
            entity.sourceGoal = goal.getNavigationId();

            if (requirement.getSourceRequirement() != null) {
                entity.sourceRequirement = requirement.getSourceRequirement().toString();
            }
            if (withOverview) {
                StringBuffer overview = new StringBuffer();
                // The first line reads Status : **S**, or Status : **S & FINAL** for a final
                // requirement, where S is the stored status.
                overview.append("Status : **")
                        .append(entity.status)
                        .append(entity.isFinal ? " & FINAL" : "").append("**").append("\n\n");
                overview.append("----- \n\n");
                // With no description, a bare Definition heading stands in as the section.
                if (requirement.getDescription() != null) {
                    overview.append(requirement.getDescription()).append("\n\n");
                } else {
                    overview.append("# Definition\n\n");
                }
                if (goal != null) {
                    overview.append("-----\n\n").append("# Goal\n\n")
                            .append("[")
                            .append(goal.getNavigationId())
                            .append("](/goal/")
                            .append(goal.getNavigationId())
                            .append(")\n\n");
                }
                Feature feature = null;
                // A use case link appears only for a final, validated requirement that has one. A
                // final sub-requirement shows the feature of its source requirement, looked up by
                // that id, and every other requirement looks up its own feature.
                if (requirement.isFinal()) {
                    if (entity.isValidated) {
                        UseCase useCase = UseCaseCollection.getInstance().getUseCase(requirement);
                        if (useCase != null) {
                            overview.append("-----\n\n").append("# Use case\n\n")
                                    .append("[")
                                    .append(useCase.getNavigationId())
                                    .append(" : ")
                                    .append(useCase.getTitle())
                                    .append("](/use-case/")
                                    .append(useCase.getNavigationId())
                                    .append(")\n\n");
                        }
                    }
                    feature = requirement.getSourceRequirement() != null ? FeatureCollection.getInstance().getFeatureByRequirementId(requirement.getSourceRequirement()) :
                            FeatureCollection.getInstance().getFeature(requirement);
                } else {
                    feature = FeatureCollection.getInstance().getFeature(requirement);
                }
                if (feature != null) {
                    overview.append("-----\n\n").append("# Feature\n\n")
                            .append("[")
                            .append(feature.getNavigationId())
                            .append(" : ")
                            .append(feature.getTitle())
                            .append("](/feature/")
                            .append(feature.getNavigationId())
                            .append(")\n\n");
                }
                // Sub-requirements are listed only for non-final requirements. The table is built
                // in a separate buffer so it can be left out when count is zero. The heading reads
                // Sub-requirement for one row and, for example, Sub-requirements (3) for three.
                if (!requirement.isFinal()) {
                    Iterable<Requirement> subs = RequirementCollection.getInstance().getSubRequirements(requirement);
                    StringBuffer table = new StringBuffer();
                    int count = makeRequirementTable(subs, table);
                    if (count > 0) {
                        overview.append("-----\n\n").append("# Sub-requirement" + (count > 1 ? "s (" + count + ")\n\n" : "\n\n"))
                                .append(table);
                    }
                }

                entity.overview = overview.toString();
            }
        }
        return entity;
    }

    /**
     * Shorthand with the overview on and the description off.
     */
    public RequirementEntity toRequirementEntity(Requirement requirement) {
        return toRequirementEntity(requirement, true, false);
    }

    /**
     * Appends a header, one row per requirement and a closing empty pre element, then returns the
     * row count. An empty iterable still gets the header and returns 0, and the Final column shows
     * X or _.
     */
    public int makeRequirementTable(Iterable<Requirement> requirements, StringBuffer buffer) {
        buffer.append("| ID | Title | Status | Final | Feature |\n")
                .append("| -- | ----- | ------ | :---: | ------- |\n");
        int count = 0;
        for (Requirement requirement : requirements) {
            buffer
                    .append("| ")
                    .append("[").append(requirement.getNavigationId()).append("](/requirement/").append(requirement.getNavigationId()).append(")")
                    .append(" | ").append(requirement.getTitle())
                    .append(" | ").append(requirement.getStatus())
                    .append(" | ").append(requirement.isFinal() ? "X" : "_")
                    .append(" | ");
            Feature feature;
            // A top-level requirement's feature is looked up directly. A sub-requirement resolves
            // it through RequirementMongoImpl: a FeatureMongoImpl result is unwrapped to its
            // stored feature, and any other IFeature is fetched again by navigation id. When no
            // feature is found, the cell holds a single space.
            if (requirement.getSourceRequirement() == null) {
                feature = FeatureCollection.getInstance().getFeature(requirement);
            } else {
                RequirementMongoImpl impl = new RequirementMongoImpl(requirement);
                IFeature iFeature = impl.getFeature();
                if (iFeature != null) {
                    if (iFeature instanceof FeatureMongoImpl) {
                        feature = ((FeatureMongoImpl) iFeature).getPojo();
                    } else {
                        feature = FeatureCollection.getInstance().getFeature(iFeature.getNavigationId());
                    }
                } else {
                    feature = null;
                }
            }
            if (feature != null) {
                buffer.append("[").append(feature.getNavigationId()).append("](/feature/").append(feature.getNavigationId()).append(")");
            } else {
                buffer.append(" ");
            }
            buffer.append("|\n");
            count++;
        }
        buffer.append("<pre></pre>");
        return count;
    }

    /**
     * Requirements whose status equals VALIDATED, ignoring case, go in the first table, and
     * everything else, including a null status, counts as pending. Both tables are written even
     * when empty.
     */
    public Summaries toSummaries(Iterable<Requirement> requirements) {
        List<Requirement> validatedList = new ArrayList<>();
        List<Requirement> pendingList = new ArrayList<>();
        String validated = RequirementStatus.VALIDATED.name();
        requirements.forEach(requirement -> {
            if (validated.equalsIgnoreCase(requirement.getStatus())) {
                validatedList.add(requirement);
            } else {
                pendingList.add(requirement);
            }
        });
        StringBuffer buffer = new StringBuffer("# Requirements\n\n");
        buffer.append("## Validated requirements\n\n");
        makeRequirementTable(validatedList, buffer);
        buffer.append("\n\n## Pending requirements\n\n");
        makeRequirementTable(pendingList, buffer);

        return new Summaries("requirement", buffer.toString());
    }


}
