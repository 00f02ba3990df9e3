/*
 * Serves the api/use-case REST endpoints and hands each request to UseCaseService, or to
 * TaskService when creating a task. Every endpoint that checks its result turns a null from the
 * service into a bare 404. The POST endpoints answer 201 Created, with a Location built from the
 * use case's navigationId rather than the path id. Attachments are uploaded as multipart,
 * downloaded as raw bytes and listed as an array.
 */
package com.torvolio.miri.studio.controller;

import com.torvolio.miri.studio.core.db.mongo.models.Attachment;
import com.torvolio.miri.studio.service.TaskService;
import com.torvolio.miri.studio.service.UseCaseService;
import com.torvolio.miri.studio.service.data.Help;
import com.torvolio.miri.studio.service.data.TaskEntity;
import com.torvolio.miri.studio.service.data.UseCaseEntity;

import java.io.IOException;
import java.net.URI;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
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
@RequestMapping("api/use-case")
public class UseCaseController {

	
	@Autowired
	UseCaseService useCaseService;

	@Autowired
	TaskService taskService;

	
	@GetMapping(path = "{id}")
	public ResponseEntity<UseCaseEntity> getUseCase(@PathVariable("id") String id) {
		UseCaseEntity useCase = useCaseService.getUseCase(id);
        // A null from the service is the only signal for an unknown id, so it becomes a 404 with
        // no body.
        return useCase != null ? new ResponseEntity<>(useCase, HttpStatus.OK) :
                                  new ResponseEntity<>(HttpStatus.NOT_FOUND);        
	}

	
	@GetMapping(path = "{id}/design")
	public ResponseEntity<UseCaseEntity> getUseCaseDesign(@PathVariable("id") String id) {
		UseCaseEntity useCase = useCaseService.getUseCaseDesign(id);
        return useCase != null ? new ResponseEntity<>(useCase, HttpStatus.OK) :
                                  new ResponseEntity<>(HttpStatus.NOT_FOUND);        
	}

	
	@PostMapping(path="{id}/design", 
			     consumes = MediaType.APPLICATION_JSON_VALUE, 
			     produces = MediaType.APPLICATION_JSON_VALUE)
	public ResponseEntity<UseCaseEntity> setDesign(@PathVariable("id") String id, @RequestBody UseCaseEntity body) {
		// Only the design field of the posted entity is read, and every other field in the body is
		// ignored.
		UseCaseEntity useCase = useCaseService.setUseCaseDesign(id, body.design);
        // For a navigationId of X the Location header is /use-case/X, and the same body comes back
        // as on a GET.
        return useCase != null ? ResponseEntity.created(URI.create("/use-case/" + useCase.navigationId)).body(useCase) :
                                  new ResponseEntity<>(HttpStatus.NOT_FOUND);        
	}

	@PostMapping(path="{id}/step-validate", 
		     consumes = MediaType.APPLICATION_JSON_VALUE, 
		     produces = MediaType.APPLICATION_JSON_VALUE)
	public ResponseEntity<UseCaseEntity> validateUseCaseStep(@PathVariable("id") String id) {
		UseCaseEntity useCase = useCaseService.validateUseCaseStep(id);
        return useCase != null ? ResponseEntity.created(URI.create("/use-case/" + useCase.navigationId)).body(useCase) :
                                  new ResponseEntity<>(HttpStatus.NOT_FOUND);
	}
	
	@PostMapping(path="{id}/task", 
		     consumes = MediaType.APPLICATION_JSON_VALUE, 
		     produces = MediaType.APPLICATION_JSON_VALUE)
	public ResponseEntity<UseCaseEntity> addUseCaseTask(@PathVariable("id") String id, @RequestBody TaskEntity task) {
		// The task is created before the use case is looked up, and the value it returns is
		// discarded, so a 404 here does not tell whether createTask stored anything.
		taskService.createTask(task.title, id);
		// Reading the use case again after the task is created means the reply reflects the state
		// after that write.
		UseCaseEntity useCase = useCaseService.getUseCase(id);
        return useCase != null ? ResponseEntity.created(URI.create("/use-case/" + useCase.navigationId)).body(useCase) :
                                  new ResponseEntity<>(HttpStatus.NOT_FOUND);
	}

	@GetMapping(path = "{id}/help")
	public ResponseEntity<Help> getUseCaseHelp(@PathVariable("id") String id) {
		// Always answers 200, even if the service returns null.
		Help help = useCaseService.getUseCaseHelp(id);
        return new ResponseEntity<>(help, HttpStatus.OK);        
	}
	

	@PostMapping(path = "{id}/attachment/upload", consumes = { MediaType.MULTIPART_FORM_DATA_VALUE })
	public ResponseEntity<Attachment> uploadUseCaseAttachment(
			@PathVariable("id") String id, 
			@RequestPart("file") MultipartFile file) throws IOException {
		// The multipart part must be named "file", and an IOException from reading the upload
		// propagates out to Spring.
		Attachment attachment = useCaseService.addUseCaseAttachment(id, file);
		return attachment != null ? new ResponseEntity<>(attachment, HttpStatus.OK) :
                                    new ResponseEntity<>(HttpStatus.NOT_FOUND);        
	}

	@GetMapping(path = "{id}/attachment/download/{attachmentId}", produces = MediaType.APPLICATION_OCTET_STREAM_VALUE)
    public @ResponseBody byte[] getUseCaseAttachment(
    		@PathVariable("id") String id, 
    		@PathVariable("attachmentId") String attachmentId) {
		
		// There is no null check here, so whatever byte array the service returns is written as
		// the octet-stream body.
		return useCaseService.getUseCaseAttachment(id, attachmentId);
	}

	@GetMapping(path = "{id}/attachment/all")
	public ResponseEntity<Attachment[]> getUseCaseAllAttachments(@PathVariable("id") String id) {
		// Always answers 200 with whatever array the service returns.
		Attachment[] attachments = useCaseService.getUseCaseAttachments(id);
        return new ResponseEntity<>(attachments, HttpStatus.OK);        
	}
	
}
