/*
 * Shared base for the model implementations, holding the navigation id, title and status given at
 * construction. setStatus assigns any value with no transition check, so subclasses guard their
 * own transitions before calling it.
 */
package com.torvolio.miri.studio.core.models.impl;

import com.torvolio.miri.studio.core.models.NavigationObject;
import com.torvolio.miri.studio.core.workflow.WorkflowObject;

public abstract class NWObjectImpl<S> implements NavigationObject, WorkflowObject<S> {

    protected String navigationId;
    protected String title;
    protected S status;

    protected NWObjectImpl(String navigationId, String title, S status) {
        this.navigationId = navigationId;
        this.title = title;
        this.status = status;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public String getNavigationId() {
        return navigationId;
    }

    @Override
    public S getStatus() {
        return status;
    }

    @Override
    public void setStatus(S status) {
        this.status = status;
    }
}
