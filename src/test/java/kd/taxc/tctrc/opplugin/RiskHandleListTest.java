/*
 * Drives risk handling list bills through submit, unsubmit, audit and unaudit and checks the
 * billstatus each step leaves, the log it writes, the validator's refusal messages and the
 * handling of bills inside a summary approval bill. Each bill carries a tctrc_risk row numbered
 * FX-id. Logs carry that number as their bill number, which is how logsOf finds a bill's entries.
 * getLogs returns every log written so far, so ids must stay distinct across tests.
 */
package kd.taxc.tctrc.opplugin;

import static kd.taxc.tctrc.opplugin.Rows.row;
import static kd.taxc.tctrc.opplugin.Rows.run;
import static kd.taxc.tctrc.opplugin.Rows.save;
import static kd.taxc.tctrc.opplugin.Rows.stored;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.entity.operate.result.OperationResult;
import kd.bos.log.api.AppLogInfo;
import kd.bos.servicehelper.log.LogServiceHelper;
import org.junit.jupiter.api.Test;

class RiskHandleListTest {
    private static final String HANDLE_LIST = "tctrc_handle_list";

    private static void saveBill(long id, String billstatus, String status) {
        // row only builds the risk row in memory, and the bill holds it directly.
        save(HANDLE_LIST, id, "billstatus", billstatus, "status", status, "risk", row("tctrc_risk", id, "number", "FX-" + id));
    }

    private static List<AppLogInfo> logsOf(long id) {
        return LogServiceHelper.getLogs().stream().filter(log -> ("FX-" + id).equals(log.getBillNo())).collect(Collectors.toList());
    }

    private static void assertRefused(String operationKey, long id, String message) {
        // The status is read before the run, so the final assertion proves that the refusal
        // changed nothing.
        String billstatus = stored(HANDLE_LIST, id).getString("billstatus");
        OperationResult result = run(operationKey, HANDLE_LIST, id);
        assertFalse(result.isSuccess(), operationKey);
        // Only the first validation message is compared. The refused id must also be among the
        // error ids.
        assertEquals(message, result.getAllErrorOrValidateInfo().get(0).getMessage(), operationKey);
        assertTrue(result.getValidateResult().getErrorPkIds().contains(id), operationKey);
        assertEquals(billstatus, stored(HANDLE_LIST, id).getString("billstatus"), operationKey);
    }

    @Test
    void submitUnsubmitAuditAndUnauditMoveTheBillAndLogEachStep() {
        saveBill(3001L, "A", null);
        String[] steps = {"submit", "unsubmit", "submit", "audit", "unaudit"};
        String[] billstatus = {"B", "A", "B", "C", "A"};
        // Walks the bill A, B, A, B, C, A, checking each step against the same index of
        // billstatus.
        for (int i = 0; i < steps.length; i++) {
            assertTrue(run(steps[i], HANDLE_LIST, 3001L).isSuccess(), steps[i]);
            assertEquals(billstatus[i], stored(HANDLE_LIST, 3001L).getString("billstatus"), steps[i]);
            if ("audit".equals(steps[i])) {
                // Audit also sets the handling status to 1.
                assertEquals("1", stored(HANDLE_LIST, 3001L).getString("status"));
            }
        }
        List<AppLogInfo> logs = logsOf(3001L);
        // One log per step, named as in OperateCodeEnum, each with result 1.
        assertEquals(Arrays.asList("提交", "撤销", "提交", "审核", "反审核"), logs.stream().map(AppLogInfo::getOpName).collect(Collectors.toList()));
        assertTrue(logs.stream().allMatch(log -> "1".equals(log.getResult())));

        saveBill(3002L, "A", "0");
        // A batch is judged bill by bill. 3001 is back at A and passes, 3002 with status 0 is
        // refused, and only 3001 is among the success ids.
        OperationResult mixed = run("submit", HANDLE_LIST, 3001L, 3002L);
        assertEquals(Collections.singletonList(3001L), mixed.getSuccessPkIds());
        assertEquals(Collections.singleton(3002L), mixed.getValidateResult().getErrorPkIds());
    }

    @Test
    void theValidatorRefusesEachStatusThatDoesNotAllowTheOperation() {
        saveBill(3011L, "A", "0");
        saveBill(3012L, "B", "1");
        saveBill(3013L, "C", "1");
        saveBill(3014L, "A", "1");

        assertRefused("submit", 3011L, "待处理的数据不能提交。");
        assertRefused("submit", 3012L, "只有暂存的数据才允许提交。");
        // 3014 is still temporary A, so both unaudit and audit are refused, each with its own
        // message.
        assertRefused("unaudit", 3014L, "请先提交审核。");
        assertRefused("audit", 3014L, "单据状态必须为已提交才能审核。");
        assertRefused("unsubmit", 3013L, "单据状态必须为已提交才能撤销。");
        // A refused step still writes a log, with result 0.
        assertEquals("0", logsOf(3011L).get(0).getResult());

        // A bound process definition makes audit refuse even a submitted bill. The finally removes
        // it so that other tests can still audit.
        save("wf_processdefinition", 3019L, "entitynumber", HANDLE_LIST);
        try {
            assertRefused("audit", 3012L, "单据已在流程中流转，不能审核。");
        } finally {
            run("delete", "wf_processdefinition", 3019L);
        }
    }

    @Test
    void billsInASummaryApprovalBillAreRefusedUntilUnauditTakesThemOut() {
        // The config maps the handle list to tctb_hzsp_bill. Each bill from 3101 to 3103 then gets
        // a summary row, with its own id plus 10, naming it.
        save("tctb_hzsp_config", 3100L, "bizbillkey", HANDLE_LIST, "hzspbillkey", "tctb_hzsp_bill");
        saveBill(3101L, "A", "1");
        saveBill(3102L, "B", "1");
        saveBill(3103L, "C", "1");
        for (long id = 3101L; id <= 3103L; id++) {
            save("tctb_hzsp_bill", id + 10, "bizbillid", id);
        }

        // A temporary bill inside a summary bill cannot be submitted, and a submitted one cannot
        // be audited.
        assertRefused("submit", 3101L, "已在汇总审批单中无需提交。");
        assertRefused("audit", 3102L, "已生成汇总审批单，请在汇总审批单进行操作。");

        // Unaudit of audited 3103 is still allowed. It deletes only 3103's summary row 3113 and
        // leaves 3112, matching what updateHzspBillByBiz does for unaudit.
        assertTrue(run("unaudit", HANDLE_LIST, 3103L).isSuccess());
        assertEquals("A", stored(HANDLE_LIST, 3103L).getString("billstatus"));
        assertNull(stored("tctb_hzsp_bill", 3113L));
        assertNotNull(stored("tctb_hzsp_bill", 3112L));
    }
}
