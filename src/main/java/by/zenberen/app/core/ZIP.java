/*
 * Extracts ZIP archives into a directory. The path overload opens the archive file and delegates
 * to the stream overload, then deletes the archive only when extraction reports success. The
 * stream overload walks entries in order and rejects any entry whose canonical path falls outside
 * the target. It creates directories, copies file contents through one shared buffer, and returns
 * false on the first IOException.
 */
package by.zenberen.app.core;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ZIP {
	/**
	 * The archive file is deleted only after a successful extraction. A missing archive, a failed
	 * extraction or any exception returns false.
	 */
	public static boolean UnPackZIP(String fileZipString, String dirString) {
		File fileZip = new File(fileZipString);
		File directory = new File(dirString);
		// The target directory is created before the archive is checked, so it exists even when
		// false is returned for a missing archive.
		directory.mkdirs();

		if (!fileZip.exists()){
			return false;
		}
		FileInputStream is = null;
		try {
            is = new FileInputStream(fileZip);
            Log.i("UpdateService", "UnPackZIP " + fileZip.getName());
            if (UnPackZIP(is, directory.getAbsolutePath())){
                Log.i("UpdateService", "UnPackZIP = true " + fileZip.getName());
                fileZip.delete();
                Log.i("UpdateService", "UnPackZIPdelete " + fileZip.getName());
                return true;
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return false;
        }catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            try {
                // If the FileInputStream was never opened, is stays null and the empty catch
                // absorbs the resulting exception.
                is.close();
            } catch (Exception e) {
            }

        }

		// Reached when the stream overload returns false, in which case the archive is kept.
		return false;
	}


    public static boolean UnPackZIP(InputStream inputStream, String dirName) {

        ZipInputStream zin = null;
        FileOutputStream out = null;
        try {
            zin = new ZipInputStream(new BufferedInputStream(inputStream));
            ZipEntry entry = null;
            byte[] buffer = new byte[1024];
            int length;
            // The trailing separator keeps a sibling such as /data/out2 from passing the prefix
            // check for /data/out.
            String basePath = new File(dirName).getCanonicalPath() + File.separator;

            while ((entry = zin.getNextEntry()) != null) {

                //------Create directories
                String name = entry.getName();
                File file = new File(dirName + "/" + name);
                // refuse entries that would land outside the target directory
                if (!file.getCanonicalPath().startsWith(basePath)) {
                    // Entries extracted before this point stay on disk.
                    throw new IOException("Zip entry outside target directory: " + name);
                }
                if (entry.isDirectory())
                    file.mkdirs();
                else {
                    File parent = file.getParentFile();
                    parent.mkdirs();

                    //------Write file
                    out = new FileOutputStream(dirName + "/" + name);
                    // read() returns -1 at the end of the current entry, not at the end of the
                    // archive.
                    while ((length = zin.read(buffer)) != -1) {
                        out.write(buffer, 0, length);
                    }

                    out.close();

                    zin.closeEntry();
                 }
            }

            // An archive with no entries also returns true.
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            // Closing zin also closes the caller's inputStream.
            try {
                if (zin != null)
                    zin.close();
            } catch (Exception e) {
            }

            // Closes the last output stream again in case an exception left it open in the middle
            // of a copy.
            try {
                if (out != null)
                    out.close();
            } catch (Exception e) {
            }
        }

    }
}
