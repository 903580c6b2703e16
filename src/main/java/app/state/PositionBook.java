/*
 * Eagerly created singleton keeping three Album lists: current orders, pending orders and staged
 * orders. commitOrders moves all current orders into staging; restoreOrders drops current orders
 * whose genre is "BUY" and then moves staged ones back. The lookup methods scan these lists by
 * path, type and artist, and hasMatchingOrder also removes matching entries of the mediaTypes[1]
 * path as it scans. Getters return the live lists.
 */
package app.state;

import app.media.Album;
import app.media.SharedAppState;
import app.media.Track;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Iterator;

public class PositionBook {
    private static PositionBook instance = new PositionBook();
    private ArrayList<Album> orders = new ArrayList<>();
    private ArrayList<Album> pendingOrders = new ArrayList<>();
    private ArrayList<Album> stagedOrders = new ArrayList<>();

    private PositionBook() {}

    public static PositionBook getInstance() {
        return instance;
    }

    public void addOrders(ArrayList<Album> positionsList) {
        orders.addAll(positionsList);
    }

    /**
     * Staging happens before the clear, so orders move rather than being lost; repeated commits
     * append to the staged list.
     */
    public void commitOrders() {
        stagedOrders.addAll(orders);
        clearOrders();
    }

    /**
     * Iterator.remove is used so entries can be dropped during the scan without a
     * ConcurrentModificationException.
     */
    public void restoreOrders() {
        Iterator<Album> iterator = orders.iterator();

        while (iterator.hasNext()) {
            if (iterator.next().getGenre().equals("BUY"))
                iterator.remove();
        }

        // Staged orders are appended after the surviving current ones, and staging is emptied so a
        // second restore adds nothing.
        orders.addAll(stagedOrders);
        stagedOrders.clear();
    }

    public void addOrder(Album album) {
        orders.add(album);
    }

    public void addPendingOrder(Album order) {
        pendingOrders.add(order);
    }

    public ArrayList<Album> getOrders() {
        return orders;
    }

    public int getOrderCount() {
        return orders.size();
    }

    /**
     * Flattens the songs of every current order into a new list, in order sequence; changing that
     * list does not change the orders.
     */
    public ArrayList<Track> getItems() {
        ArrayList<Track> items = new ArrayList<>();

        for (Album order : orders) {
            items.addAll(order.getSongs());
        }

        return items;
    }

    public ArrayList<Album> getPendingOrders() {
        return pendingOrders;
    }

    /**
     * Each thumbnail string must parse as a decimal, or new BigDecimal throws
     * NumberFormatException.
     */
    public String getTotalAmount() {
        BigDecimal sum = BigDecimal.ZERO;

        for (Album order : orders) {
            // Prices may carry cents ("1.99") or be a reduced cost written back as "50.00".
            sum = sum.add(new BigDecimal(order.getThumbnail()));
        }

        // Example: "1.99" and "50.00" sum to 51.99, giving "51.99"; "50.00" and "0.00" sum to
        // 50.00, which strips to 5E+1 and prints as "50".
        return sum.stripTrailingZeros().toPlainString();
    }

    /**
     * Has a side effect: while scanning current orders it removes every mediaTypes[1] entry whose
     * artist matches, so the loop runs through all entries rather than stopping at the first
     * match.
     */
    public boolean hasMatchingOrder(String orderItem) {
        boolean ordered = false;

        Iterator<Album> iterator = orders.iterator();

        while (iterator.hasNext()) {
            Album song = iterator.next();

            if ((song.getPath().equals(SharedAppState.mediaTypes[0]) ||
                    song.getPath().equals(SharedAppState.mediaTypes[3])) &&
                    song.getArtist().equals(orderItem))
                ordered = true;
            else if (song.getPath().equals(SharedAppState.mediaTypes[1]) &&
                    song.getArtist().equals(orderItem))
                iterator.remove();
        }

        // Staged orders are only checked for a match, never removed from.
        iterator = stagedOrders.iterator();

        while (iterator.hasNext()) {
            Album song = iterator.next();
            if ((song.getPath().equals(SharedAppState.mediaTypes[0]) ||
                    song.getPath().equals(SharedAppState.mediaTypes[3])) &&
                    song.getArtist().equals(orderItem))
                ordered = true;
        }

        return ordered;
    }

    /**
     * True when any current order is either a mediaTypes[1] entry whose type equals key or a
     * mediaTypes[0] entry whose artist equals orderItem; staged orders are not checked.
     */
    public boolean hasOpenPosition(String key, String orderItem) {
        boolean ordered = false;

        for (Album order : orders) {
            if ((order.getPath().equals(SharedAppState.mediaTypes[1]) &&
                    order.getType().equals(key)) ||
                    (order.getPath().equals(SharedAppState.mediaTypes[0]) &&
                            order.getArtist().equals(orderItem))
                    )
                ordered = true;
        }

        return ordered;
    }

    public void removeOrderAt(int index) {
        orders.remove(index);
    }

    public void removePendingAt(int index) {
        pendingOrders.remove(index);
    }

    public void clearOrders() {
        orders.clear();
    }

    public void clearPendingOrders() {
        pendingOrders.clear();
    }
}
