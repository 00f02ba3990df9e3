/*
 * Wraps a stored task document as a task model and writes each state change back to the task
 * collection. The constructor builds the base model from the document's fields and treats a
 * missing status as CREATED. start, complete and schedule first change the in-memory model through
 * the superclass. They then copy the resulting date, status or goal onto the document and store
 * only those fields through TaskCollection. The document is updated after the superclass call, so
 * it holds the new values.
 */
package com.torvolio.miri.studio.core.db.mongo;

import com.torvolio.miri.studio.core.db.mongo.models.Goal;
import com.torvolio.miri.studio.core.db.mongo.models.Task;
import com.torvolio.miri.studio.core.models.TaskStatus;
import com.torvolio.miri.studio.core.models.impl.TaskImpl;

import java.util.Date;

import org.bson.types.ObjectId;

public class TaskMongoImpl<O> extends TaskImpl<O> {
  private Task pojo ;

  public TaskMongoImpl(Task pojo, O origin) {
    super(
      pojo.getNavigationId(),
      pojo.getTitle(),
      pojo.getType(),
      pojo.getDescription(),
      pojo.getAssignee(),
      pojo.getStatus() == null ? TaskStatus.CREATED : TaskStatus.valueOf(pojo.getStatus().toUpperCase()),
      origin
    );
    // The base constructor call passes no dates, so the stored dates are copied onto the inherited
    // fields afterwards.
    this.startDate = pojo.getStartDate() ;
    this.endDate = pojo.getEndDate() ;
    this.pojo = pojo ;
  }

  @Override
  public Date start() {
    // When the task cannot start, nothing is written and the current start date, possibly null, is
    // returned.
    if( canStart() ) {
      super.start();
      pojo.setStartDate(this.startDate);
      pojo.setStatus(getStatus().name());
      // Only start_date and status are written; the document's other stored fields are left as
      // they are.
      TaskCollection.getInstance().updateTaskFields( this.pojo, 
        new ElementField<Date>("start_date", this.startDate),
        new ElementField<String>("status", this.pojo.getStatus())
      );
    }
    return this.startDate;
  }

  @Override
  public Date complete() {
    if( canEnd() ) {
      super.complete();
      pojo.setEndDate(this.endDate);
      pojo.setStatus(getStatus().name());
      TaskCollection.getInstance().updateTaskFields( this.pojo, 
        new ElementField<Date>("end_date", this.endDate),
        new ElementField<String>("status", this.pojo.getStatus())
      );
    }
    return this.endDate;
  }

  public void schedule( String goalId ) {
    Goal goal = GoalCollection.getInstance().getGoal(goalId);
    // An unknown goal id leaves the task unchanged and writes nothing.
    if( goal != null ) {
      GoalMongoImpl goalImpl = new GoalMongoImpl(goal) ;
      schedule(goalImpl);
      pojo.setGoalId(goal.getId());
      pojo.setStatus(getStatus().name());
      TaskCollection.getInstance().updateTaskFields(
        this.pojo,
        new ElementField<String>("status", this.pojo.getStatus()),
        new ElementField<ObjectId>("goal_id", this.pojo.getGoalId())
      );
    }
  }
}
