/*
 * Accepts a regular file whose name ends with exn and in which some line contains any of the
 * search strings. Lines are read in order, and reading stops at the first match.
 */
package soja.tools;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

class SelfFilter implements FileFilter {

	String exn;
	
	String[] search;

	public SelfFilter(String ex_name,String[] searchStr) {
		this.exn = ex_name;
		
		search = searchStr;
	}

	@Override
	public boolean accept(File pathname) {

		boolean b = false;
		BufferedReader br = null;
		if (pathname.getName().endsWith(exn) && pathname.isFile()) {
			try {
				br = new BufferedReader(new FileReader(pathname));
				String line;
				try {
					while ((line = br.readLine()) != null) {
						for (int i = 0; i < search.length; i++)
							if (line.indexOf(search[i]) >= 0) {
								b = true;
								break;
							}
						if (b)
							break;
					}
				}
				catch (FileNotFoundException ex) {
				}
				catch (IOException ex) {
					// A read error is printed and the file is rejected. A file that cannot be
					// opened is rejected silently. The reader is closed either way.
					ex.printStackTrace();
				}
			}
			catch (FileNotFoundException ex1) {
			}
			finally {
				if (br != null)
					try {
						br.close();
					}
					catch (IOException ex2) {
					}
			}
		}
		return b;
	}
}
