/*
 * Holds one postal contact record as four mutable strings, with plain getters and setters and no
 * validation or formatting.
 */
package app.media;

public class ContactInfo {

    private String zipCode;

    private String state;

    private String city;

    private String address;

    /**
     * Every field starts as an empty string, so getters return "" rather than null until a setter
     * runs; a setter given null stores null.
     */
    public ContactInfo(){
        address = "";
        city="";
        state="";
        zipCode="";
    }

    public String getZipCode() {
        return zipCode;
    }

    public String getState() {
        return state;
    }

    public String getCity() {
        return city;
    }

    public String getAddress() {
        return address;
    }

    public void setZipCode(String zipCode) {
        this.zipCode = zipCode;
    }

    public void setState(String state) {
        this.state = state;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setAddress(String address) {
        this.address = address;
    }

}
