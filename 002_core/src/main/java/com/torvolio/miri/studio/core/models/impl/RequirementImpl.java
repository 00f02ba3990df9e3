/*
 * Requirement implementation that creates its feature, use case and analysis task lazily, at most
 * once each. It decides whether it is final by parsing its own description. isFinal caches the
 * result of checkFinal in a Boolean that stays null until first asked. setDescription recomputes
 * the result at once, so the cache follows description changes made through that setter.
 * checkValidate builds on isFinal and on the status of sub-requirements.
 */
package com.torvolio.miri.studio.core.models.impl;

import com.torvolio.miri.studio.core.markdown.RequirementParser;
import com.torvolio.miri.studio.core.markdown.TaskParser;
import com.torvolio.miri.studio.core.models.IFeature;
import com.torvolio.miri.studio.core.models.IGoal;
import com.torvolio.miri.studio.core.models.IRequirement;
import com.torvolio.miri.studio.core.models.ITask;
import com.torvolio.miri.studio.core.models.IUseCase;
import com.torvolio.miri.studio.core.models.RequirementStatus;

import java.util.ArrayList;
import java.util.List;

public class RequirementImpl extends NWObjectImpl<RequirementStatus> implements IRequirement {

    protected String description;
    protected IGoal sourceGoal;
    protected IRequirement sourceRequirement;
    protected IFeature feature;
    protected IUseCase useCase;
    protected ITask<IRequirement> analysisTask;
    protected List<IRequirement> subRequirements;
    protected Boolean isFinal;

    public RequirementImpl(String title) {
        // New requirements draw their id from the RequirementImpl counter, for example
        // RequirementImpl-1, and start as CREATED.
        super(NavigationIdGenerator.generateId(RequirementImpl.class), title, RequirementStatus.CREATED);
    }

    public RequirementImpl(String navigationId, String title, RequirementStatus status) {
        super(navigationId, title, status);
    }

    @Override
    public String getDescription() {
        return description;
    }

    @Override
    public boolean isFinal() {
        // Null means not yet computed. checkFinal fills the field, so the unboxing below never
        // meets null.
        if(isFinal == null) {
            checkFinal();
        }
        return isFinal;
    }

    @Override
    public boolean checkFinal() {
        RequirementParser parser = new RequirementParser();
        parser.parseDescription(this);
        // Final means no sub-requirements, plus a non-empty definition and non-empty solutions
        // from the parser. A leaf whose description yields a definition but no solutions is
        // therefore not final.
        isFinal = getSubRequirements().isEmpty() && !parser.getDefinition().isEmpty()
                && !parser.getSolutions().isEmpty();
        return isFinal;
    }

    @Override
    public IRequirement getSourceRequirement() {
        return sourceRequirement;
    }

    @Override
    public IFeature createFeature(boolean isFeatureReady) {
        // Only the first call builds the feature. Later calls ignore isFeatureReady, so a feature
        // first created as CREATED is not raised to READY here.
        if(feature == null) {
            feature = new FeatureImpl(this, isFeatureReady);
        }
        return feature;
    }

    @Override
    public IFeature getFeature() {
        return feature;
    }

    @Override
    public IUseCase createUseCase() {
        if(useCase == null) {
            useCase = new UseCaseImpl(this);
            // The use case gets its design task as soon as it exists. This runs only on the first
            // call, so repeat calls never add a second design task.
            useCase.createDesignTask();
        }
        return useCase;
    }

    @Override
    public IUseCase getUseCase() {
        return useCase;
    }

    @Override
    public List<IRequirement> getSubRequirements() {
        // When no list was set, each call returns a fresh empty list, so anything added to it is
        // lost. A list that was set is returned itself, not a copy.
        return subRequirements != null ? subRequirements : new ArrayList<>();
    }

    @Override
    public void setDescription(String description) {
        this.description = description;
        checkFinal();
    }

    @Override
    public ITask<IRequirement> getAnalysisTask() {
        return analysisTask;
    }

    @Override
    public ITask<IRequirement> createAnalysisTask() {
        if(analysisTask == null) {
            // For id RequirementImpl-3 the title is "Analyse requirement RequirementImpl-3". The
            // task is assigned to The Team, with this requirement as its origin.
            analysisTask = new TaskImpl<>("Analyse requirement " + getNavigationId(),
                    ITask.ANALYSIS_TYPE,
                    TaskParser.getRequirementAnalysisDescription(),
                    ITask.THE_TEAM,
                    this);
        }
        return analysisTask;
    }

    @Override
    public boolean isValidated() {
        return RequirementStatus.VALIDATED.equals(getStatus());
    }

    @Override
    public boolean checkValidate() {
        if(isFinal()) {
            return true;
        }

        // Non-final requirements can be validated once every sub-requirement is validated
        boolean canValidate = false;
        List<IRequirement> subs = getSubRequirements();
        // A non-final requirement with no sub-requirements cannot be validated. With subs A
        // VALIDATED and B CREATED, the loop stops at B and returns false.
        if(subs != null && !subs.isEmpty()) {
            canValidate = true;
            for(IRequirement sub : subs) {
                if(!sub.isValidated()) {
                    canValidate = false;
                    break;
                }
            }
        }
        return canValidate;
    }

    @Override
    public IGoal getGoal() {
        return sourceGoal;
    }
}
