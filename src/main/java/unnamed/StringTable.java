package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Utility class for loading and accessing language-specific UI text.
 * Strings are stored as one concatenated text string, with string
 * boundaries determined by a companion "index" string whose characters
 * each encode the length of one entry.
 */
public final class StringTable {

  /** Storage for all localized string values used by the UI layer. */
  public static String[] strings = new String[171];

  /** Language code of the loaded strings. */
  public static String locale = "en";

  /**
   * Loads the string table from a JAR resource.
   *
   * <p>Expects two adjacent UTF strings in the file: a concatenated text
   * blob containing all localized strings and an index string whose
   * characters each encode one string's length.  Strings are extracted
   * sequentially using the index lengths.</p>
   *
   * @param localeString the resource path of the string file
   * @throws IOException if the resource is not found or the number of
   *         index entries is not 171
   */
  public static final void loadStrings(String localeString) throws IOException {
    InputStream iStream = strings.getClass().getResourceAsStream(localeString);
    if (iStream == null) throw new IOException(localeString + ": File not found");

    DataInputStream dis = new DataInputStream(iStream);

    String text, index;
    try {
      // Each readUTF string is limited to 65535 encoded bytes, which caps the whole text.
      text = dis.readUTF();
      index = dis.readUTF();
    } finally { dis.close(); }

    int length = index.length();
    // Checked before any entry is replaced, so a wrong count leaves the old table intact.
    if (length != 171) throw new IOException("Wrong string count: " + length);

    int position;
    // length is reused as the counter. Index chars 3 and 5 over "CatHorse" give "Cat" and "Horse".
    // Text shorter than the lengths' sum throws StringIndexOutOfBoundsException after earlier
    // entries were replaced.
    for(position = length = 0; length < 171; ++length) {
      int offset = (int)index.charAt(length);
      strings[length] = text.substring(position, position + offset);
      position += offset;
    }
  }
}
