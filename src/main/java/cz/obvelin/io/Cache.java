/*
 * Stores and reads downloaded bytes as files in the app's cache directory, one file per URL. Every
 * lookup, read, write and delete resolves its path through getLocalName, so bytes saved with
 * saveContent are found again by contains, getFile and the read methods. saveTempFile writes under
 * a "temp-" prefix, so its files are never matched by those lookups.
 */
package cz.obvelin.io;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;

public class Cache
{
  private long expire = 720000;
  public boolean checkDate = true;
  private static Cache instance;
  
  private Context context;
  
  public Cache(Context ctx)
  {
    this.context = ctx;
  }
  
  public Cache(Context ctx, boolean checkDate)
  {
    this.context = ctx;
    this.checkDate = checkDate;
  }
    
  /**
   * Only checks that the file exists; the file's age is not considered.
   */
  public boolean contains(String url)
  {
    String fUrl = getLocalName(url);
    File file = new File(fUrl);
    boolean exist = file.exists();
    return exist;
  }
  
  public InputStream openInputStream(String url) throws FileNotFoundException, IOException
  {
   // The caller owns the returned stream and must close it; a missing entry throws
   // FileNotFoundException.
   FileInputStream fis = new FileInputStream(getLocalName(url));
   return fis;
  }
  
  public String getContentString(String url) throws IOException
  {
    // Decodes the whole cached file as UTF-8, so it fails the same way getContentData does when
    // the entry is missing.
    return new String(getContentData(url), "utf-8");
  }
  
  public File getFile(String url)
    throws FileNotFoundException
  {
    File file = new File(getLocalName(url));
    return file;
  }
  
  public File saveTempFile(String url, byte[] data) throws IOException
  {
    // Encodes the URL the same way as getLocalName but adds a "temp-" prefix, so the returned file
    // lives beside regular entries without replacing one.
    String name = context.getCacheDir() +"/temp-"+URLEncoder.encode(url);
    FileOutputStream fos = new FileOutputStream(name);
    try
    {
      fos.write(data);
    }
    finally
    {
      fos.close();
    }
    return new File(name);
  }
  
  public byte[] getContentData(String url) throws IOException
  {
     return getContentData(url, 0);
  }

  /**
   * Reads the entire file into memory in 1024-byte chunks; the stream is closed in finally even
   * when a read throws.
   */
  public byte[] getContentData(String url, long modDate) throws IOException
  {
    FileInputStream fis = new FileInputStream(getLocalName(url));
    byte[] buff = new byte[1024];
    ByteArrayOutputStream baos = new ByteArrayOutputStream();
    try
    {
      while (true)
      {
        int ln = fis.read(buff);
        if (ln == -1)
          break;
        baos.write(buff, 0, ln);
      }
    }
    finally
    {
      fis.close();
    }
    return baos.toByteArray();
  }
  
  /**
   * FileOutputStream truncates any existing file, so saving the same URL again replaces its
   * previous bytes.
   */
  public void saveContent(byte[] data, String url) throws IOException
  {
    String name = getLocalName(url);
    FileOutputStream fos = new FileOutputStream(name);
    try
    {
      fos.write(data);
    }
    finally
    {
      fos.close();
    }
  }

  public String getLocalName(String url)
  {
    return context.getCacheDir() +"/"+ URLEncoder.encode(url);
  }

  public void clearAll()
  {
    // removes every plain file in the cache directory, subdirectories are kept
    File dir = context.getCacheDir();
    File[] files = dir.listFiles();
    for (final File file : files)
    {
      if (!file.isDirectory())
      {
        boolean d = file.delete();
        // If the file cannot be deleted now, deleteOnExit schedules it for removal when the VM
        // exits.
        if(!d)
          file.deleteOnExit();
      }
    }
  }

  public void delete(String url)
  {
    File file = new File(getLocalName(url));
    boolean b = file.delete();
    if(!b)
      file.deleteOnExit();
  }

  
  public InputStream getContentStream(String url) throws FileNotFoundException
  {
    // Behaves the same as openInputStream; the caller must close the stream.
    FileInputStream fis = new FileInputStream(getLocalName(url));
    return fis;
  }
}
