/*
 * Reads and changes features through the FeatureCollection singleton, joins each feature with its
 * use cases, and maps the result to FeatureEntity through a FeatureMapper. Each write that
 * succeeds calls SseService.sendUpdate. That call only queues a broadcast when none is pending, so
 * a burst of writes can reach clients as a single update. Help text joins feature-specific
 * workflow help with a shared markdown file, and attachment methods add a downloadUri built from
 * the feature id.
 */
package com.torvolio.miri.studio.service;

import com.torvolio.miri.studio.core.db.mongo.AttachmentCollection;
import com.torvolio.miri.studio.core.db.mongo.FeatureCollection;
import com.torvolio.miri.studio.core.db.mongo.FeatureWorkflow;
import com.torvolio.miri.studio.core.db.mongo.UseCaseCollection;
import com.torvolio.miri.studio.core.db.mongo.models.Attachment;
import com.torvolio.miri.studio.core.db.mongo.models.Feature;
import com.torvolio.miri.studio.core.db.mongo.models.UseCase;
import com.torvolio.miri.studio.core.markdown.Utils;
import com.torvolio.miri.studio.service.data.FeatureEntity;
import com.torvolio.miri.studio.service.data.FeatureMapper;
import com.torvolio.miri.studio.service.data.Help;
import com.torvolio.miri.studio.service.data.Summaries;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.bson.types.ObjectId;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.StringUtils;
import org.springframework.web.multipart.MultipartFile;

@Service
public class FeatureService {

	@Autowired
	SseService sseService;
	
	private FeatureMapper mapper = new FeatureMapper();

	public FeatureEntity getFeature(String id) {
		Feature feature = FeatureCollection.getInstance().getFeature(id);
		// Use cases are only queried when the feature exists, so for an unknown id the mapper gets
		// null for both arguments.
		Iterable<UseCase> useCases = (feature != null) ? UseCaseCollection.getInstance().getFeatureUseCases(feature.getId()) : null;
		return mapper.toFeatureEntity(feature, useCases);
	}

	public FeatureEntity createFeature(String title) {
		Feature feature = FeatureCollection.getInstance().createFeature(title);
		// An update is broadcast only when the collection returned a created feature.
		if (feature != null)
			sseService.sendUpdate();
		return mapper.toFeatureEntity(feature, null);
	}

	public Summaries getFeatureSummaries() {
		return mapper.toSummaries(FeatureCollection.getInstance().getAllFeatureSummaries());
	}

	public List<FeatureEntity> getAllFeatures() {
		List<FeatureEntity> features = new ArrayList<>();
		// Each feature triggers its own use-case query, so N features cost N+1 reads.
		FeatureCollection.getInstance().getAllFeatures().forEach(feature -> {
			features.add(mapper.toFeatureEntity(
					feature, 
					UseCaseCollection.getInstance().getFeatureUseCases(feature.getId())));
		});
		return features;
	}

	public FeatureEntity validateFeature(String featureId) {
		Feature feature = FeatureCollection.getInstance().validateFeature(featureId);
		if (feature != null)
			sseService.sendUpdate();
		Iterable<UseCase> useCases = (feature != null) ? UseCaseCollection.getInstance().getFeatureUseCases(feature.getId()) : null;
		// Unlike getFeature, an unknown id returns null here instead of going through the mapper.
		return (feature != null) ? mapper.toFeatureEntity(feature, useCases) : null;
	}
	
	public Help getFeatureHelp(String id) {
		String title = "Help on features";
		StringBuffer response = new StringBuffer();
		Feature feature = FeatureCollection.getInstance().getFeature(id);
		if (feature != null) {
			// For a known feature, the output is the workflow help, then a "----" separator, then
			// the common markdown. An unknown id gets only the generic title and the common part.
			title = "Help on feature " + feature.getNavigationId();
			FeatureWorkflow workflow = new FeatureWorkflow();
			response
				.append(workflow.help(feature))
				.append("----\n\n");
		}
		response.append(Utils.readMarkdownFile("feature/help-feature-common.md"));
		return new Help(title, response.toString());
	}

	public Attachment addFeatureAttachment(String id, MultipartFile file) throws IOException {
		// cleanPath normalizes the client's file name, for example "a/../b.txt" becomes "b.txt".
		String fileName = StringUtils.cleanPath(file.getOriginalFilename());
		Attachment attachment = FeatureCollection.getInstance().addFeatureAttachment(id, fileName, file.getContentType(), file.getInputStream());
		if (attachment != null) {
			// Size is stored in whole KiB by integer division: 1500 bytes gives 1, and any file
			// under 1024 bytes gives 0.
			attachment.size = file.getSize() / 1024;
			// The URI needs the id assigned at storage time, so it can only be set after
			// addFeatureAttachment returns.
			attachment.downloadUri = "/api/feature/" + id + "/attachment/download/" + attachment.id;
			sseService.sendUpdate();
		}
		return attachment;
	}

	public byte[] getFeatureAttachment(String id, String attachmentId) {
		// new ObjectId throws IllegalArgumentException when attachmentId is not a valid ObjectId
		// hex string.
		return AttachmentCollection.getInstance().downloadAttachment(new ObjectId(attachmentId));
	}

	public Attachment[] getFeatureAttachments(String id) {
		Attachment[] attachments = FeatureCollection.getInstance().getFeatureAttachments(id);
		// Each attachment gets the same URI form as in addFeatureAttachment.
		for (Attachment attachment : attachments) {
			attachment.downloadUri = "/api/feature/" + id + "/attachment/download/" + attachment.id;
		}
		return attachments;
	}

}
