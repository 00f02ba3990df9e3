/*
 * Stores and reads file attachments in the GridFS bucket that MongoConnector provides. Each file
 * is linked to an owning object through an "attached-to" ObjectId kept in the file's metadata,
 * next to a content type. addAttachment writes that metadata, and getAttachments and
 * removeAttachments filter on the same "metadata.attached-to" key, so the key names must stay in
 * step. Reads map each stored file to an Attachment with its hex id, name, type, size in kilobytes
 * and a minute-precision UTC date. One eagerly created instance is shared by all callers.
 */
package com.torvolio.miri.studio.core.db.mongo;

import com.torvolio.miri.studio.core.db.mongo.models.Attachment;
import com.mongodb.client.MongoCursor;
import com.mongodb.client.gridfs.GridFSUploadStream;
import com.mongodb.client.gridfs.model.GridFSFile;
import com.mongodb.client.gridfs.model.GridFSUploadOptions;
import com.mongodb.client.model.Filters;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.bson.Document;
import org.bson.types.ObjectId;

public class AttachmentCollection {
	private static final AttachmentCollection instance = new AttachmentCollection();
	
	public static final AttachmentCollection getInstance() {
		return instance;
	}
	
	/**
	 * Dates are formatted to the minute in UTC, with a literal Z suffix. Seconds are dropped. The
	 * formatter is immutable, so concurrent requests can share it.
	 */
	private static final String JAVA_DATE_FORMAT = "yyyy-MM-dd'T'HH:mm'Z'";
	private DateTimeFormatter dateFormat = DateTimeFormatter.ofPattern(JAVA_DATE_FORMAT).withZone(ZoneOffset.UTC);
	
	private AttachmentCollection() {
	}
	
	/**
	 * The owner id and type go into metadata. Chunks are 1 MiB (1024 × 1024 bytes), so a 2.5 MiB
	 * file is stored as three chunks. The returned Attachment's date comes from this server's
	 * clock at the end of the upload, and its size field is not set here.
	 */
	public Attachment addAttachment(ObjectId attachedTo, String name, String type, InputStream content) throws IOException {
		Attachment attachment = new Attachment();
		Document metadata = new Document("attached-to", attachedTo);
		metadata.put("type", type);
		GridFSUploadOptions options = new GridFSUploadOptions()
				.chunkSizeBytes(1048576)
				.metadata(metadata);
		GridFSUploadStream stream = MongoConnector.getAttachmentBucket().openUploadStream(name, options);
		// The whole content is read into memory before it is written.
		// A failed read or write aborts the upload, which deletes the chunks already written.
		try {
			stream.write(content.readAllBytes());
		} catch (IOException | RuntimeException e) {
			stream.abort();
			throw e;
		}
		// The id is read before close, and closing completes the file entry that later reads and
		// lookups depend on.
		ObjectId id = stream.getObjectId();
		stream.close();
		attachment.id = id.toString();
		attachment.name = name;
		attachment.type = type;
		attachment.uploadDate = dateFormat.format(new Date().toInstant());
		return attachment;
	}
	
	/**
	 * Returns an empty array, not null, when nothing is attached to the owner.
	 */
	public Attachment[] getAttachments(ObjectId attachedTo) {
		List<Attachment> list = new ArrayList<>();
		MongoCursor<GridFSFile> iter = MongoConnector.getAttachmentBucket().find(Filters.eq("metadata.attached-to", attachedTo)).iterator();
		while (iter.hasNext()) {
			GridFSFile file = iter.next();
			Attachment attachment = new Attachment();
			attachment.id = file.getObjectId().toString();
			attachment.name = file.getFilename();
			
			Document metadata = file.getMetadata();
			attachment.type = metadata.get("type").toString();
			// Size is in whole kilobytes, truncated: a 1500-byte file gives 1 and a 900-byte file
			// gives 0.
			attachment.size = file.getLength() / 1024;
			attachment.uploadDate = dateFormat.format(file.getUploadDate().toInstant());
			
			list.add(attachment);
		}
		return list.toArray(new Attachment[0]);
	}
	
	/**
	 * Looks up by the file's own id, not by the owner id, and returns null when no such file
	 * exists.
	 */
	public Attachment getAttachment(ObjectId attachedId) {
		Attachment attachment = null;
		GridFSFile file = MongoConnector.getAttachmentBucket().find(Filters.eq("_id", attachedId)).first();
		if (file != null) {
			attachment = new Attachment();
			attachment.id = file.getObjectId().toString();
			attachment.name = file.getFilename();
			
			Document metadata = file.getMetadata();
			attachment.type = metadata.get("type").toString();
			attachment.size = file.getLength() / 1024;
			attachment.uploadDate = dateFormat.format(file.getUploadDate().toInstant());
		}
		
		return attachment;
	}
	
	/**
	 * Buffers the whole file in memory before returning its bytes.
	 */
	public byte[] downloadAttachment(ObjectId id) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		MongoConnector.getAttachmentBucket().downloadToStream(id, baos);
		byte[] bytes = baos.toByteArray();
		try {
			baos.close();
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		return bytes;
	}
	
	/**
	 * Deletes each matching file one at a time, removing its chunks and its file entry; with no
	 * matches nothing happens.
	 */
	public void removeAttachments(ObjectId attachedTo) {
		MongoCursor<GridFSFile> iter = MongoConnector.getAttachmentBucket().find(Filters.eq("metadata.attached-to", attachedTo)).iterator();
		while (iter.hasNext()) {
			GridFSFile file = iter.next();
			MongoConnector.getAttachmentBucket().delete(file.getObjectId());
		}
	}
}
