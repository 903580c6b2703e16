/*
 * Pairs a key string with a value string; both start empty, so getters return "" rather than null
 * until set.
 */
package app.media;

public class KeyValueEntry {

    private String key;
    private String value;

    public KeyValueEntry() {
        key = "";
        value = "";
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }

    public void setKey(String key) {
        this.key = key;
    }


    public void setValue(String value) {
        this.value = value;
    }
}
