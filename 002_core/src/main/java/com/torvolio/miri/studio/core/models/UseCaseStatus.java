/*
 * Stages a use case can be in, listed from CREATED to VALIDATED.
 */
package com.torvolio.miri.studio.core.models;

public enum UseCaseStatus {

    CREATED,
    DESIGNED,
    READY_FOR_DEV,
    IMPLEMENTED,
    VALIDATED;

}
