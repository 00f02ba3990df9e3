/*
 * Adapts a stored use-case document to the use-case model, pairing it with its requirement and
 * loading tasks and the parsed design only on first access. Static helpers read the stored status
 * string without building a model. The ordinal checks treat a null status as CREATED, while the
 * CREATED and VALIDATED equality checks treat it as no status. The create methods insert a task
 * document and record its id on the use case document. The matching getters use that id to reload
 * the same task, and getTasks leaves those two tasks out.
 */
package com.torvolio.miri.studio.core.db.mongo;

import com.torvolio.miri.studio.core.db.mongo.models.Requirement;
import com.torvolio.miri.studio.core.db.mongo.models.Task;
import com.torvolio.miri.studio.core.db.mongo.models.UseCase;
import com.torvolio.miri.studio.core.markdown.UseCaseParser;
import com.torvolio.miri.studio.core.models.Design;
import com.torvolio.miri.studio.core.models.IRequirement;
import com.torvolio.miri.studio.core.models.ITask;
import com.torvolio.miri.studio.core.models.IUseCase;
import com.torvolio.miri.studio.core.models.TaskStatus;
import com.torvolio.miri.studio.core.models.UseCaseStatus;
import com.torvolio.miri.studio.core.models.impl.UseCaseImpl;

import java.util.ArrayList;
import java.util.List;

import org.bson.types.ObjectId;

public class UseCaseMongoImpl extends UseCaseImpl {
  private UseCase pojo ;

  /**
   * Returns null when the referenced requirement cannot be found; updateUseCaseDesign checks for
   * this.
   */
  public static final UseCaseMongoImpl createInstance( UseCase useCase ) {
    UseCaseMongoImpl useCaseObj = null ;
    Requirement requirement = RequirementCollection.getInstance().getRequirement(useCase.getRequirementId()) ;
    if( requirement != null ) {
      useCaseObj = new UseCaseMongoImpl( useCase, new RequirementMongoImpl(requirement)) ;
    }
    return useCaseObj ;
  }

  public static final boolean isUseCaseCreated( UseCase useCase ) {
    // A null status counts as not CREATED here, unlike the constructor. A string that names no
    // constant makes valueOf throw IllegalArgumentException.
    UseCaseStatus status = useCase.getStatus() == null ? null : UseCaseStatus.valueOf(useCase.getStatus().toUpperCase()) ;
    return UseCaseStatus.CREATED.equals(status) ;
  }

  public static final boolean isUseCaseDesigned( UseCase useCase ) {
    UseCaseStatus status = useCase.getStatus() == null ? UseCaseStatus.CREATED : UseCaseStatus.valueOf(useCase.getStatus().toUpperCase()) ;
    // Depends on the declaration order of UseCaseStatus: any status declared at or after DESIGNED
    // counts as designed.
    return status.ordinal() >= UseCaseStatus.DESIGNED.ordinal() ;
  }

  public static final boolean isUseCaseImplemented( UseCase useCase ) {
    UseCaseStatus status = useCase.getStatus() == null ? UseCaseStatus.CREATED : UseCaseStatus.valueOf(useCase.getStatus().toUpperCase()) ;
    return status.ordinal() >= UseCaseStatus.IMPLEMENTED.ordinal() ;
  }

  public static final boolean isUseCaseValidated( UseCase useCase ) {
    UseCaseStatus status = useCase.getStatus() == null ? null : UseCaseStatus.valueOf(useCase.getStatus().toUpperCase()) ;
    return UseCaseStatus.VALIDATED.equals(status) ;
  }

  /**
   * Package-private; createInstance is the path that loads the requirement first.
   */
  UseCaseMongoImpl(UseCase useCase, IRequirement requirement) {
    super(
      useCase.getNavigationId(), 
      requirement, 
      useCase.getStatus() == null ? UseCaseStatus.CREATED : UseCaseStatus.valueOf(useCase.getStatus().toUpperCase())
    );
    this.pojo = useCase ;
  }

