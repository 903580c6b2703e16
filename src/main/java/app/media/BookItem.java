package app.media;

/**
 * One entry of a book or songbook page, holding its fields in the order they arrive.
 * The screens read the same positions under the names of their own pages:
 * <ul>
 *   <li>0: book name, songbook name, song title, PDF or clip name</li>
 *   <li>1: author, song artist, songbook cover file, subject</li>
 *   <li>2: image file, songbook PDF file, song number (the sort order), PDF or clip file</li>
 *   <li>3: language, songbook index file, page of a song</li>
 *   <li>4: description; 5: price; 6: publisher</li>
 * </ul>
 * A field that was not given reads as "".
 */
public class BookItem {

    private final String[] fields = new String[7];

    public BookItem(String... values) {
        for (int i = 0; i < fields.length; i++) {
            fields[i] = (i < values.length && values[i] != null) ? values[i] : "";
        }
    }

    public String getName() { return fields[0]; }
    public String getTitle() { return fields[0]; }
    public String getSongName() { return fields[0]; }

    public String getAuthor() { return fields[1]; }
    public String getArtistName() { return fields[1]; }
    public String getPath() { return fields[1]; }
    public String getSubject() { return fields[1]; }

    public String getImagePath() { return fields[2]; }
    public String getImageFile() { return fields[2]; }
    public String getFileName() { return fields[2]; }
    public String getPdfPath() { return fields[2]; }
    public String getPrimaryValue() { return fields[2]; }
    public String getSongNumber() { return fields[2]; }
    public String getOrderNumber() { return fields[2]; }

    public String getLanguage() { return fields[3]; }
    public String getSecondaryValue() { return fields[3]; }
    public String getPage() { return fields[3]; }

    public String getDescription() { return fields[4]; }
    public String getPrice() { return fields[5]; }
    public String getPublisher() { return fields[6]; }
}
