/*
 * TaskImpl moves a task from CREATED to SCHEDULED on schedule, to STARTED on start, and to
 * COMPLETED on complete.
 */
package com.torvolio.miri.studio.core.models;

public enum TaskStatus {
    CREATED,
    SCHEDULED,
    STARTED,
    COMPLETED;
}
