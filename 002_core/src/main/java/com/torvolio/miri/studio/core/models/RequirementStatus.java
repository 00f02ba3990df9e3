/*
 * A requirement is either newly created or validated. RequirementImpl.isValidated checks for
 * VALIDATED.
 */
package com.torvolio.miri.studio.core.models;

public enum RequirementStatus {

    CREATED,
    VALIDATED;

}
