package com.ralnevan.global.android.bank;

import static org.junit.Assert.*;

import com.ralnevan.global.android.V2Test;

import java.util.Arrays;

import org.junit.Test;

/** v2 Inventory and Debit through v1 against the server (needs the bank RPC area). */
public class V2BankTest extends V2Test {

    @Test
    public void inventoryAnswersV2Items() {
        v2login("alice", "alice-pass");
        Inventory.getItemForId("sword", (s, e, item) -> answers.add(s + " " + item.getId() + " " + item.getName() + " "
                + item.getPrice() + " " + item.getLongDescription()));
        Inventory.getItemForId("nothing", (s, e, item) -> answers.add(s + " " + item));
        await(() -> answers.size() == 2);
        assertTrue(answers.containsAll(Arrays.asList("success sword Sword 120 A sharp sword", "error null")));
    }

    @Test
    public void debitGetsOpensClosesAndCancelsTransactions() {
        v2login("alice", "alice-pass");
        Transaction[] tx = new Transaction[1];
        Debit.getTransaction("tx1", (s, e, t) -> { tx[0] = t; answers.add(s + " " + t.getId() + " " + t.getState() + " "
                + t.getItems().get(0).getItem().getId() + "x" + t.getItems().get(0).getQuantity()); });
        await(() -> answers.size() == 1);
        Debit.openTransaction(tx[0], (s, e, t) -> answers.add("open " + t.getState()));
        await(() -> answers.size() == 2);
        Debit.closeTransaction(tx[0], (s, e, t) -> answers.add("close " + t.getState()));
        await(() -> answers.size() == 3);
        Debit.cancelTransaction(tx[0], (s, e, t) -> answers.add("cancel " + t.getState()));
        await(() -> answers.size() == 4);
        Debit.getTransaction("none", (s, e, t) -> answers.add(s + " " + t));
        await(() -> answers.size() == 5);
        assertEquals(Arrays.asList("success tx1 AUTHORIZED swordx2", "open OPEN", "close CLOSED", "cancel CANCELED", "error null"), answers);
    }
}
