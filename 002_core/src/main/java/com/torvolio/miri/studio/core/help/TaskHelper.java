/*
 * Checks a task and returns Markdown hints. It returns an alert if the status is missing or is not
 * one of the four accepted values. Otherwise it returns info lines for a blank type or assignee,
 * or an empty string when nothing is missing.
 */
package com.torvolio.miri.studio.core.help;

import com.torvolio.miri.studio.core.models.ITask;
import com.torvolio.miri.studio.core.models.TaskStatus;

public class TaskHelper extends Helper<ITask<?>> {

    @Override
    public String help(ITask<?> task) {
        TaskStatus status = task.getStatus();
        if (status == null) {
            return alert("This task is corrupted: status not found!");
        }
        StringBuffer response = new StringBuffer();
        // Any status not listed returns an alert at once and skips the type and assignee checks.
        switch (status) {
            case CREATED:
            case SCHEDULED:
            case STARTED:
            case COMPLETED:
                // Any of these status are fine in order to be helped here!
                break;
            default:
                return alert("This task is corrupted: unknown status '" + status.name() + "' !");
        }
        String type = task.getType();
        // Null and empty are treated alike; text made only of whitespace counts as set.
        if (type == null || type.equals("")) {
            response.append(info("Please, specify a task type."));
        }
        String assignee = task.getAssignee();
        if (assignee == null || assignee.equals("")) {
            response.append(info("Please, specify an assignee."));
        }
        return response.toString();
    }
}
