package com.torvolio.miri.studio.core.workflow;

/**
 * Object moved through workflow steps; S is the type of the status that marks the current step.
 */
public interface WorkflowObject<S> {

    /**
     * @return the workflow step of the object with type telling the status
     */
    S getStatus();

    /**
     * To change the status
     */
    void setStatus(S status);

    /**
     * @return true if the object is validated otherwise false
     */
    boolean isValidated();

}