  @Override
  public List<ITask> getTasks() {
    // Built once and cached, so tasks added to the collection later are not seen by this instance.
    if( this.tasks == null ) {
      ObjectId designTaskId = this.pojo.getDesignTaskId() ;
      ObjectId testTaskId = this.pojo.getTestTaskId() ;

      this.tasks = new ArrayList<ITask>() ;
      Iterable<Task> taskIterable = TaskCollection.getInstance().getUseCaseTasks(pojo.getId()) ;
      taskIterable.forEach( task -> {
        // The design and test tasks are excluded. When either stored id is null, equals is false
        // and nothing is excluded for it.
        if( ! task.getId().equals(designTaskId) && ! task.getId().equals(testTaskId) ) {
          this.tasks.add(new TaskMongoImpl<>(task, this)) ;
        }
      });
    }

    return this.tasks;
  }

  @Override
  public Design getDesign() {
    // Parsed only once, then cached; with no stored design the method returns the current field,
    // which may be null.
    if( pojo.getDesign() != null && this.design == null ) {
      UseCaseParser parser = new UseCaseParser() ;
      this.design = parser.parse(pojo.getDesign()) ;
    }
    return this.design;
  }

  @Override
  public ITask<IUseCase> createTestImplementationTask() {
    if( this.testImplementationTask == null ) {
      super.createTestImplementationTask();

      // The status is set to SCHEDULED before it is copied into the new document, so the stored
      // task matches the model.
      this.testImplementationTask.setStatus(TaskStatus.SCHEDULED) ;
      Task task = new Task()
        .setUseCaseId(pojo.getId())
        .setGoalId(((RequirementMongoImpl)getRequirement()).getPojo().getGoalId())
        .setTitle(this.testImplementationTask.getTitle())
        .setDescription(this.testImplementationTask.getDescription())
        .setType(this.testImplementationTask.getType())
        .setAssignee(this.testImplementationTask.getAssignee())
        .setStatus(this.testImplementationTask.getStatus().name()) ;

      TaskCollection.getInstance().insertTask(task) ;

      // The id is read only after insertTask and is stored under test_task_id so that
      // getTestImplementationTask can reload this task later.
      this.pojo.setTestTaskId(task.getId()) ;
      UseCaseCollection.getInstance().updateUseCaseField(
        this.pojo, 
        new ElementField<ObjectId>( "test_task_id", task.getId())
      ) ;
    }
    return this.testImplementationTask;
  }

  @Override
  public ITask<IUseCase> createDesignTask() {
    if( this.designTask == null ) {
      super.createDesignTask();

      this.designTask.setStatus(TaskStatus.SCHEDULED) ;
      Task task = new Task()
        .setUseCaseId(pojo.getId())
        .setGoalId(((RequirementMongoImpl)getRequirement()).getPojo().getGoalId())
        .setTitle(this.designTask.getTitle())
        .setDescription(this.designTask.getDescription())
        .setType(this.designTask.getType())
        .setAssignee(this.designTask.getAssignee())
        .setStatus(this.designTask.getStatus().name());

      TaskCollection.getInstance().insertTask(task) ;

      // The id is stored under design_task_id so that getDesignTask can reload this task later.
      this.pojo.setDesignTaskId(task.getId()) ;
      UseCaseCollection.getInstance().updateUseCaseField(
        this.pojo, 
        new ElementField<ObjectId>( "design_task_id", task.getId())
      ) ;    
    }
    return this.designTask;
  }

  @Override
  public ITask<IUseCase> getDesignTask() {
    if( this.designTask == null ) {
      // Loaded by the stored id only while no design task is held; if no document is found, the
      // superclass decides the result.
      Task dTask = TaskCollection.getInstance().getTask(pojo.getDesignTaskId()) ;
      if( dTask != null ) {
        this.designTask = new TaskMongoImpl<>(dTask, this) ;
      }
    }

    return super.getDesignTask();
  }

  @Override
  public ITask<IUseCase> getTestImplementationTask() {
    if( this.testImplementationTask == null ) {
      // Same lazy reload as the design task, using test_task_id.
      Task tTask = TaskCollection.getInstance().getTask(pojo.getTestTaskId()) ;
      if( tTask != null ) {
        this.testImplementationTask = new TaskMongoImpl<>(tTask, this) ;
      }
    }

    return super.getTestImplementationTask();
  }
}
