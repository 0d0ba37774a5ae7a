/*
 * Checks whether directories are the same or nested, after resolving each path to its canonical
 * form. One method returns a flag for a single pair, and the other tests every pair from two
 * collections and throws on the first match. The main method prints a canonical path and runs both
 * checks on sample relative paths.
 */
package com.taobao.timetunnel.client.example;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class DirTest {

	public static void main(String[] args) throws IOException {
		System.out.println(new File("./src///").getCanonicalPath());
		System.out.println(isAncestorOf(new File("..").getCanonicalFile(), new File("./sr")));
		List<String> lists1 = new ArrayList<String>();
		lists1.add("src");
		List<String> lists2 = new ArrayList<String>();
		lists2.add(".");
		hasBloodRelationship(lists1, lists2);
	}
	
	
	  /**
	   * Canonicalizes both files, then walks up the descendant's parent chain; reaching the
	   * ancestor before null means they are nested. Identical paths return false, so a directory
	   * is not its own ancestor. Example: ancestor /a with descendant /a/b/c climbs to /a/b, then
	   * /a, and returns true.
	   */
	  public static boolean isAncestorOf(File ancestor, File descendant) throws IOException
	  {
	    ancestor = ancestor.getCanonicalFile();
	    descendant = descendant.getCanonicalFile();
	    System.out.println(ancestor);
	    System.out.println(descendant);
	    if (ancestor.equals(descendant)) {
	      return false;
	    }
	    while ((descendant != null) && (!ancestor.equals(descendant))) {
	      descendant = descendant.getParentFile();
	    }
	    return descendant != null;
	  }
	  
	  /**
	   * Throws RuntimeException on the first pair that is equal, or where either one is an
	   * ancestor of the other, checking both directions. A normal return means no pair is related.
	   * Canonicalization failures are rethrown unchecked.
	   */
	  static void hasBloodRelationship(Collection<String> list1, Collection<String> list2)
	  {
	    for (String dir : list1) {
	      for (String dir1 : list2) {
	        File dirFile = null;
	        File dir1File = null;
	        try {
	          dirFile = new File(dir).getCanonicalFile();
	        } catch (IOException e) {
	          throw new RuntimeException(e);
	        }
	        try {
	          dir1File = new File(dir1).getCanonicalFile();
	          System.out.println("..." + dir1File);
	        } catch (IOException e) {
	          throw new RuntimeException(e);
	        }
	        if (dirFile.equals(dir1File)) {
	          throw new RuntimeException(dirFile + " and " + dir1File + " have blood relationship");
	        }
	        File tmpFile;
	        // is dirFile an ancestor of dir1File?
	        for (tmpFile = dir1File; (tmpFile != null) && (!dirFile.equals(tmpFile)); tmpFile = tmpFile.getParentFile());
	        if (tmpFile != null) {
	          throw new RuntimeException(dirFile + " and " + dir1File + " have blood relationship");
	        }
	        // is dir1File an ancestor of dirFile?
	        for (tmpFile = dirFile; (tmpFile != null) && (!dir1File.equals(tmpFile)); tmpFile = tmpFile.getParentFile());
	        if (tmpFile != null)
	          throw new RuntimeException(dirFile + " and " + dir1File + " have blood relationship");
	      }
	    }
	  }

}
