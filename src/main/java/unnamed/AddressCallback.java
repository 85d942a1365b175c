/*
 * Lets an address page hear a store lookup's outcome and any error text; refreshAddressText has an
 * empty default, so only pages that show a located address need to override it.
 */
package unnamed;

/**
 * What an address page hears back: whether a store serves an address (StorePresenter: "success",
 * and the store is now the one in use, or "fail"; position and type as the page gave them), and a
 * message for the user.
 */
public interface AddressCallback {

    void onStoreMatched(String result, Integer position, String type);

    void showError(String message);

    /** Shows the located address's text again; nothing by default. */
    default void refreshAddressText() {
    }
}
