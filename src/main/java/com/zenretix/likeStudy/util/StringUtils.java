/*
 * Text helpers: one strips trailing backslashes, two build display labels from class and student
 * beans.
 */
package com.zenretix.likeStudy.util;

import com.zenretix.likeStudy.bean.Clazz;
import com.zenretix.likeStudy.bean.Student;

public class StringUtils {
	   /**
	    * Trims, then drops one trailing backslash and recurses, e.g. " ab\ \" becomes "ab\ \",
	    * then "ab\ ", then "ab".
	    */
	   public static String deleteIllegalChar(String text){
		   MyLog.i("StringUtils-------text:"+text);
		   String temp;
		   if(text.isEmpty()){
			   temp = ""; 
		   }else{
			   temp = text.trim();
			   if(!temp.isEmpty()) {
				   char lastChar= temp.charAt(temp.length()-1);
				   if('\\'==lastChar) {
					   temp = deleteIllegalChar(temp.substring(0,temp.length()-1));
				   }
			   }
		   }
		   return temp;
	   }
	   
	   /**
	    * Gives "" for a null class or a null name.
	    */
	   public static String show(Clazz clazz){
		   StringBuffer temp = new StringBuffer();
		   if(clazz!=null&&clazz.getClazzName()!=null){
			   temp.append(clazz.getClazzName());
		   }
		   return temp.toString();
	   }
	   
	   public static String show(Student student){
		   StringBuffer temp = new StringBuffer();
		   if(student!=null){
			   // The literal string "null" counts as absent, just like null or empty.
			   if(student.getGradeName()!=null&&student.getGradeName().length()>0&&!student.getGradeName().equals("null"))
				   temp.append(student.getGradeName());
			   if(student.getClazzName()!=null&&student.getClazzName().length()>0&&!student.getClazzName().equals("null"))
				   temp.append(student.getClazzName());
			   else
				   temp.append("班级");
			   if(student.getStudentName()!=null) 
				   temp.append(student.getStudentName());
		   }
		   return temp.toString();
	   }
	}
