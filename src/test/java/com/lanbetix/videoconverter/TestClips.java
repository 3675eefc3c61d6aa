/*
 * Test helper that runs the ffmpeg and ffprobe programs, found through the PATH. run merges the
 * tool's output streams, fails the test with that text when the exit code is nonzero, and returns
 * the trimmed text otherwise.
 */
package com.lanbetix.videoconverter;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.charset.StandardCharsets;

/** Makes 4 s test clips with the ffmpeg program and reads files back with ffprobe. */
final class TestClips {

	/** A 4 s, 176x144 clip without sound at folder/name, in the container its extension names. */
	static String make(File folder, String name) throws Exception {
		File clip = new File(folder, name);
		folder.mkdirs();
		// lavfi testsrc generates 100 frames (4 s at 25 fps) of a test pattern with no audio
		// stream; -y overwrites an existing clip, and -nostdin stops ffmpeg from reading the
		// console.
		run("ffmpeg", "-nostdin", "-y", "-f", "lavfi", "-i", "testsrc=duration=4:size=176x144:rate=25",
				"-pix_fmt", "yuv420p", clip.getPath());
		return clip.getPath();
	}

	/** ffprobe's values of entries (as "format=format_name") for the file at path, one a line. */
	static String probe(String path, String entries) throws Exception {
		// nw=1:nk=1 drops section wrappers and keys, so "format=format_name,duration" yields text
		// such as "avi\n4.000000".
		return run("ffprobe", "-v", "error", "-show_entries", entries, "-of", "default=nw=1:nk=1", path);
	}

	private static String run(String... command) throws Exception {
		Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
		// stderr is merged into stdout and read to the end before waitFor, so a full pipe cannot
		// stall the process; the same text becomes the assertion message.
		String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		assertEquals(output, 0, process.waitFor());
		return output.trim();
	}
}
