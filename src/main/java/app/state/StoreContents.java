/*
 * Holds one store page's details in a shared instance: text fields, a list of categories and a
 * list of items. setCategories clears the list and copies the argument in, whereas addItems only
 * appends, so items from earlier calls remain. Getters return the live lists, so a caller's
 * changes to them affect every other reader.
 */
package app.state;

import app.media.ContactInfo;
import app.media.KeyValueEntry;

import java.util.ArrayList;

public class StoreContents {
    //region [Fields]
    private static StoreContents instance = new StoreContents();

    private ArrayList<ContactInfo> categories = new ArrayList<ContactInfo>();

    private String storeId = "";
    /**
     * Grows with each addItems call and keeps duplicates.
     */
    private ArrayList<KeyValueEntry> items = new ArrayList<KeyValueEntry>();
    private String title = "";
    private String subtitle = "";

    private String description = "";

    private String imageUrl = "";
    //endregion [Fields]

    private StoreContents() {}

    public static StoreContents getInstance() {
        return instance;
    }

    public String getTitle() {
        return this.title;
    }

    public String getSubtitle() {
        return this.subtitle;
    }

    public String getImageUrl() {
        return this.imageUrl;
    }

    public String getDescription() {
        return this.description;
    }

    public ArrayList<KeyValueEntry> getItems() {
        return this.items;
    }

    public ArrayList<ContactInfo> getCategories() {
        return this.categories;
    }

    public String getStoreId() {
        return this.storeId;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void addItems(ArrayList<KeyValueEntry> items) {
        this.items.addAll(items);
    }

    public void setCategories(ArrayList<ContactInfo> categories) {
        if (this.categories.size() > 0) {
            this.categories.clear();
        }
        this.categories.addAll(categories);
    }

    public void setStoreId(String storeId) {
        this.storeId = storeId;
    }
}
