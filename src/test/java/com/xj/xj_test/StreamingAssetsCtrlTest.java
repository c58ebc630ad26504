/*
 * Checks that ReadFile returns a streaming asset's bytes exactly, compared with the same file
 * under stubs/assets, and that it returns null for a name that does not exist.
 */
package com.xj.xj_test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNull;

import example.UnityHost;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StreamingAssetsCtrlTest {
	@Test
	public void readFileGivesBytesOrNull() throws Exception {
		UnityHost.start();
		StreamingAssetsCtrl ctrl = new StreamingAssetsCtrl();
		byte[] file = Files.readAllBytes(Paths.get("stubs/assets/config.txt"));
		assertArrayEquals(file, ctrl.ReadFile("config.txt"));
		assertNull(ctrl.ReadFile("missing.txt"));
	}
}
