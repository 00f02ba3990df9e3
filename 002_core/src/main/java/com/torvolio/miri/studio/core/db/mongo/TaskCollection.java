/*
 * Reads and writes tasks in the "tasks" collection through one lazily created instance. Tasks get
 * a "TASK" navigation id when created or inserted, and can be looked up by that id or by ObjectId.
 * Schedule, start and end wrap the stored task in a TaskMongoImpl with no parent and let it change
 * the task. Removal is limited to tasks still in CREATED state and also drops their attachments,
 * which AttachmentCollection keeps keyed by the task's _id.
 */
package com.torvolio.miri.studio.core.db.mongo;

import com.torvolio.miri.studio.core.db.mongo.models.Attachment;
import com.torvolio.miri.studio.core.db.mongo.models.Goal;
import com.torvolio.miri.studio.core.db.mongo.models.Requirement;
import com.torvolio.miri.studio.core.db.mongo.models.Task;
import com.torvolio.miri.studio.core.db.mongo.models.UseCase;
import com.torvolio.miri.studio.core.markdown.TaskDescription;
import com.torvolio.miri.studio.core.markdown.TaskParser;
import com.torvolio.miri.studio.core.models.TaskStatus;
import com.mongodb.client.MongoCollection;
import com.mongodb.client.model.Filters;
import com.mongodb.client.model.FindOneAndUpdateOptions;
import com.mongodb.client.model.ReturnDocument;
import com.mongodb.client.model.Updates;
import com.mongodb.client.result.InsertOneResult;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.stream.Collectors;

import org.bson.types.ObjectId;

public class TaskCollection {
	private static TaskCollection instance;
	private MongoCollection<Task> taskCollection;
	private NavigationIdCollection<Task> navIdGenerator;

	public static final TaskCollection getInstance() {
		if (instance == null) {
			instance = new TaskCollection();
		}
		return instance;
	}

	private TaskCollection() {

		taskCollection = MongoConnector.getDatabase().getCollection("tasks", Task.class);
		// Building this reads the newest task and the "navigationIds" record to register the TASK
		// generator.
		navIdGenerator = new NavigationIdCollection<Task>(taskCollection, "TASK");

	}

	public Task getTask(String id) {
		Task task;
		try {
			// Ids starting with "TASK-" (any case) are matched on navigation_id as given; others
			// are parsed as an ObjectId. A null or malformed id returns null.
			task = (id.toUpperCase().startsWith("TASK-")) 
					? this.taskCollection.find(Filters.eq("navigation_id", id)).first()
					: this.getTask(new ObjectId(id));

		} catch (IllegalArgumentException | NullPointerException exception) {
			task = null;
		}
		return task;
	}

	public Task getTask(ObjectId id) {
		// A bare Filters.eq matches on _id.
		return this.taskCollection.find(Filters.eq(id)).first();
	}

	public Iterable<Task> getTasks(Goal goal) {

		return taskCollection.find(Filters.eq("goal_id", goal.getId()));
	}

	public Iterable<Task> getUseCaseTasks(ObjectId useCaseId) {
		return taskCollection.find(Filters.eq("use_case_id", useCaseId));
	}

	/**
	 * A malformed id throws IllegalArgumentException here, unlike getTask(String), which returns
	 * null.
	 */
	public Iterable<Task> getUseCaseTasks(String useCaseId) {
		return getUseCaseTasks(new ObjectId(useCaseId));
	}

	/**
	 * Returns null when the use case id finds nothing; the new task is linked to the use case and
	 * starts as CREATED.
	 */
	public Task createTask(String title, String useCaseId) {
		Task task = null;
		UseCase useCase = UseCaseCollection.getInstance().getUseCase(useCaseId);
		if (useCase != null) {
			task = this.navIdGenerator.setNavigationId(new Task())
					.setTitle(title)
					.setUseCaseId(useCase.getId())
					.setStatus(TaskStatus.CREATED.name());
					
			taskCollection.insertOne(task);
		}

		return task;
	}

	InsertOneResult insertTask(Task task) {
		// Any existing _id is dropped so the insert gets a new one, and any navigation id is
		// replaced by a newly drawn one.
		this.navIdGenerator.setNavigationId(task).setId(null);
		// A null or empty status defaults to CREATED; any other value is stored as given.
		if (task.getStatus() == null || task.getStatus().equals("")){
			task.setStatus(TaskStatus.CREATED.name());
		}
		return  taskCollection.insertOne(task);
	}
	
