package app.state;

/**
 * Eager singleton for the wallet. The sign-in and registration replies hand the balance in with
 * setOfflineFlag (field 4 of the sign-in reply, "0" for a new account); the profile and wallet
 * screens show it with getWalletBalance.
 */
public class AccountManager {
    //region [Fields]
    private static AccountManager instance = new AccountManager();
    private String walletBalance = "0";
    //endregion [Fields]

    private AccountManager() {}

    public static AccountManager getInstance() {
        return instance;
    }

    public String getWalletBalance() {
        return this.walletBalance;
    }

    public void setOfflineFlag(String walletBalance) {
        this.walletBalance = walletBalance;
    }
}
