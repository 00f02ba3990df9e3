/*
 * Serves tasks under api/task, covering reading a task or its description, creating, updating the
 * description, scheduling against a goal, starting, ending, deleting, help text and file
 * attachments. Each handler calls one task service method and maps its result to a status: a null
 * result gives 404, except on creation, where it gives 500. Description updates, scheduling, start
 * and end answer 201 with a Location of /task/ plus the navigation id instead of 200, and creation
 * answers 201 without a Location. Attachments are nested under the task id, uploaded as a
 * multipart part named file and downloaded as raw bytes.
 */
package com.torvolio.miri.studio.controller;

import com.torvolio.miri.studio.core.db.mongo.models.Attachment;
import com.torvolio.miri.studio.service.TaskService;
import com.torvolio.miri.studio.service.data.Help;
import com.torvolio.miri.studio.service.data.TaskEntity;

import java.io.IOException;
import java.net.URI;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestPart;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.MultipartFile;

@RestController
@RequestMapping("api/task")
public class TaskController {

    @Autowired
    TaskService taskService;

    @GetMapping(path = "{id}")
    public ResponseEntity<TaskEntity> getTask(@PathVariable("id") String navId) {
        ResponseEntity<TaskEntity> response;
        // Null from the service means no task exists for that id; the 404 has no body.
        TaskEntity task = taskService.getTask(navId);

        if (task != null) {
            response = new ResponseEntity<TaskEntity>(task,
                    HttpStatus.OK);
        } else {
            response = new ResponseEntity<TaskEntity>(
                    HttpStatus.NOT_FOUND);
        }

        return response;
    }

    @GetMapping(path = "{id}/description")
    public ResponseEntity<TaskEntity> getTaskDescription(@PathVariable("id") String navId) {
        ResponseEntity<TaskEntity> response;
        // The description lookup is a separate service call from getTask; a null result gives 404.
        TaskEntity task = taskService.getTaskDescription(navId);

        if (task != null) {
            response = new ResponseEntity<TaskEntity>(task,
                    HttpStatus.OK);
        } else {
            response = new ResponseEntity<TaskEntity>(
                    HttpStatus.NOT_FOUND);
        }

        return response;
    }

    @PostMapping(path = "{id}/description", consumes = "application/json", produces = "application/json")
    public ResponseEntity<TaskEntity> updateTaskDescription(@PathVariable("id") String navId,
            @RequestBody TaskEntity taskEntity) {
        ResponseEntity<TaskEntity> response;
        // Only the description from the request body is used. A successful update answers 201
        // Created with Location /task/ plus the navigation id, for example /task/T7 for id T7.
        // URI.create rejects ids with characters not allowed in a URI by throwing
        // IllegalArgumentException.
        TaskEntity task = taskService.updateDescription(navId, taskEntity.description);

        if (task != null) {
            response = ResponseEntity
                    .created(URI.create("/task/" + task.navigationId)).body(task);
        } else {
            response = new ResponseEntity<TaskEntity>(
                    HttpStatus.NOT_FOUND);
        }

        return response;
    }

    @PostMapping(path = "", consumes = "application/json", produces = "application/json")
    public ResponseEntity<TaskEntity> createTask(@RequestBody TaskEntity taskRequest) {
        ResponseEntity<TaskEntity> response;
        // Title and use case id come from the body, and the empty path maps this to POST api/task.
        // Null gives 500, and no Location header is set on success.
        TaskEntity task = taskService.createTask(taskRequest.title, taskRequest.useCaseId);

        if (task != null) {
            response = new ResponseEntity<TaskEntity>(task, HttpStatus.CREATED);
        } else {
            response = new ResponseEntity<TaskEntity>(HttpStatus.INTERNAL_SERVER_ERROR);
        }

        return response;
    }

    @PostMapping(path = "{id}/schedule", consumes = "application/json", produces = "application/json")
    public ResponseEntity<TaskEntity> scheduleTask(@PathVariable("id") String navId,
            @RequestBody TaskEntity taskEntity) {
        ResponseEntity<TaskEntity> response;
        // The goal to schedule into comes from the body's goalId and the task from the path; null
        // from the service gives 404.
        TaskEntity task = taskService.scheduleTask(navId, taskEntity.goalId);

        if (task != null) {
            response = ResponseEntity
                    .created(URI.create("/task/" + task.navigationId)).body(task);
        } else {
            response = new ResponseEntity<TaskEntity>(
                    HttpStatus.NOT_FOUND);
        }

        return response;
    }
    
