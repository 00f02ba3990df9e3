/*
 * Gives one shared access point to the "use-cases" Mongo collection. It finds use cases by string
 * id, ObjectId or owning requirement, and creates or removes them together with their requirement.
 * It stores design and status changes only when the use-case model or workflow allows them.
 * Attachments go to AttachmentCollection, keyed by the use case's ObjectId. The update methods
 * return the document as stored after the update, or the loaded document unchanged when the update
 * is refused.
 */
package com.torvolio.miri.studio.core.db.mongo;

import com.torvolio.miri.studio.core.db.mongo.models.Attachment;
import com.torvolio.miri.studio.core.db.mongo.models.Feature;
import com.torvolio.miri.studio.core.db.mongo.models.Requirement;
import com.torvolio.miri.studio.core.db.mongo.models.UseCase;
import com.torvolio.miri.studio.core.models.IUseCase;
import com.torvolio.miri.studio.core.models.UseCaseStatus;
import com.torvolio.miri.studio.core.workflow.UseCaseWorkflow;
import com.mongodb.client.FindIterable;
import com.mongodb.client.MongoCollection;
import com.mongodb.client.model.Filters;
import com.mongodb.client.model.FindOneAndUpdateOptions;
import com.mongodb.client.model.ReturnDocument;
import com.mongodb.client.model.Updates;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.stream.Collectors;

import org.bson.conversions.Bson;
import org.bson.types.ObjectId;

public class UseCaseCollection {
  private static UseCaseCollection instance;
  private MongoCollection<UseCase> useCaseCollection;
  private NavigationIdCollection<UseCase> navIdGenerator ;

  /**
   * The shared instance is created on the first call; creating it opens the collection and the
   * navigation id generator.
   */
  public static final UseCaseCollection getInstance() {
    if( instance == null ) {
      instance = new UseCaseCollection();
    }
    return instance;
  }

  private UseCaseWorkflow workflow = new UseCaseWorkflow() ;

  private UseCaseCollection() {
    useCaseCollection = MongoConnector.getDatabase().getCollection(
      "use-cases",
      UseCase.class
    );
    // Navigation ids are generated under the "USE" prefix; getUseCase(String) treats ids starting
    // with "USE-" as navigation ids.
    navIdGenerator = new NavigationIdCollection<>( useCaseCollection, "USE") ;
  }

  public UseCase getUseCase( String id ) {
    UseCase useCase = null ;
    try {
      // A "USE-" prefix, checked case-insensitively, selects lookup by navigation_id using the id
      // exactly as given. Any other id must parse as an ObjectId; a null or malformed id gives null.
      if( id.toUpperCase().startsWith("USE-") ) {
        useCase = useCaseCollection.find( Filters.eq("navigation_id", id) ).first();
      } else {
        useCase = getUseCase(new ObjectId(id)) ;
      }
    } catch( IllegalArgumentException | NullPointerException err ) {
      useCase = null ;
    }

    return useCase ;
  }

  public UseCase getUseCase( ObjectId id ) {
    // With a single argument, Filters.eq matches on the _id field.
    return useCaseCollection.find(Filters.eq(id)).first();
  }

  public UseCase getUseCase( Requirement requirement ) {
    return useCaseCollection.find(Filters.eq("requirement_id", requirement.getId())).first();
  }

  /**
   * Attachments are removed before the delete, while the use case can still be found by its
   * requirement. When there is no use case, deleteOne matches nothing.
   */
  void removeUseCase( Requirement requirement ) {
    UseCase useCase = getUseCase(requirement);
    if( useCase != null ) {
      AttachmentCollection.getInstance().removeAttachments(useCase.getId());
    }
    useCaseCollection.deleteOne( Filters.eq("requirement_id", requirement.getId()) ) ;
  }

  public FindIterable<UseCase> getFeatureUseCases( ObjectId featureId ) {
    return useCaseCollection.find( Filters.eq("feature_id", featureId) );
  }

