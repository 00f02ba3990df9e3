/*
 * States a goal moves through. GoalImpl sets STARTED on start and ACHIEVED on end.
 */
package com.torvolio.miri.studio.core.models;

public enum GoalStatus {
    CREATED, STARTED, ACHIEVED;
}