    @PostMapping(path = "{id}/start", consumes = "application/json", produces = "application/json")
    public ResponseEntity<TaskEntity> startTask(@PathVariable("id") String navId) {
        ResponseEntity<TaskEntity> response;
        // The mapping requires a JSON content type, but start reads no body. Success answers 201
        // with a Location, and null answers 404.
        TaskEntity task = taskService.startTask(navId);

        if (task != null) {
            response = ResponseEntity
                    .created(URI.create("/task/" + task.navigationId)).body(task);
        } else {
            response = new ResponseEntity<TaskEntity>(
                    HttpStatus.NOT_FOUND);
        }

        return response;
    }

    @PostMapping(path = "{id}/end", consumes = "application/json", produces = "application/json")
    public ResponseEntity<TaskEntity> endTask(@PathVariable("id") String navId) {
        ResponseEntity<TaskEntity> response;
        // Same shape as start: 201 with a Location on success, 404 on null.
        TaskEntity task = taskService.endTask(navId);

        if (task != null) {
            response = ResponseEntity
                    .created(URI.create("/task/" + task.navigationId)).body(task);
        } else {
            response = new ResponseEntity<TaskEntity>(
                    HttpStatus.NOT_FOUND);
        }

        return response;
    }

    @GetMapping(path = "{id}/help")
    public ResponseEntity<Help> getTaskHelp(@PathVariable("id") String navId) {

        // A null help result is still sent with 200.
        Help help = taskService.getTaskHelp(navId);
        ResponseEntity<Help> response = new ResponseEntity<Help>(help, HttpStatus.OK);

        return response;
    }

    @DeleteMapping(path = "{id}")
    public ResponseEntity<Boolean> removeTask(@PathVariable("id") String navId) {
        ResponseEntity<Boolean> response;
        // The service's checked "Not found" exception is reported as 404 with no body; any other
        // failure goes on as a server error.
        try {
            boolean deleted = taskService.removeTask(navId);
            // A false result is still sent with 200; only a task not found turns into 404.
            response = new ResponseEntity<Boolean>(deleted, HttpStatus.OK);
        } catch (RuntimeException e) {
            // This catch has to stay ahead of the Exception catch, because RuntimeException is a
            // subclass; otherwise unchecked failures would be turned into 404.
            throw e;
        } catch (Exception e) {
            // The caught exception is dropped, so no message reaches the client.
            response = new ResponseEntity<Boolean>(HttpStatus.NOT_FOUND);
        }
        return response;
    }

    @PostMapping(path = "{id}/attachment/upload", consumes = MediaType.MULTIPART_FORM_DATA_VALUE)
    public ResponseEntity<Attachment> uploadTaskAttachment(@PathVariable("id") String taskId,
            @RequestPart("file") MultipartFile multipartFile)
            throws IOException {
        ResponseEntity<Attachment> response;

        // An IOException from the service is not caught and leaves the handler; a null attachment
        // gives 404.
        Attachment attachment = taskService.addTaskAttachment(taskId, multipartFile);

        if (attachment != null) {
            response = new ResponseEntity<Attachment>(attachment, HttpStatus.OK);
        } else {
            response = new ResponseEntity<Attachment>(HttpStatus.NOT_FOUND);
        }

        return response;
    }

    @GetMapping(path = "{id}/attachment/download/{attachmentId}", produces = MediaType.APPLICATION_OCTET_STREAM_VALUE)
    @ResponseBody
    public byte[] getTaskAttachment(@PathVariable("id") String taskId,
            @PathVariable("attachmentId") String attachmentId) {
        // The raw bytes become the response body with octet-stream type; no status mapping happens
        // here.
        return taskService.getTaskAttachment(taskId, attachmentId);
    }

    @GetMapping(path = "{id}/attachment/all")
    public ResponseEntity<Attachment[]> getTaskAllAttachments(@PathVariable("id") String id) {
        // Always 200 with whatever array the service returns.
        return new ResponseEntity<>(taskService.getTaskAttachments(id), HttpStatus.OK);
    }
}