	public Task updateDescription(String id, String description) {
		Task task = getTask(id);
		if (task != null) {
			TaskParser parser = new TaskParser();
			// Only the parsed type, description and assignee are stored, and the task's other
			// fields stay as they were. An unknown id returns null.
			TaskDescription parsedTask = parser.parse(description);

			FindOneAndUpdateOptions returnDocAfterReplace = new FindOneAndUpdateOptions()
					.returnDocument(ReturnDocument.AFTER);
			task = taskCollection.findOneAndUpdate(Filters.eq(task.getId()),
					Updates.combine(
							Updates.set("type", parsedTask.getType()), 
							Updates.set("description", parsedTask.getDescription()),
							Updates.set("assignee", parsedTask.getAssignee())
							),
					returnDocAfterReplace);

		}
		return task;
	}

	Task updateTaskFields(Task task, ElementField<?>... fields) {
		FindOneAndUpdateOptions returnDocAfterReplace = new FindOneAndUpdateOptions()
				.returnDocument(ReturnDocument.AFTER);

		return taskCollection.findOneAndUpdate(
				Filters.eq(task.getId()), 
				Updates.combine(Arrays.stream(fields).map( field -> Updates.set(field.field, field.value)).collect(Collectors.toList())),
				returnDocAfterReplace);
	}

	/**
	 * Schedule, start and end each return the task as read before the change, so the result does
	 * not show what the impl writes.
	 */
	public Task scheduleTask(String taskId, String goalId) {
		Task task = this.getTask(taskId);
		if (task != null) {
			TaskMongoImpl impl = new TaskMongoImpl<>(task, null);
			impl.schedule(goalId);
		}
		return task;
	}

	public Task startTask(String taskId) {
		Task task = this.getTask(taskId);
		if (task != null) {
			TaskMongoImpl impl = new TaskMongoImpl<>(task, null);
			impl.start();
		}
		return task;
	}

	public Task endTask(String taskId) {
		Task task = this.getTask(taskId);
		if (task != null) {
			TaskMongoImpl impl = new TaskMongoImpl<>(task, null);
			impl.complete();
		}
		return task;
	}

	public boolean removeTask(String taskId) throws Exception {
		Task task = getTask(taskId);
		if (task != null) {
			TaskStatus status;
			try {
				// The status must match a TaskStatus name exactly, with no case folding; unknown
				// text is treated as CREATED, which lets the task be removed.
				status = TaskStatus.valueOf(task.getStatus());
			}catch (IllegalArgumentException throwable) {
				status = TaskStatus.CREATED;
			}
			// Tasks past CREATED are kept and false is returned.
			if (TaskStatus.CREATED.equals(status)) {
				// Attachments are removed before the task itself is deleted.
				AttachmentCollection.getInstance().removeAttachments(task.getId());
				return taskCollection.deleteOne(Filters.eq(task.getId())).getDeletedCount() >= 1;
			}
			 return false;
		}
		// An unknown or malformed id ends here with an exception rather than false.
		throw new Exception("Not found");
	}

	/**
	 * These bulk deletes, used when removing requirements, return how many tasks were deleted.
	 */
	long removeTasks(UseCase useCase) {
		return taskCollection.deleteMany(Filters.eq("use_case_id", useCase.getId())).getDeletedCount();
	}

	long removeTasks(Requirement requirement) {
		return taskCollection.deleteMany(Filters.eq("requirement_id", requirement.getId())).getDeletedCount();
	}

	public Attachment[] getTaskAttachments(String taskId) {
		// When no task is found, an empty array is returned rather than null.
		Attachment[] attachments = {};
		Task task = this.getTask(taskId);
		if (task != null) {
			attachments = AttachmentCollection.getInstance().getAttachments(task.getId());
		}
		return attachments;
	}

	public Attachment addTaskAttachment(String taskId, String name, String type, InputStream content)
			throws IOException {
		// Stays null when no task is found, and no attachment is stored.
		Attachment attachment = null;
		Task task = this.getTask(taskId);
		if (task != null) {
			attachment = AttachmentCollection.getInstance().addAttachment(task.getId(), name, type, content);
		}
		return attachment;
	}

	
}