  UseCase createUseCase( Requirement requirement, Feature feature ) {
    // The navigation id is assigned before the insert, and every new use case starts in CREATED
    // status with the requirement's description copied in.
    UseCase useCase = navIdGenerator.setNavigationId(new UseCase())
      .setTitle(requirement.getTitle())
      .setFeatureId(feature.getId())
      .setRequirementId(requirement.getId())
      .setRequirement(requirement.getDescription())
      .setStatus(UseCaseStatus.CREATED.name());
    useCaseCollection.insertOne(useCase);
    return useCase;
  }

  public UseCase updateUseCaseDesign( String id, String design ) {
    UseCase useCase = getUseCase(id);
    if( useCase == null ) {
      return null ;
    }

    // The design is set on the loaded document first, so the model built from it sees the new
    // design when it reports editability and status. There is no model, and nothing is stored,
    // when the use case's requirement is missing.
    useCase.setDesign(design);
    IUseCase useCaseObj = UseCaseMongoImpl.createInstance(useCase) ;
    // A missing requirement or a non-editable use case skips the write. The caller then gets the
    // loaded document with the new design set in memory but not stored.
    if( useCaseObj != null && useCaseObj.isEditable() ) {
      FindOneAndUpdateOptions options = new FindOneAndUpdateOptions();
      options.returnDocument(ReturnDocument.AFTER);
  
      // Design and status are written in one update, and the status is the one the model computes
      // after seeing the new design.
      useCase = useCaseCollection.findOneAndUpdate(
        Filters.eq(useCase.getId()),
        Updates.combine(
          Updates.set("design", design),
          Updates.set("status", useCaseObj.getStatus().name())
        ),
        options
      ) ;  
    }

    return useCase ;
  }

  public UseCase validateUseCaseStep(String id) {
    UseCase useCase = getUseCase(id);
    if( useCase == null ) {
      return null ;
    }

    IUseCase useCaseObj = UseCaseMongoImpl.createInstance(useCase) ;
    // Only the status is written, read from the model after the workflow call. If the workflow
    // refuses, the loaded document is returned unchanged.
    if( workflow.validateUseCaseStep(useCaseObj) ) {
      FindOneAndUpdateOptions options = new FindOneAndUpdateOptions();
      options.returnDocument(ReturnDocument.AFTER);
  
      useCase = useCaseCollection.findOneAndUpdate(
        Filters.eq(useCase.getId()),
        Updates.set("status", useCaseObj.getStatus().name()),
        options
      ) ;  
    }

    return useCase ;
  }

  /**
   * Each field becomes one $set in a single update. The result is the stored document after the
   * update, or null when no document has that id.
   */
  UseCase updateUseCaseField( UseCase useCase, ElementField<?>... fields ) {
    FindOneAndUpdateOptions options = new FindOneAndUpdateOptions();
    options.returnDocument(ReturnDocument.AFTER);

    useCase = useCaseCollection.findOneAndUpdate(
      Filters.eq(useCase.getId()),
      Updates.combine(
        Arrays.stream(fields)
          .map( field -> Updates.set(field.field, field.value))
          .collect(Collectors.toList())
      ),
      options
    ) ;
    return useCase;
  }  

  public Attachment[] getUseCaseAttachments( String useCaseId ) {
    // Starting with an empty array means an unknown id yields an empty array rather than null.
    Attachment[] attachments = new Attachment[0] ;

    UseCase useCase = getUseCase(useCaseId) ;
    if( useCase != null ) {
      attachments = AttachmentCollection.getInstance().getAttachments(useCase.getId()) ;    
    }

    return attachments ;
  }

  public Attachment addUseCaseAttachment( String useCaseId, String name, String contentType, InputStream attachmentStream ) throws IOException {
    // Returns null when the use case is not found; an IOException from the stream reaches the
    // caller.
    Attachment attachment = null ;
    UseCase useCase = getUseCase(useCaseId) ;
    if( useCase != null ) {
      attachment = AttachmentCollection.getInstance().addAttachment(useCase.getId(), name, contentType, attachmentStream);  
    }
    return attachment ;
  }
}
