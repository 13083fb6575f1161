/*
 * Turns download requests into Resource objects and processes them on one background thread,
 * posting each result to a Handler as a Message whose arg1 is STATUS_OK or STATUS_FAIL and whose
 * obj is the Resource. Each public request method builds a URL from the API constants and checks
 * connectivity; it then either queues the resource through downloadResource or reports failure at
 * once. run drains the queue: images and thumbnails are read from Cache when present and saved to
 * it after download, and every other type always goes to the network. onDownload parses the bytes
 * through DataParser or BitmapFactory by type before the message is sent.
 */
package cz.obvelin.io;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;

import cz.obvelin.data.Category;
import cz.obvelin.data.Item;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.concurrent.PriorityBlockingQueue;

import javax.net.ssl.HttpsURLConnection;

public class DataLoader implements Runnable
{
  /**
   * The base URL can be overridden with the system property cz.obvelin.api; the endpoint URLs
   * below are built from it once, when the class loads.
   */
  public final static String APIURL = System.getProperty("cz.obvelin.api", "https://catalog-api.example/");
  public final static String TOKEN = "YOUR_API_TOKEN";
  public final static String APICategoryURL = APIURL +"b/listCategories/?s="+TOKEN;
  public final static String APISearchURL = APIURL +"/b/searchItems?s="+TOKEN;
  public final static String APIImageURL = APIURL +"/b/itemImage?s="+TOKEN;
  public final static String APINewsURL = APIURL +"/b/listNews?s="+TOKEN;

  private Cache cache;
  private Handler handler;
  /**
   * Ordered by Resource.compareTo, so lower priority values are taken first; every request built
   * here uses priority 1.
   */
  private PriorityBlockingQueue<Resource> queue;
  /**
   * Guarded by this object's lock in start and run, so start does not launch a second worker while
   * one is still draining the queue.
   */
  private boolean running = false;
  public final static int STATUS_FAIL = 0;
  public final static int STATUS_OK = 1;

  private Context ctx;

  public DataLoader(Cache cache, Handler handler, Context ctx)
  {
    this.cache = cache;
    this.handler = handler;
    queue = new PriorityBlockingQueue<Resource>();
    this.ctx = ctx;
  }

  public void downloadCategory()
  {
    String url = APICategoryURL;
    Resource res = new Resource(url, 1, Resource.TYPE_CATEGORY);
    if (isOnline())
      downloadResource(res);
    else
      onError(res, new Exception("NO_CONNECTION"));
  }

  public Cache getCache()
  {
    return cache;
  }

  public void downloadImage(String id, int type)
  {
    // Only TYPE_IMAGE asks for the "image" variant; any other type, such as TYPE_THUMBNAIL,
    // requests "icon".
    String sType = "icon";
    if(type==Resource.TYPE_IMAGE) sType = "image";
    String url = APIImageURL + String.format("&type=%s&itemID=%s&raw=1", sType, id);
    Resource res = new Resource(url, 1, type);
    // Records the item id so the Handler can match the returned bitmap to its item.
    res.setOwnerItem(id);
    if (isOnline())
      downloadResource(res);
    else
      onError(res, new Exception("NO_CONNECTION"));
  }

  public void search(String category, String search, int offset)
  {
    // Only the search text is URL-encoded; the category id is appended as given, and only when it
    // is non-empty.
    String url = APISearchURL + String.format("&kind=IMG&sp=%s&offset=%s", URLEncoder.encode(search), offset);
    if (category!=null && category.length()!=0)
    {
      url += "&catID="+category;
    }
    Resource res = new Resource(url, 1, Resource.TYPE_SEARCH);
    if (isOnline())
      downloadResource(res);
    else
      onError(res, new Exception("NO_CONNECTION"));
  }
  
  public void downloadNews(String lastItemTimeStamp)
  {
    String url = APINewsURL + String.format("&lastNewsItem=%s", lastItemTimeStamp);
    Resource res = new Resource(url, 1, Resource.TYPE_NEWS);
    if (isOnline())
      downloadResource(res);
    else
      onError(res, new Exception("NO_CONNECTION"));
  }

  public void downloadResource(Resource res)
  {
    // Adding before start means a worker that is already running picks this resource up in its
    // loop.
    queue.add(res);
    start();
  }

  private boolean isOnline()
  {
    // Offline only when getNetworkType returns its initial strNetworkType value, which happens
    // when there is no active network.
    return getNetworkType()!="";
  }

  public synchronized void start()
  {
    if (!running)
    {
      running = true;
      Thread t = new Thread(this);
      t.start();
    }
  }

  @Override
  public void run()
  {
    Resource currentRes = null;
    // Each resource is handled inside its own try, so one failure is reported and the loop moves
    // on to the next entry.
    while (!queue.isEmpty())
    {
      try
      {
        currentRes = queue.take();
        if((currentRes.getType()==Resource.TYPE_IMAGE)||(currentRes.getType()==Resource.TYPE_THUMBNAIL))
        {
          // The cache key is the full request URL, the same one doDownloadResource saves under.
          if(cache.contains(currentRes.getUrl()) )
          {
            if(handler!=null)
            {
              try{onDownload(currentRes, cache.getContentData(currentRes.getUrl()));}
              catch(IOException e)
              {
                onError(currentRes, e);
              }
            }
          }
          else{
            doDownloadResource(currentRes);
          }
        }
        else
        {
          doDownloadResource(currentRes);
        }
      }
      catch (Exception e)
      {
        e.printStackTrace();
        if (handler != null)
          onError(currentRes, e);
      }
    }
    // running is cleared under the lock, then the queue is checked again; a resource added after
    // the last isEmpty check would otherwise be left with no worker, because its start call saw
    // running still true.
    synchronized (this)
    {
      running = false;
    }
    if (!queue.isEmpty())
      start();
  }

