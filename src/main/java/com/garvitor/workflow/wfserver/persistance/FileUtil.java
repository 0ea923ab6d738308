package com.garvitor.workflow.wfserver.persistance;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

/**
 * <br>
 * Class FileUtil
 * 
 * <p>
 * 
 * This class provides a set of static methods for work with file system of server engine.
 *
 */
public class FileUtil 
{
	
	private FileUtil()
	{
		
	}
	
	/**
	 * @param _path
	 * @param _need_last_separator if = true then after path will added separator symbol(for example File.separator)
	 */
	public static String createLegalAbsolutePath(String _path, boolean _need_last_separator)
	{
		File file = new File( _path );
		
		// Relative paths resolve against the process working directory.
		String result = file.getAbsolutePath();
		
		// The separator is added unconditionally. With a Unix working directory /srv, "data/"
		// becomes "/srv/data/".
		if ( _need_last_separator ) result = new StringBuffer().append(result).append(File.separator).toString();
		
		return result;
	}
	
	/**
	 * 
	 * @param destFilename Destination file
	 * @param srcFilename Source file 
	 * @throws IOException
	 */
	public static void copyFile(String destFilename, String srcFilename) throws IOException
	{
		File out   = new File(destFilename);
		File in    = new File(srcFilename);
		
		FileChannel sourceChannel      = new FileInputStream(in).getChannel();
		try
		{
			// Opening the output stream creates the destination file or truncates an existing one.
			FileChannel destinationChannel = new FileOutputStream(out).getChannel();
			try
			{
				sourceChannel.transferTo(0, sourceChannel.size(), destinationChannel);
			}
			finally
			{
				destinationChannel.close();
			}
		}
		finally
		{
			sourceChannel.close();
		}
	}

	/**
	 * Create a directory with the given name
	 * 
	 * @param directoryName
	 */
	public static boolean createDirectory(String directoryName)
	{
		boolean result = false;
		
		File file = new File(directoryName);
		
		// mkdir creates only the last path element. It returns false if the parent is missing or
		// the directory already exists.
		result = file.mkdir();

		return result;
	}	
	
	/**
	 * Check for existing of some object(directory of file) in file system
	 * 
	 * @param fileOrDirectoryName
	 */
	public static boolean isFileOrDirectoryExist(String fileOrDirectoryName)
	{
		boolean isExist = false;
		
		File file = new File(fileOrDirectoryName);
		
		isExist = file.exists();

		return isExist;
	}
}
