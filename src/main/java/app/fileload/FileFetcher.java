/*
 * Wraps a File as a Glide resource; reading the resource returns the same File object.
 */
package app.fileload;

import com.bumptech.glide.load.resource.SimpleResource;

import java.io.File;

public class FileFetcher extends SimpleResource {

  public FileFetcher(File file) {
    super(file);
  }
}
