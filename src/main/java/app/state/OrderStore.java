/*
 * Eagerly created singleton holding a selected order plus active and pending order lists. Getters
 * return the live lists, so changes callers make through them are seen by every user of the store.
 * Active lists can be replaced or extended only from this package.
 */
package app.state;

import app.media.TrackInfo;

import java.util.ArrayList;

public class OrderStore {
    private static OrderStore instance = new OrderStore();
    private TrackInfo selectedOrder = null;
    private ArrayList<TrackInfo> activeOrders = new ArrayList<>();
    private ArrayList<TrackInfo> pendingOrders = new ArrayList<>();

    private OrderStore() { }

    public static OrderStore getInstance() {
        return instance;
    }

    public void setSelectedOrder(TrackInfo order) {
        selectedOrder = order;
    }

    public TrackInfo getSelectedOrder() {
        return selectedOrder;
    }

    public ArrayList<TrackInfo> getActiveOrders() {
        return activeOrders;
    }

    /**
     * Clears then copies, so the store keeps its own list object and callers holding it see the
     * new contents.
     */
    public void replacePendingOrders(ArrayList<TrackInfo> orders) {
        if (pendingOrders.size() > 0)
            pendingOrders.clear();

        pendingOrders.addAll(orders);
    }

    public void addPendingOrder(TrackInfo pendingOrder) {
        pendingOrders.add(pendingOrder);
    }

    void addActiveOrders(ArrayList<TrackInfo> orders) {
        activeOrders.addAll(orders);
    }

    /**
     * Package-private, so only code in this package can change the active list this way; it keeps
     * the same list object.
     */
    void replaceActiveOrders(ArrayList<TrackInfo> orders) {
        if (activeOrders.size() > 0)
            activeOrders.clear();

        activeOrders.addAll(orders);
    }

    public ArrayList<TrackInfo> getPendingOrders() {
        return pendingOrders;
    }

    /**
     * ArrayList.remove(int) throws IndexOutOfBoundsException for an index outside 0 to size-1, and
     * shifts later entries down.
     */
    public void removePendingOrder(int index) {
        pendingOrders.remove(index);
    }
}
