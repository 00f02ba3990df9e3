/*
 * Lifecycle states of a feature. FeatureImpl treats READY as ready and VALIDATED as validated.
 */
package com.torvolio.miri.studio.core.models;

public enum FeatureStatus {
    CREATED, READY, VALIDATED;
}
