/*
 * Converts between binary motion-detection records plus one shared worksheet and a MotionDetect of
 * per-channel options. Both directions handle at most max(chnCount, 1) tables, and never more than
 * the source array holds. On reading, every table's schedule is built from the same sheet; on
 * writing, only table 0's schedule goes back, copied into the caller's outSheet.
 */
package com.mm.android.avnetsdk.protocolstack.json;

import com.mm.android.avnetsdk.protocolstack.classstruct.CONFIG_MOTIONDETECT;
import com.mm.android.avnetsdk.protocolstack.classstruct.CONFIG_WORKSHEET;
import com.mm.android.avnetsdk.protocolstack.entity.config.MotionDetect;
import com.mm.android.avnetsdk.protocolstack.entity.config.MotionDetectOption;

/** Binary motion detection and its worksheet to and from a MotionDetect (as AlarmMangerParaser). */
public class MotionDetectManagerParser {

    public static MotionDetect binaryToMotionDetect(CONFIG_MOTIONDETECT[] cfg, CONFIG_WORKSHEET sheet, int chnCount) {
        MotionDetect md = new MotionDetect();
        // With 16 records, chnCount 0 gives 1 table and chnCount 4 gives 4.
        md.tables = new MotionDetectOption[Math.min(cfg.length, Math.max(chnCount, 1))];
        for (int i = 0; i < md.tables.length; i++) {
            CONFIG_MOTIONDETECT c = cfg[i];
            MotionDetectOption o = new MotionDetectOption();
            o.enable = c.iEnable != 0;
            o.level = c.iLevel;
            o.row = c.iRow;
            o.col = c.iCol;
            // Rows are bounded by both iRow and the array length, and a negative iRow gives no
            // rows.
            o.region = new long[Math.max(0, Math.min(c.iRow, c.iRegion.length))];
            for (int r = 0; r < o.region.length; r++) {
                // The mask keeps the value unsigned, so a row of -1 becomes 4294967295 and not a
                // negative long whose high bits are all set.
                o.region[r] = c.iRegion[r] & 0xFFFFFFFFL;
            }
            o.eventHandler.nRecordMask = c.iRecordMask;
            o.eventHandler.nAlarmOutMask = c.iAlarmOutMask;
            o.eventHandler.stuTimeSect = TimeSctionMangerParaser.binaryToTimeSection(sheet);
            md.tables[i] = o;
        }
        return md;
    }

    public static CONFIG_MOTIONDETECT[] motionDetectToBinary(MotionDetect md, CONFIG_WORKSHEET outSheet, int chnCount) {
        CONFIG_MOTIONDETECT[] cfg = new CONFIG_MOTIONDETECT[Math.min(md.tables.length, Math.max(chnCount, 1))];
        for (int i = 0; i < cfg.length; i++) {
            MotionDetectOption o = md.tables[i];
            CONFIG_MOTIONDETECT c = new CONFIG_MOTIONDETECT();
            c.iEnable = o.enable ? 1 : 0;
            c.iLevel = o.level;
            // The larger of row and region length, capped at MAX_ROWS; row 3 with 5 region rows
            // gives 5 before the cap.
            c.iRow = Math.min(Math.max(o.row, o.region == null ? 0 : o.region.length), CONFIG_MOTIONDETECT.MAX_ROWS);
            c.iCol = o.col;
            for (int r = 0; o.region != null && r < o.region.length && r < c.iRegion.length; r++) {
                // The cast keeps only the low 32 bits of each row.
                c.iRegion[r] = (int) o.region[r];
            }
            // A null handler leaves both masks at the record's defaults.
            if (o.eventHandler != null) {
                c.iRecordMask = o.eventHandler.nRecordMask;
                c.iAlarmOutMask = o.eventHandler.nAlarmOutMask;
            }
            cfg[i] = c;
        }
        // Missing schedule cells are written with enable 0.
        if (cfg.length > 0 && md.tables[0].eventHandler != null) {
            TimeSctionMangerParaser.copy(
                    TimeSctionMangerParaser.timeSectionToBinary(md.tables[0].eventHandler.stuTimeSect, 0), outSheet);
        }
        return cfg;
    }
}
