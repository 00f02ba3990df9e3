/*
 * Handles tasks through the TaskCollection singleton: reading, creating under a use case, editing
 * the description, scheduling against a goal, starting, ending and removing. Results are mapped
 * with TaskMapper. Each change that succeeds calls SseService.sendUpdate. Help joins TaskHelper
 * output with shared markdown. Attachment methods store files and build download URIs of the form
 * /api/task/{id}/attachment/download/{attachmentId}.
 */
package com.torvolio.miri.studio.service;

import com.torvolio.miri.studio.core.db.mongo.AttachmentCollection;
import com.torvolio.miri.studio.core.db.mongo.TaskCollection;
import com.torvolio.miri.studio.core.db.mongo.TaskMongoImpl;
import com.torvolio.miri.studio.core.db.mongo.models.Attachment;
import com.torvolio.miri.studio.core.db.mongo.models.Task;
import com.torvolio.miri.studio.core.help.TaskHelper;
import com.torvolio.miri.studio.core.markdown.Utils;
import com.torvolio.miri.studio.service.data.Help;
import com.torvolio.miri.studio.service.data.TaskEntity;
import com.torvolio.miri.studio.service.data.TaskMapper;

import java.io.IOException;

import org.bson.types.ObjectId;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.StringUtils;
import org.springframework.web.multipart.MultipartFile;

@Service
public class TaskService {

	@Autowired
	SseService sseService;
	
	private TaskMapper mapper = new TaskMapper();
	
	public TaskEntity getTask(String id) {
		return mapper.toTaskEntity(TaskCollection.getInstance().getTask(id)); 
	}

	public TaskEntity getTaskDescription(String id) {
		// Both description methods pass false to the mapper, while the other single-task methods
		// use the one-argument form.
		return mapper.toTaskEntity(TaskCollection.getInstance().getTask(id), false); 
	}
	
	public TaskEntity createTask(String title, String useCaseId) {
		// The task is created under the given use case id, and a null result sends no update.
		Task task = TaskCollection.getInstance().createTask(title, useCaseId);
		if (task != null)
			sseService.sendUpdate();
		return mapper.toTaskEntity(task);
	}

	public TaskEntity updateDescription(String id, String description) {
		Task task = TaskCollection.getInstance().updateDescription(id, description);
		if (task != null)
			sseService.sendUpdate();
		return mapper.toTaskEntity(task, false);
	}

	public TaskEntity scheduleTask(String taskId, String goalId) {
		// Links the task to a goal, and an update is broadcast only when the collection returns
		// the task.
		Task task = TaskCollection.getInstance().scheduleTask(taskId, goalId);
		if (task != null)
			sseService.sendUpdate();
		return mapper.toTaskEntity(task);
	}

	public TaskEntity startTask(String taskId) {
		// Start and end each hand back the task the collection returns, and a null result leaves
		// clients without an update.
		Task task = TaskCollection.getInstance().startTask(taskId);
		if (task != null)
			sseService.sendUpdate();
		return mapper.toTaskEntity(task);
	}

	public TaskEntity endTask(String taskId) {
		Task task = TaskCollection.getInstance().endTask(taskId);
		if (task != null)
			sseService.sendUpdate();
		return  mapper.toTaskEntity(task);
	}
	
	public Help getTaskHelp(String id) {
		String title = "Help on tasks";
		StringBuffer response = new StringBuffer();
		Task task = TaskCollection.getInstance().getTask(id);
		if (task != null) {
			title = "Help on task " + task.getNavigationId();
			TaskHelper helper = new TaskHelper();
			// TaskHelper works on a TaskMongoImpl wrapper, built here with null as its second
			// argument.
			TaskMongoImpl impl = new TaskMongoImpl(task, null);
			response
			.append(helper.help(impl))
			.append("----\n\n");
		}
		response.append(Utils.readMarkdownFile("task/help-task-common.md"));
		return new Help(title, response.toString());
	}

	public Boolean removeTask(String id) throws Exception {
		// The primitive result is boxed into the Boolean return, and an update is sent only when a
		// task was removed.
		boolean response = TaskCollection.getInstance().removeTask(id);
		if (response)
			sseService.sendUpdate();
		return response;
	}

	public Attachment addTaskAttachment(String id, MultipartFile file) throws IOException {
		String fileName = StringUtils.cleanPath(file.getOriginalFilename());
		Attachment attachment = TaskCollection.getInstance().addTaskAttachment(id, fileName, file.getContentType(), file.getInputStream());
		if (attachment != null) {
			// Size is in whole KiB by integer division, so a 900-byte file records 0.
			attachment.size = file.getSize() / 1024;
			attachment.downloadUri = "/api/task/" + id + "/attachment/download/" + attachment.id;
			sseService.sendUpdate();
		}
		return attachment;
	}

	public byte[] getTaskAttachment(String id, String attachmentId) {
		// new ObjectId throws IllegalArgumentException when attachmentId is not a valid ObjectId
		// hex string.
		return AttachmentCollection.getInstance().downloadAttachment(new ObjectId(attachmentId));
	}

	public Attachment[] getTaskAttachments(String id) {
		Attachment[] attachments = TaskCollection.getInstance().getTaskAttachments(id);
		// Each listed attachment gets the same URI form that addTaskAttachment sets.
		for (Attachment attachment : attachments) {
			attachment.downloadUri = "/api/task/" + id + "/attachment/download/" + attachment.id;
		}
		return attachments;
	}

}
