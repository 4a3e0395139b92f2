/*
 * Checks how cancelling a handled event, viewing its flow chart, and auditing or unauditing a
 * handler bill change the event and handler rows in the store. A handler names its event by billno
 * in reseventcode. An event whose own reseventcode names that event blocks both cancelling and
 * unauditing. Each test uses its own ids, so no test relies on another's rows.
 */
package kd.taxc.tctrc.opplugin;

import static kd.taxc.tctrc.opplugin.Rows.run;
import static kd.taxc.tctrc.opplugin.Rows.save;
import static kd.taxc.tctrc.opplugin.Rows.stored;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import kd.bos.entity.operate.result.OperationResult;
import org.junit.jupiter.api.Test;

class EventManagementOpTest {
    private static final String EVENT = "tctf_event_management";
    private static final String HANDLER = "tctf_event_manage_handler";

    @Test
    void cancelDoneDeletesTheHandlerBillAndReopensTheEvent() {
        save(EVENT, 1001L, "billno", "EV-1001", "handlestatus", "1");
        // The handler points at the event through the event's billno, not its id.
        save(HANDLER, 1002L, "billno", "HD-1002", "reseventcode", "EV-1001", "billstatus", "C");

        // Cancelling deletes the audited handler and sets the event's handlestatus back to 0.
        assertTrue(run("canceldone", EVENT, 1001L).isSuccess());
        assertNull(stored(HANDLER, 1002L));
        assertEquals("0", stored(EVENT, 1001L).getString("handlestatus"));
    }

    @Test
    void cancelDoneRefusedWhileAnotherEventNamesTheEvent() {
        save(EVENT, 1011L, "billno", "EV-1011", "handlestatus", "1");
        // This second event names EV-1011, which is what makes the cancel below refused.
        save(EVENT, 1012L, "billno", "EV-1012", "reseventcode", "EV-1011");
        save(HANDLER, 1013L, "billno", "HD-1013", "reseventcode", "EV-1011", "billstatus", "C");

        OperationResult result = run("canceldone", EVENT, 1011L);
        assertFalse(result.isSuccess());
        assertEquals("已存在关联事件管理，不能取消处理。", result.getMessage());
        // The refusal leaves both the handler and the event's status as they were saved.
        assertNotNull(stored(HANDLER, 1013L));
        assertEquals("1", stored(EVENT, 1011L).getString("handlestatus"));
    }

    @Test
    void cancelDoneAndViewFlowChartTakeOneRowOnly() {
        save(EVENT, 1021L, "billno", "EV-1021", "handlestatus", "1");
        save(EVENT, 1022L, "billno", "EV-1022", "handlestatus", "1");
        save(HANDLER, 1023L, "billno", "HD-1023", "reseventcode", "EV-1021", "billstatus", "C");

        for (String operationKey : new String[]{"canceldone", "viewflowchart"}) {
            // Two selected rows are refused with the one-row message for both keys, and the
            // failing key labels each assertion.
            OperationResult result = run(operationKey, EVENT, 1021L, 1022L);
            assertFalse(result.isSuccess(), operationKey);
            assertEquals("请选择一行数据。", result.getMessage(), operationKey);
        }
        assertNotNull(stored(HANDLER, 1023L));
        // The same event on its own is accepted by viewflowchart.
        assertTrue(run("viewflowchart", EVENT, 1021L).isSuccess());
    }

    @Test
    void auditMarksTheNamedEventsHandled() {
        save(EVENT, 1031L, "billno", "EV-1031", "handlestatus", "0");
        // A submitted handler: audit moves it to C and marks the named event handled with 1.
        save(HANDLER, 1032L, "billno", "HD-1032", "reseventcode", "EV-1031", "billstatus", "B");

        assertTrue(run("audit", HANDLER, 1032L).isSuccess());
        assertEquals("C", stored(HANDLER, 1032L).getString("billstatus"));
        assertEquals("1", stored(EVENT, 1031L).getString("handlestatus"));
    }

    @Test
    void unauditRefusedWhileAnotherEventNamesTheHandledEvent() {
        save(EVENT, 1041L, "billno", "EV-1041", "handlestatus", "1");
        save(EVENT, 1042L, "billno", "EV-1042", "reseventcode", "EV-1041");
        save(HANDLER, 1043L, "billno", "HD-1043", "reseventcode", "EV-1041", "billstatus", "C");

        // EV-1042 names the handled event, so unaudit is refused and the handler stays at C.
        OperationResult refused = run("unaudit", HANDLER, 1043L);
        assertFalse(refused.isSuccess());
        assertEquals("已存在关联事件管理，不能反审核。", refused.getMessage());
        assertEquals("C", stored(HANDLER, 1043L).getString("billstatus"));

        // Deleting the linking event lifts the block, and unaudit then returns the handler to A.
        assertTrue(run("delete", EVENT, 1042L).isSuccess());
        assertTrue(run("unaudit", HANDLER, 1043L).isSuccess());
        assertEquals("A", stored(HANDLER, 1043L).getString("billstatus"));
    }
}
