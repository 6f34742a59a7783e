/*
 * Converts between per-channel binary blind-detection blocks with one shared worksheet and a
 * BlindDetect entity. On reading, every table gets a schedule converted from the same worksheet.
 * On writing, one block is emitted per table and outSheet is filled only from the first table's
 * schedule, so the schedules of later tables are not written.
 */
package com.mm.android.avnetsdk.protocolstack.json;

import com.mm.android.avnetsdk.protocolstack.classstruct.CONFIG_BLINDDETECT;
import com.mm.android.avnetsdk.protocolstack.classstruct.CONFIG_WORKSHEET;
import com.mm.android.avnetsdk.protocolstack.entity.config.BlindDetect;
import com.mm.android.avnetsdk.protocolstack.entity.config.BlindDetectOption;

/** Binary blind detection and its worksheet to and from a BlindDetect (as AlarmMangerParaser). */
public class BlindDetectMangerParaser {

    public static BlindDetect binaryToBlindDetect(CONFIG_BLINDDETECT[] cfg, CONFIG_WORKSHEET sheet, int chnCount) {
        BlindDetect bd = new BlindDetect();
        // The table count is min(cfg.length, max(chnCount, 1)): 16 blocks with chnCount 4 give 4
        // tables, and chnCount 0 still gives one.
        bd.tables = new BlindDetectOption[Math.min(cfg.length, Math.max(chnCount, 1))];
        for (int i = 0; i < bd.tables.length; i++) {
            BlindDetectOption o = new BlindDetectOption();
            o.enable = cfg[i].iEnable != 0;
            o.level = cfg[i].iLevel;
            // The binary block carries no region, so the entity gets an empty region string.
            o.region = "";
            o.eventHandler.nRecordMask = cfg[i].iRecordMask;
            o.eventHandler.nAlarmOutMask = cfg[i].iAlarmOutMask;
            o.eventHandler.stuTimeSect = TimeSctionMangerParaser.binaryToTimeSection(sheet);
            bd.tables[i] = o;
        }
        return bd;
    }

    public static CONFIG_BLINDDETECT[] blindDetectToBinary(BlindDetect bd, CONFIG_WORKSHEET outSheet, int chnCount) {
        CONFIG_BLINDDETECT[] cfg = new CONFIG_BLINDDETECT[Math.min(bd.tables.length, Math.max(chnCount, 1))];
        for (int i = 0; i < cfg.length; i++) {
            BlindDetectOption o = bd.tables[i];
            cfg[i] = new CONFIG_BLINDDETECT();
            cfg[i].iEnable = o.enable ? 1 : 0;
            cfg[i].iLevel = o.level;
            // A null event handler leaves the masks at the values of the new block.
            if (o.eventHandler != null) {
                cfg[i].iRecordMask = o.eventHandler.nRecordMask;
                cfg[i].iAlarmOutMask = o.eventHandler.nAlarmOutMask;
            }
        }
        if (cfg.length > 0 && bd.tables[0].eventHandler != null) {
            TimeSctionMangerParaser.copy(
                    TimeSctionMangerParaser.timeSectionToBinary(bd.tables[0].eventHandler.stuTimeSect, 0), outSheet);
        }
        return cfg;
    }
}
