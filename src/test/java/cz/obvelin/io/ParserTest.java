/*
 * Checks the plist path on a one-item sample. PlistParser must nest the categories array under its
 * key and keep reading the outer dict after it, and DataParser must turn the result into items
 * whose categories print their names. DataLoader must report a single failure when filesCount
 * isn't a number.
 */
package cz.obvelin.io;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Dictionary;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ParserTest {

    /**
     * The item's categories array of two dicts sits between id and name, so a key after the nested
     * array is read too. filesCount is spliced in as text so that a test can make it non-numeric.
     */
    private static byte[] item(String filesCount) {
        return ("<plist>\n<array>\n  <dict>\n    <key>id</key>\n    <string>7</string>\n"
                + "    <key>categories</key>\n    <array>\n"
                + "      <dict>\n        <key>catID</key>\n        <string>1</string>\n        <key>name</key>\n        <string>Maps</string>\n      </dict>\n"
                + "      <dict>\n        <key>catID</key>\n        <string>3</string>\n        <key>name</key>\n        <string>Documents</string>\n      </dict>\n"
                + "    </array>\n    <key>name</key>\n    <string>Land survey</string>\n"
                + "    <key>filesCount</key>\n    <integer>" + filesCount + "</integer>\n  </dict>\n</array>\n</plist>\n")
                .getBytes(StandardCharsets.UTF_8);
    }

    @Test
    public void plistFilesNestedCategoryArraysUnderTheirKey() {
        ArrayList<Dictionary<String, Object>> dicts = PlistParser.parse(item("2"));
        assertEquals(1, dicts.size());
        List<Dictionary<String, Object>> categories = (List<Dictionary<String, Object>>) dicts.get(0).get("categories");
        assertEquals(2, categories.size());
        assertEquals("Documents", categories.get(1).get("name"));
        assertEquals("Land survey", dicts.get(0).get("name"));
        assertEquals("Documents", DataParser.getList(item("2")).get(0).getCategories().get(1).toString());
    }

    @Test
    public void itemWithoutNumericFilesCountFailsWithNoSuccessAfter() {
        List<Message> sent = new ArrayList<>();
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // The looper recycles a message once handleMessage returns, so a copy is kept in
                // order to read arg1 afterwards.
                sent.add(Message.obtain(msg));
            }
        };
        DataLoader loader = new DataLoader(new Cache(RuntimeEnvironment.getApplication()), handler,
                RuntimeEnvironment.getApplication());
        loader.onDownload(new Resource("search", 1, Resource.TYPE_SEARCH), item("many"));
        // Idling delivers every message the download posted, so exactly one message, a failure,
        // means no success message followed it.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, sent.size());
        assertEquals(DataLoader.STATUS_FAIL, sent.get(0).arg1);
    }
}
