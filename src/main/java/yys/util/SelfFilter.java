package yys.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

class SelfFilter implements FileFilter {
	String exn;
	String[] search;

	public SelfFilter(String ex_name, String[] searchStr) {
		exn = ex_name;
		this.search = searchStr;
	}

	/**
	 * @param pathname
	 *            the file to check
	 * @return true if the file has the extension and a line contains one of the search strings
	 */
	@Override
	public boolean accept(File pathname) {
		if (pathname.getName().endsWith(exn) && pathname.isFile()) {
			BufferedReader fileReader = null;
			try {
				fileReader = new BufferedReader(new FileReader(pathname));
				String s;
				while(true){
					s = fileReader.readLine();
					if(s==null){
						break;				
					}
					for(int i =0;i<search.length;i++){
						if(s.indexOf(search[i])>=0){
							return true;
						}
					}
				}
			} catch (FileNotFoundException e) {
				return false;
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (fileReader != null) {
					try {
						fileReader.close();
					} catch (IOException e) {
					}
				}
			}
		}
		return false;
	}

}
