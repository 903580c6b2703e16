package app.state;

/**
 * Eager singleton for the account's wallet balance and the offline flag that the sign-in and
 * registration replies carry ("1" allows offline use).
 */
public class AccountManager {
    //region [Fields]
    private static AccountManager instance = new AccountManager();
    private String walletBalance = "0";
    private String offlineFlag = "0";
    //endregion [Fields]

    private AccountManager() {}

    public static AccountManager getInstance() {
        return instance;
    }

    public String getWalletBalance() {
        return this.walletBalance;
    }

    public void setWalletBalance(String walletBalance) {
        this.walletBalance = walletBalance;
    }

    public void setOfflineFlag(String offlineFlag) {
        this.offlineFlag = offlineFlag;
    }
}
