/*
 * Blocks deleting or enabling risk score schemes before the operation's transaction starts,
 * cancelling the whole operation with a message. For delete it queries which selected ids are
 * marked as system presets and cancels if any are. For enable it reads each selected scheme's
 * validity window from storage and cancels if another scheme with an overlapping window is enabled
 * or is part of the same batch. Both checks stop at the first offending scheme.
 */
package kd.taxc.tctrc.opplugin;

import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.args.BeforeOperationArgs;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class RiskScoreQueryListOp extends AbstractOperationServicePlugIn {
    private static Log logger = LogFactory.getLog(RiskScoreQueryListOp.class);

    /**
     * Entity queried by both the delete and the enable checks.
     */
    private static final String RISK_SCORE_SCHEME = "tctrc_risk_score_scheme";

    @Override
    public void beforeExecuteOperationTransaction(BeforeOperationArgs args) {
        String operationKey = args.getOperationKey();
        DynamicObject[] dataEntities = args.getDataEntities();
        // An empty batch needs no check.
        if (dataEntities.length == 0) {
            return;
        }
        List<Long> ids = Arrays.stream(dataEntities).map(p -> p.getLong("id")).collect(Collectors.toList());

        if ("delete".equals(operationKey)) {
            // One query returns only those selected ids whose issystem is "1".
            QFilter filter = new QFilter("id", "in", ids).and("issystem", "=", "1");
            Set<Long> systemDataIds = QueryServiceHelper
                    .query(RISK_SCORE_SCHEME, "id", new QFilter[]{filter}).stream().map(p -> p.getLong("id")).collect(Collectors.toSet());
            for (DynamicObject entity : dataEntities) {
                Long id = entity.getLong("id");
                if (systemDataIds.contains(id)) {
                    // A single preset scheme cancels the whole batch, not just that row.
                    args.setCancel(true);
                    args.setCancelMessage(ResManager.loadKDString("系统预设的方案不能删除。", "RiskScoreQueryListOp_0", "taxc-tctrc-opplugin"));
                    return;
                }
            }
            // Delete returns here, so the enable check never runs for it.
            return;
        }

        if ("enable".equals(operationKey)) {
            // 检查同一个有效期内，只能有一条启用状态的方案
            Map<Long, DynamicObject> dataMap = QueryServiceHelper.query(RISK_SCORE_SCHEME, "id,effectdate,invaliddate", new QFilter[]{new QFilter("id", "in", ids)})
                    .stream().collect(Collectors.toMap(k -> k.getLong("id"), v -> v));

            for (DynamicObject entity : dataEntities) {
                Long id = entity.getLong("id");
                DynamicObject dynamicObject = dataMap.get(id);
                Date effectdate = dynamicObject.getDate("effectdate");
                Date invaliddate = dynamicObject.getDate("invaliddate");
                QFilter newidFilter = new QFilter("id", "!=", id);
                // Overlap test: other.effectdate <= this.invaliddate and other.invaliddate >=
                // this.effectdate; e.g. days 1–180 against 150–365 overlap (150 <= 180, 365 >= 1),
                // against 200–365 they do not (200 > 180).
                QFilter dateFilter = new QFilter("effectdate", "<=", invaliddate).and(new QFilter("invaliddate", ">=", effectdate));
                // Matches enabled schemes or any other selected scheme, so enabling two
                // overlapping schemes together fails even if neither is enabled yet.
                QFilter enableFilter = new QFilter("enable", "=", "1").or(new QFilter("id", "in", ids));
                DynamicObjectCollection collection = QueryServiceHelper.query(RISK_SCORE_SCHEME, "id",
                        new QFilter[]{newidFilter, enableFilter, dateFilter});
                // Any one match cancels the operation with the single-enabled-scheme message.
                if (collection != null && collection.size() > 0) {
                    String msg = String.format(ResManager.loadKDString("同一个有效期内，只能有一条启用状态的风险分级方案。", "RiskScoreQueryListOp_1", "taxc-tctrc-opplugin"));
                    args.setCancel(true);
                    args.setCancelMessage(msg);
                    return;
                }
            }
        }
    }
}
