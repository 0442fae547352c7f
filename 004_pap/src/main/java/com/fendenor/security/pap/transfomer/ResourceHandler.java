/*
 * Reads classpath resources as UTF-8 text and writes strings to files through Commons IO.
 */
package com.fendenor.security.pap.transfomer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;

public class ResourceHandler {
	
	public static String read(String resource) throws IOException {
		try (InputStream input = ResourceHandler.class.getResourceAsStream(resource)) {
			return IOUtils.toString(input, "UTF-8");
		}
	}
		
	public static void write(String content, File file) throws IOException {
		// This FileUtils overload writes with the platform default charset and creates missing
		// parent directories.
		FileUtils.write(file, content);
	}
}
