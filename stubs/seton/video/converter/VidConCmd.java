// Stand-in for the app's native ffmpeg binding: it runs the same command line through the
// ffmpeg program of the machine (Debian's package ffmpeg) and waits for it to end.
package seton.video.converter;

import java.io.File;
import java.io.IOException;

public class VidConCmd {

	/** Runs cmd (cmd[0] is "ffmpeg") and returns its exit code, or -1 when it could not run. */
	public static int VidCon(String[] cmd) {
		try {
			Process process = new ProcessBuilder(cmd)
					.redirectInput(new File("/dev/null"))
					.redirectErrorStream(true)
					.redirectOutput(ProcessBuilder.Redirect.DISCARD)
					.start();
			return process.waitFor();
		} catch (IOException e) {
			return -1;
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			return -1;
		}
	}
}
