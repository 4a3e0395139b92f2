/*
 * Checks two rules of risk score schemes. A delete batch that includes a preset scheme, issystem
 * 1, is refused as a whole. Enabling is refused when a scheme's validity period overlaps an
 * enabled scheme or another scheme enabled in the same batch.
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

import java.sql.Date;

import kd.bos.entity.operate.result.OperationResult;
import org.junit.jupiter.api.Test;

class RiskScoreQueryListOpTest {
    private static final String SCHEME = "tctrc_risk_score_scheme";

    @Test
    void deleteRefusedWhileAPresetSchemeIsAmongThem() {
        save(SCHEME, 4001L, "issystem", "1");
        save(SCHEME, 4002L, "issystem", "0");

        // The preset 4001 makes the whole batch fail, so the ordinary 4002 is kept as well.
        OperationResult refused = run("delete", SCHEME, 4002L, 4001L);
        assertFalse(refused.isSuccess());
        assertEquals("系统预设的方案不能删除。", refused.getMessage());
        assertNotNull(stored(SCHEME, 4002L));

        // On its own, 4002 is deleted.
        assertTrue(run("delete", SCHEME, 4002L).isSuccess());
        assertNull(stored(SCHEME, 4002L));
    }

    @Test
    void enableRefusedWhenTheDatesOverlapAnEnabledSchemeOrAnotherInTheBatch() {
        save(SCHEME, 4011L, "enable", "1", "effectdate", Date.valueOf("2030-01-01"), "invaliddate", Date.valueOf("2030-06-30"));
        // 4012 starts on the day the enabled 4011 ends, so a shared boundary day counts as an
        // overlap.
        save(SCHEME, 4012L, "enable", "0", "effectdate", Date.valueOf("2030-06-30"), "invaliddate", Date.valueOf("2030-12-31"));
        save(SCHEME, 4013L, "enable", "0", "effectdate", Date.valueOf("2031-01-01"), "invaliddate", Date.valueOf("2031-06-30"));
        // 4013 and 4014 are both disabled but overlap each other, so they clash only when enabled
        // together.
        save(SCHEME, 4014L, "enable", "0", "effectdate", Date.valueOf("2031-06-01"), "invaliddate", Date.valueOf("2031-12-31"));
        String message = "同一个有效期内，只能有一条启用状态的风险分级方案。";

        OperationResult withEnabled = run("enable", SCHEME, 4012L);
        assertFalse(withEnabled.isSuccess());
        assertEquals(message, withEnabled.getMessage());
        OperationResult inOneBatch = run("enable", SCHEME, 4013L, 4014L);
        assertFalse(inOneBatch.isSuccess());
        assertEquals(message, inOneBatch.getMessage());
        // The refused batch leaves 4013 disabled.
        assertEquals("0", stored(SCHEME, 4013L).getString("enable"));

        // On its own, 4013 overlaps no enabled scheme and is enabled.
        assertTrue(run("enable", SCHEME, 4013L).isSuccess());
        assertEquals("1", stored(SCHEME, 4013L).getString("enable"));
    }
}
