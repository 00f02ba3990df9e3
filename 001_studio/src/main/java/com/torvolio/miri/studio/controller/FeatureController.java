/*
 * Exposes feature records over REST under api/feature, handing each request to the feature service
 * and turning its result into an HTTP status. Lookups, validation and attachment uploads treat a
 * null service result as 404, and creation treats it as 500. The list, help and attachment-list
 * calls always answer 200. Features are addressed by the id path segment, and attachments are
 * nested under it: they are uploaded as a multipart part named file and downloaded as raw bytes.
 */
package com.torvolio.miri.studio.controller;

import com.torvolio.miri.studio.core.db.mongo.models.Attachment;
import com.torvolio.miri.studio.service.FeatureService;
import com.torvolio.miri.studio.service.data.FeatureEntity;
import com.torvolio.miri.studio.service.data.Help;

import java.io.IOException;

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
@RequestMapping("api/feature")
public class FeatureController {

    @Autowired
    FeatureService featureService;

    /**
     * Answers 200 with the feature found for the id, or 404 with no body when the service returns
     * null.
     */
    @GetMapping(path = "{id}")
    public ResponseEntity<FeatureEntity> getFeatureByNavId(@PathVariable("id") String id) {
        ResponseEntity<FeatureEntity> response;
        FeatureEntity feature = featureService.getFeature(id);

        if (feature != null) {
            response = new ResponseEntity<FeatureEntity>(feature,
                    HttpStatus.OK);
        } else {
            response = new ResponseEntity<FeatureEntity>(
                    HttpStatus.NOT_FOUND);
        }

        return response;
    }

    @GetMapping(path = "/all")
    public ResponseEntity<FeatureEntity[]> getAllFeatures() {

        // The zero-length array only fixes the element type for toArray; an empty service list
        // yields an empty JSON array with 200, not 404.
        FeatureEntity[] features = featureService.getAllFeatures().toArray(new FeatureEntity[0]);
        ResponseEntity<FeatureEntity[]> response = new ResponseEntity<FeatureEntity[]>(features, HttpStatus.OK);

        return response;
    }

    @PostMapping(path = "create", consumes = "application/json", produces = "application/json")
    public ResponseEntity<FeatureEntity> createFeature(@RequestBody FeatureEntity body) {
        // Only the title is taken from the request body and any other fields sent are ignored; a
        // null result from the service becomes 500 with no body.
        FeatureEntity feature = featureService.createFeature(body.title);
        ResponseEntity<FeatureEntity> response;

        if (feature != null) {
            response = new ResponseEntity<FeatureEntity>(feature, HttpStatus.CREATED);
        } else {
            response = new ResponseEntity<FeatureEntity>(HttpStatus.INTERNAL_SERVER_ERROR);
        }

        return response;
    }

    /**
     * The mapping requires a JSON content type, yet no body is read: the feature is picked only by
     * the path id, and null means 404.
     */
    @PostMapping(path = "{id}/validate", consumes = "application/json", produces = "application/json")
    public ResponseEntity<FeatureEntity> validateFeature(@PathVariable("id") String navId) {
        FeatureEntity feature = featureService.validateFeature(navId);
        ResponseEntity<FeatureEntity> response;

        if (feature != null) {
            response = new ResponseEntity<FeatureEntity>(feature, HttpStatus.OK);
        } else {
            response = new ResponseEntity<FeatureEntity>(HttpStatus.NOT_FOUND);
        }

        return response;
    }

    @GetMapping(path = "{id}/help")
    public ResponseEntity<Help> getFeatureHelp(@PathVariable("id") String id) {

        // There is no null check here, so a null help result is still sent with 200.
        Help help = featureService.getFeatureHelp(id);
        ResponseEntity<Help> response = new ResponseEntity<Help>(help, HttpStatus.OK);

        return response;
    }

    @PostMapping(path = "{id}/attachment/upload", consumes = MediaType.MULTIPART_FORM_DATA_VALUE)
    public ResponseEntity<Attachment> uploadFeatureAttachment(@PathVariable("id") String id,
            @RequestPart("file") MultipartFile multipartFile)
            throws IOException {
        ResponseEntity<Attachment> response;

        // An IOException thrown by the service is not caught here and passes out of the handler; a
        // null attachment means 404.
        Attachment attachment = featureService.addFeatureAttachment(id, multipartFile);

        if (attachment != null) {
            response = new ResponseEntity<Attachment>(attachment, HttpStatus.OK);
        } else {
            response = new ResponseEntity<Attachment>(HttpStatus.NOT_FOUND);
        }

        return response;
    }

    @GetMapping(path = "{id}/attachment/download/{attachmentId}", produces = MediaType.APPLICATION_OCTET_STREAM_VALUE)
    @ResponseBody
    public byte[] getFeatureAttachment(@PathVariable("id") String featureId,
            @PathVariable("attachmentId") String attachmentId) {
        // The bytes are written directly as the response body with octet-stream type and no
        // ResponseEntity wrapper, so this handler sets no status of its own.
        return featureService.getFeatureAttachment(featureId, attachmentId);
    }

    @GetMapping(path = "{id}/attachment/all")
    public ResponseEntity<Attachment[]> getFeatureAllAttachments(@PathVariable("id") String id) {
        // Always 200, whatever array the service returns.
        return new ResponseEntity<Attachment[]>(featureService.getFeatureAttachments(id), HttpStatus.OK);
    }
}
