// Stand-in for the VisualOn OSMP engine's constants: the event ids, parameter id and codec type its callers use.
package com.visualon.OSMPUtils;

public final class voOSType {

	private voOSType() {
	}

	/** Return code of a command that succeeded; every other value is an error. */
	public static final int VOOSMP_ERR_None = 0;
	/** A command given in the wrong state, e.g. Run before Open. */
	public static final int VOOSMP_ERR_Status = 0x80000009;
	/** Open without a source. */
	public static final int VOOSMP_ERR_Pointer = 0x8000000A;

	/** Events, with the numbers that the callers' onEvent switches test. */
	public static final int VOOSMP_CB_PlayComplete = 1;
	/** nParam1 is the buffered percentage; 99 and above counts as done. */
	public static final int VOOSMP_CB_BufferStatus = 2;
	public static final int VOOSMP_CB_VideoStartBuff = 3;
	public static final int VOOSMP_CB_VideoStopBuff = 4;
	/** nParam1 is one of the VOOSMP_RATIO values. */
	public static final int VOOSMP_CB_VideoAspectRatio = 14;
	/** nParam1 and nParam2 are the frame width and height. */
	public static final int VOOSMP_CB_VideoSizeChanged = 15;
	/** The first frame is on the view. */
	public static final int VOOSMP_CB_VideoRenderStart = 22;

	/** GetParam id of the aspect ratio (a VOOSMP_RATIO value). */
	public static final int VOOSMP_PID_VIDEO_ASPECT_RATIO = 14;
	public static final int VOOSMP_RATIO_169 = 3;

	public enum VOOSMP_VIDEO_CODINGTYPE {
		VOOSMP_VIDEO_CodingH264
	}
}
