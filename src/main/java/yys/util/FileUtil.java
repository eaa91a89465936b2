/*
 * Static helpers that collect, delete, append to and copy files on the local file system. getFile
 * builds an extension filter that also lets directories through, so that getFiles can recurse and
 * return the absolute paths of the matching plain files. deleteFiles deletes a single file
 * directly or hands a directory to deleteDirFiles with an accept-all filter. The delete methods
 * return the File objects they actually removed.
 */
package yys.util;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;

import soja.base.StringUtils;

public abstract class FileUtil {
	/**
	 * 过滤文件夹
	 */
	private static  FileFilter dirFileFilter=new DirFileFilter();
	
	/**
	 * 查询某一文件夹下指定后缀的所有文件，包括子目录中的文件
	 */
	public static List getFile(File path,final String extName)
	{
		FileFilter fileFilter=new FileFilter() {
			@Override
			public boolean accept(File pathname) {
				// Directories are accepted whatever their name so that getFiles descends into
				// them; a folder named report.txt is walked, not listed.
				return StringUtils.endsWithIgnoreCase(pathname.getName(), extName)||pathname.isDirectory();
			}
		};
		return getFiles(path, fileFilter);
	}

	/**
	 * 删除文件夹下指定文件，包括子目录中的文件
	 */
	public static List deleteDirFiles(File path,FileFilter fileFilter) {
		List deleted=new ArrayList();
		if (!(path.isDirectory())) {
			return deleted;
		}
		// Subdirectories get their own listing so recursion reaches every level even when
		// fileFilter rejects directories; directories that fileFilter matches are skipped by the
		// isFile check, so folders themselves are never removed.
		File subDir[] = path.listFiles(dirFileFilter);				
		File files[] = path.listFiles(fileFilter);
		if (subDir == null || files == null) {
			return deleted;
		}
		for (int i = 0; i < files.length; i++) {
			if (files[i].isFile() && files[i].delete()) {
				deleted.add(files[i]);
			}
		}
		for (int subIndex = 0; subIndex < subDir.length; subIndex++) {
			deleted.addAll(deleteDirFiles(subDir[subIndex],fileFilter));
		}
		return deleted;
	}	
	
	/**
	 * 删除单个文件或文件夹所有文件，包括子目录文件
	 */
	public static List deleteFiles(File path)
	{
		List result=new ArrayList();
		if(path.isFile())
		{
			if(path.delete())
			{
				result.add(path);
			}
		}
		else
		{
			FileFilter fileFilter=new FileFilter() {				
				@Override
				public boolean accept(File pathname) {
					return true;
				}
			};
			result.addAll(deleteDirFiles(path, fileFilter));	
		}
		return result;
	}
	
	
	/**
	 * 获取指定文件夹下符合过滤条件的文件，包括子目录中的文件
	 */
	public static List getFiles(File path, FileFilter fileFilter) {
		if (!(path.isDirectory()))
			throw new IllegalArgumentException("文件必须是directory！");
		List list = new ArrayList();
		File[] flist = path.listFiles(fileFilter);
		for (int i = 0; i < flist.length; i++) {
			if (!flist[i].isDirectory()) {
				// Results are absolute path Strings, unlike the delete methods, which return File
				// objects.
				list.add("" + flist[i].getAbsolutePath());
			} else {
				list.addAll(getFiles(flist[i], fileFilter));
			}
		}
		return list;
	}

	/**
	 * 往文件中追加内容
	 */
	public static void appendToFile(File file,byte[] bytes) throws IOException
	{
		RandomAccessFile raf=new RandomAccessFile(file, "rw");
		try {
			// Seeking to the current length puts the new bytes after the existing ones; the rw
			// mode creates the file if it is missing.
			raf.seek(raf.length());
			raf.write(bytes);
		} finally {
			raf.close();
		}
	}
	
	/**
	 * Encodes the string with the platform default charset before appending.
	 */
	public static void appendToFile(File file,String str) throws IOException
	{
		appendToFile(file, str.getBytes());
	}
	
	public static void copy(File src,File dst,boolean replaceWhenDstExists) throws IOException
	{
		if(dst.exists()&&!dst.isFile())
		{
			throw new IOException("目标路径不是文件！");
		}
		else if(dst.exists()&&!replaceWhenDstExists)
		{
			throw new IOException("目标文件已存在，不能覆盖！");
		}
		else
		{			
			InputStream is=new BufferedInputStream(new FileInputStream(src));
			OutputStream os=null;
			try
			{
				os=new BufferedOutputStream(new FileOutputStream(dst));
				byte[] bytes=new byte[1024];
				int readNum=-1;
				// read returns -1 at end of stream, which ends the loop; FileOutputStream creates
				// dst if it does not exist yet.
				while((readNum=is.read(bytes))>0)
				{
					os.write(bytes, 0, readNum);
				}
			}finally {
				try
				{
					if(os!=null)
					{
						os.close();
					}
				}finally {
					try
					{
						if(is!=null)
						{
							is.close();
						}
					}catch (Exception e) {
						
					}
				}
			}
		}
	}
}