  public byte[] doDownloadResource(Resource res) throws Exception
  {
    java.net.URL url = new java.net.URL(res.getUrl());
    HttpURLConnection connection;
    if(url.getProtocol().toLowerCase().equals("https")){
        connection = (HttpsURLConnection) url.openConnection();
    } else {
        connection = (HttpURLConnection) url.openConnection();  
    }

    // getResponseCode sends the request; for an error status getInputStream then throws, and run
    // reports that through onError.
    System.out.println(connection.getResponseCode()+" "+connection.getResponseMessage());
    InputStream is = connection.getInputStream();

    ByteArrayOutputStream baos = new ByteArrayOutputStream();
    byte[] buff = new byte[1024];
    while (true)
    {
      int ln = is.read(buff);
      // Stops on end of stream (-1) and also on a zero-length read.
      if (ln <= 0)
        break;
      baos.write(buff, 0, ln);
    }
    is.close();
    byte[] data = baos.toByteArray();
    if ((res.getType()==Resource.TYPE_IMAGE)||(res.getType()==Resource.TYPE_THUMBNAIL))
      cache.saveContent(data, res.getUrl());
    if (handler != null)
      onDownload(res, data);
    return data;
  }

  /**
   * Posts a STATUS_FAIL message carrying the resource; unlike the callers in run, this uses the
   * handler without a null check.
   */
  public void onError(Resource res, Exception e)
  {
    e.printStackTrace();
    Message msg = new Message();
    msg.arg1 = STATUS_FAIL;
    msg.obj = res;
    handler.sendMessage(msg);
    switch(res.getType())
    {
      case Resource.TYPE_CATEGORY :
        break;
    }

  }

  String imagePar = "user";

  /**
   * Parses the bytes by resource type into res; if parsing throws, a failure message is sent
   * instead and the method returns before the STATUS_OK message goes out.
   */
  public void onDownload(Resource res, byte[] data)
  {
    String url = "";
    Message msg = new Message();
    msg.arg1 = STATUS_OK;
    msg.obj = res;
    switch(res.getType())
    {
      case Resource.TYPE_CATEGORY :
        try
        {
          ArrayList<Category> list = DataParser.getCategories(data);
          res.setData(list);
        } catch (Exception e)
        {
          onError(res, e);
          return;
       }
        break;
      case Resource.TYPE_IMAGE :
      case Resource.TYPE_THUMBNAIL :
        try
        {
          // BitmapFactory returns null rather than throwing for bytes it cannot decode, so such
          // data still yields STATUS_OK with a null image.
          Bitmap image = BitmapFactory.decodeByteArray(data, 0, data.length);
          res.setImage(image);
        } catch (Exception e)
        {
          onError(res, e);
          return;
        }
        break;
        
      case Resource.TYPE_NEWS :
        try
        {
          ArrayList<Item> list = DataParser.getNewsList(data);
          res.setData(list);
        } catch (Exception e)
        {
          onError(res, e);
          return;
        }
        break;
        
      case Resource.TYPE_SEARCH :
        try
        {
          ArrayList<Item> items = DataParser.getList(data);
          for (Item item : items)
          {
            // Builds the item's image URL with index=0 and marks the item offline when that URL is
            // already in the cache.
            url = APIImageURL+String.format("&type=%s&itemID=%s&raw=1&index=0", "image", item.getId());
            item.setOffline(cache.contains(url));
          }
          res.setData(items);
        } catch (Exception e)
        {
          onError(res, e);
          return;
        }
    }

    handler.sendMessage(msg);
  }

  protected String getNetworkType()
  {
     // Returns one label per connection: Wi-Fi and the UMTS, CDMA and HSDPA subtypes give "288p",
     // EDGE and unlisted subtypes give "144p1", GPRS gives "144p2", and no active network leaves
     // this initial value.
     String strNetworkType = "";
     ConnectivityManager connectivityManager = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
     NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
     
     if(networkInfo != null) {
         int netType = networkInfo.getType();
         int netSubtype = networkInfo.getSubtype();
         
         if(netType == ConnectivityManager.TYPE_WIFI) {
             return "288p";
         }
         else {
             switch(netSubtype) {
             case TelephonyManager.NETWORK_TYPE_UMTS: // 3G
             case TelephonyManager.NETWORK_TYPE_CDMA:
             case TelephonyManager.NETWORK_TYPE_HSDPA:
                 return "288p";
             case TelephonyManager.NETWORK_TYPE_EDGE: 
                 return "144p1";
             case TelephonyManager.NETWORK_TYPE_GPRS: 
                 return "144p2";
             default:
                 return "144p1";
             }
         }
     }
     return strNetworkType;
 }
}
