/*
 * Increments a number embedded in a string, using a format in which runs of '#' mark the digit
 * positions. getSequence keeps the overlaps of the '#' runs with the string's digit runs and reads
 * those digits as one number. It then adds addto and writes the zero-padded result back into the
 * same spans.
 */
package soja.tools;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SequenceUtils {
	
	public SequenceUtils(){
		
	}
	
	/**
	 * 按格式中 # 标记的位置取出源字符串中对应的数字，加上 addto 后写回并返回新字符串
	 * @param seq
	 * @param reg
	 * @param addto – 每一步加多少
	 */
	public static String getSequence(String seq,String reg,long addto) throws Exception{

		ArrayList regPairs = new ArrayList();
		ArrayList seqPairs = new ArrayList();
		ArrayList unionPairs = new ArrayList();

		Pattern p = Pattern.compile("[#]++");

		Matcher m = p.matcher(reg);

		while (m.find()) {

			regPairs.add(new Pair(m.start(), m.end()));
			
		}

		p = Pattern.compile("[1234567890]++");

		m = p.matcher(seq);

		while (m.find()) {


			seqPairs.add(new Pair(m.start(), m.end()));
		}

		for (Iterator it_reg = regPairs.iterator(); it_reg.hasNext();) { 

			Pair tmp1 = (Pair) it_reg.next();
			
			for (Iterator it_seq = seqPairs.iterator(); it_seq.hasNext();) {
				
				Pair tmp2 = (Pair) it_seq.next();
				Pair tmp_result = getXor(tmp1, tmp2);
				
				if (tmp_result != null)
					unionPairs.add(tmp_result);
				
			}
		}
		

		Pair[] tmpPairs = new Pair[unionPairs.size()];

		for (int i =0;i < unionPairs.size();i++) {

			tmpPairs[i] = (Pair) unionPairs.get(i);
			
		}

		// With format "AB##-##", string "AB12-99" and addto 1, the spans give "1299". Adding one
		// gives "1300", which is split into "13" and "00", producing "AB13-00".
		String all_number = getNumberStringFromSeq(tmpPairs, seq);
		
		String num_afterAdd = addNum(all_number, addto);
		
		String[] devided = getDividedNumber(tmpPairs, num_afterAdd);

		String newseq = seq;
		
		// Each piece keeps its span's width, so the length never changes and later span positions
		// stay valid.
		for (int i =0;i < tmpPairs.length;i++) {
			
			newseq = replace(newseq,tmpPairs[i].getX(),tmpPairs[i].getY(),devided[i]);
		}
		
		return newseq;
	}


	private static String replace(String oldStr,int from,int to,String insertStr){

		String tmp1 = oldStr.substring(0,from);

		String tmp2 = oldStr.substring(to);

		return tmp1 + insertStr + tmp2; 
	}



	private static String getNumberStringFromSeq(Pair[] p,String seqStr){

		String s = "";

		for(int i =0;i < p.length;i++){

			s = s + seqStr.substring(p[i].getX(),p[i].getY()); 
		}

		return s; 

	}



	private static String[] getDividedNumber(Pair[] p,String numStr){

		String[] divNums = new String[p.length];
		int k = 0;

		for(int i = 0;i < p.length;i++){

			int divLen = p[i].getY() - p[i].getX();

			divNums[i] = numStr.substring(k,k + divLen); 

			k = k + divLen;
		}

		return divNums;
	}




	/**
	 * Results above the all-nines value for the width, such as "99" plus 1, or below zero throw an
	 * exception. An empty digit string comes back unchanged.
	 */
	private static String addNum(String numStr,long added) throws Exception{

		long maxNum = getMaxnum(numStr.length());


		if(numStr.length() > 0){

			long num = Long.parseLong(numStr) + added;

			if(num > maxNum || num < 0){

				throw new Exception(numStr + "+" + added + "out of bound"); 
			}

			String s = num + "";

			while(s.length() < numStr.length())s = "0" + s;

			return s;

		}else{

			return numStr;
		}
	}



	private static long getMaxnum(int number_of_bit){

		long maxnum = 0;

		for(int i = 0;i < number_of_bit;i++){

			maxnum = maxnum * 10 + 9;

		}

		return maxnum;
	}



	/**
	 * Overlap of two [start,end) spans: [2,6) and [4,9) give [4,6).
	 */
	private static Pair getXor(Pair p1,Pair p2){

		Pair pair = null;

		if(p1.getX() <= p2.getY() && p1.getY() > p2.getX()){

			int x = Math.max(p1.getX(),p2.getX());

			int y = Math.min(p1.getY(),p2.getY());


			pair = new Pair(x,y);
		}

		return pair;		
	}

}
