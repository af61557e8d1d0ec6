/*
 * Walks a ZipFile's entries in order and writes each file entry to folderPath joined with the
 * entry's name, making folders as it goes. The ZipFile is closed in the finally block whether the
 * walk finishes or throws.
 */
package com.neusoft.rrfw.soldiers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Extracts zip files for EUExSoldierPlugin.
 */
public class ZipUtils {

	/**
	 * Extracts every entry of zipFile into folderPath, making sub-folders as needed; throws when
	 * the zip can't be read.
	 */
	public static void upZipFile(File zipFile, String folderPath) throws IOException {
		ZipFile zf = new ZipFile(zipFile);
		try {
			Enumeration<? extends ZipEntry> entries = zf.entries();
			while (entries.hasMoreElements()) {
				ZipEntry entry = entries.nextElement();
				// The entry's name is joined as it is, so a name such as "data/a.csv" lands in a
				// sub-folder.
				File out = new File(folderPath, entry.getName());
				if (entry.isDirectory()) {
					out.mkdirs();
					continue;
				}
				// The parent is made here because a file entry can come before its folder entry or
				// have none.
				out.getParentFile().mkdirs();
				InputStream in = zf.getInputStream(entry);
				OutputStream os = new FileOutputStream(out);
				byte[] buffer = new byte[1024];
				int num;
				// Copies in 1 KB pieces; read returns -1 at the end of the entry.
				while ((num = in.read(buffer)) != -1) {
					os.write(buffer, 0, num);
				}
				os.close();
				in.close();
			}
		} finally {
			zf.close();
		}
	}
}
