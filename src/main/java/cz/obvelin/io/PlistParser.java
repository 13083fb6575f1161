/*
 * Reads plist-style XML with a pull parser into a list of Hashtables, one per top-level dict,
 * using a stack for the dicts that are still open. The key and string flags mark whether the next
 * text event is a key name or a value, and every string or integer value is stored as text under
 * the last key read. Dicts closed inside an array collect in arrayList, which is stored in the
 * enclosing dict under the array's key when the array ends. A parse error is printed and the dicts
 * completed so far are still returned.
 */
package cz.obvelin.io;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Dictionary;
import java.util.Hashtable;
import java.util.Stack;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class PlistParser {
 
    public static final String DICT_TAG = "dict";
    public static final String KEY_TAG = "key";
    public static final String STRING_TAG = "string";
    public static final String INT_TAG = "integer";
    public static final String ARRAY_TAG = "array";
    
    public static ArrayList<Dictionary<String, Object>> parse(byte[] data){
        boolean key = false;
        boolean string = false;
        boolean array = false;
        boolean isArray = false;
        int eventType;
        String actualKey = "";
        String dictionaryKey = "";
        
        ArrayList<Dictionary<String, Object>> events = new ArrayList <Dictionary<String, Object>>(); 

        try {
          XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
          XmlPullParser parser = factory.newPullParser();
          InputStream is= new ByteArrayInputStream(data);
          parser.setInput(is, "utf-8");
          eventType = parser.getEventType();
          Stack<Hashtable<String, Object>> stack = new Stack <Hashtable<String,Object>>();
          ArrayList<Hashtable> arrayList = new ArrayList <Hashtable>(); 

          while (eventType != XmlPullParser.END_DOCUMENT) {
            if (eventType == XmlPullParser.START_DOCUMENT) {
              System.out.println("Start document");
            } else if (eventType == XmlPullParser.START_TAG) {
              String name = parser.getName();
              if (KEY_TAG.equals(name)) {
                // The following text event becomes actualKey, the key for the next value, dict or
                // array.
                key = true;
              } else if ((STRING_TAG.equals(name)) || (INT_TAG.equals(name))) {
                // Integers are treated like strings, so numeric values are stored as their text.
                string = true;
              } else if (ARRAY_TAG.equals(name)) {
                array = true;
                // array clears on the first text event after the tag, recording the array's key;
                // isArray stays set until the array is stored at its end tag.
                isArray = true;
              } else if (DICT_TAG.equals(name)) {
                stack.push(new Hashtable <String, Object>());
              }
            } else if (eventType == XmlPullParser.END_TAG) {
              // if it is an array, dictionaries are added to the array
              if (DICT_TAG.equals(parser.getName())) {
                // With only one dict open, the closing dict is top level and goes to the result,
                // so a top-level array yields one entry per dict it holds.
                if(stack.size() > 1){
                  if(isArray){
                    arrayList.add(stack.pop());
                  }else
                  {
                    // A dict nested outside an array is stored in its parent under dictionaryKey,
                    // the key recorded for the most recent array.
                    stack.get(stack.size() - 2).put(dictionaryKey, stack.pop());
                  }
                }else{
                  events.add(stack.pop());
                }

              } else if (ARRAY_TAG.equals(parser.getName())) {
                // For an array with no text event inside, such as an empty array element, its key
                // is recorded here instead.
                if(array) dictionaryKey = actualKey;
                if(isArray && stack.size()>0){
                  // The collected dicts go into the innermost open dict, and a fresh list is
                  // started so later arrays do not share this one.
                  stack.get(stack.size() - 1).put(dictionaryKey, arrayList);
                  arrayList = new ArrayList <Hashtable>();
                  isArray = false;
                }
              }
            } else if (eventType == XmlPullParser.TEXT) {
              String text = parser.getText();
              if (key) {
                key = false;
                actualKey = text;
              } else if (string) {
                string = false;
                // The value is stored in the innermost open dict; a string outside any dict would
                // find an empty stack and end the parse through the catch.
                stack.get(stack.size() - 1).put(actualKey, text);
              } else if (array) {
                array = false;              
                dictionaryKey = actualKey;
              }


            }
            eventType = parser.next();
          }
          System.out.println("End document");
        } catch (Exception e) {
          e.printStackTrace();
        }
      return events;
    }
}
