package app.media;

public class QueryUtils {

    /**
     * Produces "key=value&" with no URL encoding, e.g. ("id", "7") gives "id=7&"; a null value
     * yields "" so the pair is left out.
     */
    public static String buildQueryParam(String key, String value) {
        String query = "";

        if (value!=null) {
            query += key.concat("=").concat(value).concat("&");
        }
        return query;
    }

    public static Object nullToEmpty(Object obj) {
        if (obj == null) {
            return "";
        } else {
            return obj;
        }
    }
}
