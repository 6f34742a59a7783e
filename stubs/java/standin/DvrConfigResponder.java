// Stand-in for the DVR's configuration service: answers the config messages StandInDvr does not.
package standin;

import java.io.IOException;

public class DvrConfigResponder {
	final StandInDvr owner;

	public DvrConfigResponder(StandInDvr dvr) {
		this.owner = dvr;
	}

	/** Returns true when the frame was a config message and has been answered. */
	public boolean answer(StandInDvr.Conn c, byte[] frame) throws IOException {
		return false;
	}
}
