/*
 * Service layer for use cases. It reads them from the singleton Mongo collections, turns them into
 * view entities through a mapper, and calls SseService.sendUpdate() after each change that the
 * store reports as successful. Every read and write goes straight to the collections'
 * getInstance() singletons, so the only state held here is the injected SseService and a mapper.
 * The attachment methods fill in a download URI of the form
 * /api/use-case/{id}/attachment/download/{attachmentId} on the objects they return.
 */
package com.torvolio.miri.studio.service;

import com.torvolio.miri.studio.core.db.mongo.AttachmentCollection;
import com.torvolio.miri.studio.core.db.mongo.FeatureCollection;
import com.torvolio.miri.studio.core.db.mongo.FeatureMongoImpl;
import com.torvolio.miri.studio.core.db.mongo.RequirementCollection;
import com.torvolio.miri.studio.core.db.mongo.TaskCollection;
import com.torvolio.miri.studio.core.db.mongo.UseCaseCollection;
import com.torvolio.miri.studio.core.db.mongo.UseCaseMongoImpl;
import com.torvolio.miri.studio.core.db.mongo.models.Attachment;
import com.torvolio.miri.studio.core.db.mongo.models.Feature;
import com.torvolio.miri.studio.core.db.mongo.models.Requirement;
import com.torvolio.miri.studio.core.db.mongo.models.Task;
import com.torvolio.miri.studio.core.db.mongo.models.UseCase;
import com.torvolio.miri.studio.core.markdown.Utils;
import com.torvolio.miri.studio.core.workflow.UseCaseWorkflow;
import com.torvolio.miri.studio.service.data.Help;
import com.torvolio.miri.studio.service.data.UseCaseEntity;
import com.torvolio.miri.studio.service.data.UseCaseMapper;

import java.io.IOException;

import org.bson.types.ObjectId;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.StringUtils;
import org.springframework.web.multipart.MultipartFile;

@Service
public class UseCaseService {

	/**
	 * Injected by Spring and called only after a write has returned a non-null result.
	 */
	@Autowired
	SseService sseService;
	
	private UseCaseMapper mapper=new UseCaseMapper();
	
	/**
	 * Tasks are fetched only when the use case exists; otherwise the mapper receives a null use
	 * case and null tasks.
	 */
	public UseCaseEntity getUseCase(String id) {
		UseCase useCase=UseCaseCollection.getInstance().getUseCase(id);
		Iterable<Task> tasks=null;
		if (useCase!=null) {
			tasks=TaskCollection.getInstance().getUseCaseTasks(useCase.getId());
		}
		return mapper.toUseCaseEntity(useCase, tasks);		
	}
	
	public UseCaseEntity getUseCaseDesign(String id) {
		UseCase useCase=UseCaseCollection.getInstance().getUseCase(id);
		return mapper.toUseCaseDesign(useCase);		
	}

	/**
	 * The returned entity is built without tasks, unlike the one from getUseCase.
	 */
	public UseCaseEntity setUseCaseDesign(String id, String design) {
		UseCase useCase = UseCaseCollection.getInstance().updateUseCaseDesign(id, design);
		if (useCase != null) {
			this.sseService.sendUpdate();
		}
		return mapper.toUseCaseEntity(useCase,null);
	}
	
	/**
	 * Nothing checks the outcome of the validation call; the use case is re-read afterwards, with
	 * its tasks, so the returned entity shows the new step.
	 */
	public UseCaseEntity validateUseCaseStep(String id) {
		UseCaseCollection.getInstance().validateUseCaseStep(id);
		UseCaseEntity useCase= this.getUseCase(id);
		if (useCase != null) {
			this.sseService.sendUpdate();
		}
		return useCase;
	}

	/**
	 * Builds a markdown help page: a part specific to the use case, then a separator, then the
	 * common help file. The common file is appended even when the id matches nothing, and in that
	 * case the title stays generic.
	 */
	public Help getUseCaseHelp(String id) {

		String title="Help on use cases";
		StringBuffer response=new StringBuffer();
	
		UseCase useCase = UseCaseCollection.getInstance().getUseCase(id);
		if (useCase != null) {
			title="Help on use case " + useCase.getNavigationId();
			UseCaseWorkflow workflow=new UseCaseWorkflow();
			Feature feature=FeatureCollection.getInstance().getFeature(useCase.getFeatureId());
			// Workflow help is offered only while the parent feature is ready; otherwise an info
			// block links the feature and its source requirement and points to the requirement as
			// the thing to validate.
			if (FeatureMongoImpl.isFeatureReady(feature)) {
				UseCaseMongoImpl useCaseImpl = UseCaseMongoImpl.createInstance(useCase);
				response.append(workflow.help(useCaseImpl));
			} else {
				Requirement requirement=RequirementCollection.getInstance().getRequirement(feature.getRequirementId());
				StringBuffer buffer=new StringBuffer();
				buffer.append("This use case is not editable because the source feature [").append(feature.getNavigationId()).append("](/feature/").append(feature.getNavigationId())
				.append(") is not ready.<br>Please, validate the source requirement [").append(requirement.getNavigationId()).append("](/requirement/").append(requirement.getNavigationId()).append(") to make the feature ready.");
				response.append(workflow.info(buffer.toString()));
			}
			response.append("----\n\n");
		
		}
		response.append(Utils.readMarkdownFile("use-case/help-use-case-common.md"));		
		return new Help(title, response.toString());

	}

	public Attachment addUseCaseAttachment(String id, MultipartFile file) throws IOException {
		// cleanPath normalizes the name the client supplied, turning backslashes into slashes and
		// resolving . and .. segments, before it is stored.
		String fileName = StringUtils.cleanPath(file.getOriginalFilename());
		Attachment attachment=UseCaseCollection.getInstance().addUseCaseAttachment(id, fileName, file.getContentType(), file.getInputStream());
		
		if (attachment!=null) {
			// Size is reported in whole KiB by integer division, so a 1500-byte file shows as 1
			// and anything under 1024 bytes shows as 0.
			attachment.size=file.getSize()/1024;
			attachment.downloadUri="/api/use-case/"+id+"/attachment/download/"+attachment.id;
			this.sseService.sendUpdate();
		}
		return attachment;
	}

	public byte[] getUseCaseAttachment(String id, String key) {
		// The key must be a 24-character hex ObjectId, or the ObjectId constructor throws
		// IllegalArgumentException. Only the key selects the attachment.
		return AttachmentCollection.getInstance().downloadAttachment(new ObjectId(key));
	}

	public Attachment[] getUseCaseAttachments(String id) {
		Attachment[] list=UseCaseCollection.getInstance().getUseCaseAttachments(id);
		// The download URIs are written into the returned attachment objects themselves.
		for(Attachment att:list) {
			att.downloadUri="/api/use-case/"+id+"/attachment/download/"+att.id;
		}
		return list;
	}

}
