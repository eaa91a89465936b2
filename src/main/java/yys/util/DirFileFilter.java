/*
 * Filters File listings to keep only entries that are directories.
 */
package yys.util;

import java.io.File;
import java.io.FileFilter;

/**
 * 目录过滤器
 */
class DirFileFilter implements FileFilter {

	@Override
	public boolean accept(File pathname) {
		return pathname.isDirectory();
	}
}
