package com.jalvirix.pbseguridad;

import com.mm.android.avnetsdk.AVNetSDK;
import com.mm.android.avnetsdk.param.*;
import com.mm.android.avplaysdk.PlayEvent;
import com.mm.android.avplaysdk.render.BasicGLSurfaceView;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import standin.StandInDvr;

@RunWith(RobolectricTestRunner.class)
public class ScratchAppPlayTest {
	@Test
	public void play() throws Exception {
		org.robolectric.shadows.ShadowLog.stream = System.out;
		StandInDvr dvr = new StandInDvr("admin", "secret", 4);
		int port = dvr.start();
		dvr.addRecording(0, 2024, 12, 31, 23, 57, 0, 120);
		AV_IN_Login in = new AV_IN_Login(); in.strDevIP = "127.0.0.1"; in.nDevPort = port; in.strUsername = "admin"; in.strPassword = "secret";
		AV_OUT_Login out = new AV_OUT_Login();
		AV_HANDLE h = AVNetSDK.AV_Login(in, out);
		System.out.println("login " + h);
		for (int k = 0; k < 2; k++) {
		AV_IN_PlayBackByTime p = new AV_IN_PlayBackByTime();
		p.stuStartTime = new AV_Time(2024, 12, 31, 23, 58, 10, 0);
		p.stuEndTime = new AV_Time(2025, 1, 1, 0, 1, 0, 0);
		if (k == 1) p.playView = new BasicGLSurfaceView(AppHost.app(), null);
		if (k == 1) ((BasicGLSurfaceView) p.playView).init((a, b, c) -> {});
		p.playerEventListener = new IPlayerEventListener() {
			public void onNotSupportedEncode(AV_HANDLE handle) {}
			public int onPlayPos(AV_HANDLE handle, AV_PlayPosInfo posInfo, Object userParam) { System.out.println("POS " + posInfo.curTime); return 0; }
			public void playBackFinish(AV_HANDLE handle) { System.out.println("FINISH"); }
			public void onPlayEvent(AV_HANDLE handle, PlayEvent event) {}
			public void onResolutionChange(AV_HANDLE handle, int nWidth, int nHeight) { System.out.println("RES"); }
			public void onFrameLost(AV_HANDLE handle) {}
			public void onRecordInfo(int nWindowIndex, AV_Time startTime, AV_Time endTime, List recordList) { System.out.println("RECINFO " + recordList.size()); }
		};
		p.dataListener = (a, b, c, d, e, f) -> { System.out.println("DATA " + d); return 0; };
		long t0 = System.currentTimeMillis();
		AV_HANDLE ph = AVNetSDK.AV_PlayBackByTime(h, p, new AV_OUT_PlayBackByTime());
		System.out.println("playback " + ph + " err " + Integer.toHexString(AVNetSDK.AV_GetLastError()) + " in " + (System.currentTimeMillis() - t0));
		Thread.sleep(2000);
		if (ph != null) AVNetSDK.AV_StopPlayBack(ph);
		}
		AVNetSDK.AV_Logout(h);
		dvr.stop();
	}
}
