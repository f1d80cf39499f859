/*
 * Author, source, dates and workflow state of a record, with null-tolerant getters. Missing parts
 * yield null, or 0 for times.
 */
package de.mirorix.objects;

import de.mirorix.framework.OAModel;
import de.mirorix.util.DateFormatter;

@OAModel
public class Meta {

  private String author;
  private Author authorFull;
  private String createdBy; // author

  private Source source;
  private Date date;
  private Workflow workflow;

  public Source getSource() {
    return source;
  }

  public String getAuthorId() {
    // createdBy wins over the nested author's id; null if neither is set.
    return createdBy != null ? createdBy : authorFull != null ? authorFull.getId() : null;
  }

  public String getAuthor() {
    // An empty author string counts as missing and falls through to the nested author's name.
    return (author != null && !author.equals("")) ? author
        : (authorFull != null ? authorFull.getName() : null);
  }

  public void setAuthorName(String name) {
    this.author = name;
  }

  public String getSourceName() {
    return source != null ? source.getName() : null;
  }

  public void setSourceName(String name) {
    // Creates the source on first use, so the name can be set on a meta object built without one.
    if (this.source == null) {
      this.source = new Source();
    }
    this.source.setName(name);
  }

  public String getSourceUrl() {
    return source != null ? source.getUrl() : null;
  }

  public Date getDate() {
    return date;
  }

  public long getCreatedMillis() {
    // 0 stands for a missing date; the same holds for validity and for unset strings inside Date.
    return date != null ? date.getCreatedMillis() : 0;

  }

  public long getValidFromMillis() {
    return date != null ? date.getValidFromMillis() : 0;
  }

  public long getValidToMillis() {
    return date != null ? date.getValidToMillis() : 0;
  }

  public Author getAuthorFull() {
    return authorFull;
  }

  public String getWorkflowState() {
    return workflow != null ? workflow.getState() : null;
  }

  @OAModel
  public class Workflow {
    String state;

    public String getState() {
      return state;
    }
  }

  @OAModel
  public class Date {

    String created;

    String lastModified;

    String validFrom;

    String validTo;

    public String getCreated() {
      return created;
    }

    public String getLastModified() {
      return lastModified;
    }

    public long getCreatedMillis() {
      return created != null ? DateFormatter.parseMillis(created) : 0;
    }

    public long getValidFromMillis() {
      return validFrom != null ? DateFormatter.parseMillis(validFrom) : 0;
    }

    public long getValidToMillis() {
      return validTo != null ? DateFormatter.parseMillis(validTo) : 0;
    }
  }
}
