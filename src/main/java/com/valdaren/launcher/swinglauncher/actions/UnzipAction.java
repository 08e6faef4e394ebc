/*
 * Extracts a zip archive into a destination directory, then flattens it by moving the contents of
 * the first directory entry up into the destination. processAction and run both delegate to the
 * static unzipFile. run turns an IOException into a false return, so subclasses such as
 * InstallJDKAction can act only on success.
 */
package com.valdaren.launcher.swinglauncher.actions;

import com.valdaren.launcher.swinglauncher.App;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.commons.io.FileUtils;

public class UnzipAction implements IAppAction
{
    protected String zipFileLocation;
    protected File destinationDirectory;

    @Override
    public void processAction(App app)
    {
        run();
    }
    
    public UnzipAction(String zipFileLocation, File destinationDirectory)
    {
        this.zipFileLocation = zipFileLocation;
        this.destinationDirectory = destinationDirectory;
    }

    /*
     * Extracts the zip file into the destination directory and flattens the first directory entry into it.
     */
    public static void unzipFile(String zipFileLocation, File destinationDirectory)
            throws IOException
    {
        if (!destinationDirectory.exists())
        {
            destinationDirectory.mkdirs();
        }
        File jdkDir = null;

        byte[] buffer = new byte[1024];
        try (FileInputStream fis = new FileInputStream(zipFileLocation);
                ZipInputStream zis = new ZipInputStream(fis))
        {
            // Canonical paths resolve ".." and links, so each entry's target is compared against
            // this resolved prefix.
            String destinationPath = destinationDirectory.getCanonicalPath();

            ZipEntry ze = zis.getNextEntry();
            while (ze != null)
            {
                String fileName = ze.getName();
                File newFile = new File(destinationDirectory + File.separator + fileName);
                String newFilePath = newFile.getCanonicalPath();
                // An entry that would land outside the destination aborts the whole extraction.
                // For example, "../evil" under /d resolves to /evil, which neither equals /d nor
                // starts with "/d/". Files written before that entry stay on disk.
                if (!newFilePath.equals(destinationPath)
                        && !newFilePath.startsWith(destinationPath + File.separator))
                {
                    throw new IOException("Zip entry is outside of the target directory: " + fileName);
                }

                if (ze.isDirectory())
                {
                    // Only the first directory entry in archive order is remembered for
                    // flattening. An archive with no directory entries skips the flattening step.
                    if (jdkDir == null)
                    {
                        jdkDir = newFile;
                    }
                    newFile.mkdirs();
                }
                else
                {
                    // Parent directories are created for file entries too, because an archive may
                    // list a file before its directory or without one.
                    new File(newFile.getParent()).mkdirs();
                    System.out.println("Unzipping to " + newFile.getAbsolutePath());
                    // write file content
                    try (FileOutputStream fos = new FileOutputStream(newFile))
                    {
                        int len;
                        // read returns -1 at the end of the current entry, which ends this copy
                        // loop. The 1 KB buffer is reused across entries.
                        while ((len = zis.read(buffer)) > 0)
                        {
                            fos.write(buffer, 0, len);
                        }
                    }
                }
                zis.closeEntry();
                ze = zis.getNextEntry();
            }

            zis.closeEntry();
        }

        // Check for child folder like "jdk7u67" or something. move all directories into the jdk dir
        if (jdkDir != null && jdkDir.isDirectory())
        {
            // Each child is copied rather than moved, and then the source folder is deleted, so
            // dest/jdk7/bin ends up as dest/bin.
            for (File file : jdkDir.listFiles())
            {
                FileUtils.copyToDirectory(file, destinationDirectory);
            }
            FileUtils.deleteDirectory(jdkDir);
        }

    }

    /*
     * Returns false when the archive could not be extracted.
     */
    public boolean run()
    {
        try
        {
            unzipFile(zipFileLocation, destinationDirectory);
            return true;
        }
        catch (IOException e)
        {
            e.printStackTrace();
            return false;
        }
    }
}
