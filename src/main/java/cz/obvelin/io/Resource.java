/*
 * Holds one download request and its result as it passes through DataLoader. The caller sets the
 * URL, type and priority; DataLoader fills data or image; and the same object reaches the Handler
 * as Message.obj. Ordering by priority lets the loader's PriorityBlockingQueue take lower values
 * first.
 */
package cz.obvelin.io;

import android.graphics.Bitmap;

public class Resource implements Comparable<Resource> 
{
  /**
   * The type decides DataLoader's handling: image and thumbnail bytes are cached and decoded into
   * a Bitmap, and the other types are parsed into lists.
   */
  public final static int TYPE_CATEGORY = 0;
  public final static int TYPE_IMAGE = 1;
  public final static int TYPE_THUMBNAIL = 2;
  public final static int TYPE_NEWS = 3;
  public final static int TYPE_SEARCH = 4;
  
  
  private long moddate;

  private String url;

  private String parameters;

  private String subType;

  private Bitmap image;

  /**
   * After parsing, holds an ArrayList of Category for TYPE_CATEGORY, or an ArrayList of Item for
   * TYPE_NEWS and TYPE_SEARCH.
   */
  private Object data;

  private int type;

  private int priority;

  private String ownerItem;

  private String userAgent;

  public String getOwnerItem()
  {
    return ownerItem;
  }

  /**
   * Returns this so the call can be chained onto construction.
   */
  public Resource setOwnerItem(String ownerItem)
  {
    this.ownerItem = ownerItem;
    return this;
  }

  
   
  public Resource(String url, int priority, int type)
  {
    this.url = url;
    this.priority = priority;
    this.type = type;
  }
  
  public int getType()
  {
    return type;
  }
  
  public String getUrl()
  {
    return url;
  }
  
  public void setUrl(String url)
  {
    this.url = url;
  }  
  
  public int getPriority()
  {
    return priority;
  }
  
  public void setPriority(int priority)
  {
    this.priority = priority;
  }

  @Override
  public int compareTo(Resource another)
  {
    // Ascending by priority; equal priorities compare as 0, so the queue gives no fixed order
    // among them, including the order they were added.
    return this.priority > another.getPriority()? 1: (this.priority < another.getPriority()? -1: 0);
  }

  public void setParameters(String data)
  {
    this.parameters = data;
  }

  public String getParameters()
  {
    return this.parameters;
  }

  public void setData(Object data)
  {
    this.data = data;
  }

  public Object getData()
  {
    return this.data;
  }

  public void setImage(Bitmap thumbnail)
  {
    this.image = thumbnail;
  }

  public Bitmap getImage()
  {
    return this.image;
  }

  public void setSubType(String subType)
  {
    this.subType = subType;
  }
  
  public String getSubType()
  {
    return subType;
  }

}
