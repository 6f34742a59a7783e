package com.mm.android.avnetsdk.utilty;

/**
 * Frame size and area of a resolution index, in the order of LocalConfigCapUtil.RSNAME.
 * The first five (D1 .. QCIF) and 960H depend on the video standard: 0 = PAL, 1 = NTSC.
 */
public class ResolutionTransform {
	private static final int[][] PAL = {
		{704, 576}, {352, 576}, {704, 288}, {352, 288}, {176, 144}, {640, 480}, {320, 240}, {480, 480},
		{160, 128}, {800, 592}, {1024, 768}, {1280, 800}, {1280, 1024}, {1600, 1024}, {1600, 1200},
		{1920, 1200}, {1024, 768}, {1280, 720}, {1920, 1080}, {1280, 960}, {1600, 1200}, {2592, 1944},
		{2048, 1536}, {2432, 2050}, {1216, 1024}, {1408, 1024}, {3296, 2472}, {2560, 1920}, {960, 576},
		{960, 720}
	};
	private static final int[][] NTSC_FIRST = {{704, 480}, {352, 480}, {704, 240}, {352, 240}, {176, 120}};
	private static final int INDEX_960H = 28;
	private static final int INDEX_CIF = 3;

	/** An unknown index counts as CIF, so callers never divide by zero. */
	public static int GetFenbianLv(int resolutionIndex, int videoStandard) {
		int[] size = size(resolutionIndex & 0xFF, videoStandard);
		return size[0] * size[1];
	}

	/** Width and height of a resolution index; an unknown index counts as CIF. */
	public static int[] size(int index, int videoStandard) {
		if (index >= PAL.length) {
			index = INDEX_CIF;
		}
		if (videoStandard == 1) {
			if (index < NTSC_FIRST.length) {
				return NTSC_FIRST[index];
			}
			if (index == INDEX_960H) {
				return new int[] {960, 480};
			}
		}
		return PAL[index];
	}

	/** The resolution index of a size in either standard; CIF when none matches. */
	public static byte index(int width, int height) {
		for (int i = 0; i < PAL.length; i++) {
			int[] pal = size(i, 0);
			int[] ntsc = size(i, 1);
			if ((pal[0] == width && pal[1] == height) || (ntsc[0] == width && ntsc[1] == height)) {
				return (byte) i;
			}
		}
		return INDEX_CIF;
	}
}
