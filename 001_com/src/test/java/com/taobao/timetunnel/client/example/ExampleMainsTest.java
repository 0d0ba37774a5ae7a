/*
 * Runs two example main methods with System.out redirected into a buffer and checks the exact text
 * they print. DirTest is also expected to end by throwing. The buffer belongs to each test
 * instance, and the real stream is put back after every test.
 */
package com.taobao.timetunnel.client.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class ExampleMainsTest {

	private final ByteArrayOutputStream out = new ByteArrayOutputStream();
	private PrintStream stdout;

	@Before
	public void captureOut() {
		stdout = System.out;
		// Autoflush is on, so each println lands in the buffer before the assertions read it.
		System.setOut(new PrintStream(out, true));
	}

	@After
	public void restoreOut() {
		System.setOut(stdout);
	}

	@Test
	public void rowkeyUtilPrintsTheRowkeyItEncodedAndDecoded() {
		RowkeyUtil.main(new String[0]);
		assertEquals("64-1313647645000-0-0", out.toString().trim());
	}

	@Test
	public void dirTestPrintsPathsAndRejectsRelatedDirs() throws Exception {
		File cwd = new File(".").getCanonicalFile();
		try {
			DirTest.main(new String[0]);
			fail("\"src\" lies under \".\"");
		} catch (RuntimeException e) {
			assertTrue(e.getMessage(), e.getMessage().endsWith("have blood relationship"));
		}
		// Splitting on an optional carriage return keeps the line checks the same for Windows and
		// Unix line endings.
		String[] lines = out.toString().split("\\r?\\n");
		assertEquals(new File(cwd, "src").getPath(), lines[0]);
		assertEquals(cwd.getParent(), lines[1]);
		assertEquals(new File(cwd, "sr").getPath(), lines[2]);
		assertEquals("true", lines[3]);
		assertEquals("..." + cwd, lines[4]);
	}
}
