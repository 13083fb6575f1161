/*
 * Converts plist-style response bytes into lists of Category and Item objects. Each method calls
 * PlistParser.parse, which returns one Dictionary per completed top-level dict, and copies named
 * string entries into a new model object. A missing key leaves that field null. Any exception from
 * the required fields propagates, and DataLoader.onDownload then reports the whole response as
 * failed.
 */
package cz.obvelin.io;

import cz.obvelin.data.Category;
import cz.obvelin.data.Item;

import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Dictionary;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;

public class DataParser
{

  public static ArrayList<Category> getCategories(final byte[] data)
  {
    ArrayList<Category> list = new ArrayList<Category>();
    ArrayList<Dictionary<String, Object>> plist = PlistParser.parse(data);
    for (Dictionary<String, Object> dictionary : plist)
    {
      list.add(new Category((String) dictionary.get("catID"),
        (String) dictionary.get("name")));
    }
    return list;
  }

  public static ArrayList<Item> getList(final byte[] data)
  {
    ArrayList<Item> list = new ArrayList<Item>();
    ArrayList<Dictionary<String, Object>> plist = PlistParser.parse(data);
    for(Dictionary<String, Object> dictionary : plist)
    {
      Item item = new Item();
      item.setName((String)dictionary.get("name"));
      item.setId((String)dictionary.get("id"));
      item.setDescription((String)dictionary.get("description"));
      item.setAuthor((String)dictionary.get("author"));
      item.setOriginPlace((String)dictionary.get("origin"));
      item.setOriginDate((String)dictionary.get("originDate"));
      item.setSignature((String)dictionary.get("signature"));
      item.setType((String)dictionary.get("artworkType"));
      // PlistParser stores integer values as text, hence the parse; a missing or non-numeric
      // filesCount throws NumberFormatException and fails the whole list.
      item.setFilesCount(Integer.parseInt((String)dictionary.get("filesCount")));
      // PlistParser stores dicts inside an array as an ArrayList of Hashtables under the array's
      // key; if the entry is absent, the loop below throws a NullPointerException.
      ArrayList<Dictionary<String, Object>> cats = (ArrayList)dictionary.get("categories");
      for(Dictionary<String, Object>catitem : cats)
        item.getCategories().add(new Category((String) catitem.get("catID"), (String) catitem.get("name")));
      list.add(item);
    }
    return list;
  }

  public static ArrayList<Item> getNewsList(final byte[] data)
  {
    ArrayList<Item> list = new ArrayList<Item>();
    // Prints the raw response as text in the platform default charset.
    System.out.println(new String(data));
    ArrayList<Dictionary<String, Object>> plist = PlistParser.parse(data);
    for(Dictionary<String, Object> dictionary : plist)
    {
       Item item = new Item();
       item.setName((String)dictionary.get("title"));
       item.setDescription((String)dictionary.get("perex"));
       item.setText((String)dictionary.get("text"));
       item.setId((String)dictionary.get("id"));
       try{
       // insertTime is in seconds, hence the multiplication by 1000 for Calendar's milliseconds; a
       // missing or bad value is caught here, so the item is still added, just without a time or
       // date.
       long lDate = Long.parseLong((String) dictionary.get("insertTime"));
       item.setNewsTime(lDate);

       Calendar c = Calendar.getInstance();
       c.setTimeInMillis(lDate * 1000);
       // Calendar.MONTH is zero-based, so 1 is added to give the calendar month in a "day. month.
       // year" string.
       String date = c.get(Calendar.DAY_OF_MONTH)+". "+(c.get(Calendar.MONTH) + 1)+". "+c.get(Calendar.YEAR);
       item.setDate(date);
       }catch(Exception e)
       {e.printStackTrace();}
      list.add(item);
    }
    return list;
  }

  @SuppressWarnings("unused")
  private static Document getXmlDoc(final byte[] data) throws Exception
  {
    DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();

    DocumentBuilder builder = factory.newDocumentBuilder();

    InputStreamReader is = new InputStreamReader(new ByteArrayInputStream(data), "utf-8");
    InputSource source = new InputSource(is);
    Document xmlDoc = builder.parse(source);
    return xmlDoc;
  }
  
}
