package com.mm.android.avnetsdk.protocolstack.json;

import com.mm.android.avnetsdk.protocolstack.classstruct.CONFIG_WORKSHEET;
import com.mm.android.avnetsdk.protocolstack.classstruct.TIMESECTION;
import com.mm.android.avnetsdk.protocolstack.entity.config.TimeSection;

/** A binary worksheet to and from 7 days x 6 TimeSections; nEnable and iEnable carry the same value. */
public class TimeSctionMangerParaser {

    /** Every cell allocated. */
    public static TimeSection[][] binaryToTimeSection(CONFIG_WORKSHEET sheet) {
        TimeSection[][] week = TimeSection.week();
        for (int d = 0; d < 7; d++) {
            for (int i = 0; i < 6; i++) {
                TIMESECTION b = sheet.tsSchedule[d].timesection[i];
                TimeSection t = week[d][i];
                t.nEnable = b.iEnable;
                t.nBeginHour = b.iBeginHour;
                t.nBeginMinute = b.iBeginMin;
                t.nBeginSecond = b.iBeginSec;
                t.nEndHour = b.iEndHour;
                t.nEndMinute = b.iEndMin;
                t.nEndSecond = b.iEndSec;
            }
        }
        return week;
    }

    /** A missing day or section is written as an empty section enabled with nDefaultEnable. */
    public static CONFIG_WORKSHEET timeSectionToBinary(TimeSection[][] week, int nDefaultEnable) {
        CONFIG_WORKSHEET sheet = new CONFIG_WORKSHEET();
        for (int d = 0; d < 7; d++) {
            for (int i = 0; i < 6; i++) {
                TIMESECTION b = sheet.tsSchedule[d].timesection[i];
                TimeSection t = week != null && d < week.length && week[d] != null && i < week[d].length ? week[d][i] : null;
                if (t == null) {
                    b.iEnable = nDefaultEnable;
                    continue;
                }
                b.iEnable = t.nEnable;
                b.iBeginHour = t.nBeginHour;
                b.iBeginMin = t.nBeginMinute;
                b.iBeginSec = t.nBeginSecond;
                b.iEndHour = t.nEndHour;
                b.iEndMin = t.nEndMinute;
                b.iEndSec = t.nEndSecond;
            }
        }
        return sheet;
    }

    /** Copies a sheet's sections into out (used by the event parsers, whose worksheet is the caller's). */
    static void copy(CONFIG_WORKSHEET from, CONFIG_WORKSHEET out) {
        for (int d = 0; d < 7; d++) {
            out.tsSchedule[d].timesection = from.tsSchedule[d].timesection;
        }
    }
}
