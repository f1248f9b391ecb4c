/*
 * Each test logs in and runs Inventory or Debit calls whose callbacks append lines, mostly built
 * by said, to answers. It presses the SDK's confirm dialogs where a call shows one, and waits by
 * answer count. The transaction from the last callback that carried one is kept in tx for the next
 * call. The final checks compare the whole answer sequence and the server's coin balance for user
 * 10001.
 */
package com.ralnevan.global.android.bank;

import static org.junit.Assert.*;

import android.app.AlertDialog;

import com.ralnevan.global.android.V2Test;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** v2 Inventory and Debit through v1 against the server's bank area. */
public class V2BankTest extends V2Test {

    /**
     * Kept in a one-element array so that callbacks can replace the transaction the next call
     * uses.
     */
    private final Transaction[] tx = new Transaction[1];

    /**
     * Waits until at least n answers have arrived, since callbacks come back on other threads.
     */
    private void answered(int n) {
        await(() -> answers.size() >= n);
    }

    /** Presses a button of the confirm dialog the SDK shows after previous (login shows dialogs too). */
    private static AlertDialog confirm(AlertDialog previous, int which) {
        // Dialogs are compared by identity, so a null previous accepts any dialog.
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog() != previous);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(which).performClick();
        settle();
        return dialog;
    }

    /**
     * Builds the status followed by the transaction's state. Without a transaction it uses the
     * error code, or null. For example, a 409 with no transaction gives "error 409".
     */
    private String said(Object status, com.ralnevan.global.android.lang.Error e, Transaction t) {
        // A callback without a transaction leaves the kept one in place.
        tx[0] = t == null ? tx[0] : t;
        return status + " " + (t == null ? e == null ? null : e.getCode() : t.getState());
    }

    @Test
    public void inventoryAnswersV2Items() {
        v2login("alice", "alice-pass");
        Inventory.getItemForId("sword", (s, e, item) -> answers.add(s + " " + item.getId() + " " + item.getName() + " "
                + item.getPrice() + " " + item.getLongDescription()));
        // An unknown id answers error with a null item.
        Inventory.getItemForId("nothing", (s, e, item) -> answers.add(s + " " + item));
        answered(2);
        assertTrue(answers.containsAll(Arrays.asList("success sword Iron Sword 120 A plain sword.", "error null")));
    }

    @Test
    public void createdItemPurchaseIsOpenedAndClosedTakingItsPrice() throws Exception {
        v2login("alice", "alice-pass");
        ItemData sword = new ItemData();
        sword.setId("sword");
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        Debit.createTransactionForItem(activity, sword, 2, "two swords", (s, e, t) -> answers.add(said(s, e, t)
                + " " + t.getComment() + " " + t.getItems().get(0).getItem().getName() + "x" + t.getItems().get(0).getQuantity()));
        confirm(before, AlertDialog.BUTTON_POSITIVE);
        answered(1);
        Debit.openTransaction(tx[0], (s, e, t) -> answers.add(said(s, e, t)));
        answered(2);
        Debit.closeTransaction(tx[0], (s, e, t) -> answers.add(said(s, e, t)));
        answered(3);
        // a closed transaction cannot be cancelled; an unknown one is not found
        Debit.cancelTransaction(tx[0], (s, e, t) -> answers.add(said(s, e, t)));
        answered(4);
        Debit.getTransaction("none", (s, e, t) -> answers.add(said(s, e, t)));
        answered(5);
        assertEquals(Arrays.asList("success AUTHORIZED two swords Iron Swordx2", "success OPEN", "success CLOSED",
                "error 409", "error 404"), answers);
        // Two swords at 120 each take 240 from the 1000 that an untouched account keeps, leaving
        // 760.
        assertEquals(760, server.user("10001").getJSONObject("coin").getInt("balance"));
    }

    @Test
    public void continuedTransactionCanBeDeclinedThenConfirmedAndCancelled() throws Exception {
        v2login("alice", "alice-pass");
        // The server already holds this transaction in state NEW for two potions.
        Debit.getTransaction("tx-pending", (s, e, t) -> answers.add(said(s, e, t) + " " + t.getItems().get(0).getItem().getId()
                + "x" + t.getItems().get(0).getQuantity()));
        answered(1);
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        Debit.continueTransaction(activity, tx[0], (s, e, t) -> answers.add(said(s, e, t)));
        // Declining the confirm answers cancel with neither an error nor a transaction, which
        // gives "cancel null".
        AlertDialog declined = confirm(before, AlertDialog.BUTTON_NEGATIVE);
        answered(2);
        Debit.continueTransaction(activity, tx[0], (s, e, t) -> answers.add(said(s, e, t)));
        // The next dialog must be newer than the declined one, or the same dialog would be pressed
        // again.
        confirm(declined, AlertDialog.BUTTON_POSITIVE);
        answered(3);
        Debit.cancelTransaction(tx[0], (s, e, t) -> answers.add(said(s, e, t)));
        answered(4);
        assertEquals(Arrays.asList("success NEW potionx2", "cancel null", "success AUTHORIZED", "success CANCELED"), answers);
        // Cancelling after authorization leaves the balance at 1000, so nothing was taken.
        assertEquals(1000, server.user("10001").getJSONObject("coin").getInt("balance"));
    }
}
