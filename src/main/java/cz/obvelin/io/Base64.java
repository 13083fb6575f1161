package cz.obvelin.io;

/**
 * Puts a string, such as an image URL, into one URL-safe, unwrapped segment of a content:// path,
 * and takes it back out.
 */
public class Base64
{
	public static String encodeString(String text)
	{
		return android.util.Base64.encodeToString(text.getBytes(java.nio.charset.StandardCharsets.UTF_8),
				android.util.Base64.URL_SAFE | android.util.Base64.NO_WRAP);
	}

	public static String decodeString(String encoded)
	{
		return new String(android.util.Base64.decode(encoded, android.util.Base64.URL_SAFE),
				java.nio.charset.StandardCharsets.UTF_8);
	}
}
