package com.mm.android.avnetsdk.protocolstack.json;

import com.mm.android.avnetsdk.protocolstack.classstruct.CONFIG_ALARM;
import com.mm.android.avnetsdk.protocolstack.classstruct.CONFIG_WORKSHEET;
import com.mm.android.avnetsdk.protocolstack.entity.config.Alarm;
import com.mm.android.avnetsdk.protocolstack.entity.config.AlarmOption;

/**
 * Binary alarm inputs (one CONFIG_ALARM per channel) and their worksheet to and from an Alarm. Every
 * table shares the worksheet read for the request; a write takes the schedule of the first table.
 */
public class AlarmMangerParaser {
    public static final String SENSE_METHOD = "DigitalInput";

    public static Alarm binaryToAlarm(CONFIG_ALARM[] cfg, CONFIG_WORKSHEET sheet, int chnCount) {
        Alarm alarm = new Alarm();
        alarm.tables = new AlarmOption[Math.min(cfg.length, Math.max(chnCount, 1))];
        for (int i = 0; i < alarm.tables.length; i++) {
            AlarmOption o = new AlarmOption();
            o.enable = cfg[i].iEnable != 0;
            o.senseMethod = SENSE_METHOD;
            o.sensorType = cfg[i].iSensorType == 1 ? "NC" : "NO";
            o.eventHandler.nRecordMask = cfg[i].iRecordMask;
            o.eventHandler.nAlarmOutMask = cfg[i].iAlarmOutMask;
            o.eventHandler.stuTimeSect = TimeSctionMangerParaser.binaryToTimeSection(sheet);
            alarm.tables[i] = o;
        }
        return alarm;
    }

    /** One CONFIG_ALARM per table (at most chnCount); outSheet gets the first table's schedule. */
    public static CONFIG_ALARM[] alarmToBinary(Alarm alarm, CONFIG_WORKSHEET outSheet, int chnCount) {
        CONFIG_ALARM[] cfg = new CONFIG_ALARM[Math.min(alarm.tables.length, Math.max(chnCount, 1))];
        for (int i = 0; i < cfg.length; i++) {
            AlarmOption o = alarm.tables[i];
            cfg[i] = new CONFIG_ALARM();
            cfg[i].iEnable = o.enable ? 1 : 0;
            cfg[i].iSensorType = "NC".equals(o.sensorType) ? 1 : 0;
            if (o.eventHandler != null) {
                cfg[i].iRecordMask = o.eventHandler.nRecordMask;
                cfg[i].iAlarmOutMask = o.eventHandler.nAlarmOutMask;
            }
        }
        if (cfg.length > 0 && alarm.tables[0].eventHandler != null) {
            TimeSctionMangerParaser.copy(
                    TimeSctionMangerParaser.timeSectionToBinary(alarm.tables[0].eventHandler.stuTimeSect, 0), outSheet);
        }
        return cfg;
    }
}
