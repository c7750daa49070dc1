/*
 * Provides file-system helpers that check, delete, rename, copy and move files and directory trees
 * by path string. A copy reads the whole source file into memory through FileLoader, writes it
 * through the storage package's FileUtils, and counts as good only when the written file's length
 * matches. moveFile and copyDirectory delete their sources only after those checks pass. Apart
 * from renameFile, results come back as booleans rather than exceptions.
 */
package com.drarodor.cloud2.common;

import com.drarodor.cloud2.storage.FileLoader;
import com.drarodor.cloud2.storage.StorageUtils;

import java.io.File;

public class FileUtils {

    //判断文件是否存在
    public static boolean exists2(String strFile)
    {
        File f = new File(strFile);
        if (!f.exists())
        {
            return false;
        }

        return true;
    }

    /**
     * 删除指定的文件
     * @param strFileName 指定绝对路径的文件名
     * @return 如果删除成功true否则false
     */
    public static boolean deleteFile(String strFileName) {
        File fileDelete = new File(strFileName);
        //不存在的文件或者路径,返回删除成功
        if (!fileDelete.isFile() || !fileDelete.exists()) {
            return true;
        }
        return fileDelete.delete();
    }

    /**
     * 删除指定目录及其下的所有文件
     * @param strDir 指定要删除的目录
     * @param delDir 是否也删除目录
     * @return 删除成功 true ,否则false
     */
    public static boolean deleteDirectory(String strDir, boolean delDir) {
        File dirFile = new File(strDir);
        boolean flag = true;
        //如果dir对应的文件不存在，或者不是一个目录，则不删除子文件
        if (!dirFile.exists() || !dirFile.isDirectory()) {
            flag = true;
        } else {
            // Subdirectories are handled by recursion with delDir true, so nested directories are
            // removed while the top directory is kept unless delDir is set.
            File[] files = dirFile.listFiles();

            //删除子文件
            for (int i = 0; i < files.length; i++) {
                if (files[i].isFile()) {
                    flag = deleteFile(files[i].getAbsolutePath());
                } else {
                    //递归调用此方法删除下级目录
                    flag = deleteDirectory(files[i].getAbsolutePath(), true);
                }
            }
        }
        //删除指定目录
        if (true == delDir) {
            //删除当前空目录
            return dirFile.delete();
        } else {
            return flag;
        }
    }

    /**
     * 文件重命名
     * @param strSrcFileAbsolutelyPath 源文件路径
     * @param strDesFileAbsolutelyPath 目标路径
     */
    public static void renameFile(String strSrcFileAbsolutelyPath, String strDesFileAbsolutelyPath) {
        // 源文件和目标文件一样时不处理
        if (strSrcFileAbsolutelyPath.equals(strDesFileAbsolutelyPath)) {
            return;
        }

        File srcFile = new File(strSrcFileAbsolutelyPath);
        // The boolean from renameTo is discarded, so callers cannot tell whether the rename
        // happened.
        srcFile.renameTo(new File(strDesFileAbsolutelyPath));
    }

    /**
     * 复制文件
     * @param srcFilePath :源文件路径
     * @param desFilePath :目标路径
     */
    public static boolean copyFile(String srcFilePath, String desFilePath, String srcFileName, String desFileName)
    {
        // Loads the entire source file into memory. A null buffer from a failed read returns
        // false.
        byte[] buffer = FileLoader.readFileBytes(StorageUtils.appendSeparator(srcFilePath) + srcFileName);
        if (buffer != null)
        {
        	String desDir = StorageUtils.appendSeparator(desFilePath);
        	if(StorageUtils.ensureDir(desDir))
        	{
        		// Fully qualified because this class shares the simple name FileUtils with the
        		// storage package's writer.
        		com.drarodor.cloud2.storage.FileUtils.writeBytes(desDir + desFileName, buffer);
        		File desFile = new File(desDir + desFileName);
        		// The copy counts as a success only if the written file is a regular file with the
        		// same length as the bytes read.
        		return desFile.isFile() && desFile.length() == buffer.length;
        	}
        }
        return false;
    }

    public static boolean moveFile(String srcFilePath, String desFilePath, String fileName)
    {
    	boolean ret =false;
    	if(copyFile(srcFilePath,desFilePath, fileName,fileName))
    	{
    		// The source is removed only after copyFile has verified the copy; the result of the
    		// delete is not checked.
    		deleteFile(StorageUtils.appendSeparator(srcFilePath) + fileName);
    		ret = true;
    	}
    	return ret;
    }

    /**
     * 移动目录及其下的文件
     * @param strFromDirPath 源目录
     * @param strToDirPath 目标目录
     * @return 成功返回true
     */
    public static boolean copyDirectory(String strFromDirPath, String strToDirPath) {
        // Despite its name, this deletes the whole source tree once every file and subdirectory
        // has copied successfully, so it acts as a move.
        File fromDir = new File(strFromDirPath);
        File toDir = new File(strToDirPath);
        if (!toDir.exists()) {
            // mkdir creates only the last path level. If the parent is missing, toDir stays absent
            // and the method returns false.
            toDir.mkdir();
        }
        boolean blnRet = true;
        if (fromDir.isDirectory() && toDir.isDirectory()) {
            File[] files = fromDir.listFiles();
            for (int i = 0; i < files.length; i++) {
                if (files[i].isFile()) {
                    // &= keeps the result false once any copy fails, which blocks the source
                    // deletion below.
                    blnRet &= copyFile(strFromDirPath, strToDirPath, files[i].getName(), files[i].getName());
                } else if (files[i].isDirectory()) {
                    //递归调用此方法复制本目录下的所有文件
                    String strFrom = StorageUtils.appendSeparator(strFromDirPath) + files[i].getName() + File.separator;
                    String strTo = StorageUtils.appendSeparator(strToDirPath) + files[i].getName() + File.separator;
                    blnRet &= copyDirectory(strFrom, strTo);
                }
            }
            if (blnRet) {
                deleteDirectory(strFromDirPath, true);
            }
        } else {
            blnRet = false;
        }
        return blnRet;
    }
    
}
