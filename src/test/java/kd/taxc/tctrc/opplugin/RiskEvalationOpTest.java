/*
 * Checks two operations on risk evaluations. donothingriskresult takes exactly one row and
 * succeeds only when that row's datasource has result details. donothingcanceldeal resets
 * processing on each selected row and records the current user and a date.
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

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import org.junit.jupiter.api.Test;

class RiskEvalationOpTest {
    private static final String EVALUATION = "tctrc_risk_evaluation_new";

    @Test
    void riskResultDetailsForOneRowWhoseDatasourceIsZeroOrOne() {
        save(EVALUATION, 2001L, "datasource", "1");
        save(EVALUATION, 2002L, "datasource", "2");

        // datasource 1 has details; datasource 2 gets the no-details message.
        assertTrue(run("donothingriskresult", EVALUATION, 2001L).isSuccess());
        OperationResult noDetails = run("donothingriskresult", EVALUATION, 2002L);
        assertFalse(noDetails.isSuccess());
        assertEquals("没有对应的风险结果详情。", noDetails.getMessage());
        // With both rows selected, the one-row message is returned rather than the details one.
        OperationResult twoRows = run("donothingriskresult", EVALUATION, 2001L, 2002L);
        assertFalse(twoRows.isSuccess());
        assertEquals("请选择一行数据。", twoRows.getMessage());
    }

    @Test
    void cancelDealResetsEverySelectedEvaluation() {
        // Sets the user that the cancel is expected to write into dealingrid.
        RequestContext.get().setCurrUserId(20001L);
        save(EVALUATION, 2011L, "processstate", "2", "processresult", "已处理");
        save(EVALUATION, 2012L, "processstate", "2", "processresult", "已处理");

        assertTrue(run("donothingcanceldeal", EVALUATION, 2011L, 2012L).isSuccess());
        for (long id : new long[]{2011L, 2012L}) {
            DynamicObject evaluation = stored(EVALUATION, id);
            // Each row ends with processresult cleared, processstate back to unprocessed 1,
            // dealingrid holding user 20001 and dealdate set.
            assertNull(evaluation.get("processresult"));
            assertEquals("1", evaluation.getString("processstate"));
            assertEquals(20001L, evaluation.getLong("dealingrid"));
            assertNotNull(evaluation.getDate("dealdate"));
        }
    }
}
