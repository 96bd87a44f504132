/*
 * A named group of ImageItem entries, with a count kept as its own field.
 */
package com.landavo.aihuasheng.entity;

import java.util.List;

public class ImageBucket {
  public int count = 0;
  public String bucketName;
  public List<ImageItem> imageList;
}
