/*
 * Exercises Debit and Inventory against the bank data the test server holds for user 10001.
 * Transactions are created through a confirmation dialog, then moved through open, close and
 * cancel. The refusals come back from the server or the SDK as HTTP-style error codes. Each
 * callback appends to results, and result waits for the oldest entry and removes it, so the
 * assertions read answers in the order they came. The dialog helper waits for an alert other than
 * the one passed in, which lets a test step through several alerts in a row. A sword costs 120
 * coins and a potion 30.
 */
package com.ralnevan.android.bank;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;

import com.ralnevan.android.HostTest;
import com.ralnevan.android.activity.RalnevanDashboardActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class BankTest extends HostTest {

    /** What the callbacks heard: a Transaction, an ItemData, an Error, or "cancel". */
    private final List<Object> results = new ArrayList<Object>();

    private final Debit.OnProcessTransactionWithDialogComplete withDialog = new Debit.OnProcessTransactionWithDialogComplete() {
        public void onSuccess(Debit.Transaction transaction) { results.add(transaction); }
        public void onError(com.ralnevan.android.Error error) { results.add(error); }
        public void onCancel() { results.add("cancel"); }
    };

    private final Debit.OnProcessTransactionComplete plain = new Debit.OnProcessTransactionComplete() {
        public void onSuccess(Debit.Transaction transaction) { results.add(transaction); }
        public void onError(com.ralnevan.android.Error error) { results.add(error); }
    };

    /**
     * Builds billing items from empty item data with only the id set, giving each id the same
     * quantity.
     */
    private static ArrayList<Debit.BillingItem> items(int quantity, String... ids) {
        ArrayList<Debit.BillingItem> list = new ArrayList<Debit.BillingItem>();
        for (String id : ids) {
            Debit.BillingItem item = new Debit.BillingItem();
            item.setItem(ItemData.createFromJson(null));
            item.getItem().setId(id);
            item.setQuantity(quantity);
            list.add(item);
        }
        return list;
    }

    /**
     * Waits until some callback has fired, then takes the first answer.
     */
    private Object result() {
        await(() -> !results.isEmpty());
        return results.remove(0);
    }

    private Debit.Transaction transaction(String state) {
        Debit.Transaction t = (Debit.Transaction) result();
        assertEquals(state, t.getState());
        return t;
    }

    private int errorCode() {
        return ((com.ralnevan.android.Error) result()).getCode();
    }

    /** The dialog the SDK shows next, after the previous one. */
    private AlertDialog dialog(AlertDialog previous) {
        // Comparing with previous skips the alert already handled; the first call passes null and
        // accepts any alert.
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != previous && ShadowAlertDialog.getLatestAlertDialog() != null);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static void click(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        settle();
    }

    private JSONObject coin() throws Exception {
        return server.user("10001").getJSONObject("coin");
    }

    @Test
    public void confirmedPurchaseIsCreatedThenOpenedAndClosedTakingItsPrice() throws Exception {
        login("alice", "alice-pass");
        Debit.createTransaction(items(2, "sword"), "two swords", withDialog);
        // Two swords at 120 coins make 240, set against the starting balance of 1000.
        AlertDialog confirm = dialog(null);
        assertEquals("「Iron Sword」2個を240 コインで購入します。\n現在の残高：1000 コイン",
                shadowOf(confirm).getMessage().toString());
        click(confirm, AlertDialog.BUTTON_POSITIVE);
        // Confirming answers with an authorized transaction that keeps the comment and the items.
        Debit.Transaction t = transaction("authorized");
        assertEquals("two swords", t.getComment());
        assertEquals("sword", t.getItems().get(0).getItem().getId());
        assertEquals(2, t.getItems().get(0).getQuantity());

        Debit.openTransaction(t.getId(), plain);
        transaction("open");
        Debit.closeTransaction(t.getId(), plain);
        transaction("closed");
        // Closing takes the price: 1000 - 240 = 760.
        assertEquals(760, coin().getInt("balance"));
        Debit.getTransaction(t.getId(), plain);
        transaction("closed");
        // A closed transaction cannot be cancelled, so the answer is 409.
        Debit.cancelTransaction(t.getId(), plain);
        assertEquals(409, errorCode());
    }

    @Test
    public void continuedTransactionFollowsTheStateRulesAndCancelTakesNothing() throws Exception {
        login("alice", "alice-pass");
        // tx-pending is a new transaction held by the server; continuing it shows the same kind of
        // confirmation, two potions for 60.
        Debit.continueTransaction("tx-pending", withDialog);
        AlertDialog confirm = dialog(null);
        assertTrue(shadowOf(confirm).getMessage().toString().startsWith("「Potion」2個を60 "));
        click(confirm, AlertDialog.BUTTON_POSITIVE);
        Debit.Transaction t = transaction("authorized");
        assertEquals("tx-pending", t.getId());

        // only a "new" transaction can be continued; only an open one can be closed
        Debit.continueTransaction("tx-pending", withDialog);
        assertEquals(409, errorCode());
        Debit.closeTransaction("tx-pending", plain);
        assertEquals(409, errorCode());
        // Cancelling the authorized transaction leaves the balance at 1000.
        Debit.cancelTransaction("tx-pending", plain);
        transaction("canceled");
        assertEquals(1000, coin().getInt("balance"));
        Debit.openTransaction("tx-pending", plain);
        assertEquals(409, errorCode());
        // An id the server does not hold gives 404.
        Debit.getTransaction("tx-unknown", plain);
        assertEquals(404, errorCode());
    }

    @Test
    public void refusalsReachTheCallerAsTheCodeSays() throws Exception {
        login("alice", "alice-pass");
        // more than one item: refused before any request
        Debit.createTransaction(items(1, "sword", "potion"), "", withDialog);
        // Read without result(): the refusal arrives during createTransaction itself, so there is
        // nothing to wait for.
        assertEquals(400, ((com.ralnevan.android.Error) results.remove(0)).getCode());

        // No on the confirmation
        Debit.createTransaction(items(1, "potion"), "", withDialog);
        AlertDialog confirm = dialog(null);
        click(confirm, AlertDialog.BUTTON_NEGATIVE);
        assertEquals("cancel", result());

        // sales stopped: a dialog and 503
        server.data().getJSONObject("bank").put("enabled", false);
        Debit.createTransaction(items(1, "potion"), "", withDialog);
        // The 503 callback comes first, then the sales-stopped alert, found as the one after
        // confirm.
        assertEquals(503, errorCode());
        AlertDialog stopped = dialog(confirm);
        assertTrue(shadowOf(stopped).getMessage().toString().contains("販売を停止"));
        server.data().getJSONObject("bank").put("enabled", true);

        // purchase limit: a dialog and 409
        coin().put("state", "restricted");
        Debit.createTransaction(items(1, "potion"), "", withDialog);
        assertEquals(409, errorCode());
        AlertDialog limited = dialog(stopped);
        assertTrue(shadowOf(limited).getMessage().toString().contains("購入制限"));
        coin().put("state", "enabled");

        // low balance: a dialog and onCancel; its Yes opens the bank screen
        coin().put("balance", 100);
        Debit.createTransaction(items(1, "sword"), "", withDialog);
        assertEquals("cancel", result());
        AlertDialog low = dialog(limited);
        click(low, AlertDialog.BUTTON_POSITIVE);
        // The started intent targets the dashboard, with this app's coin page as its default URL.
        Intent bank = shadowOf(activity).getNextStartedActivity();
        assertEquals(RalnevanDashboardActivity.class.getName(), bank.getComponent().getClassName());
        assertTrue(bank.getStringExtra(RalnevanDashboardActivity.EXTRA_DEFAULT_URL).contains("/_coin_t?app_id=" + APP_ID));
    }

    @Test
    public void inventoryGetItem() {
        login("alice", "alice-pass");
        // Reuses results, so result() and errorCode() read the inventory answers too.
        final List<Object> got = results;
        Inventory.OnGetItemComplete cb = new Inventory.OnGetItemComplete() {
            public void onSuccess(ItemData item) { got.add(item); }
            public void onError(com.ralnevan.android.Error error) { got.add(error); }
        };
        Inventory.getItem("sword", cb);
        ItemData item = (ItemData) result();
        assertEquals("sword", item.getId());
        assertEquals("Iron Sword", item.getName());
        assertEquals(120, item.getPrice());
        assertEquals("A plain sword.", item.getDescription());

        Inventory.getItem("", cb);
        // An empty id is refused at once with 400, without waiting.
        assertEquals(400, ((com.ralnevan.android.Error) results.remove(0)).getCode());
        Inventory.getItem("shield", cb);
        // An item id the server does not hold gives 404.
        assertEquals(404, errorCode());
    }
}
