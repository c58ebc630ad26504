package com.xj.xj_test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNull;

import example.UnityHost;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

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
		assertArrayEquals(Arrays.copyOf(file, file.length + 1), ctrl.ReadFile("config.txt"));
		assertNull(ctrl.ReadFile("missing.txt"));
	}
}
