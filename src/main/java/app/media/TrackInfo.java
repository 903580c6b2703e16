/*
 * Holds one media item's text fields, price strings and two status flags as a Serializable bean
 * with plain getters and setters.
 */
package app.media;

import java.io.Serializable;

public class TrackInfo implements Serializable {

    /**
     * A fixed serialVersionUID lets previously serialized objects still deserialize after
     * compatible class changes instead of failing on a computed ID mismatch.
     */
    private static final long serialVersionUID = 46543445L;

    private String name;
    private String code;
    /**
     * Dates, price and duration are kept as unparsed strings; nothing here converts or checks
     * them.
     */
    private String startDate;
    private String endDate;
    private String imageUrl;
    private String downloadUrl;
    private String category;
    private String language;
    private String artist;
    private String price;
    private String priceLabel;
    /**
     * purchased and available are independent flags, both false after construction.
     */
    private boolean purchased;
    private boolean available;
    private String type;
    private String expiry;
    private String duration;
    private String planName;

    /**
     * Every string field starts empty and both flags false, so a fresh item returns "" rather than
     * null from each getter; a setter given null stores null.
     */
    public TrackInfo() {
        name = "";
        artist = "";
        category = "";
        startDate = "";
        endDate = "";
        imageUrl = "";
        downloadUrl = "";
        language = "";
        price = "";
        priceLabel = "";
        purchased = false;
        available = false;
        type = "";
        expiry = "";
        planName = "";
        code = "";
        duration = "";

    }

    public void setPlanName(String planName) {
        this.planName = planName;
    }

    public void setAvailable(boolean available) {
        this.available = available;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public void setPurchased(boolean purchased) {
        this.purchased = purchased;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public void setExpiry(String expiry) {
        this.expiry = expiry;
    }

    /**
     * price and priceLabel are stored separately, so setting one does not update the other.
     */
    public void setPrice(String price) {
        this.price = price;
    }

    public void setPriceLabel(String priceLabel) {
        this.priceLabel = priceLabel;
    }

    public String getPriceLabel() {
        return priceLabel;
    }

    public String getPrice() {
        return price;
    }

    public String getExpiry() {
        return expiry;
    }

    public String getDuration() {
        return duration;
    }

    public String getArtist() {
        return artist;
    }

    public String getName() {
        return name;
    }

    public String getCode() {
        return code;
    }

    public String getLanguage() {
        return language;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }


    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }


    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public void setType(String type) {
        this.type = type;
    }


    public String getImageUrl() {

        return this.imageUrl;
    }

    public String getDownloadUrl() {
        return this.downloadUrl;
    }

    public String getType() {
        return this.type;
    }

    public String getEndDate() {
        return this.endDate;
    }

    public String getStartDate() {
        return this.startDate;
    }


    public boolean isPurchased() {
        return purchased;
    }

    public boolean isAvailable() {
        return available;
    }

}
